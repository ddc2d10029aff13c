// Stand-in for the tag-view library's z.lib.view.Tag.TagView: rounded chips in rows that wrap to the
// view's width. A selectable chip's click fires onTagClick(tag, position); a non-selectable chip
// lets the click reach the views behind it. A deletable chip shows "×", whose tap fires
// onTagDeleted(view, tag, position).
package z.lib.view.Tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends ViewGroup {
    private final List<Tag> tags = new ArrayList<Tag>();
    private final int espacio;
    private OnTagClickListener clickListener;
    private OnTagDeleteListener deleteListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        espacio = (int) (6 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        clickListener = listener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        deleteListener = listener;
    }

    public void addTag(final Tag tag) {
        tags.add(tag);
        LinearLayout chip = new LinearLayout(getContext());
        chip.setGravity(Gravity.CENTER_VERTICAL);
        chip.setPadding(espacio * 2, espacio, espacio * 2, espacio);
        GradientDrawable fondo = new GradientDrawable();
        fondo.setColor(tag.layoutColor);
        fondo.setCornerRadius(espacio * 3);
        chip.setBackground(fondo);

        TextView texto = new TextView(getContext());
        texto.setText(tag.text);
        texto.setTextColor(Color.WHITE);
        chip.addView(texto);

        if (tag.isSelectable) {
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onTagClick(tag, tags.indexOf(tag));
                    }
                }
            });
        }
        if (tag.isDeletable) {
            TextView borrar = new TextView(getContext());
            borrar.setText("  ×");
            borrar.setTextColor(Color.WHITE);
            borrar.setContentDescription("Eliminar");
            borrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onTagDeleted(TagView.this, tag, tags.indexOf(tag));
                    }
                }
            });
            chip.addView(borrar);
        }
        addView(chip);
    }

    public void remove(int position) {
        if (position >= 0 && position < tags.size()) {
            tags.remove(position);
            removeViewAt(position);
        }
    }

    public void removeAll() {
        tags.clear();
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int ancho = MeasureSpec.getSize(widthMeasureSpec);
        int limite = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : ancho - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), altoFila = 0, anchoMax = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View hijo = getChildAt(i);
            measureChild(hijo, widthMeasureSpec, heightMeasureSpec);
            if (x > getPaddingLeft() && x + hijo.getMeasuredWidth() > limite) {
                x = getPaddingLeft();
                y += altoFila + espacio;
                altoFila = 0;
            }
            x += hijo.getMeasuredWidth() + espacio;
            anchoMax = Math.max(anchoMax, x - espacio);
            altoFila = Math.max(altoFila, hijo.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(anchoMax + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + altoFila + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int limite = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), altoFila = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View hijo = getChildAt(i);
            if (x > getPaddingLeft() && x + hijo.getMeasuredWidth() > limite) {
                x = getPaddingLeft();
                y += altoFila + espacio;
                altoFila = 0;
            }
            hijo.layout(x, y, x + hijo.getMeasuredWidth(), y + hijo.getMeasuredHeight());
            x += hijo.getMeasuredWidth() + espacio;
            altoFila = Math.max(altoFila, hijo.getMeasuredHeight());
        }
    }
}

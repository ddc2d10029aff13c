// Stand-in for the sweet-alert library's z.lib.view.sweetAlertDialog.ProgressWheel: a spinning arc
// in the bar color. While spinning it redraws itself each frame, the arc turning with time.
package z.lib.view.sweetAlertDialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private static final float GRADOS_POR_SEGUNDO = 230f;
    private static final float ARCO = 270f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean spinning;
    private long inicio;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        barPaint.setColor(Color.parseColor("#A5DC86"));
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void spin() {
        if (!spinning) {
            spinning = true;
            inicio = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defecto = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defecto, widthMeasureSpec), resolveSize(defecto, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!spinning) {
            return;
        }
        float margen = barPaint.getStrokeWidth() / 2;
        rect.set(getPaddingLeft() + margen, getPaddingTop() + margen,
                getWidth() - getPaddingRight() - margen, getHeight() - getPaddingBottom() - margen);
        float angulo = ((SystemClock.uptimeMillis() - inicio) * GRADOS_POR_SEGUNDO / 1000f) % 360f;
        // The arc sweeps a fixed 270 degrees here, while the library's wheel lengthens and
        // shortens its arc as it turns.
        canvas.drawArc(rect, angulo - 90, ARCO, false, barPaint);
        postInvalidateOnAnimation();
    }
}

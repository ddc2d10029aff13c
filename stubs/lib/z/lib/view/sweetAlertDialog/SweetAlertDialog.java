// Stand-in for the sweet-alert library's z.lib.view.sweetAlertDialog.SweetAlertDialog (with this
// app's list-of-options type): a dialog built in code with an optional image, title, text, a
// spinning wheel (progress type), a list of options (list type) and confirm/cancel buttons.
// Views carry framework ids for lookup: icon, title, message, progress, list, button1 (confirm),
// button2 (cancel). A tap with no listener dismisses; picking an option dismisses, then reports it.
package z.lib.view.sweetAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SweetAlertDialog extends Dialog {
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;
    public static final int LIST_OPTIONS_TYPE = 6;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final int alertType;
    private final ImageView icono;
    private final TextView titulo;
    private final TextView contenido;
    private final ProgressWheel progressWheel;
    private final ListView opciones;
    private final Button botonConfirmar;
    private final Button botonCancelar;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;
    private AdapterView.OnItemClickListener optionListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        Context c = getContext();
        int margen = (int) (16 * c.getResources().getDisplayMetrics().density);

        LinearLayout raiz = new LinearLayout(c);
        raiz.setOrientation(LinearLayout.VERTICAL);
        raiz.setGravity(Gravity.CENTER_HORIZONTAL);
        raiz.setPadding(margen, margen, margen, margen);

        icono = new ImageView(c);
        icono.setId(android.R.id.icon);
        icono.setVisibility(View.GONE);
        raiz.addView(icono);

        titulo = new TextView(c);
        titulo.setId(android.R.id.title);
        titulo.setTextSize(20);
        titulo.setGravity(Gravity.CENTER);
        titulo.setVisibility(View.GONE);
        raiz.addView(titulo);

        progressWheel = new ProgressWheel(c);
        progressWheel.setId(android.R.id.progress);
        progressWheel.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        raiz.addView(progressWheel);

        contenido = new TextView(c);
        contenido.setId(android.R.id.message);
        contenido.setGravity(Gravity.CENTER);
        contenido.setVisibility(View.GONE);
        raiz.addView(contenido);

        opciones = new ListView(c);
        opciones.setId(android.R.id.list);
        opciones.setVisibility(alertType == LIST_OPTIONS_TYPE ? View.VISIBLE : View.GONE);
        opciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (optionListener != null) {
                    optionListener.onItemClick(parent, view, position, id);
                }
            }
        });
        raiz.addView(opciones, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout botones = new LinearLayout(c);
        botones.setOrientation(LinearLayout.HORIZONTAL);
        botones.setGravity(Gravity.CENTER);
        botonCancelar = new Button(c);
        botonCancelar.setId(android.R.id.button2);
        botonCancelar.setVisibility(View.GONE);
        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pulsar(cancelListener);
            }
        });
        botones.addView(botonCancelar);
        botonConfirmar = new Button(c);
        botonConfirmar.setId(android.R.id.button1);
        botonConfirmar.setText("Aceptar");
        botonConfirmar.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        botonConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pulsar(confirmListener);
            }
        });
        botones.addView(botonConfirmar);
        raiz.addView(botones);

        setContentView(raiz);
        if (alertType == PROGRESS_TYPE) {
            progressWheel.spin();
        }
    }

    /**
     * With no listener a tap dismisses the dialog at once, with no animation; the library's dialog
     * runs its dismiss animation (dismissWithAnimation) in that case.
     */
    private void pulsar(OnSweetClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    private static void mostrarTexto(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public String getTitleText() {
        return titulo.getText().toString();
    }

    public String getContentText() {
        return contenido.getText().toString();
    }

    public SweetAlertDialog setTitleText(String text) {
        mostrarTexto(titulo, text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mostrarTexto(contenido, text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        botonConfirmar.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mostrarTexto(botonCancelar, text);
        return this;
    }

    public SweetAlertDialog setCustomImage(int resourceId) {
        return setCustomImage(getContext().getResources().getDrawable(resourceId));
    }

    public SweetAlertDialog setCustomImage(Drawable drawable) {
        icono.setImageDrawable(drawable);
        icono.setVisibility(alertType == CUSTOM_IMAGE_TYPE && drawable != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * This returns the wheel itself, whereas the library returns a ProgressHelper that wraps the
     * wheel and passes on calls such as setBarColor, spin and stopSpinning.
     */
    public ProgressWheel getProgressHelper() {
        return progressWheel;
    }

    public SweetAlertDialog setListOptions(List<String> options) {
        opciones.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, options));
        return this;
    }

    public SweetAlertDialog setOnOptionClickListener(AdapterView.OnItemClickListener listener) {
        optionListener = listener;
        return this;
    }
}

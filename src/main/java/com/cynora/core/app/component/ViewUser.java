package com.cynora.core.app.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cynora.core.content.obj.User;

/**
 * Cabecera con los datos del autor de un vídeo. Agrupa en el layout la foto, el nombre y la
 * descripción del usuario, que rellenan los adaptadores y el reproductor; el reproductor la oculta
 * en pantalla completa.
 */
public class ViewUser extends LinearLayout {

    public ViewUser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Muestra la cabecera del usuario dado; sin usuario la cabecera se oculta.
     */
    public void setUser(User user) {
        if (user != null) {
            setContentDescription(user.getFullName());
            setVisibility(VISIBLE);
        } else {
            setContentDescription(null);
            setVisibility(GONE);
        }
    }
}

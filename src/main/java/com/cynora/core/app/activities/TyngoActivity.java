package com.cynora.core.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.facebook.CallbackManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

/**
 * Base de las pantallas de la app: fuentes de Calligraphy, cuadro de progreso compartido, flecha
 * de volver en la ActionBar y el CallbackManager de Facebook que recibe los resultados del login
 * y de compartir.
 */
public class TyngoActivity extends AppCompatActivity {

    /**
     * Cuadro de progreso de la pantalla; las subclases lo crean y hideProgressDialog lo cierra.
     */
    public SweetAlertDialog progressDialog;

    /**
     * Salvapantallas: true deja que la pantalla se apague como siempre. Las pantallas de cámara lo
     * ponen a false antes de super.onCreate para que la pantalla siga encendida; ellas mismas
     * quitan el FLAG_KEEP_SCREEN_ON al salir (setScreenLocked(false)).
     */
    public boolean boolSavePantalla = true;

    private CallbackManager callbackManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        if (!boolSavePantalla) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Las pantallas que no quieren la flecha (InicioSesion) la quitan después de super.onCreate.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Los resultados del login y de compartir en Facebook llegan a sus callbacks por aquí.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

package com.cynora.core.app.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.cynora.core.app.fragments.Busqueda;

/**
 * Búsqueda de vídeos; Cancelar cierra la actividad.
 */
public class ActivitySearch extends TyngoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tras una recreación el FragmentManager ya restaura el fragment.
        if (savedInstanceState == null) {
            Fragment fragment = Busqueda.newInstance();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

package com.cynora.core.app.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.cynora.core.app.fragments.EditVideoFragment;

/**
 * Edición de un vídeo propio. El fragment lee el extra "video" del intent y devuelve el resultado.
 */
public class ActivityEditarVideo extends TyngoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tras una recreación el FragmentManager ya restaura el fragment.
        if (savedInstanceState == null) {
            Fragment fragment = new EditVideoFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

package com.cynora.core.app.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.cynora.core.app.fragments.SetVideoRolesFragment;

/**
 * Selección de los roles del vídeo. El fragment lee el extra "PARAM_MARK_ROLES" y los devuelve con RESULT_OK.
 */
public class ActivitySetVideoRoles extends TyngoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tras una recreación el FragmentManager ya restaura el fragment.
        if (savedInstanceState == null) {
            Fragment fragment = new SetVideoRolesFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

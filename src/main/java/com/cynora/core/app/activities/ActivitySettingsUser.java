package com.cynora.core.app.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.cynora.core.app.fragments.FragmentSettingsUser;

/**
 * Ajustes de la cuenta del usuario.
 */
public class ActivitySettingsUser extends TyngoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tras una recreación el FragmentManager ya restaura el fragment.
        if (savedInstanceState == null) {
            Fragment fragment = FragmentSettingsUser.newInstance();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

package com.cynora.core.app.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.cynora.core.app.fragments.FragmentPosREC;

/**
 * Datos de un vídeo recién grabado (modo REC). El fragment lee el extra "video" del intent.
 */
public class ActivityPosREC extends TyngoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tras una recreación el FragmentManager ya restaura el fragment.
        if (savedInstanceState == null) {
            Fragment fragment = new FragmentPosREC();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

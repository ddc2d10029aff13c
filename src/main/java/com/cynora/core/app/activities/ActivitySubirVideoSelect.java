/*
 * Shows the upload-selection screen by placing SubirVideoSelectFragment over the whole content
 * area, with the soft keyboard kept hidden and the upload title set.
 */
package com.cynora.core.app.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.WindowManager;

import com.cynora.core.R;
import com.cynora.core.app.fragments.SubirVideoSelectFragment;

/**
 * Muestra el fragment para elegir el video a subir.
 */
public class ActivitySubirVideoSelect extends TyngoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.subir_video);

        // On recreation the fragment manager restores the earlier fragment, so adding one only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new SubirVideoSelectFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

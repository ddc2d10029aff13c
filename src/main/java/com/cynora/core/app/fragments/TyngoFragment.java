package com.cynora.core.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cynora.core.R;
import com.cynora.core.app.activities.MainTabsActivity;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

/*
 * Fragment padre de soporte que realiza la ejecución de funcionalidad básica del framework.
 *
 */
public class TyngoFragment extends Fragment {
    /**
     * Referencia a la ActionBar actual.
     */
    protected ActionBar mActionBar;
    /**
     * Referencia al menu de la ActionBar actual.
     */
    protected Menu mMenu;
    /**
     * Flag que controla la ejecución de llamadas asíncronas.
     */
    protected Boolean boolEjecucion = false;
    /**
     * Referencia un cuadro de progreso
     */
    public ProgressDialog progressDialog;
    /**
     * Referencia un cuadro de progreso
     */
    public SweetAlertDialog sweetProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retener instancia de Fragment.
        setRetainInstance(true);

        // Utilizacion del menú de la ActionBar por el fragmento.
        setHasOptionsMenu(true);

        // Actionbar de (soporte) por defecto del Fragment
        if ((getActivity() instanceof MainTabsActivity && ((MainTabsActivity) getActivity()).getSupportActionBar() != null)) {
            // If the host is not a MainTabsActivity or has no support ActionBar, mActionBar stays
            // null and every ActionBar helper below does nothing.
            mActionBar = ((MainTabsActivity) getActivity()).getSupportActionBar();
        }
    }

    /**
     * Actualiza el titulo de la ActionBar actual.
     *
     * @param strTitle - Título actualizado.
     */
    protected void setActionBarTitle(String strTitle) {
        if (mActionBar != null) {
            mActionBar.setTitle(strTitle);
        }
    }

    /**
     * Actualiza el titulo de la ActionBar actual.
     *
     * @param intResTitle - Título actualizado.
     */
    protected void setActionBarTitle(int intResTitle) {
        if (mActionBar != null) {
            mActionBar.setTitle(getString(intResTitle));
        }
    }

    /**
     * Actualiza la propiedad ShowTitle de La ActionBar actual.
     *
     * @param boolEnabled - true si el título de la ActionBar es visible.
     */
    protected void showActionBarTitle(boolean boolEnabled) {
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(boolEnabled);
        }
    }

    /**
     * Actualiza la propiedad UseLogo de la ActionBar actual.
     *
     * @param boolEnabled - true si el logo de la ActionBar es visible.
     */
    protected void showActionBarLogo(boolean boolEnabled) {
        if (mActionBar != null) {
            mActionBar.setDisplayUseLogoEnabled(boolEnabled);
        }
    }

    //region Utilidades

    @Override
    public void onAttach(Activity activity) {
        // getActivity() is non-null only after super.onAttach(), so the orientation lock must come
        // after it.
        super.onAttach(activity);

        // Inicia el fragment en modo portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Oculta los botones de acción staff/user
        TyngoTabsFragment.HideButtons(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Keeps the menu so subclasses can change its items after it has been created.
        mMenu = menu;
    }

    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean boolResult;
        final Activity thisActivity = this.getActivity();
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home/Up finishes the whole host Activity rather than popping this fragment.
                thisActivity.finish();
                boolResult = true;
                break;
            default:
                boolResult = super.onOptionsItemSelected(item);
        }

        return boolResult;
    }

    /**
     * Muestra el cuadro de progreso de comprobación de los datos de sesión.
     */
    public void updateSessionToken() {
        // Garantiza que no possa ejecutarse otro intento a la vez.
        if (boolEjecucion) {
            return;
        }
        // While this flag stays true, later calls return above without opening a second dialog.
        boolEjecucion = true;

        // Muestra la progressbar con el mensaje de actualización de sesión.
        this.progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), "Comprobando datos de sesión. Por favor, espere...");
    }

    /**
     * Destruye de forma segura la instancia de sweetProgressDialog.
     */
    @SuppressLint("NewApi")
    public void hideSweetProgressDialog() {
        if (sweetProgressDialog != null) {

            if (sweetProgressDialog.isShowing()) {
                // The dialog's context is unwrapped to reach the hosting Activity. This cast
                // assumes the context is a ContextWrapper and throws ClassCastException otherwise.
                Context context = ((ContextWrapper) sweetProgressDialog.getContext()).getBaseContext();

                if (context instanceof Activity) {
                    if (!((Activity) (context)).isFinishing()) {
                        // Activity.isDestroyed() exists only from API 17, hence the NewApi
                        // suppression. On older versions only isFinishing() guards the dismiss.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (!((Activity) (context)).isDestroyed()) {
                                sweetProgressDialog.dismiss();
                            }
                        } else {
                            sweetProgressDialog.dismiss();
                        }
                    }
                } else {
                    sweetProgressDialog.dismiss();
                }
            }

            // The reference is cleared even when the dialog was left showing because its Activity
            // was finishing or destroyed, so a later call will not try again.
            sweetProgressDialog = null;
        }
    }
}

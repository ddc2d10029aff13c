/*
 * Builds SweetAlertDialog instances for alerts, confirmations, progress and option lists, and
 * shows a centered toast. The new... methods only configure and return the dialog, so the caller
 * still has to call show(). showAlertDialog and showListOptionsDialog create the dialog and
 * display it at once, the latter by showing what newListOptionsDialog builds. Where the caller
 * passes no button label, icon or progress color, these come from the app's string, drawable and
 * color resources.
 */
package com.cynora.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cynora.core.R;

import java.util.List;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class Dialogs {
    /**
     * This is the only plain alert that takes a dismiss listener; it is called whenever the dialog
     * is dismissed. The success and error builders below set none, so callers have to attach one
     * themselves.
     */
    public static Dialog newAlertDialog(Context c, String title, String message, String textButton, DialogInterface.OnDismissListener listener) {
        SweetAlertDialog dialog = new SweetAlertDialog(c, 0);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText(textButton);
        dialog.setOnDismissListener(listener);
        return dialog;
    }

    /**
     * Configured like newAlertDialog apart from a different type code and no dismiss listener.
     */
    public static Dialog newSuccessAlertDialog(Context c, String title, String message, String textButton){
        SweetAlertDialog dialog = new SweetAlertDialog(c, 2);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText(textButton);
        return dialog;
    }

    public static Dialog newErrorAlertDialog(Context c, String title, String message, String textButton){
        SweetAlertDialog dialog = new SweetAlertDialog(c, 1);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText(textButton);
        return dialog;
    }

    public static void showToast(Context c, String msg){
        // LENGTH_LONG keeps the toast up longer, and center gravity with zero offsets puts it in
        // the middle of the screen instead of the default bottom position.
        final Toast toast = Toast.makeText(c, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Button labels are fixed to the aceptar and cancelar strings and the image to the launcher
     * icon. The setters return the dialog, so the chain yields the configured instance.
     */
    public static Dialog newConfirmDialog(Context c, String title, String message, SweetAlertDialog.OnSweetClickListener positiveBtnListener, SweetAlertDialog.OnSweetClickListener negativeBtnListener){
        SweetAlertDialog dialog = new SweetAlertDialog(c, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        dialog = dialog.setTitleText(title)
                .setContentText(message)
                .setConfirmText(c.getString(R.string.aceptar))
                .setCustomImage(R.drawable.ic_launcher)
                .setConfirmClickListener(positiveBtnListener)
                .setCancelText(c.getString(R.string.cancelar))
                .setCancelClickListener(negativeBtnListener);
        return dialog;
    }

    /**
     * The caller supplies both labels and the icon. Passing -1 as iconResource clears the custom
     * image instead of setting one.
     */
    public static SweetAlertDialog newConfirmDialog(Context c, String title, String message, SweetAlertDialog.OnSweetClickListener positiveBtnListener, SweetAlertDialog.OnSweetClickListener negativeBtnListener, String positiveButtontext, String negativeButtontext, int iconResource){
        SweetAlertDialog dialog = new SweetAlertDialog(c, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        dialog = dialog.setTitleText(title)
                .setContentText(message)
                .setConfirmText(positiveButtontext)
                .setConfirmClickListener(positiveBtnListener)
                .setCancelText(negativeButtontext)
                .setCancelClickListener(negativeBtnListener);
        if (iconResource != -1) {
            dialog.setCustomImage(iconResource);
        } else {
            dialog.setCustomImage(null);
        }
        return dialog;
    }

    public static void showAlertDialog(Context context, String title, String message){
        SweetAlertDialog dialog = new SweetAlertDialog(context, 0);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.show();
    }

    /**
     * The title argument becomes the body text, while the heading is always the app name. status
     * decides whether the user can cancel the dialog.
     */
    public static SweetAlertDialog newProgressDialog(Context context, String title, Boolean status) {
        SweetAlertDialog progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.color_corporative_primary));
        progressDialog.setContentText(title);
        progressDialog.setTitleText(context.getString(R.string.app_name));
        progressDialog.setCancelable(status);
        return progressDialog;
    }
    /**
     * The single button is labelled with the cancelar string. Choosing an option is reported to
     * the given listener.
     */
    public static SweetAlertDialog newListOptionsDialog(Context context, String title, List<String> options, AdapterView.OnItemClickListener listener) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.LIST_OPTIONS_TYPE);
        dialog.setTitleText(title);
        dialog.setListOptions(options);
        dialog.setOnOptionClickListener(listener);
        dialog.setConfirmText(context.getString(R.string.cancelar));
        return dialog;
    }

    public static void showListOptionsDialog(Context context, String title, List<String> options, AdapterView.OnItemClickListener listener) {
        Dialogs.newListOptionsDialog(context, title, options, listener).show();
    }
}

package com.cynora.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.common.Customization;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.Callable;

/**
 * Registers the device for push messages (GCM) and keeps the id in CynoraApplication.REG_ID,
 * then calls the callback on the UI thread. The callback runs even when registration fails, so
 * the login goes on without a push token.
 */
public class GCMServices {

    private static final String TAG = "GCMServices";
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private Activity activity;
    private Callable<Object> callback;

    public GCMServices(Activity activity, Callable<Object> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * True when push messages are on and Google Play services is installed.
     */
    public boolean checkPlayServices() {
        if (!Customization.PUSH_NOTIFICATIONS) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "Google Play services no disponible");
            return false;
        }
    }

    /**
     * Must be called on the UI thread. A device already registered in this process is not
     * registered again.
     */
    public void connect() {
        if (!TextUtils.isEmpty(CynoraApplication.REG_ID)) {
            llamarCallback();
            return;
        }
        new RegisterTask(activity.getApplicationContext()).execute();
    }

    private void llamarCallback() {
        if (callback == null) {
            return;
        }
        try {
            callback.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class RegisterTask extends AsyncTask<Void, Void, String> {

        private Context context;

        RegisterTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return GoogleCloudMessaging.getInstance(context).register(Customization.SENDER_GCM_ID);
            } catch (Exception e) {
                Log.e(TAG, "Error registrando en GCM", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String regId) {
            if (!TextUtils.isEmpty(regId)) {
                CynoraApplication.REG_ID = regId;
            }
            llamarCallback();
        }
    }
}

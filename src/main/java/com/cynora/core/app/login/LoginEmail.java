/*
 * Logs a user in with email and password against the web service and, on success, stores the
 * session for later automatic login. connect reports onLoginStarts and calls login, which runs the
 * login task directly when the Play Services check fails, or otherwise hands GCMServices a
 * Callable that runs it and connects. The AsyncTask sends the request off the main thread. Back on
 * the main thread it writes the token and user into DataManager and the database, and procesaLogin
 * then decides between onLoginSuccess and onLoginError. LoginFacebook overrides connect and
 * runLoginTask to reuse this flow.
 */
package com.cynora.core.app.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.request.LoginRequest;
import com.cynora.core.app.ws.response.LoginResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;
import com.cynora.core.content.obj.AppSession;
import com.cynora.core.db.CynoraData;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Database;
import com.cynora.core.util.Dates;
import com.cynora.core.util.GCMServices;

import java.util.concurrent.Callable;

public class LoginEmail {

    private Activity activity;
    /**
     * Protected so a subclass can fill it in before login runs, as LoginFacebook does with the
     * address read from Facebook.
     */
    protected String email;
    private String password;
    /**
     * When true, a successful login carries the previous log's count into the new AppLog record.
     */
    private boolean isAutoLogin = false;
    private LoginCallback loginCallback;

    public LoginEmail(Activity p_activity, String p_email, String p_password) {
        this.activity = p_activity;
        this.email = p_email;
        this.password = p_password;
    }

    public void connect(){
        if (getLoginCallback() != null)
            getLoginCallback().onLoginStarts();

        login();
    }

    protected void login(){
        GCMServices gcmServices = new GCMServices(this.activity, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                runLoginTask();
                return null;
            }
        });

        if (!gcmServices.checkPlayServices()){
            runLoginTask();
        } else {
            gcmServices.connect();
        }
    }

    protected void runLoginTask(){
        LoginTask task = new LoginTask();
        task.execute();
    }

    /**
     * Success is judged from what DataManager now holds, not from the response: a non-empty token
     * and a non-null user give onLoginSuccess, and anything else gives onLoginError with no
     * exception. Exceptions, including those thrown by the callback, are printed and swallowed.
     */
    protected void procesaLogin() {

        try {

            if (getLoginCallback() != null){
                if (!TextUtils.isEmpty(DataManager.sharedManager(getActivity()).getSessionToken()) &&
                        DataManager.sharedManager(activity).getSessionUser() != null){
                    getLoginCallback().onLoginSuccess();
                } else {
                    getLoginCallback().onLoginError(null);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /* LOGIN THROUGH WEBSERVICE*/
    private class LoginTask extends AsyncTask<Object, Integer, LoginResponse> {

        @Override
        protected LoginResponse doInBackground(Object... params) {
            LoginRequest request = new LoginRequest(activity);
            request.setUsername(LoginEmail.this.email);
            request.setPassword(LoginEmail.this.password);
            return request.execute();
        }

        @Override
        protected void onPostExecute(LoginResponse response) {
            // A response carrying an error is turned into a human-readable message; an exception
            // thrown by the callback here is only printed.
            if (response != null && response.error != null) {
                if (getLoginCallback() != null){
                    try {
                        getLoginCallback().onLoginError(new RuntimeException(LoginResponse.getErrorHumanReadable(activity, response.error)));
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            } else if (response != null && !TextUtils.isEmpty(response.token)) {

                // Token and user go into DataManager first, because procesaLogin later reads them
                // back to decide the outcome.
                DataManager.sharedManager(activity).setSessionToken(response.token);
                DataManager.sharedManager(activity).setSessionUser(response.user);
                CynoraApplication.ffmpeg_link = "rtmp://" + response.live_server;

                // The session name is username=id, so user1 with id 7 gives "user1=7"; it is read
                // back for the AppSession below.
                DataManager.sharedManager(activity).setSessionNameID(response.user.username+"="+response.user.id);
                DataManager.sharedManager(activity).setSessionID(String.valueOf(response.user.id));

                //AUTO LOGIN LOGIC
                AppSession session = new AppSession();
                session.setSession_token(response.token);
                session.setSession_name(DataManager.sharedManager(activity).getSessionNameID());
                session.setUser_uid(response.user.id.toString());

                // Keeps the entered email and password in the database next to the token and a
                // creation time.
                AppLoginCache loginCache = new AppLoginCache();
                loginCache.setUsername(LoginEmail.this.email);
                loginCache.setPassword(LoginEmail.this.password);
                loginCache.setSession_id(response.token);
                loginCache.setCreated_at(Dates.getDateToBBDD());

                AppLog appLog = new AppLog();
                appLog.setTipo(AppLog.TIPO.EMAIL.name());
                appLog.setSession_id(response.token);
                appLog.setCopiaLocal(CynoraApplication.copiaLocal);
                // Only for automatic login: the count comes from the latest AppLog, or from
                // Constants.INSTRUCCIONES_COUNT when none exists; otherwise it is left unset here.
                if (isAutoLogin) {
                    AppLog lastLog = CynoraData.getLastLog(activity);
                    if (lastLog != null) {
                        appLog.setCount(lastLog.getCount());
                    } else {
                        appLog.setCount(Constants.INSTRUCCIONES_COUNT);
                    }
                }

                Database.saveData(CynoraApplication.getDbWritable(activity), response.user);
                Database.saveData(CynoraApplication.getDbWritable(activity), session);
                Database.saveData(CynoraApplication.getDbWritable(activity), loginCache);
                Database.saveData(CynoraApplication.getDbWritable(activity), appLog);

                procesaLogin();
            } else {
                // No response, or one with neither an error nor a token, ends in
                // onLoginError(null).
                if (getLoginCallback() != null)
                    try {
                        getLoginCallback().onLoginError(null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }
        }
    }

    public interface LoginCallback {
        void onLoginStarts();
        void onLoginSuccess();
        void onLoginError(Exception ex);
    }
}

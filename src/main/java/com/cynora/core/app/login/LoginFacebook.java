/*
 * Logs in through Facebook and then through the same web service, reusing LoginEmail's login and
 * callback plumbing. connect makes sure a Facebook login exists, asking ShareController to perform
 * one if needed. requestUserData then fetches the email with a Graph API request and calls the
 * inherited login, which reaches this class's runLoginTask override. The task sends the email with
 * the Facebook access token instead of a password. On success it saves the session like the email
 * flow, but without a login cache record, and also sets the token on the session user.
 */
package com.cynora.core.app.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.TyngoActivity;
import com.cynora.core.app.share.ShareController;
import com.cynora.core.app.ws.request.LoginRequest;
import com.cynora.core.app.ws.response.LoginResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppSession;
import com.cynora.core.db.CynoraData;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Database;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFacebook extends LoginEmail {

    //FACEBOOK TOKEN
    private String oauthToken;

    /**
     * No email or password is known yet; the email is filled in later from the Graph response.
     */
    public LoginFacebook(Activity p_activity) {
        super(p_activity, null, null);
    }

    @Override
    public void connect() {
        // The Facebook login below is given a TyngoActivity, so any other activity fails at once
        // with onLoginError(null).
        if (getActivity() instanceof TyngoActivity) {

            TyngoActivity activity = (TyngoActivity) getActivity();
            if (ShareController.getInstance().isLoggedOnFacebook()){
                requestUserData();
            }
            else {
                //1- Login on facebook
                ShareController.getInstance().loginOnFacebook(activity, new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        requestUserData();
                    }

                    @Override
                    public void onCancel() {
                        // A cancel still counts as success when a Facebook login already exists.
                        if (ShareController.getInstance().isLoggedOnFacebook())
                            requestUserData();
                        else
                            if (getLoginCallback() != null)
                                getLoginCallback().onLoginError(null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (getLoginCallback() != null)
                            getLoginCallback().onLoginError(error);
                    }
                });
            }
        } else {
            if (getLoginCallback() != null)
                getLoginCallback().onLoginError(null);
        }
    }

    /**
     * onLoginStarts is reported here rather than in connect, so it fires only once a Facebook
     * login is in place; the inherited connect, which also reports it, is not used.
     */
    private void requestUserData(){
        if (getLoginCallback() != null)
            getLoginCallback().onLoginStarts();

        //2- Request user email
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing or expired token ends in onLoginError(null) without any request being sent.
        if (accessToken != null && !accessToken.isExpired()) {

            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {

                            //GET EMAIL AND TOKEN TO LOG IN
                            try {
                                // A Graph result without an email field throws JSONException,
                                // which reaches the callback as the error.
                                email = object.getString("email");
                                oauthToken = accessToken.getToken();
                                login();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (getLoginCallback() != null)
                                    getLoginCallback().onLoginError(e);
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            // Asks for id, name and email, though only email is read.
            parameters.putString("fields", "id,name,email");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            if (getLoginCallback() != null)
                getLoginCallback().onLoginError(null);
        }
    }

    @Override
    protected void runLoginTask(){
        LoginFacebookTask task = new LoginFacebookTask();
        task.execute();
    }
    /* LOGIN THROUGH WEBSERVICE*/
    private class LoginFacebookTask extends AsyncTask<Object, Integer, LoginResponse> {

        @Override
        protected LoginResponse doInBackground(Object... params) {
            LoginRequest request = new LoginRequest(getActivity());
            request.setUsername(LoginFacebook.this.email);
            // Type FACEBOOK with the OAuth token replaces the password, which this class never
            // sets.
            request.setType(LoginRequest.TYPE_FACEBOOK);
            request.setOauthToken(LoginFacebook.this.oauthToken);
            return request.execute();
        }

        @Override
        protected void onPostExecute(LoginResponse response) {
            if (response != null && response.error != null) {
                if (getLoginCallback() != null){
                    try {
                        getLoginCallback().onLoginError(new RuntimeException(LoginResponse.getErrorHumanReadable(getActivity(), response.error)));
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            } else if (response != null && !TextUtils.isEmpty(response.token)) {

                DataManager.sharedManager(getActivity()).setSessionToken(response.token);
                DataManager.sharedManager(getActivity()).setSessionUser(response.user);
                CynoraApplication.ffmpeg_link = "rtmp://" + response.live_server;
                // The Facebook token is set on the session user held by DataManager.
                DataManager.sharedManager(getActivity()).getSessionUser().facebook_token = LoginFacebook.this.oauthToken;

                DataManager.sharedManager(getActivity()).setSessionNameID(response.user.username+"="+response.user.id);
                DataManager.sharedManager(getActivity()).setSessionID(String.valueOf(response.user.id));

                //AUTO LOGIN LOGIC
                AppSession session = new AppSession();
                session.setSession_token(response.token);
                session.setSession_name(DataManager.sharedManager(getActivity()).getSessionNameID());
                session.setUser_uid(response.user.id.toString());

                AppLog appLog = new AppLog();
                appLog.setTipo(AppLog.TIPO.FACEBOOK.name());
                appLog.setSession_id(response.token);
                appLog.setCopiaLocal(CynoraApplication.copiaLocal);
                // Automatic login reuses the last log's count only when that log was also a
                // Facebook login; otherwise it restarts from Constants.INSTRUCCIONES_COUNT.
                if (isAutoLogin()) {
                    AppLog lastLog = CynoraData.getLastLog(getActivity());
                    if (lastLog != null && lastLog.tipo.equals(AppLog.TIPO.FACEBOOK.name())) {
                        appLog.setCount(lastLog.getCount());
                    } else {
                        appLog.setCount(Constants.INSTRUCCIONES_COUNT);
                    }
                }

                // Three records are saved; unlike the email flow there is no AppLoginCache, since
                // no password exists.
                Database.saveData(CynoraApplication.getDbWritable(getActivity()), response.user);
                Database.saveData(CynoraApplication.getDbWritable(getActivity()), session);
                Database.saveData(CynoraApplication.getDbWritable(getActivity()), appLog);

                procesaLogin();
            } else {
                if (getLoginCallback() != null)
                    try {
                        getLoginCallback().onLoginError(null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }
        }
    }
}

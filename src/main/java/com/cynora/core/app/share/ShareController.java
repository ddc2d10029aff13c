/*
 * Wraps Twitter and Facebook sign-in, session checks and posting behind one shared instance. Both
 * share methods first check for a live session. When there is none, they start a fresh login and,
 * on success, call themselves again, so the post goes through the logged-in branch. Each login
 * first logs out of that network, so any earlier session is dropped before a new one is requested.
 * Session state lives in the two SDKs, not in this class, which keeps only constant permission
 * names and lists.
 */
package com.cynora.core.app.share;

import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;
import com.cynora.core.app.activities.TyngoActivity;

import java.util.Arrays;
import java.util.List;

public class ShareController {
    /**
     * Created eagerly when the class loads; together with the private constructor, this makes
     * getInstance return the same object on every call.
     */
    private static ShareController ourInstance = new ShareController();
    private final String PERMISSION_PUBLISH_ACTIONS = "publish_actions";
    private final String PERMISSION_EMAIL = "email";
    private final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    /**
     * Requested when loginOnFacebook is asked for write access; hasWritePermissionsOnFacebook
     * looks for the same name in the current token.
     */
    private final List<String> WRITE_PERMISSION_LIST = Arrays.asList(PERMISSION_PUBLISH_ACTIONS);
    /**
     * Requested for a plain read login, which is what the two-argument loginOnFacebook asks for.
     */
    private final List<String> READ_PERMISSION_LIST = Arrays.asList(PERMISSION_EMAIL, PERMISSION_PUBLIC_PROFILE);

    public static ShareController getInstance() {
        return ourInstance;
    }

    private ShareController() {
    }

    public void loginOnTwitter(TyngoActivity tyngoActivity, Callback<TwitterSession> callback){
        // Clears any current Twitter session first, so authorize starts from a signed-out state
        // and the callback receives a newly created session.
        logoutFromTwitter();
        TwitterAuthClient twitterAuthClient = new TwitterAuthClient();
        twitterAuthClient.authorize(tyngoActivity, callback);
    }

    public void loginOnFacebook(TyngoActivity tyngoActivity, FacebookCallback<LoginResult> callback){
        loginOnFacebook(tyngoActivity, callback, false);
    }

    public void loginOnFacebook(TyngoActivity tyngoActivity, FacebookCallback<LoginResult> callback, boolean writePermissions){
        logoutFromFacebook();
        // The callback is tied to the activity's callback manager and registered before the login
        // starts, so the login result reaches it only through that manager.
        LoginManager.getInstance().registerCallback(tyngoActivity.getCallbackManager(), callback);
        if (writePermissions){
            LoginManager.getInstance().logInWithPublishPermissions(tyngoActivity, WRITE_PERMISSION_LIST);
        }else {
            LoginManager.getInstance().logInWithReadPermissions(tyngoActivity, READ_PERMISSION_LIST);
        }
    }

    public void logoutFromTwitter(){
        Twitter.logOut();
    }

    public void logoutFromFacebook(){
        LoginManager.getInstance().logOut();
    }

    public boolean isLoggedOnTwitter(){
        // Any active session counts as logged in; unlike the Facebook check, no expiry is looked
        // at here.
        Session sessionLocal = Twitter.getSessionManager().getActiveSession();
        return sessionLocal != null;
    }

    public boolean isLoggedOnFacebook(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that exists but has expired counts as logged out.
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Matches publish_actions case-insensitively against the current token's permissions. A
     * missing token gives false, and expiry is not checked, so an expired token that carried the
     * permission still gives true.
     */
    public boolean hasWritePermissionsOnFacebook(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null){
            for (String permission : accessToken.getPermissions()){
                if (permission.equalsIgnoreCase(PERMISSION_PUBLISH_ACTIONS)){
                    return true;
                }
            }
        }
        return false;
    }

    public void shareOnTwitter(final TyngoActivity activity, final String text, final Callback<Tweet> callback){
        if (isLoggedOnTwitter()) {
            Session sessionLocal = Twitter.getSessionManager().getActiveSession();
            // In the logged-in branch the status is sent only when a callback is supplied; with a
            // null callback nothing is posted and nothing is reported.
            if (sessionLocal != null  && callback != null){
                TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient(sessionLocal);
                StatusesService service = twitterApiClient.getStatusesService();
                // Only the status text is set; every optional argument of update is passed as
                // null.
                service.update(text, null, null, null, null, null, null, null, null, callback);
            }
        }else {
            // With no session, this logs in and then re-enters the method, which now takes the
            // logged-in branch; a login failure goes to the caller's callback unchanged.
            loginOnTwitter(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    shareOnTwitter(activity, text, callback);
                }

                @Override
                public void failure(TwitterException exception) {
                    if (callback != null) {
                        callback.failure(exception);
                    }
                }
            });
        }
    }

    public void shareOnFacebook(final TyngoActivity tyngoActivity, final String title, final String description, final String url, final FacebookCallback<Sharer.Result> callback){
        // A valid token is enough to share straight away, whatever permissions it carries; the
        // publish check runs only after a fresh login.
        if (isLoggedOnFacebook()){
            ShareLinkContent shareContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .build();
            // Posts the link through the API without showing a dialog, and the outcome goes to
            // callback.
            ShareApi.share(shareContent, callback);
        }else {
            // The login asks for publish permission, so the share goes ahead once the token carries
            // publish_actions.
            loginOnFacebook(tyngoActivity, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (hasWritePermissionsOnFacebook()){
                        shareOnFacebook(tyngoActivity, title, description, url, callback);
                    }else {
                        if (callback != null) {

                        }
                    }
                }

                // Cancel and error from the login are forwarded to the share callback, so the
                // caller watches one callback for login and share together.
                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            }, true);
        }
    }

    /**
     * Returns true only for an API error whose code is 187; any other Twitter exception, including
     * one that carries no API code, gives false.
     */
    public boolean isTwitterStatusDuplicated(TwitterException exception){
        if (exception instanceof TwitterApiException){
            TwitterApiException apiException = (TwitterApiException)exception;
            if (apiException.getErrorCode() == 187){
                return true;
            }
        }
        return false;
    }

}

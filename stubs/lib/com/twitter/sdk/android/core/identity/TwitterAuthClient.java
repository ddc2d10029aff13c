// Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient (Twitter sign-in). The account
// is the one the system properties twitter.token, twitter.secret and twitter.username name; with no
// twitter.token the sign-in fails. The result arrives on the main looper, like a returning login.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final String token = System.getProperty("twitter.token");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.failure(new TwitterException("No se ha podido iniciar sesión en Twitter"));
                    return;
                }
                TwitterSession session = new TwitterSession(token, System.getProperty("twitter.secret"),
                        System.getProperty("twitter.username"));
                TwitterCore.getInstance().getSessionManager().setActiveSession(session);
                callback.success(new Result<TwitterSession>(session, null));
            }
        });
    }
}

// Stand-in for com.facebook.share.ShareApi: posts a link for the signed-in user. It succeeds when a
// current, unexpired AccessToken exists and the content has a link, and reports an error otherwise.
// Results arrive on the main looper.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private static long lastPostId = 0;

    private ShareApi() {
    }

    public static void share(final ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (callback == null) {
                    return;
                }
                if (token == null || token.isExpired()) {
                    callback.onError(new FacebookException("Es necesario iniciar sesión en Facebook para compartir"));
                } else if (content == null || content.getContentUrl() == null) {
                    callback.onError(new FacebookException("No hay ningún enlace que compartir"));
                } else {
                    callback.onSuccess(new Sharer.Result(token.getUserId() + "_" + (++lastPostId)));
                }
            }
        });
    }
}

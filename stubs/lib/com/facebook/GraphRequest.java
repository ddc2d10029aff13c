// Stand-in for com.facebook.GraphRequest, the "me" request only. It answers the identity the system
// properties facebook.id, facebook.name and facebook.email name, limited to the asked "fields"
// (id,name when none are asked) and leaving out unset ones. The token must be the current,
// unexpired one and equal facebook.token; otherwise the answer has no object. Answers arrive on the
// main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = consultarMe();
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    private JSONObject consultarMe() {
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken() || accessToken.isExpired()
                || !accessToken.getToken().equals(System.getProperty("facebook.token"))) {
            return null;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String value = System.getProperty("facebook." + field.trim());
                if (value != null && field.trim().matches("id|name|email")) {
                    me.put(field.trim(), value);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }
}

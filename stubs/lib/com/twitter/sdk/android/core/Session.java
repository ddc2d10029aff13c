// Stand-in for com.twitter.sdk.android.core.Session: a signed-in account, known by its token.
package com.twitter.sdk.android.core;

public class Session {
    private final String authToken;

    public Session(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }
}

// Stand-in for com.twitter.sdk.android.core.TwitterSession: token, secret and user name of a Twitter sign-in.
package com.twitter.sdk.android.core;

public class TwitterSession extends Session {
    private final String secret;
    private final String userName;

    public TwitterSession(String token, String secret, String userName) {
        super(token);
        this.secret = secret;
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}

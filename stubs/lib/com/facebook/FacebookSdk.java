// Stand-in for com.facebook.FacebookSdk: takes the initialize call, nothing else.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}

// Stand-in for com.facebook.appevents.AppEventsLogger (analytics): takes the activate call, logs nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}

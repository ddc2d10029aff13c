// Stand-in for Fabric's io.fabric.sdk.android.Fabric (crash/analytics service): takes the start call, nothing else.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}

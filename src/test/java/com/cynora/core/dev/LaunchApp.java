package com.cynora.core.dev;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.cynora.core.Screenshots;
import com.cynora.core.TestSupport;
import java.io.File;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, without a device: runs under Robolectric through JUnitCore (outside surefire), starts the
 * stand-in server, launches the manifest's MAIN/LAUNCHER activity (Splash) with the real CynoraApplication,
 * lets it load and open its next screen, prints that screen's class and saves a PNG of it.
 * Not matched by surefire's default includes (*Test), so `mvn test` does not run it.
 *   mvn -q -Pstart test        (-Dscreenshot=path overrides target/screenshots/launch.png)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(result.getRunCount() - result.getFailureCount() + " passed, "
                + result.getFailureCount() + " failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() {
        System.out.println("stand-in server at " + TestSupport.server().baseUrl());
    }

    @Test
    public void launch() throws Exception {
        TestSupport.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(cls, launch).setup().visible();
        Activity next = TestSupport.launch(TestSupport.nextStarted());
        File png = new File(System.getProperty("screenshot", "target/screenshots/launch.png"));
        Screenshots.save(Screenshots.capture(next), png);
        System.out.println("launched " + cls.getName() + " (app " + app.getClass().getName()
                + "), next screen " + next.getClass().getName() + ", screenshot " + png.getAbsolutePath());
    }
}

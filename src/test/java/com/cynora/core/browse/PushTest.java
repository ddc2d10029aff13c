/*
 * Tests push handling end to end in Robolectric. `deliver` sets the running-task list, sends the
 * GCM receive broadcast, checks that it starts `GCMIntentService`, runs that service's
 * `onHandleIntent` directly and returns the first notification posted. `tap` checks that the
 * notification's `PendingIntent` is immutable, sends it and returns the activity intent it
 * started. The JSON in "tickerText" carries an id, an alert text and a type. The tests check that
 * each type gets its own title and screen, and that the screen depends on which activity is on top
 * when the message arrives.
 */
package com.cynora.core.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.cynora.core.AppTest;
import com.cynora.core.GCMIntentService;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.activities.Splash;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    /** GCM delivers a message while the activity on top is `top` (null: the app has no task); returns the notification the app posts. */
    static Notification deliver(String tickerText, String top) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The task's top activity is set before delivery so the message handling sees it; a null
        // `top` leaves the task list empty.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top == null ? null : new ComponentName(app, top);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(top == null ? Collections.emptyList() : Collections.singletonList(task));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Earlier notifications are cancelled so that `get(0)` at the end is the one this delivery
        // posts.
        nm.cancelAll();

        // The broadcast carries the GCM receive action and the app's category, with the message
        // JSON in the "tickerText" extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.cynora.mxa")
                .putExtra("tickerText", tickerText));
        // Idling the main looper lets the receiver run; it must start the intent service, whose
        // intent is then taken from the shadow.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built and its
        // handler called on the test thread.
        Robolectric.buildIntentService(GCMIntentService.class, service).create().get().onHandleIntent(service);
        // `get(0)` throws `IndexOutOfBoundsException` if the service posted nothing.
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /**
     * Fires the notification's content intent as a tap would, and returns the intent of the
     * activity that was started.
     */
    static Intent tap(Notification n) throws Exception {
        // At the manifest's target SDK (34) the system refuses a PendingIntent without FLAG_IMMUTABLE/MUTABLE.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        // Sending the intent starts its activity, and `TestSupport.nextStarted` reads back what
        // was started.
        n.contentIntent.send();
        return TestSupport.nextStarted();
    }

    @Test
    public void notificationOpensThePlayer() throws Exception {
        TestSupport.launch(TestSupport.signIn());
        // Type 3 with id 1 while the tabs are on top: titled `video_favorito`, with the alert text
        // as body, and the tap opens the player on vid 1.
        Notification n = deliver("{\"id\":1,\"alert\":\"A Luis le gusta tu vídeo\",\"type\":3}", MainTabsActivity.class.getName());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.video_favorito), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A Luis le gusta tu vídeo", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = tap(n);
        assertEquals(ActivityPlayer.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("vid", 0));
    }

    @Test
    public void eachTypeHasItsTitleAndScreen() throws Exception {
        TestSupport.launch(TestSupport.signIn());
        Application app = RuntimeEnvironment.getApplication();
        // Type 1 with id 7: titled `nuevo_seguidor`, and the tap opens the tabs with the id and
        // type as extras.
        Notification n = deliver("{\"id\":7,\"alert\":\"Luis te sigue\",\"type\":1}", MainTabsActivity.class.getName());
        assertEquals(app.getString(R.string.nuevo_seguidor), n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = tap(n);
        assertEquals(MainTabsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("id", 0));
        assertEquals(1, open.getIntExtra("type", 0));

        // With another app in front, the tap opens Splash, which passes the video on to the tabs and the player.
        n = deliver("{\"id\":2,\"alert\":\"Ana emite en directo\",\"type\":2}", "com.android.launcher.Launcher");
        // Type 2 is titled `emision_directo`.
        assertEquals(app.getString(R.string.emision_directo), n.extras.getString(Notification.EXTRA_TITLE));
        open = tap(n);
        assertEquals(Splash.class.getName(), open.getComponent().getClassName());
        // Each launch runs the started activity, and the next started intent shows where it
        // forwards: Splash goes to the tabs, and the tabs go to the player with vid 2.
        TestSupport.launch(open);
        open = TestSupport.nextStarted();
        assertEquals(MainTabsActivity.class.getName(), open.getComponent().getClassName());
        TestSupport.launch(open);
        open = TestSupport.nextStarted();
        assertEquals(ActivityPlayer.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("vid", 0));
    }

    @Test
    public void withTheAppClosedTheTapOpensSplash() throws Exception {
        // With an empty task list and no sign-in, a type 3 message opens Splash, which carries vid
        // 1.
        Intent open = tap(deliver("{\"id\":1,\"alert\":\"A Luis le gusta tu vídeo\",\"type\":3}", null));
        assertEquals(Splash.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("vid", 0));
    }
}

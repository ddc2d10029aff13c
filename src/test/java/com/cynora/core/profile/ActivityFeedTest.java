/*
 * Drives the activity tab of the main tabs screen under Robolectric. The first test waits for the
 * empty message, then has a second user like video 1 through direct HTTP calls to the test server.
 * It pulls to refresh and checks the new row, and that tapping the row starts the player with that
 * video. The second test stops the server, pulls to refresh and destroys the activity before
 * background work runs, so the failed reload reaches a screen that is gone. The static call helper
 * is also used by MyProfileTest.
 */
package com.cynora.core.profile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.fragments.TyngoTabsFragment;
import com.cynora.core.content.obj.Video;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ActivityFeedTest extends AppTest {

    /** Another user's phone: a call to the stand-in server, answered as JSON. */
    static String call(String method, String path, String form) throws Exception {
        // The path is appended to the base URL as given, so callers pass relative paths such as
        // users or videos/1/like.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // Output is enabled for every method, so a PUT also sends its form body. Writing the body
        // and then calling getInputStream is what sends the request and reads the reply.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The reply is parsed and serialised again, so a body that is not JSON throws here. An
        // error status makes getInputStream throw an IOException instead of returning the error
        // body.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).toString();
    }

    @Test
    public void feedListsLikesOfMyVideosRefreshesOnPullAndATapPlays() throws Exception {
        // profileTab returns with the profile tab loaded and the started-activity queue cleared;
        // the activity tab is then loaded by hand.
        MainTabsActivity tabs = Steps.profileTab().get();
        ((TyngoTabsFragment) tabs.getFragmentManager().findFragmentById(R.id.tabs_fragment)).loadTab(R.id.tab_activity);
        View feed = tabs.findViewById(R.id.tab_activity);
        // The empty view is looked up inside the lambda on every check because it may not exist
        // until the tab's first load finishes. Waiting for it to be visible means that load
        // returned no items.
        TestSupport.waitFor(() -> feed.findViewById(R.id.empty) != null && feed.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        TextView empty = (TextView) feed.findViewById(R.id.empty);
        assertEquals(Steps.string(R.string.activity_no_activity), empty.getText().toString());

        String bob = call("POST", "users", "type=w&username=bob&email=bob@example.com&password=secreto1&platform=34");
        // The token from the creation reply signs the like, so the like comes from the new user
        // and not from the signed-in one.
        String token = JsonParser.parseString(bob).getAsJsonObject().get("token").getAsString();
        call("PUT", "videos/1/like", "token=" + token);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.findViewById(R.id.swipe);
        TestSupport.pulled(swipe);
        final ListView list = (ListView) feed.findViewById(R.id.list);
        // Waiting for both the single row and the spinner to stop ensures the refresh has
        // completed before the row is read.
        TestSupport.waitFor(() -> list.getCount() == 1 && !swipe.isRefreshing());
        // getView with a null convertView builds a fresh row from the adapter, independent of what
        // the ListView has laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("A bob le gusta tu vídeo", ((TextView) row.findViewById(R.id.rowactivityTextTV)).getText().toString());
        assertEquals(View.GONE, empty.getVisibility());

        // Fires the list's item-click listener for position 0 as a tap would.
        list.performItemClick(row, 0, 0);
        Intent play = TestSupport.nextStarted();
        assertEquals(ActivityPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(1, ((Video) play.getParcelableExtra("video")).id.intValue());
    }

    @Test
    public void aReloadThatFailsAfterTheTabsClosedIsDropped() throws Exception {
        ActivityController<MainTabsActivity> c = Steps.profileTab();
        ((TyngoTabsFragment) c.get().getFragmentManager().findFragmentById(R.id.tabs_fragment)).loadTab(R.id.tab_activity);
        View feed = c.get().findViewById(R.id.tab_activity);
        TestSupport.waitFor(() -> feed.findViewById(R.id.empty) != null && feed.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // With the server down, the pull below starts a reload that must fail.
        TestSupport.stopServer();
        try {
            TestSupport.pulled(feed.findViewById(R.id.swipe));
            // The activity is destroyed before afterTasks runs the pending work, so the failure
            // arrives for a destroyed screen; the test passes as long as that does not throw.
            c.pause().stop().destroy();
            TestSupport.afterTasks();
        } finally {
            // Starting the server again in finally keeps it up for later tests even when a step
            // above throws.
            TestSupport.server();
        }
    }
}

/*
 * Robolectric tests of the video player screen, run against the server whose `store` the tests
 * read and change. `start` registers media info for the video's file URL and builds the activity
 * with the "vid" extra. `open` returns the running activity. Each test then polls with
 * `TestSupport.waitFor` until the server's reply fills the title, and only then taps. `pick` and
 * `alert` drive the list and alert dialogs that the report and share buttons open. The `@After`
 * method clears the network properties the share test sets and logs the `ShareController`
 * singleton out of both networks, so that state does not carry into later tests.
 */
package com.cynora.core.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.component.media.VideoControllerView;
import com.cynora.core.app.fragments.FragmentPlayer;
import com.cynora.core.app.share.ShareController;
import com.cynora.stub.server.Store;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import z.lib.view.sweetAlertDialog.SweetAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends AppTest {

    /**
     * Builds the player for this video id and returns the running activity, for tests that need no
     * lifecycle control.
     */
    static ActivityPlayer open(int vid) throws Exception {
        return start(vid).get();
    }

    static ActivityController<ActivityPlayer> start(int vid) {
        // The media URL comes from the API base URL with its "v1.0/" segment swapped for the file
        // path: for vid 1, "…/v1.0/" becomes "…/media/seed1.mp4".
        String url = server.baseUrl().replace("v1.0/", "media/seed" + vid + ".mp4");
        // `MediaInfo(1000, 0)` gives the shadow player a 1000 ms duration and no preparation delay
        // for this source, registered before the activity is built.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // `setup()` takes the activity through creation to the resumed state, and `visible()`
        // makes its views visible so clicks can be performed.
        return Robolectric.buildActivity(ActivityPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPlayer.class).putExtra("vid", vid)).setup().visible();
    }

    /**
     * Throws `ClassCastException` if the id is not a `TextView`, and `NullPointerException` if no
     * view has that id.
     */
    static String text(ActivityPlayer p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /** Picks an option of the list dialog on top, as a tap on its row. */
    static void pick(String option) {
        // Only the dialog shown last is searched, so the list dialog must already be up when this
        // runs.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < options.getCount(); i++) {
            // Every row whose item equals the option is clicked; if none matches, nothing happens
            // and the test's later wait is what fails.
            if (option.equals(options.getItemAtPosition(i))) options.performItemClick(null, i, i);
        }
    }

    /** Waits for the alert with this text, the latest dialog shown. */
    static void alert(int text) throws Exception {
        // The resource is resolved once, so the polled condition compares plain strings.
        final String expected = RuntimeEnvironment.getApplication().getString(text);
        // The `instanceof` check guards the cast, because a dialog of another class may be the
        // latest one while the reply is pending.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && expected.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
    }

    @Test
    public void loadsByIdPlaysAndLikes() throws Exception {
        // Signs in first; the like assertions below expect the signed-in user's id, 1, in the
        // video's `likedBy`.
        TestSupport.launch(TestSupport.signIn());
        final ActivityPlayer player = open(1);
        // The title appears only once the server's reply is shown, so this wait also gates every
        // tap that follows.
        TestSupport.waitFor(() -> "Gol de la jornada".equals(text(player, R.id.player_title)));
        assertEquals("Ana García", text(player, R.id.user_name));

        // The tap returns while the video prepares: the main thread does not wait for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl().replace("v1.0/", "media/seed1.mp4")), new ShadowMediaPlayer.MediaInfo(1000, 3000));
        // The source now has a 3000 ms preparation delay; the click must return in less than that,
        // which shows preparing does not block the main thread.
        long tapped = SystemClock.uptimeMillis();
        player.findViewById(R.id.play).performClick();
        assertTrue(SystemClock.uptimeMillis() - tapped < 3000);
        // Waits until the server has recorded the play, with the video's count at 13.
        TestSupport.waitFor(() -> server.store.videoById(1).plays == 13);
        ViewGroup container = (ViewGroup) player.findViewById(R.id.videoSurfaceContainer);
        // Once playback is set up, the controller view must be the container's last child.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof VideoControllerView);

        // The like button toggles: this first tap adds user 1 to the video's `likedBy` and shows
        // the count "1".
        player.findViewById(R.id.btn_like).performClick();
        TestSupport.waitFor(() -> "1".equals(text(player, R.id.video_likes)));
        assertTrue(server.store.videoById(1).likedBy.contains(1));
        // After a like, the activity's result code must be 2001, the value its caller receives.
        assertEquals(2001, shadowOf(player).getResultCode());
        // A second tap undoes the like, so the count returns to "0" and the server's set is empty
        // again.
        player.findViewById(R.id.btn_like).performClick();
        TestSupport.waitFor(() -> "0".equals(text(player, R.id.video_likes)));
        assertTrue(server.store.videoById(1).likedBy.isEmpty());
    }

    @Test
    public void afterRecreationBackHidesTheChatBeforeClosing() throws Exception {
        TestSupport.launch(TestSupport.signIn());
        // The controller is kept so the test can recreate the activity, as a configuration change
        // would.
        ActivityController<ActivityPlayer> c = start(1);
        c.recreate();
        final ActivityPlayer player = c.get();
        TestSupport.waitFor(() -> "Gol de la jornada".equals(text(player, R.id.player_title)));
        // Focusing the chat input opens the chat, so the first back press must close it and leave
        // the activity running.
        player.findViewById(R.id.chatinputInputET).requestFocus();
        player.onBackPressed();
        assertFalse(player.isFinishing());
        // Only the second back press finishes the activity.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void keepsOnePlayerAndLeavesFullScreenSafely() throws Exception {
        TestSupport.launch(TestSupport.signIn());
        ActivityController<ActivityPlayer> c = start(1);
        final ActivityPlayer player = c.get();
        TestSupport.waitFor(() -> "Gol de la jornada".equals(text(player, R.id.player_title)));
        // The surface and player that onResume made before the video arrived are replaced, not added to.
        assertEquals(1, ((ViewGroup) player.findViewById(R.id.videoSurfaceWrapper)).getChildCount());
        // `playerVideo` is private to `FragmentPlayer`, so it is read by reflection; renaming that
        // field makes this throw `NoSuchFieldException`.
        Field f = FragmentPlayer.class.getDeclaredField("playerVideo");
        f.setAccessible(true);
        // The fragment is looked up in `android.R.id.content`, where the activity hosts it.
        MediaPlayer first = (MediaPlayer) f.get(player.getFragmentManager().findFragmentById(android.R.id.content));
        // Pausing and resuming must release the earlier player; `END` is the shadow state that
        // `MediaPlayer.release()` leads to.
        c.pause().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        player.findViewById(R.id.play).performClick();
        ViewGroup container = (ViewGroup) player.findViewById(R.id.videoSurfaceContainer);
        TestSupport.waitFor(() -> container.getChildAt(container.getChildCount() - 1) instanceof VideoControllerView);
        // The controller's first child is taken as its button bar, and that bar's last button is
        // clicked.
        ViewGroup bar = (ViewGroup) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        // The activity is torn down right after that click. Idling the main looper for 3 s then
        // runs any callbacks still posted, so a crash in one of them fails the test here.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void noVideoClosesWithError() throws Exception {
        // No "vid" extra: the player must show the `error_alert` toast and finish.
        ActivityPlayer player = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), ActivityPlayer.class));
        assertEquals(player.getString(R.string.error_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void reportsAnotherUsersVideo() throws Exception {
        // A second user is added and made the owner of video 1, so the video belongs to someone
        // other than the signed-in user and the report button becomes visible.
        Store.UserRec luis = new Store.UserRec();
        luis.id = 2;
        luis.username = luis.name = "Luis";
        server.store.users.put(2, luis);
        server.store.videoById(1).userId = 2;
        TestSupport.launch(TestSupport.signIn());
        final ActivityPlayer player = open(1);
        TestSupport.waitFor(() -> player.findViewById(R.id.btnReport).getVisibility() == View.VISIBLE);

        player.findViewById(R.id.btnReport).performClick();
        // Takes the first reason in the report options array, as the label shown in the dialog.
        pick(player.getResources().getStringArray(R.array.report_dialog_list_options)[0]);
        alert(R.string.denuncia_ok);
        // The server records user 1 as a reporter of the video.
        assertTrue(server.store.videoById(1).reportedBy.contains(1));

        // The video is gone from the server: the report fails.
        server.store.videos.remove(1);
        // The same report flow after video 1 was removed from the store must end in the failure
        // alert.
        player.findViewById(R.id.btnReport).performClick();
        pick(player.getResources().getStringArray(R.array.report_dialog_list_options)[0]);
        alert(R.string.denuncia_ko);
    }

    @After
    public void signOutOfNetworks() {
        // These are the property names the share test sets. Clearing them and logging both
        // networks out keeps one test's sign-in from reaching the next.
        for (String p : new String[]{"facebook.token", "facebook.id", "twitter.token", "twitter.secret", "twitter.username"}) {
            System.clearProperty(p);
        }
        ShareController.getInstance().logoutFromFacebook();
        ShareController.getInstance().logoutFromTwitter();
    }

    @Test
    public void sharesOnFacebookTwitterAndEmail() throws Exception {
        // Tokens for both networks come from system properties, which the `@After` method clears.
        System.setProperty("facebook.token", "fb-ana");
        System.setProperty("facebook.id", "1001");
        // `System.nanoTime()` gives the Twitter token a different value on every run.
        System.setProperty("twitter.token", "tw-" + System.nanoTime());
        System.setProperty("twitter.secret", "s");
        System.setProperty("twitter.username", "ana");
        TestSupport.launch(TestSupport.signIn());
        final ActivityPlayer player = open(1);
        TestSupport.waitFor(() -> "Gol de la jornada".equals(text(player, R.id.player_title)));
        // The link expected in the e-mail: the base URL with "v1.0/" replaced by "v/1".
        String url = server.baseUrl().replace("v1.0/", "v/1");

        player.findViewById(R.id.btnShare).performClick();
        // Facebook shows a progress alert with `share_progress_content`; once it closes, the share
        // is done and write permission must have been granted.
        pick(player.getString(R.string.option_facebook));
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.share_progress_content), ((SweetAlertDialog) progress).getContentText());
        TestSupport.waitFor(() -> !progress.isShowing());
        assertTrue(ShareController.getInstance().hasWritePermissionsOnFacebook());

        player.findViewById(R.id.btnShare).performClick();
        pick(player.getString(R.string.option_twitter));
        // For Twitter, the progress dialog must close and no newer dialog may follow it, which
        // shows the status was posted.
        final Dialog tweeting = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !tweeting.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == tweeting);
        // The same text again: Twitter refuses a duplicate status.
        player.findViewById(R.id.btnShare).performClick();
        pick(player.getString(R.string.option_twitter));
        alert(R.string.error_twitter_status_duplicated);

        player.findViewById(R.id.btnShare).performClick();
        pick(player.getString(R.string.option_email));
        // E-mail starts an activity directly: a `mailto` intent whose data holds the video link in
        // URI-encoded form.
        Intent mail = shadowOf(player).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().toString().contains(Uri.encode(url)));
    }
}

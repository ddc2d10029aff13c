package com.cynora.core.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.adapter.AdapterHome2;
import com.cynora.core.app.ws.request.GetVideoRequest;
import com.cynora.core.content.obj.Video;
import com.cynora.stub.server.Store;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class HomeTest extends AppTest {

    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The phone prepares the path the view holds and calls the view's prepared listener, if one is set. */
    static void prepared(VideoView v) {
        MediaPlayer.OnPreparedListener l = shadowOf(v).getOnPreparedListener();
        if (l != null) l.onPrepared(null);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void timelinePlaysAndLikesInline() throws Exception {
        MainTabsActivity main = TestSupport.launch(TestSupport.signIn());
        final ListView list = (ListView) main.findViewById(R.id.home_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        assertEquals(4, list.getAdapter().getCount());
        final View row = list.getChildAt(1);
        assertEquals("Entrenamiento de baloncesto", text(row, R.id.home_item_title));
        assertEquals("Baloncesto", text(row, R.id.homerowCategory));
        assertEquals("0", text(row, R.id.homerowLikes));

        tap(row.findViewById(R.id.video_image));
        final VideoView video = (VideoView) row.findViewById(R.id.videoView);
        TestSupport.waitFor(() -> video.getVisibility() == View.VISIBLE);
        // Robolectric's VideoView loads nothing: the host reports the video ready, as the phone's player would.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(server.baseUrl().replace("v1.0/", "media/seed2.mp4"), shadowOf(video).getVideoPath());
        TestSupport.waitFor(() -> server.store.videoById(2).plays == 6);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // A double tap on the playing video likes it.
        tap(video);
        tap(video);
        TestSupport.waitFor(() -> server.store.videoById(2).likedBy.contains(1));
        TestSupport.waitFor(() -> "1".equals(text(list.getChildAt(1), R.id.homerowLikes)));
        // The rebind set the path again and the phone prepares it: no new play. A double tap unlikes.
        prepared(video);
        tap(video);
        tap(video);
        TestSupport.waitFor(() -> "0".equals(text(list.getChildAt(1), R.id.homerowLikes)));
        assertEquals(6, server.store.videoById(2).plays);

        // Pull to refresh reloads the timeline from the server.
        server.store.videos.remove(2);
        View swipe = main.findViewById(R.id.swipe);
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 700, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 700, 0));
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        // The pull ends with an animation whose end calls the listener; Robolectric draws no frames, so call it here.
        TestSupport.pulled(swipe);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(((SwipeRefreshLayout) swipe).isRefreshing());
        assertEquals("Gol de la jornada", text(list.getChildAt(1), R.id.home_item_title));

        // A second pull before the first one's page comes: the list holds one copy of the page.
        TestSupport.pulled(swipe);
        TestSupport.pulled(swipe);
        TestSupport.afterTasks();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aPageThatFailsAfterTheTabsClosedIsDropped() throws Exception {
        ActivityController<MainTabsActivity> tabs = Robolectric.buildActivity(MainTabsActivity.class, TestSupport.signIn()).setup().visible();
        final ListView list = (ListView) tabs.get().findViewById(R.id.home_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        TestSupport.stopServer();
        try {
            TestSupport.pulled(tabs.get().findViewById(R.id.swipe));
            tabs.pause().stop().destroy();
            TestSupport.afterTasks();
        } finally {
            TestSupport.server();
        }
    }

    @Test
    public void aVideoPassedToTheTabsOpensOnceThoughHomeIsRebuilt() throws Exception {
        ActivityController<MainTabsActivity> tabs = Robolectric.buildActivity(MainTabsActivity.class, TestSupport.signIn().putExtra("vid", 2)).setup().visible();
        assertEquals(ActivityPlayer.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        tabs.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void secondFeedRowLikesOnDoubleTapsAndPlaysOnATap() throws Exception {
        // This build's Home shows HomeGridViewAdapter; the other feed's rows are driven through their own views.
        TestSupport.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final Video v = new GetVideoRequest(host).execute(2).video;
        CynoraApplication.viewHolderList = new HashMap<>();
        View row = new AdapterHome2(host, Arrays.asList(v), null).getView(0, null, new ListView(host));
        tap(row.findViewById(R.id.video_image));
        tap(row.findViewById(R.id.video_image));
        TestSupport.waitFor(() -> v.like && server.store.videoById(2).likedBy.contains(1));

        // One tap plays the video once the double-tap window is over; a double tap on it unlikes.
        tap(row.findViewById(R.id.video_image));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        VideoView video = (VideoView) row.findViewById(R.id.videoView);
        prepared(video);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        tap(video);
        tap(video);
        TestSupport.waitFor(() -> !v.like && server.store.videoById(2).likedBy.isEmpty());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void pagesOnScrollAndShowsNoVideoWhenEmpty() throws Exception {
        // 22 more videos in Deportes (Ana's default group) and one in Música, which Home leaves out.
        for (int id = 3; id <= 25; id++) {
            Store.VideoRec v = new Store.VideoRec();
            v.id = id;
            v.userId = 1;
            v.title = "Vídeo " + id;
            v.categoryId = id == 25 ? 21 : 13;
            v.createdAt = "2016-06-01 10:" + (10 + id) + ":00";
            v.duration = "00:01";
            v.ready = true;
            server.store.videos.put(id, v);
        }
        MainTabsActivity main = TestSupport.launch(TestSupport.signIn());
        final ListView list = (ListView) main.findViewById(R.id.home_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 40);
        // Scrolling to the end asks for the next page from item 21.
        list.setSelection(39);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 48);

        server.store.videos.clear();
        MainTabsActivity empty = TestSupport.launch(new Intent(main, MainTabsActivity.class));
        final TextView none = (TextView) empty.findViewById(R.id.emptyVideo);
        TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_video), none.getText().toString());
    }
}

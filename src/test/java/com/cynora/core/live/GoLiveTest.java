package com.cynora.core.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityLivestream;
import com.cynora.core.app.activities.ActivityPosREC;
import com.cynora.core.app.activities.ActivitySetVideoRoles;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.component.VerticalSeekBar;
import com.cynora.core.app.component.camera.CameraView;
import com.cynora.core.app.fragments.PreLifestreamFragment;
import com.cynora.core.content.obj.Role;
import com.cynora.core.content.obj.Video;
import com.cynora.stub.server.Store;
import com.googlecode.javacv.FrameRecorder;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class GoLiveTest extends AppTest {

    /** The device: a back and a front camera with zoom and torch, and a microphone that gives samples in real time. */
    @Before
    public void device() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // Ids 0 and 1 double as the facing values, which in Android's CameraInfo mean back and
        // front.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
            // Parameters are set on an opened camera and then released; the tests rely on the app
            // seeing them when it reopens the same id, for example the max zoom of 10.
            Camera c = Camera.open(id);
            Camera.Parameters p = c.getParameters();
            p.set("zoom-supported", "true");
            p.set("max-zoom", "10");
            p.set("flash-mode-values", "off,torch");
            c.release();
        }
        // Each read sleeps 20 ms and reports every requested sample, so audio arrives at a
        // real-time pace; an interrupt returns 0 samples.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void releaseDevice() {
        // Camera info, the audio source and the static recording flag all outlive a test, so each
        // is cleared here.
        ShadowCamera.clearCameraInfo();
        ShadowAudioRecord.clearSource();
        CynoraApplication.recording = false;
    }

    static MainTabsActivity signIn() throws Exception {
        return TestSupport.launch(TestSupport.signIn());
    }

    static String dialogText() {
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }

    /** The live tab's form filled in (title, audience "Todos") and sent: the live screen it opens, counting down. */
    static ActivityController<ActivityLivestream> openLiveScreen(String title) throws Exception {
        // Both form checks are passed through on the way: done first asks for a title, then for
        // roles, before it starts the live screen.
        final MainTabsActivity tabs = signIn();
        tabs.findViewById(R.id.tabsImageEmitir).performClick();
        TestSupport.waitFor(() -> tabs.getFragmentManager().findFragmentById(R.id.tab_livestream) instanceof PreLifestreamFragment);
        shadowOf(tabs).clickMenuItem(R.id.menuDone);
        assertEquals(tabs.getString(R.string.oblig_titulo), dialogText());
        ((EditText) tabs.findViewById(R.id.txtTituloVideo)).setText(title);
        shadowOf(tabs).clickMenuItem(R.id.menuDone);
        assertEquals(tabs.getString(R.string.oblig_roles), dialogText());

        tabs.findViewById(R.id.view_compount_audiencies).performClick();
        // The roles screen is started for a result from the tabs activity and launched from that
        // intent.
        ShadowActivity.IntentForResult toRoles = shadowOf(tabs).getNextStartedActivityForResult();
        ActivitySetVideoRoles roles = TestSupport.launch(toRoles.intent);
        ListView list = (ListView) roles.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            if ("Todos".equals(((Role) list.getItemAtPosition(i)).name)) list.performItemClick(null, i, i);
        }
        shadowOf(roles).clickMenuItem(R.id.menuSave);
        // Delivers the roles result straight to the tabs activity under the request that started
        // the roles screen.
        shadowOf(tabs).receiveResult(toRoles.intent, shadowOf(roles).getResultCode(), shadowOf(roles).getResultIntent());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.imageViewCheckMark).getVisibility());

        shadowOf(tabs).clickMenuItem(R.id.menuDone);
        ShadowActivity.IntentForResult toLive = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(ActivityLivestream.class.getName(), toLive.intent.getComponent().getClassName());
        // Returns the controller rather than the activity, so tests can pause, stop and restart
        // the live screen.
        return Robolectric.buildActivity(ActivityLivestream.class, toLive.intent).setup().visible();
    }

    /** The system's part: the preview surface of the live screen's camera view comes up. */
    static CameraView surfaceUp(ActivityLivestream live) {
        ViewGroup wrapper = (ViewGroup) live.findViewById(R.id.panelCameraWrapper);
        // The camera view is taken as the wrapper's last child; after a camera switch this picks
        // the newly added view.
        CameraView view = (CameraView) wrapper.getChildAt(wrapper.getChildCount() - 1);
        // Each registered callback gets surfaceCreated and then surfaceChanged at 320x240 with
        // format 0, which is what starts the preview.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(view.getHolder());
            cb.surfaceChanged(view.getHolder(), 0, 320, 240);
        }
        return view;
    }

    /** The camera's part: a preview frame in the buffer the app handed over. */
    static void frame(CameraView view) {
        ShadowCamera camera = shadowOf(view.getCamera());
        // Uses the most recently added callback buffer, so frames go to whichever buffer the app
        // handed over last.
        byte[] buffer = camera.getAddedCallbackBuffers().get(camera.getAddedCallbackBuffers().size() - 1);
        camera.invokePreviewCallback(buffer);
    }

    static FrameRecorder recorder(ActivityLivestream live, String name) throws Exception {
        // The recorder is private to the activity; reflection reads it by field name.
        Field f = ActivityLivestream.class.getDeclaredField(name);
        f.setAccessible(true);
        return (FrameRecorder) f.get(live);
    }

    static Store.VideoRec liveVideo() {
        // The live video is recognised by its "00:00" duration; null means the server created
        // none.
        for (Store.VideoRec v : server.store.videos.values()) if ("00:00".equals(v.duration)) return v;
        return null;
    }

    @Test
    public void goLive() throws Exception {
        final ActivityLivestream live = openLiveScreen("Partido en directo").get();
        final View stop = live.findViewById(R.id.btnInitLifestream);
        // A non-normal account shows the countdown but no time-limit bar.
        assertEquals(View.VISIBLE, live.findViewById(R.id.panelCountDown).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.limitVideo).getVisibility());
        final CameraView view = surfaceUp(live);
        // The stop button becomes enabled only after the surface is up and the stream has started.
        TestSupport.waitFor(() -> stop.isEnabled());

        Store.VideoRec v = liveVideo();
        assertNotNull(v);
        assertEquals("Partido en directo", v.title);
        assertTrue(v.streamPoint.startsWith("1-"));
        assertTrue(shadowOf(view.getCamera()).isPreviewing());
        final FrameRecorder rec = recorder(live, "recorder");
        // Frames are fed on each poll until the recorder has taken audio samples as well, so both
        // tracks are flowing.
        TestSupport.waitFor(() -> {
            frame(view);
            return rec.getSampleCount() > 0;
        });
        assertTrue(rec.getFrameNumber() > 0);
        final TextView clock = (TextView) live.findViewById(R.id.txtTimeLifestream);
        // The clock must show at least one elapsed second, such as 00:03.
        TestSupport.waitFor(() -> clock.getText().toString().matches("\\d\\d:0[1-9]"));

        live.findViewById(R.id.btnFlash).performClick();
        assertEquals("torch", view.getCamera().getParameters().getFlashMode());
        live.findViewById(R.id.btnFlash).performClick();
        assertEquals("off", view.getCamera().getParameters().getFlashMode());
        live.findViewById(R.id.btnMicro).performClick();
        assertTrue(((AudioManager) live.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
        live.findViewById(R.id.btnMicro).performClick();
        assertFalse(((AudioManager) live.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
        VerticalSeekBar zoom = (VerticalSeekBar) live.findViewById(R.id.zoom_seek_bar);
        assertEquals(10, zoom.getMax());
        // Pressing at y=0, the top of the vertical bar, sets zoom to its maximum of 10.
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(10, view.getCamera().getParameters().getZoom());

        // Switching opens camera 1, the front one, whose new surface must be raised again; its
        // frames go into the same recorder.
        live.findViewById(R.id.btnCameraSecondary).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        CameraView front = surfaceUp(live);
        int frames = rec.getFrameNumber();
        frame(front);
        assertEquals(frames + 1, rec.getFrameNumber());

        // Stopping clears the recording flag at once; the processing panel shows until the
        // after-stream panel replaces it.
        stop.performClick();
        assertFalse(CynoraApplication.recording);
        assertEquals(View.VISIBLE, live.findViewById(R.id.panelProcessStream).getVisibility());
        TestSupport.waitFor(() -> live.findViewById(R.id.panelAfterStream).getVisibility() == View.VISIBLE);

        live.findViewById(R.id.btnVerVideo).performClick();
        assertTrue(live.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        // The returned video must be the one the server created for this stream.
        Video back = shadowOf(live).getResultIntent().getParcelableExtra("video");
        assertEquals(Integer.valueOf(v.id), back.id);
        // The result then leads to a newly started main tabs activity, whose home tab must show
        // the stream's title.
        final MainTabsActivity tabs = TestSupport.launch(TestSupport.nextStarted());
        TestSupport.waitFor(() -> shows(tabs.findViewById(R.id.tab_inicio), "Partido en directo"));
    }

    static boolean shows(View v, String text) {
        // Depth-first search for a shown TextView whose text matches exactly.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void normalAccountStopsAt59Seconds() throws Exception {
        server.store.users.get(1).accountType = "normal";
        final ActivityLivestream live = openLiveScreen("Directo corto").get();
        final ProgressBar limit = (ProgressBar) live.findViewById(R.id.limitVideo);
        assertEquals(View.VISIBLE, limit.getVisibility());
        // For a normal account, the limit bar starts full at LIMIT_VIDEO.
        assertEquals(ActivityLivestream.LIMIT_VIDEO, limit.getProgress());
        surfaceUp(live);
        TestSupport.waitFor(() -> CynoraApplication.recording);
        // 59 s go by.
        CynoraApplication.startTime -= ActivityLivestream.LIMIT_VIDEO;
        TestSupport.waitFor(() -> !CynoraApplication.recording);
        assertEquals(View.VISIBLE, live.findViewById(R.id.panelProcessStream).getVisibility());
        TestSupport.waitFor(() -> live.findViewById(R.id.panelAfterStream).getVisibility() == View.VISIBLE);
    }

    @Test
    public void serverErrorShowsStreamErrorAndDoesNotStream() throws Exception {
        final ActivityLivestream live = openLiveScreen("Sin permiso").get();
        // The live permission is removed after the screen opens but before the surface comes up,
        // so the server refuses the stream request.
        server.store.users.get(1).pLive = false;
        surfaceUp(live);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && live.getString(R.string.ws_stream_error).equals(dialogText()));
        assertFalse(CynoraApplication.recording);
        assertFalse(live.findViewById(R.id.btnInitLifestream).isEnabled());
        // No "00:00" video exists, so the refused request created nothing in the store.
        assertEquals(null, liveVideo());
    }

    @Test
    public void leavingTheAppWhileLiveEndsTheStream() throws Exception {
        ActivityController<ActivityLivestream> screen = openLiveScreen("Me voy");
        final ActivityLivestream live = screen.get();
        surfaceUp(live);
        TestSupport.waitFor(() -> CynoraApplication.recording);
        // userLeaving before pause marks the app as left, and that ends the stream.
        screen.userLeaving().pause().stop();
        assertFalse(CynoraApplication.recording);
        // Coming back shows the connection error panel; its button returns the action "EMITIR"
        // instead of a video.
        screen.restart().start().resume();
        assertEquals(View.VISIBLE, live.findViewById(R.id.panelAfterStream).getVisibility());
        assertEquals(live.getString(R.string.error_conexion), ((TextView) live.findViewById(R.id.panelAfterStream_text_titulo)).getText().toString());
        assertEquals(live.getString(R.string.error_emitiendo), ((TextView) live.findViewById(R.id.panelAfterStream_text)).getText().toString());
        live.findViewById(R.id.btnVerVideo).performClick();
        assertEquals("EMITIR", shadowOf(live).getResultIntent().getStringExtra("action"));
        assertTrue(live.isFinishing());
    }

    @Test
    public void screenOffAndOnWhileLiveKeepsTheSameStream() throws Exception {
        ActivityController<ActivityLivestream> screen = openLiveScreen("Pantalla apagada");
        final ActivityLivestream live = screen.get();
        surfaceUp(live);
        TestSupport.waitFor(() -> CynoraApplication.recording);
        FrameRecorder rec = recorder(live, "recorder");
        // Pause and stop without userLeaving, as when the screen turns off, keep the stream and
        // its recorder.
        screen.pause().stop();
        screen.restart().start().resume();
        // After resuming, the countdown stays hidden and stop stays enabled, so the stream goes on
        // rather than restarting.
        assertEquals(View.INVISIBLE, live.findViewById(R.id.panelCountDown).getVisibility());
        assertTrue(live.findViewById(R.id.btnInitLifestream).isEnabled());
        int frames = rec.getFrameNumber();
        frame(surfaceUp(live));
        assertEquals(frames + 1, rec.getFrameNumber());
        // The same recorder object must still be in use after the restart.
        assertSame(rec, recorder(live, "recorder"));
        live.onBackPressed();
    }

    @Test
    public void previewSurfaceGoingAwayAndComingBack() throws Exception {
        ActivityLivestream live = openLiveScreen("Superficie").get();
        CameraView view = surfaceUp(live);
        // Iterates over a copy, so callbacks that unregister during surfaceDestroyed cannot
        // disturb the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceDestroyed(view.getHolder());
        }
        surfaceUp(live);
        live.onBackPressed();
    }

    @Test
    public void tapOnThePreviewSetsFocusAndMetering() throws Exception {
        // A camera whose focus areas are set and whose metering areas are not.
        Camera c = Camera.open(0);
        Camera.Parameters p = c.getParameters();
        // Focus areas can be set and are already set; metering areas can be set but are not, so
        // the tap has to create them.
        p.set("max-num-focus-areas", "2");
        p.set("focus-areas", "(-100,-100,100,100,1)");
        p.set("focus-mode-values", "auto");
        p.set("max-num-metering-areas", "1");
        c.release();
        ActivityLivestream live = openLiveScreen("Enfoque").get();
        CameraView view = surfaceUp(live);
        // A tap at the view's centre must leave exactly one metering area on the camera.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, 0));
        assertEquals(1, view.getCamera().getParameters().getMeteringAreas().size());
        live.onBackPressed();
    }

    @Test
    public void postRecFormSavesTitleAndDescription() throws Exception {
        signIn();
        Store.VideoRec rec = server.store.videos.get(1);
        Video video = new Video();
        video.id = rec.id;
        video.title = rec.title;
        video.description = rec.description;
        // The video is built from store record 1 with default roles, as ActivityPosREC expects to
        // receive it in its intent.
        video.category.id = rec.categoryId;
        video.roles = Role.getAllsubrolesDefaults(CynoraApplication.parentRoles);
        ActivityPosREC posRec = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), ActivityPosREC.class).putExtra("video", video));
        EditText title = (EditText) posRec.findViewById(R.id.txtTituloVideo);
        EditText description = (EditText) posRec.findViewById(R.id.txtDescription);
        assertEquals("Gol de la jornada", title.getText().toString());
        assertEquals("El mejor gol del partido del sábado.", description.getText().toString());

        title.setText("Golazo de la jornada");
        description.setText("Grabado desde la grada.");
        // A save that fails keeps the edits for the next tap.
        server.store.videos.remove(1);
        posRec.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor(() -> posRec.getString(R.string.ws_video_cant_edit).equals(dialogText()));
        // With the record back, a second tap saves the same edits, finishes the form and shows the
        // livestream_was_created toast.
        server.store.videos.put(1, rec);
        posRec.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor(() -> posRec.isFinishing());
        assertEquals(posRec.getString(R.string.livestream_was_created), ShadowToast.getTextOfLatestToast());
        assertEquals("Golazo de la jornada", rec.title);
        assertEquals("Grabado desde la grada.", rec.description);
    }
}

/*
 * Runs a landscape camera screen that counts down, registers a broadcast with the server, and then
 * sends camera frames and microphone audio to two FFmpeg recorders: one streams to a server URL
 * and the other writes a local MP4. Control runs from onResume, which builds the CameraView and
 * schedules the countdown, to startRec and StartRecTask: the background request names the stream,
 * and onPostExecute builds and starts the recorders, the audio thread and the clock timers.
 * Broadcast state lives in the shared CynoraApplication.recording and startTime fields, which the
 * button, the timers and every stop path read. The stop paths cancel timerStreaming before calling
 * stopRecording. isExitApp is set when the user leaves, which makes a pending start tear down and
 * makes the next onResume show a connection error. After a successful start the screen can share
 * the returned URL and shows chat comments that arrive as channel events.
 */
package com.cynora.core.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.pusher.client.Pusher;
import com.pusher.client.channel.ChannelEventListener;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.component.VerticalSeekBar;
import com.cynora.core.app.component.camera.AudioRecordRunnable;
import com.cynora.core.app.component.camera.CameraView;
import com.cynora.core.app.component.camera.DrawingView;
import com.cynora.core.app.share.ShareController;
import com.cynora.core.app.ws.request.EmitirVideoRequest;
import com.cynora.core.app.ws.response.EmitirVideoResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.ChatComment;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.nio.ShortBuffer;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, animation and channel listener, so button clicks, the focus blink and
 * channel events all call back into this instance.
 */
public class ActivityLivestream extends TyngoActivity implements View.OnClickListener, Animation.AnimationListener, ChannelEventListener{
    private final String LOG_TAG = "CameraView";

    /**
     * Intent extra key; when true, finish opens ActivityPosREC with the video, and the default
     * live description is not applied.
     */
    public static final String REC = "isREC";
	/**
	 * Broadcast limit in milliseconds, 59000; updateTimeStreaming shows the remaining time against
	 * it and ends normal-account broadcasts when it is reached.
	 */
	public static final int LIMIT_VIDEO = 59 * 1000;
	/**
	 * Created with the activity on the main thread, so onEvent uses it to move chat updates from
	 * the channel client's thread onto the UI thread.
	 */
	private Handler refreshChatHandler = new Handler();
	Animation animBlink;
    /**
     * recorder sends FLV to the streaming server and recorder2 writes a local MP4; initRecorder
     * builds both, cameraView feeds them, and stopRecording nulls them.
     */
    private volatile FFmpegFrameRecorder recorder, recorder2;
	private TextView txtCountDown, txtTimeLifestream, txtAfterStream;
	private Button btnInitLifestream, btnMicro, btnFlash, btnCameraSecondary;
	private ImageButton btnVerVideo;
	private LinearLayout panelAfterStream, panelCameraWrapper, panelProcessStream, panelCountdown;
	private RelativeLayout panelStream, panelParent, panelZoom;
	private ProgressBar pb_limitVideo;
	/**
	 * Stream name built in StartRecTask from the user id, a dash and the current millis, e.g. user
	 * 7 at 123456 gives 7-123456; it names both the remote path and the local file.
	 */
	private String stream;
	/**
	 * Each is a daemon Timer created by its schedule method; the stop and pause paths cancel
	 * timerStreaming and timerCountdown.
	 */
	private Timer timerCountdown, timerStreaming, timerVideoProcess, timerEmitting;
	/**
	 * countdown drives the 3-2-1 display; lastMode holds the audio mode from before onCreate
	 * switched to in-call mode, and onDestroy restores it.
	 */
	private Integer countdown, lastMode;
	/**
	 * Set just before stopRecording in finalizarEmision, so the time spent stopping can shorten
	 * the processing panel.
	 */
	private long startTimeProcessVideo;
	private CameraView cameraView;
	private DrawingView drawingView;
	private TimerTask timerTaskCountdown, timerTaskStreaming, timerTaskVideoProcess, timerTaskEmitting;
	private AudioRecordRunnable audioRecordRunnable;
	private Thread audioThread;
	volatile boolean runAudioThread = true;
	boolean publishPermissions = false;
	/**
	 * Set from the start response and null until a broadcast has started; handleSocialLinkClick
	 * checks it before sharing.
	 */
	public String videoURI;
	private EmitirVideoResponse nodoVideo;
	/**
	 * Toggle states for flash and front camera; isLiveFire comes from the liveFire extra and
	 * changes the after-stream text.
	 */
	private Boolean cameraFlashActive, cameraSecondaryActive, isLiveFire = false;
    /**
     * isExitApp marks that the user left the screen; cameraMicroActive tracks the microphone
     * toggle.
     */
    public Boolean isExitApp, cameraMicroActive;
	Video video;
    /**
     * Video id from the start response, or 0 when the response has no video; copied into video.id
     * when the user leaves through btnVerVideo.
     */
    private Integer vid;
	private VerticalSeekBar zoomBar;
    /**
     * Queue handed to every CameraView and to AudioRecordRunnable; it is final, so a camera switch
     * keeps the same queue.
     */
    private final LinkedBlockingQueue<ShortBuffer> audioBuffer = new LinkedBlockingQueue<ShortBuffer>();
    /**
     * Set when onResume finds the user had left; it selects the error branch of btnVerVideo and
     * the error texts in the processing timer.
     */
    public boolean isError = false;
    private boolean mIsREC = false;

    private View videoDescriptionLayout;
    private TextView videoDescription;
    private TextView videoUser;
    private View compartirFacebook;
    private ImageView compartirFacebookIcon;
    private View compartirTwitter;
    private ImageView compartirTwitterIcon;
    private ImageView liveRec;

	// Con esta funcion inicializo todo.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolSavePantalla = false;
        isExitApp = false;
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Tells shared code that the camera runs in landscape before onResume builds the
        // CameraView.
        CynoraApplication.cameraOrientation = "landscape";

		setContentView(R.layout.lifestream);
        
		animBlink = AnimationUtils.loadAnimation(this, R.anim.focus_blink);
		animBlink.setAnimationListener(this);
		drawingView = new DrawingView(this);
		
		// Datos para publicar video
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with the video, because StartRecTask and the share code
		// read its title, description and category.
		isLiveFire = extras.getBoolean("liveFire");
		video = extras.getParcelable("video");
	    mIsREC = getIntent().getBooleanExtra(REC, false);
		btnInitLifestream = (Button) findViewById(R.id.btnInitLifestream);
		btnMicro = (Button) findViewById(R.id.btnMicro);
		btnFlash = (Button) findViewById(R.id.btnFlash);
		btnCameraSecondary = (Button) findViewById(R.id.btnCameraSecondary);
		pb_limitVideo = (ProgressBar) findViewById(R.id.limitVideo);
		txtCountDown = (TextView) findViewById(R.id.txtCountDown);
		txtTimeLifestream = (TextView) findViewById(R.id.txtTimeLifestream);
		txtAfterStream = (TextView) findViewById(R.id.button_text);
	    panelStream = (RelativeLayout) findViewById(R.id.panelStream);
	    panelParent = (RelativeLayout) findViewById(R.id.parent_layout);
	    panelAfterStream = (LinearLayout) findViewById(R.id.panelAfterStream);
	    panelCameraWrapper = (LinearLayout) findViewById(R.id.panelCameraWrapper);
		panelProcessStream = (LinearLayout) findViewById(R.id.panelProcessStream);
		btnVerVideo = (ImageButton) findViewById(R.id.btnVerVideo);
		zoomBar = (VerticalSeekBar) findViewById(R.id.zoom_seek_bar);
		panelZoom = (RelativeLayout) findViewById(R.id.panelZoom);
		panelCountdown = (LinearLayout) findViewById(R.id.panelCountDown);

		btnInitLifestream.setOnClickListener(this);
		btnMicro.setOnClickListener(this);
		btnFlash.setOnClickListener(this);
		btnCameraSecondary.setOnClickListener(this);
		btnVerVideo.setOnClickListener(this);

        // These initial toggle states match the audio setup below, which leaves the microphone
        // unmuted and the flash and front camera off.
        this.cameraMicroActive = true;
        this.cameraFlashActive = false;
        this.cameraSecondaryActive = false;

        // Closes any dialog left open by the screen that launched this one.
        if (CynoraApplication.dialog != null) {
            CynoraApplication.dialog.dismiss();
        }

		// Only normal accounts see the limit bar; it starts full at 59000 and counts down as
		// remaining time.
		if(DataManager.sharedManager(this).getSessionUser().account_type.equals("normal")){
			pb_limitVideo.setVisibility(View.VISIBLE);
			pb_limitVideo.setMax(LIMIT_VIDEO);
			pb_limitVideo.setProgress(LIMIT_VIDEO);
		}

		// Saves the current mode before switching to in-call mode with the microphone unmuted;
		// onDestroy restores lastMode.
		AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		lastMode = mgr.getMode();
		mgr.setMode(AudioManager.MODE_IN_CALL);
		mgr.setStreamMute(AudioManager.STREAM_RING, false);
		mgr.setMicrophoneMute(false);

		zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Forwards each bar position straight to the camera; onResume caps the bar at the
				// camera's maximum zoom.
				cameraView.setZoom(progress);
			}
			
		});

		panelZoom.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false, so the touch is not consumed here and normal touch handling
				// continues.
				return false;
			}
		});

        View videoTitleLayout = findViewById(R.id.video_title_layout);
        videoDescriptionLayout = findViewById(R.id.video_description_layout);

        liveRec = (ImageView) findViewById(R.id.icon_live);
        liveRec.setVisibility(View.GONE);

        compartirFacebook = findViewById(R.id.compartir_facebook);
        compartirFacebookIcon = (ImageView) findViewById(R.id.compartir_facebook_icon);

        compartirTwitter = findViewById(R.id.compartir_twitter);
        compartirTwitterIcon = (ImageView) findViewById(R.id.compartir_twitter_icon);

        // The title, description and share views start hidden; onEvent shows the description
        // layout when a chat comment arrives.
        videoTitleLayout.setVisibility(View.GONE);
        videoDescriptionLayout.setVisibility(View.GONE);
        compartirFacebook.setVisibility(View.GONE);
        compartirTwitter.setVisibility(View.GONE);
	}

	// Funciones OnClick de todos los botones.
	
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCameraSecondary:
                onCameraSecondaryClick();
                break;
            case R.id.btnFlash:
                onFlashClick();
                break;
            case R.id.btnVerVideo:
                // All three branches return OK and open MainTabsActivity; the liveFire and default
                // branches send back the video with the server id, and the error branch sends only
                // the action EMITIR.
                if (isLiveFire) {
                    Intent resultData = new Intent();
                    video.id = vid;
                    resultData.putExtra("video", video);
                    setResult(Activity.RESULT_OK, resultData);
                    startActivity(new Intent(this, MainTabsActivity.class).addFlags(0));
                    finish();
                }
                else if (isError) {
                    Intent resultData = new Intent();
                    resultData.putExtra("action", "EMITIR");
                    setResult(Activity.RESULT_OK, resultData);
                    startActivity(new Intent(this, MainTabsActivity.class).addFlags(0));
                    finish();
                }
                else {
                    Intent resultData = new Intent();
                    video.id = vid;
                    resultData.putExtra("video", video);
                    setResult(Activity.RESULT_OK, resultData);
                    startActivity(new Intent(this, MainTabsActivity.class).addFlags(0));
                    finish();
                }
                break;
            case R.id.btnInitLifestream:
                // The button only stops a running broadcast. onResume disables it unless one is
                // running, and onPostExecute enables it once recording has started.
                if (CynoraApplication.recording) {
                    finalizarEmision(false);
                }
                break;
            case R.id.btnMicro:
                onMicroClick();
                break;
            case R.id.compartir_facebook:
                handleSocialLinkClick(v);
                break;
            case R.id.compartir_twitter:
                handleSocialLinkClick(v);
                break;
            default:
                break;
        }
	}

	@Override
	public void onBackPressed() {
		// Lets the screen sleep, stops a running broadcast, marks the exit so a pending
		// StartRecTask tears down, and releases the camera before finishing.
		this.setScreenLocked(false);
		if (CynoraApplication.recording) {
			// timerStreaming exists whenever recording is true, because onPostExecute schedules it
			// in the same step that sets recording.
			this.timerStreaming.cancel();
			stopRecording();
		}
        isExitApp = true;
        stopCamera();
		finish();
	}

    @Override
    public void finish() {
        // In REC mode the post-recording screen opens with the video before this one closes; this
        // covers every finish call, including the back and btnVerVideo paths.
        if(mIsREC){
            Intent iPosREC = new Intent(this, ActivityPosREC.class);
            iPosREC.putExtra("video", video);
            startActivity(iPosREC);
        }
        super.finish();
    }

    private void onFlashClick (){
        // Does nothing on cameras without flash, so the button image never shows a flash state the
        // camera lacks.
        if(cameraView.getBoolFlashSupported()){
            if (cameraFlashActive) {
                cameraView.stopFlash();
                this.cameraFlashActive = false;
                btnFlash.setBackgroundResource(R.drawable.btn_lifestream_flash);
            } else {
                cameraView.startFlash();
                this.cameraFlashActive = true;
                btnFlash.setBackgroundResource(R.drawable.btn_lifestream_flash_selected);
            }
        }
    }

    private void onMicroClick () {
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Mutes or unmutes the microphone system-wide together with the ring stream, and swaps the
        // button image to match the new state.
        if (cameraMicroActive) {
            mgr.setMicrophoneMute(true);
            mgr.setStreamMute(AudioManager.STREAM_RING, true);
            btnMicro.setBackgroundResource(R.drawable.btn_lifestream_audio);
            this.cameraMicroActive = false;
        } else {
            btnMicro.setBackgroundResource(R.drawable.btn_lifestream_audio_selected);
            mgr.setMicrophoneMute(false);
            mgr.setStreamMute(AudioManager.STREAM_RING, false);
            this.cameraMicroActive = true;
        }
    }

    private void onCameraSecondaryClick () {
        if (Utils.checkCameraHardware(this)) {
            Integer nCams = Camera.getNumberOfCameras();
            // Switches only when there is more than one camera, a front camera, and an open camera
            // in the current view.
            if(nCams.intValue() > 1 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && cameraView != null && audioBuffer != null && cameraView.getCamera() != null){
                // The old view is stopped and removed first, so its camera is released before the
                // new CameraView opens the other one.
                this.stopCamera();
                cameraView = new CameraView(ActivityLivestream.this, audioBuffer);
                panelCameraWrapper.addView(cameraView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // init(0) opens the back camera and init(1) the front; e.g. when
                // cameraSecondaryActive is false, camera 1 opens and the flag becomes true.
                if (cameraSecondaryActive) {
                    cameraView.init(0);
                    this.cameraSecondaryActive = false;
                    btnCameraSecondary.setBackgroundResource(R.drawable.btn_lifestream_change_view);
                }else{
                    cameraView.init(1);
                    this.cameraSecondaryActive = true;
                    btnCameraSecondary.setBackgroundResource(R.drawable.btn_lifestream_change_view_selected);
                }

                // Reattaches the current recorders so a running broadcast keeps receiving frames
                // from the new camera; both are null when no broadcast has started.
                cameraView.setRecorder(recorder, recorder2);
            }
        }
    }

    public void touchFocus(Point touchPoint) {
		// If the previous blink is still running, it is cancelled and its view dropped, so only
		// one focus marker shows.
		if(!animBlink.hasEnded()){
			animBlink.cancel();
			panelParent.removeView(drawingView);
			drawingView = null;
		}
		panelParent.removeView(drawingView);
		// A fresh DrawingView marks the touch point; onAnimationEnd removes it when the blink
		// finishes.
		drawingView = new DrawingView(this);
		drawingView.setHaveTouch(true, touchPoint);
		drawingView.setWillNotDraw(false);
		panelParent.requestLayout();
		panelParent.setWillNotDraw(false);
		panelParent.addView(drawingView);
		drawingView.invalidate();
    	drawingView.startAnimation(animBlink);
	}

	private void initRecorder() {
		// Streams to ffmpeg_link plus /mp4: and the stream name, at the configured camera size
		// with one audio channel; doInBackground must already have set stream.
		recorder = new FFmpegFrameRecorder(CynoraApplication.ffmpeg_link + "/mp4:" + stream, DataManager.sharedManager(this).getPropiedadesVideo().cameraImageWidth, DataManager.sharedManager(this).getPropiedadesVideo().cameraImageHeight, 1);
		recorder.setFormat("flv");
        recorder.setVideoCodec(28); // H.264
		recorder.setAudioCodec(86018); // AAC
		recorder.setSampleRate(CynoraApplication.sampleAudioRateInHz);
		recorder.setFrameRate(DataManager.sharedManager(this).getPropiedadesVideo().frameRate);
		recorder.setVideoBitrate(DataManager.sharedManager(this).getPropiedadesVideo().videoBitRate);
		recorder.setPixelFormat(0); // YUV420P
		recorder.setVideoOption("profile", "baseline");
		recorder.setVideoOption("preset", "ultrafast");
		recorder.setVideoOption("tune", "");

        // The second recorder writes the same stream to a local MP4 in the app's movies folder,
        // named after the stream, with matching settings.
        recorder2 = new FFmpegFrameRecorder(this.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/" + stream + ".mp4", DataManager.sharedManager(this).getPropiedadesVideo().cameraImageWidth, DataManager.sharedManager(this).getPropiedadesVideo().cameraImageHeight, 1);
        recorder2.setFormat("mp4");
        recorder2.setVideoCodec(28); // H.264
        recorder2.setAudioCodec(86018); // AAC
        recorder2.setSampleRate(CynoraApplication.sampleAudioRateInHz);
        recorder2.setFrameRate(DataManager.sharedManager(this).getPropiedadesVideo().frameRate);
        recorder2.setVideoBitrate(DataManager.sharedManager(this).getPropiedadesVideo().videoBitRate);
        recorder2.setPixelFormat(0); // YUV420P
        recorder2.setVideoOption("profile", "baseline");
        recorder2.setVideoOption("preset", "ultrafast");
        recorder2.setVideoOption("tune", "");

        // Gives both recorders to the current camera view, which feeds them frames.
        cameraView.setRecorder(recorder, recorder2);
		
		// Audio goes only into the streaming recorder; the thread is created here, but
		// onPostExecute starts it after the recorders start.
		audioRecordRunnable = new AudioRecordRunnable(recorder, audioBuffer);
		audioThread = new Thread(audioRecordRunnable);
	}

	// Registra la emision en el servidor y, si hay respuesta, comienza la grabacion.
	
	private class StartRecTask extends AsyncTask<Object, Integer, EmitirVideoResponse > {
        @Override
        protected EmitirVideoResponse doInBackground(Object... params) {
        	// Runs on a background thread and writes the stream field that initRecorder later
        	// reads on the UI thread.
        	Calendar calendar = Calendar.getInstance();
        	Timestamp currentTimestamp = new Timestamp(calendar.getTime().getTime());
        	EmitirVideoRequest nodeRequest = new EmitirVideoRequest(ActivityLivestream.this);
            stream = DataManager.sharedManager(ActivityLivestream.this).getSessionUser().id + "-" + currentTimestamp.getTime();
            // Registers the broadcast with the video's metadata and the stream name; onPostExecute
            // treats a null response like an error and does not start.
            EmitirVideoResponse response = nodeRequest.execute(video.title, video.description, video.category.id, stream, video.getTagsAsStrings(), video.getIDsRoles());
            return response;
        }
        
        @Override
        protected void onPostExecute(EmitirVideoResponse response) {
        	// A server error is shown, but the flow below still runs: it checks isExitApp and
        	// hides the connecting indicator.
        	if(response != null && response.error != null){
        		showError(EmitirVideoResponse.getErrorHumanReadable(ActivityLivestream.this, response.error));
        	}

        	// If the user left while the request ran, everything is torn down instead of started,
        	// so no broadcast begins on a screen that was left.
        	if(ActivityLivestream.this.isExitApp){
                ActivityLivestream.this.setScreenLocked(false);
                if (CynoraApplication.recording) {
                    ActivityLivestream.this.timerStreaming.cancel();
                    stopRecording();
                }
                stopCamera();
            } else {
		        // The recorders are built even when the response is null or an error. In that case
		        // they are never started and recording stays false.
		        initRecorder();

		        // Hides whichever indicator startRec showed: the panelConnecting view when the
		        // layout has it, otherwise the progress dialog.
		        int resLLConn = getResources().getIdentifier("panelConnecting", "id", getPackageName());
		        if(resLLConn != 0 && findViewById(resLLConn) != null){
		        	findViewById(resLLConn).setVisibility(View.GONE);
		        }else{
		        	hideProgressDialog();
		        }

		        if (response != null && response.error == null) {
		            try {
		            	videoURI = response.url;
		            	LinearLayout panelTop = (LinearLayout) findViewById(R.id.panelTop);
						RelativeLayout panelReloj = (RelativeLayout) findViewById(R.id.panelReloj);
						nodoVideo = response;
						vid = nodoVideo.video != null ? nodoVideo.video.id : 0;
						// Outside REC mode, an empty description is replaced with the
						// live-broadcast text, which later also serves as the share title.
						if(TextUtils.isEmpty(video.description) && !ActivityLivestream.this.mIsREC){
							video.description = getResources().getString(R.string.emision_directo);
						}
		            	// The recorders start before recording is set and before the audio thread
		            	// runs; if either start throws, the catch below runs and recording stays
		            	// false.
		            	recorder.start();
                        if (recorder2 != null) {
                            recorder2.start();
                        }
		            	// startTime anchors the clock and the limit check in updateTimeStreaming.
		            	CynoraApplication.startTime = System.currentTimeMillis();
		            	CynoraApplication.recording = true;
		            	audioThread.start();
		            	panelTop.setVisibility(View.GONE);
		            	panelReloj.setVisibility(View.VISIBLE);
		            	// The clock updates every 50 ms after a one-second delay; the emitting
		            	// banner shows for two seconds.
		            	scheduleTimerStreaming();
		            	scheduleTimerEmitting();
		            	btnInitLifestream.setEnabled(true);
                        liveRec.setVisibility(View.GONE);

                        initPusher(String.valueOf(vid));
                        startPusher();
		            } catch (FrameRecorder.Exception e) {
		            	e.printStackTrace();
		            	ActivityLivestream.this.setScreenLocked(false);
		            	showError(e);
		            }
				}
            }

        }
    }

    public void startRec() {
        // Skipped once the user has left or the activity is finishing, so a late countdown tick
        // starts nothing.
        if(!ActivityLivestream.this.isExitApp && !ActivityLivestream.this.isFinishing()){
			// Keeps the screen on for the whole broadcast; each stop path clears the flag again.
			setScreenLocked(true);

			int resLLConn = getResources().getIdentifier("panelConnecting", "id", getPackageName());
			if(resLLConn != 0 && findViewById(resLLConn) != null){
				findViewById(resLLConn).setVisibility(View.VISIBLE);
			}else{
				// Layouts without panelConnecting fall back to a progress dialog, which
				// onPostExecute hides.
				progressDialog = Dialogs.newProgressDialog(ActivityLivestream.this, getResources().getString(R.string.iniciando_emision), false);
				progressDialog.show();
			}

			new StartRecTask().execute();
		}
    }

    public void stopRecording() {
        // Requires initRecorder to have run; signals the audio loop to stop before the recorder
        // itself is stopped.
        audioRecordRunnable.runAudioThread = false;
        this.runAudioThread = false;
        // The recording check makes repeated calls skip the stop: the first call clears recording
        // and stops, and later calls only unlock the screen.
        if (recorder != null && CynoraApplication.recording) {
        	// Cleared before stopping, so the button handler and the stop paths already see the
        	// broadcast as ended.
        	CynoraApplication.recording = false;
            try {
                recorder.stop();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
            // recorder2 is stopped and released after the stream recorder is released, in the same
            // try; nulling both means onResume and camera switches attach no recorder afterwards.
            try {
                recorder.release();
                if (recorder2 != null) {
                    recorder2.stop();
                    recorder2.release();
                    recorder2 = null;
                }
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
            recorder = null;
        }
        this.setScreenLocked(false);
	}

	// Al Finalizar esta funcion se muestra por 5 segundos la barra de procesamiento de video.
    public void finalizarEmision(Boolean isError) {
    	// Cancels the clock timer so it schedules no new updates while the broadcast stops.
    	this.timerStreaming.cancel();
        panelStream.setVisibility(View.VISIBLE);
        panelProcessStream.bringToFront();
        panelProcessStream.setVisibility(View.VISIBLE);
        startTimeProcessVideo = System.currentTimeMillis();

        stopRecording();
       	// Measures how long stopRecording took as the SECOND field of the elapsed millis; e.g.
       	// 1200 ms gives 1, so the processing panel stays 4 more seconds, and 5 or more shows the
       	// after panel at once.
       	long diffTime = System.currentTimeMillis() - startTimeProcessVideo;
       	Calendar cal = Calendar.getInstance();
       	cal.setTimeInMillis(diffTime);
       	int seconds = cal.get(Calendar.SECOND);

        if(seconds < 5){
        	scheduleTimerVideoProcess(seconds);
        }else{
			// Reaches the same end state that scheduleTimerVideoProcess produces after its delay.
			panelProcessStream.setVisibility(View.GONE);
			panelAfterStream.setVisibility(View.VISIBLE);
            if(ActivityLivestream.this.isLiveFire){
                txtAfterStream.setText(getResources().getString(R.string.ver_video));
            }
			panelAfterStream.bringToFront();

			// Here isError is the parameter, not the field; true swaps in the connection-error
			// title and text.
			if(isError){
				TextView titulo = (TextView) findViewById(R.id.panelAfterStream_text_titulo);
				TextView texto = (TextView) findViewById(R.id.panelAfterStream_text);
				titulo.setText(getResources().getString(R.string.error_conexion));
				texto.setText(getResources().getString(R.string.error_emitiendo));
			}
        }
    }


    /**
     * Removes the view without requesting a layout pass; cameraView keeps its reference, and
     * onResume checks getCamera to decide whether to build a new one.
     */
    public void stopCamera(){
        if (cameraView != null) {
            cameraView.stopCamera();
            panelCameraWrapper.removeViewInLayout(cameraView);
        }
    }

    @Override
    public void onUserLeaveHint () {
        super.onUserLeaveHint();
        this.isExitApp = true;
        this.setScreenLocked(false);
        if (CynoraApplication.recording) {
            this.timerStreaming.cancel();
            stopRecording();
        }
        stopCamera();
    }

    @Override
    public void onPause() {
		super.onPause();
        // Cancelling the countdown keeps startRec from firing while the screen is paused.
        timerCountdown.cancel();
        stopCamera();
        stopPusher();
    }

    @Override
    protected void onResume() {

        super.onResume();
        this.btnInitLifestream.setEnabled(CynoraApplication.recording);

        this.liveRec.setVisibility(View.GONE);
        // Cleared on each resume; onPostExecute sets it again from the start response.
        this.nodoVideo = null;

        // A surviving camera is reused with its preview callback cleared. Either way, unless a
        // broadcast is running, the countdown is scheduled again and leads to startRec.
        if(cameraView != null && cameraView.getCamera() != null){
            cameraView.getCamera().setPreviewCallback(null);
        } else {
            // Returning after onUserLeaveHint or a back press: the broadcast was already stopped,
            // so the error panel replaces the camera and nothing restarts.
            if (this.isExitApp) {
                this.isError = true;
                this.setScreenLocked(false);
                panelStream.setVisibility(View.GONE);
                panelAfterStream.setVisibility(View.VISIBLE);
                TextView titulo = (TextView) findViewById(R.id.panelAfterStream_text_titulo);
                TextView texto = (TextView) findViewById(R.id.panelAfterStream_text);
                titulo.setText(getResources().getString(R.string.error_conexion));
                texto.setText(getResources().getString(R.string.error_emitiendo));
                return;
            }
            this.isExitApp = false;
            cameraView = new CameraView(this, audioBuffer);
            panelCameraWrapper.addView(cameraView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Opens camera 0 when the device has a camera.
            initCamera();
            // A broadcast that outlived the pause goes on feeding its recorders from the new view.
            cameraView.setRecorder(recorder, recorder2);

            // The zoom bar shows only when the camera supports zoom, with its maximum set to the
            // camera's.
            if (cameraView.isZoomSupported()) {
                zoomBar.setVisibility(View.VISIBLE);
                zoomBar.setMaximum(cameraView.getMaxZoom());
            } else
                zoomBar.setVisibility(View.INVISIBLE);
        }
        panelStream.setVisibility(View.VISIBLE);
        if (!CynoraApplication.recording) {
            scheduleTimerCountdown();
        }
        // Reconnects the channel after onPause disconnected it, if a client exists.
        startPusher();
    }

    private void initCamera() {
        boolean hasCamera = Utils.checkCameraHardware(this);
        if(hasCamera && cameraView != null)
            cameraView.init(0);
    }

	private void updateTimeStreaming() {
        // Elapsed millis since the start, formatted as mm:ss through a Calendar (75000 ms shows
        // 01:15) and set on the bar as remaining time (50000 ms elapsed leaves 9000).
        long diffTime = System.currentTimeMillis() - CynoraApplication.startTime;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(diffTime);
        SimpleDateFormat formateo = new SimpleDateFormat("mm:ss");
        txtTimeLifestream.setText(formateo.format(cal.getTime()));
        pb_limitVideo.setProgress((int) (LIMIT_VIDEO - Math.round(diffTime)));

        // Only normal accounts are limited: at 10000 ms or less remaining, that is 49000 ms or
        // more elapsed, the bar turns red and blinks, and at 59000 ms elapsed the broadcast ends.
        if(DataManager.sharedManager(this).getSessionUser().account_type.equals("normal")){
            if (LIMIT_VIDEO - Math.round(diffTime) <= 10 * 1000) {
                pb_limitVideo.setProgressDrawable(getResources().getDrawable(R.drawable.lifestream_progressbar_red));
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.lifestream_progressbar);
                // Starts the blink only when no initialized animation is attached, so the 50 ms
                // ticks do not restart it.
                if (pb_limitVideo.getAnimation() == null || !pb_limitVideo.getAnimation().isInitialized()) {
                    pb_limitVideo.startAnimation(animation);
                }
            }

            // At the limit this calls finalizarEmision, which cancels the timer that drives these
            // ticks.
            if (LIMIT_VIDEO <= Math.round(diffTime)) {
                ActivityLivestream.this.finalizarEmision(false);
            }
        }
	}

	/**
	 * True keeps the display on through FLAG_KEEP_SCREEN_ON; false lets it sleep again.
	 */
	public void setScreenLocked(Boolean value) {
		if (value) {
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	/**
	 * Fills the first calidadNivel of four circles; e.g. 2 fills circles 1 and 2 and empties 3 and
	 * 4, 0 or less empties all, and 4 or more fills all.
	 */
	public void setCalidadEmision(int calidadNivel){
		View imgCalidad1 = findViewById(R.id.calidadCircle1);
		View imgCalidad2 = findViewById(R.id.calidadCircle2);
		View imgCalidad3 = findViewById(R.id.calidadCircle3);
		View imgCalidad4 = findViewById(R.id.calidadCircle4);
		
		imgCalidad1.setBackgroundResource(calidadNivel >= 1 ? R.drawable.lifestream_calidad_emision_circle : R.drawable.lifestream_calidad_emision_circle_empty);
		imgCalidad2.setBackgroundResource(calidadNivel >= 2 ? R.drawable.lifestream_calidad_emision_circle : R.drawable.lifestream_calidad_emision_circle_empty);
		imgCalidad3.setBackgroundResource(calidadNivel >= 3 ? R.drawable.lifestream_calidad_emision_circle : R.drawable.lifestream_calidad_emision_circle_empty);
		imgCalidad4.setBackgroundResource(calidadNivel >= 4 ? R.drawable.lifestream_calidad_emision_circle : R.drawable.lifestream_calidad_emision_circle_empty);
	}

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == animBlink) {
            // Animation is over, remove the drawable.			
            panelParent.removeView(drawingView);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // animation repeating
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // animation starting
    }

    public void scheduleTimerVideoProcess(int seconds) {
        // A daemon timer whose task, once on the UI thread, cancels the timer and swaps the
        // processing panel for the after-stream panel.
        timerVideoProcess = new Timer(true);
        timerTaskVideoProcess = new TimerTask() {
            @Override
            public void run() {
                ActivityLivestream.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityLivestream.this.timerVideoProcess.cancel();
                        panelProcessStream.setVisibility(View.GONE);
                        if(isLiveFire){
                            txtAfterStream.setText(getResources().getString(R.string.ver_video));
                        }
                        panelAfterStream.bringToFront();
                        panelAfterStream.setVisibility(View.VISIBLE);

                        // This reads the isError field set by onResume, not a parameter, to choose
                        // the error texts.
                        if(isError){
                            TextView titulo = (TextView) findViewById(R.id.panelAfterStream_text_titulo);
                            TextView texto = (TextView) findViewById(R.id.panelAfterStream_text);
                            titulo.setText(getResources().getString(R.string.error_conexion));
                            texto.setText(getResources().getString(R.string.error_emitiendo));
                        }
                    }
                });
            }
        };
        // The first run comes after (5 - seconds) seconds, e.g. seconds 1 gives 4000 ms, so the
        // panel shows about five seconds in all; the cancel in the first run ends the 1 ms period.
        timerVideoProcess.schedule(timerTaskVideoProcess, (5 - seconds) * 1000, 1);
    }

    public void scheduleTimerStreaming() {
        this.timerStreaming = new Timer(true);
        this.timerTaskStreaming = new TimerTask() {
            @Override
            public void run() {
                ActivityLivestream.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityLivestream.this.updateTimeStreaming();
                    }
                });
            }
        };

        // The first update comes after one second and the rest every 50 ms, each posted to the UI
        // thread.
        this.timerStreaming.schedule(this.timerTaskStreaming, 1000, 50);
    }

	public void scheduleTimerCountdown() {
		// Starts at 4, and each tick decrements before display, so the user sees 3, 2, 1 at 1000,
		// 2500 and 4000 ms; the tick at 5500 ms reaches 0 and calls startRec.
		countdown = 4;
		panelCountdown.setVisibility(View.VISIBLE);
		this.timerCountdown = new Timer(true);
		this.timerTaskCountdown = new TimerTask() {
			@Override
			public void run() {
				ActivityLivestream.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						countdown--;
						txtCountDown.setText(countdown.toString());
						if (countdown < 1) {
							countdown = 4;
							ActivityLivestream.this.timerCountdown.cancel();
							panelCountdown.setVisibility(View.INVISIBLE);
							txtCountDown.setText(countdown.toString());
                            startRec();
                        }
                    }
                });
            }
        };

        this.timerCountdown.schedule(this.timerTaskCountdown, 1000, 1500);
    }

	public void scheduleTimerEmitting() {
		// Looked up by name, so layouts without panelEmitting skip the banner entirely.
		int resVGEmitting = getResources().getIdentifier("panelEmitting", "id", getPackageName());
		if(resVGEmitting != 0 && findViewById(resVGEmitting) != null){
            final ViewGroup vgEmitting = (ViewGroup)findViewById(resVGEmitting);
            vgEmitting.setVisibility(View.VISIBLE);

            timerEmitting = new Timer(true);
            timerTaskEmitting = new TimerTask() {
                @Override
                public void run() {
                    ActivityLivestream.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerEmitting.cancel();
                            vgEmitting.setVisibility(View.GONE);
                        }
                    });
                }
            };

            // A single run after 2000 ms hides the banner and cancels the timer.
            timerEmitting.schedule(timerTaskEmitting, 2000);
		}
	}

    @Override
    protected void onDestroy() {
        // Puts the microphone and ring stream back unmuted and restores the audio mode saved in
        // onCreate.
        super.onDestroy();
        AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mgr.setMicrophoneMute(false);
		mgr.setStreamMute(AudioManager.STREAM_RING, false);
		mgr.setMode(lastMode);
	}

	/**
	 * Muestra un error usando la clase Dialogs.showAlertDialog
	 *
	 * @param errMsg @String
	 */
	private void showError(String errMsg) {
		// No dialog for a null message or while the activity is finishing, so nothing is shown on
		// a closing window.
		if (errMsg != null && !isFinishing()) {
			Dialogs.showAlertDialog(this, getString(R.string.app_name), errMsg);
		}
	}

	/**
	 * Muestra un error de tipo Exception
	 * @param e @Exception
	 */
	private void showError(Exception e) {
		// Uses the localized message; if that is null, the String overload shows nothing.
		if (e != null) {
			showError(e.getLocalizedMessage());
		}
	}


    /**
     * Share logic
     * @param view
     */
    private void handleSocialLinkClick(View view) {

        // videoURI is set only after a successful start, so sharing earlier shows a not-ready
        // error.
        if(videoURI == null) {
			showError(getString(R.string.error_share_video_not_ready));
		}
		else {
            String shareTitle = video.description;
            String shareCategory = video.category != null ? video.category.name: "";
            // Joins the description, @ with the app name, the category and the URL with spaces;
            // e.g. Hola, App, Music and u give Hola @App Music u, and an empty description leaves
            // a leading space.
            String shareContent = (TextUtils.isEmpty(shareTitle)? "" : shareTitle) + " " + "@"+getString(R.string.app_name) + " " + shareCategory + " " + videoURI;

            if (view == compartirFacebook) { //Click on FB
                // Vamos a compartir en facebook
                if (ShareController.getInstance().isLoggedOnFacebook()) {
                    // Disabled before publishing so a second tap cannot post twice while the
                    // request runs; the callbacks decide the button's final state.
                    compartirFacebook.setEnabled(false);
                    publishOnFacebook(video.title, shareContent, videoURI);
                } else {
                    showError(getString(R.string.error_social_account_not_linked));
                }
            } else if (view == compartirTwitter) {
                if (ShareController.getInstance().isLoggedOnTwitter()) {
                    compartirTwitter.setEnabled(false);
                    publishOnTwitter(shareContent);
                } else {
                    showError(getString(R.string.error_social_account_not_linked));
                }
            }
        }
    }

    private void publishOnTwitter(String shareContent) {
        ShareController.getInstance().shareOnTwitter(this, shareContent,  new com.twitter.sdk.android.core.Callback<Tweet>() {
            @Override
            public void success(com.twitter.sdk.android.core.Result<Tweet> tweetResult) {
                // On success the button stays disabled and shows the active icon; on failure it is
                // enabled and shown again for a retry.
                compartirTwitter.setEnabled(false);
                compartirTwitterIcon.setImageResource(R.drawable.compartir_twitter_act);

            }

            @Override
            public void failure(TwitterException e) {
                showError(e);
                compartirTwitter.setEnabled(true);
                compartirTwitter.setVisibility(View.VISIBLE);
            }
        });
    }


    private void publishOnFacebook(String titulo, String descripcion, String url) {

        // Success marks the share as done, an error re-enables the button for a retry, and a
        // cancel leaves it disabled.
        ShareController.getInstance().shareOnFacebook(this, titulo, descripcion, url, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                compartirFacebook.setEnabled(false);
                compartirFacebookIcon.setImageResource(R.drawable.compartir_facebook_act);
            }

            @Override
            public void onCancel() {
                /** no op **/
            }

            @Override
            public void onError(FacebookException error) {
                showError(error);
                compartirFacebook.setEnabled(true);
                compartirFacebook.setVisibility(View.VISIBLE);
            }
        });
    }



    /////////////// PUSHER ////////////////////
    private Pusher pusher = null;
    /**
     * Guards connect and disconnect so each is called only when the state changes.
     */
    private boolean pusherConnected = false;

    @Override
    public void onSubscriptionSucceeded(String channelName) {
        System.out.println("Subscribed!");
    }

    @Override
    public void onEvent(String channelName, String eventName, final String data) {

        try {
            // Runs on the channel client's thread: it parses the event data into a ChatComment and
            // posts the view updates to the main thread; data that is not valid JSON is logged and
            // dropped.
            JSONObject json = new JSONObject(data);
            final ChatComment comment = ChatComment.createByPUSHER(json);
            refreshChatHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            if(videoDescriptionLayout != null){
                                                videoDescriptionLayout.setVisibility(View.VISIBLE);
                                            }
                                            if (videoDescription != null) {
                                                videoDescription.setText(comment.comment);
                                            }
                                            if (videoUser != null) {
                                                videoUser.setText(comment.username);
                                            }
                                        }
                                    }
            );


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initPusher(String appChannel) {
    }

    private void startPusher() {
        // Connects only when a client exists and is not yet connected; onResume and onPostExecute
        // both call this, and the flag keeps the second call from connecting again.
        if (pusher != null && !pusherConnected) {
            pusherConnected = true;
            pusher.connect();
        }
    }

    private void stopPusher() {

        if (pusher != null && pusherConnected) {
            pusherConnected = false;
            pusher.disconnect();
        }
    }

}

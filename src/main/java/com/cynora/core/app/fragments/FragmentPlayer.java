/*
 * Shows one video with its player, like button, comment chat, share and report actions. A new
 * instance holds either a ready Video or only an id, and onCreateView either fills the views at
 * once or fetches the video through GetVideoTask. Each resume or fetch replaces the SurfaceView,
 * controller and MediaPlayer. surfaceCreated attaches the display, initVideo prepares
 * asynchronously, and onPrepared wires the controller to this fragment and starts playback. The
 * fragment acts as the controller's MediaPlayerControl by forwarding to playerVideo, while server
 * actions run as AsyncTasks whose onPostExecute updates the shared video object and views on the
 * UI thread.
 */
package com.cynora.core.app.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.pusher.client.Pusher;
import com.pusher.client.channel.ChannelEventListener;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityEditarVideo;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.TyngoActivity;
import com.cynora.core.app.adapter.AdapterChat;
import com.cynora.core.app.component.ViewUser;
import com.cynora.core.app.component.media.VideoControllerView;
import com.cynora.core.app.fragments.generics.FragmentLV;
import com.cynora.core.app.share.ShareController;
import com.cynora.core.app.task.DoDenunciarVideoTask;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.app.ws.request.CommentRequest;
import com.cynora.core.app.ws.request.GetVideoCommentsRequest;
import com.cynora.core.app.ws.request.GetVideoRequest;
import com.cynora.core.app.ws.request.LikeVideoRequest;
import com.cynora.core.app.ws.request.PlayVideoRequest;
import com.cynora.core.app.ws.request.UnlikeVideoRequest;
import com.cynora.core.app.ws.response.GetVideoCommentsResponse;
import com.cynora.core.app.ws.response.GetVideoResponse;
import com.cynora.core.app.ws.response.LikeVideoResponse;
import com.cynora.core.app.ws.response.PlayVideoResponse;
import com.cynora.core.app.ws.response.UnlikeVideoResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.ChatComment;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

/**
 * The fragment is its own listener for clicks, surface lifecycle, player preparation, controller
 * commands and channel events, so these callbacks share the fields below directly and need no
 * separate objects.
 */
public class FragmentPlayer extends FragmentLV implements View.OnClickListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl, ChannelEventListener {

    private View           btnShare;
    private View           btnReport;
    private VideoControllerView controller;
    private EditText           etChatInput;
    private ImageView          ivBadge;
    private ImageView          ivLike;
    private ImageView          ivShowMore;
    private ImageView          ivUserImage;
    private ImageView          btnPlay;
    private ImageView          imageVideoWrapper;
    private FrameLayout        videoSurfaceContainer;
    public RelativeLayout      videoSurfaceWrapper;
    private TextView           tvDate;
    private TextView           tvLikes;
    private TextView           tvName;
    private TextView           tvTitle;
    private TextView           tvTitlePosition;
    private TextView			videoDescription;
    
    /**
     * Replaced on every connectPlayerAndPusher call, which releases the previous instance first;
     * stopPlayer only stops it, so a stopped player stays in this field until the next connect.
     */
    private MediaPlayer playerVideo;
    private MenuItem mMenuitemEdit;
    private MenuItem mMenuitemReport;

    private ViewUser vuUserHeader;

    /**
     * Stays null until setupView sets it to false; it is then flipped by toggleFullScreen and
     * onConfigurationChanged. toggleFullScreen unboxes it, so setupView must have run before the
     * controller can request full screen.
     */
    private Boolean            isFullScreen;
    public SurfaceView videoSurface;
    /**
     * Holds the source URI string, copied from video.video in showData; while it is null,
     * initVideo does nothing and returns false.
     */
    private String             FileVideo;
    /**
     * Stays null until showData sets it to 1 for a live broadcast or 0 for a recorded video; the
     * comparisons with 1 unbox it, so they run only after showData.
     */
    private Integer live = null;

    private View               boxChatComment;
    private View               buttonSend;
    private View descriptionView;
    private View 			privateIcon;
    private SweetAlertDialog shareProgress;
    
    /**
     * Page size for the comment reload; GetVideoCommentsTask always asks for page 1 with this many
     * entries.
     */
    private final Integer NUM_COMMENTS = 40;
    /**
     * Passed to startActivityForResult for the edit screen and matched again in onActivityResult.
     */
    private final Integer EDIT_VIDEO_REQUEST_CODE = 1;

    private Video                      video;
    private Integer                    mIdVideo;
    /**
     * The same list instance backs mAdapterChat. onEvent inserts at index 0 and
     * GetVideoCommentsTask replaces the whole contents, and each change is followed by
     * notifyDataSetChanged so the list view stays in step.
     */
    private List<ChatComment>          mChatComments;
    private AdapterChat                mAdapterChat;
    /**
     * True while the chat list is stretched over the player; set only by bringChat, and read by
     * the home action to close the chat instead of the screen.
     */
    private boolean                    mIsChatOnFront;

    /**
     * Connected in connectPlayerAndPusher and disconnected in onPause, in each case only when the
     * field is non-null.
     */
    Pusher pusher;

    /**
     * If vi is null, video stays null and onCreateView fetches the video by idVideo; if both are
     * null, the screen shows an error and closes.
     */
    public static FragmentPlayer newInstance(Integer idVideo, Video vi) {
        FragmentPlayer f = new FragmentPlayer();
        f.mIdVideo = idVideo;
        if (vi != null) {
            f.video = vi;
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_player, container, false);
        inflateView(view);
        // Three cases: no video and no id closes the activity after a toast; a ready video is
        // shown at once; an id alone starts an asynchronous fetch that calls setupView and
        // showData later.
        if ((video == null) && (mIdVideo == null)) {
            Toast.makeText(getActivity(), R.string.error_alert, Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else if (video != null) {
            setupView(view);
            showData();
        } else {
            // The view is returned before the fetch completes, so GetVideoTask checks getView()
            // before it fills the views.
            getVideo(mIdVideo);
        }
       
        return view;
    }

    /**
     * Looks up every view, creates the empty chat list and adapter, and wires the share and report
     * buttons. It runs before setupView and showData, which rely on these fields being set.
     */
    private void inflateView(View view) {
        if (view != null) {
        	// Sensor orientation lets the device rotate freely; rotations are then handled in
        	// onConfigurationChanged, and toggleFullScreen briefly overrides this setting.
        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            videoSurfaceWrapper = (RelativeLayout) view.findViewById(R.id.videoSurfaceWrapper);
            vuUserHeader = (ViewUser) view.findViewById(R.id.viewuserVU);
            ivUserImage = (ImageView) view.findViewById(R.id.player_user_image);
            tvName = (TextView) view.findViewById(R.id.user_name);
            tvTitlePosition = (TextView) view.findViewById(R.id.playerTitlePosition);
            ivBadge = (ImageView) view.findViewById(R.id.playerBadgeIV);
            tvLikes = (TextView) view.findViewById(R.id.video_likes);
            tvDate = (TextView) view.findViewById(R.id.player_date);
            tvTitle = (TextView) view.findViewById(R.id.player_title);
            ivShowMore = (ImageView) view.findViewById(R.id.playerShowMoreIV);
            ivLike = (ImageView) view.findViewById(R.id.btn_like);
            descriptionView = view.findViewById(R.id.player_desc);

            btnPlay = (ImageView) view.findViewById(R.id.play);
            imageVideoWrapper = (ImageView) view.findViewById(R.id.imageVideoWrapper);

            videoSurfaceContainer = (FrameLayout) view.findViewById(R.id.videoSurfaceContainer);
            
            // Hands the chat ListView to the base class before setListAdapter attaches the adapter
            // created below.
            setListView((ListView) view.findViewById(R.id.playerChat));
            
            etChatInput = (EditText) view.findViewById(R.id.chatinputInputET);
            buttonSend = view.findViewById(R.id.chatinputSendTV);
            boxChatComment = view.findViewById(R.id.playerChatInput);
            tvTitlePosition.setTypeface(CynoraApplication.openSansLight);
            
            privateIcon = view.findViewById(R.id.video_private);

            mChatComments = new ArrayList<ChatComment>();
            // The adapter keeps the list it is given, so later changes made through mChatComments
            // show up after notifyDataSetChanged.
            mAdapterChat = new AdapterChat(getActivity(), mChatComments);
            setListAdapter(mAdapterChat);

            mIsChatOnFront = false;
            
            btnShare = view.findViewById(R.id.btnShare);
            btnReport = view.findViewById(R.id.btnReport);
            // Both buttons are null-checked because the layout may not contain them;
            // showReportAction applies the same check.
            if(btnShare!=null) btnShare.setOnClickListener(this);
            if(btnReport!=null) btnReport.setOnClickListener(this);
            videoDescription = (TextView) view.findViewById(R.id.player_video_description);
            
        }

    }
    
    /**
     * Needs a non-null video and the fields set in inflateView. Most click listeners are attached
     * here, so until a fetched video arrives, only share and report respond to taps.
     */
    private void setupView(View view) {
        if (view != null) {
            vuUserHeader.setUser(video.user);
            
            imageVideoWrapper.setOnClickListener(this);
            ivLike.setOnClickListener(this);
            ivUserImage.setOnClickListener(this);
            btnPlay.setOnClickListener(this);
            ivShowMore.setOnClickListener(this);
            buttonSend.setOnClickListener(this);

            // Keeps the play button drawn above the thumbnail and the surface, which share the
            // same area.
            btnPlay.bringToFront();
            isFullScreen = false;
            // Chat input, chat list and the show-more toggle start hidden while the description
            // starts shown; landscape mode in onConfigurationChanged hides the chat again.
            boxChatComment.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            ivShowMore.setVisibility(View.GONE);
            descriptionView.setVisibility(View.VISIBLE);
            
            // Without a session the like button is removed from layout; showData later sets it to
            // INVISIBLE in the same case, which keeps its space.
            if(!CynoraApplication.sessionOpened(getActivity()))
            	ivLike.setVisibility(View.GONE);
            else
            	ivLike.setVisibility(View.VISIBLE);
               
            
            tvLikes.setText(String.valueOf(video.number_of_likes));

            if (privateIcon != null) {
                privateIcon.setVisibility(video.isPrivate() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * stopPlayer runs first so the old SurfaceView is removed from the wrapper before
     * connectPlayerAndPusher adds a new one; without it the wrapper would collect one surface per
     * resume.
     */
    @Override
    public void onResume() {
    	super.onResume();
            stopPlayer();
            connectPlayerAndPusher();
    }

    private void connectPlayerAndPusher() {
        // Each call builds a new SurfaceView, a new VideoControllerView and a new MediaPlayer, and
        // points the fields at them. The MediaPlayer it replaces is released.
        videoSurface = new SurfaceView(getActivity());
        videoSurfaceWrapper.addView(videoSurface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Any touch on the video reveals the controller; returning false lets the event continue
        // to other touch handling.
        videoSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controller.show();
                return false;
            }
        });
        // Registering this fragment means surfaceCreated attaches the display. The surface is
        // created only after this method returns, so it receives the new player assigned below.
        SurfaceHolder videoHolder = videoSurface.getHolder();
        videoHolder.addCallback(this);

        // A fresh controller is built for each player; it is only bound to this fragment and
        // anchored once onPrepared runs.
        controller = new VideoControllerView(getActivity());
		
		// The channel connection follows the player's life: it is connected here on resume and
		// disconnected in onPause.
		if (pusher != null) {
			pusher.connect();
		}

		
        //Inicializamos el reproductor de video
		if (playerVideo != null) playerVideo.release();
		playerVideo = new MediaPlayer();
		// Returning true marks the error as handled, so the completion listener is not called for
		// the failure. The thumbnail view is reused to show the not-available image.
		playerVideo
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						imageVideoWrapper.setImageResource(R.drawable.video_not_available);
						imageVideoWrapper.setVisibility(View.VISIBLE);
                        return true;
					}
		});
		
		// Clears the keep-screen-on flag that start() set once playback ends.
		playerVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { 
            public void onCompletion(MediaPlayer mp) { 
            doForceScreenOn(false);
            } 
        });
		
        // Only the flavor equal to Constants.FLAVOR_GOORU starts preparing at once; other flavors
        // wait for the play button. If initVideo fails here, the not-available image replaces the
        // thumbnail.
        if (BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_GOORU)) {
            if (initVideo()) {
                btnPlay.setVisibility(View.GONE);
                imageVideoWrapper.setVisibility(View.GONE);
            } else {
                imageVideoWrapper.setImageResource(R.drawable.video_not_available);
                imageVideoWrapper.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Stopping also removes the surface and restores the thumbnail and play button, so onResume
     * rebuilds everything from a known state.
     */
    @Override
    public void onPause() {
    	super.onPause();
    	
            stopPlayer();
    	
 		if (pusher != null) {
			pusher.disconnect();
		}

    }

    /**
     * Needs a non-null video. It sets live, fills text and images, copies the source URI into
     * FileVideo and attaches the chat focus listener. It runs after setupView in both the direct
     * path and the fetched path.
     */
    public void showData() {
		// Si live es 1, se trata de una emisión en directo.  
		if (!TextUtils.isEmpty(video.duration)) {
            // For example, "00:00" gives 1 and "03:15" gives 0; an empty or null duration also
            // counts as live, giving 1.
            live = video.duration.equals("00:00") ? 1 : 0;
		} else {
			live=1;
		}
		
		// tvDate is null-checked because the layout may not contain player_date.
		if (tvDate != null) {
			tvDate.setText(video.getDate(getActivity(), true));
		}
		
        tvTitle.setText(video.title);
        // The description is written only when the found view is a TextView; an empty description
        // shows the no_descripcion text in italic instead.
        if (descriptionView instanceof TextView) {
        	if(!TextUtils.isEmpty(video.description)){
            ((TextView)descriptionView).setTypeface(CynoraApplication.openSansLight);
			((TextView)descriptionView).setText(video.description);
        	}else{
            ((TextView)descriptionView).setTypeface(CynoraApplication.openSansItalic);
			((TextView)descriptionView).setText(getResources().getString(R.string.no_descripcion));
        	}
        }
        tvName.setText(video.user.getFullName());
        // In the FLAVOR_GOORU flavor the subtitle shows the username and a second description view
        // is filled; other flavors show the user's description as the subtitle.
        if (BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_GOORU)) {
            tvTitlePosition.setText(video.user.username);
            videoDescription.setText(TextUtils.isEmpty(video.description) ? getResources().getString(R.string.no_descripcion) : video.description);
            videoDescription.setVisibility(View.VISIBLE);
        } else {
            tvTitlePosition.setText(video.user.description);
        }

        // An OutOfMemoryError from either image load is caught so the screen still opens; if the
        // first load throws, the avatar load is skipped.
        try {
        	UrlImageViewHelper.setUrlDrawable(imageVideoWrapper, video.thumbnail, R.drawable.empty, 60000L);
            UrlImageViewHelper.setUrlDrawable(ivUserImage, video.user.avatar, R.drawable.default_avatar, 60000L);
        } catch (OutOfMemoryError e) {
            System.gc();
        }

        // The like button's selected state mirrors video.like; the click handler and the like
        // tasks keep the two in step.
        ivLike.setSelected(video.like);

        FileVideo = video.video;

        // For a live video the thumbnail is hidden unless the signed-in user owns it; for example,
        // a guest or another user sees no thumbnail, while the owner keeps it.
        if (live == 1) {
                if (DataManager.sharedManager(getActivity()).getSessionUser() == null
                        || video.user.id.intValue() != DataManager.sharedManager(getActivity()).getSessionUser().id.intValue()) {
                    imageVideoWrapper.setVisibility(View.GONE);
                }
        }
        
        if(!CynoraApplication.sessionOpened(getActivity())) 
    		ivLike.setVisibility(View.INVISIBLE);
        
        // Focusing the chat input stretches the chat over the player; bringChat(false) from the
        // home action undoes this.
        etChatInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Estamos entrando en el chat sin fullscreen.
                    bringChat(true);
                }
            }
        });
    }
    
    /**
     * Both the menu item and the button are null-checked because the menu may not be created yet
     * when this runs.
     */
    private void showReportAction(boolean show) {
    	if(mMenuitemReport!=null) mMenuitemReport.setVisible(show);
    	if(btnReport!=null) btnReport.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    private void showEditAction(boolean show) {
    	if(mMenuitemEdit!= null) mMenuitemEdit.setVisible(show);
    }
    
    /**
     * Three cases: no session user hides both actions; the owner of the video gets edit but not
     * report; any other signed-in user gets report but not edit.
     */
    private void visibilityPlayer() {
    	if (DataManager.sharedManager(getActivity()).getSessionUser() == null) 
    	{
    		showEditAction(false);
    		showReportAction(false);
    	}
    	else if (video != null && video.user.id.intValue() == DataManager.sharedManager(getActivity()).getSessionUser().id.intValue()) 
    	{            
    		showEditAction(true);
    		showReportAction(false);
        }
    	else 
    	{
    		showEditAction(false);
    		showReportAction(true);
        }
    }

	
	/**
	 * Returns true only when setDataSource succeeds and preparing starts. A null FileVideo, or any
	 * exception (logged), gives false. MediaPlayer accepts setDataSource only in its idle state,
	 * so this can succeed once per player instance.
	 */
	public boolean initVideo(){
		
		boolean prepared = false;
		
		if (FileVideo != null) {
            try {
            	// The stream type is set before preparation starts, as MediaPlayer requires it to
            	// be in place before prepare.
            	playerVideo.setAudioStreamType(AudioManager.STREAM_MUSIC);
            	playerVideo.setOnPreparedListener(this);
       
            	playerVideo.setDataSource(getActivity(), Uri.parse(FileVideo));
            	// prepareAsync() returns at once; onPrepared starts playback once the source is ready.
            	playerVideo.prepareAsync();

                prepared = true;
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
		
		return prepared;
	}
	
    /**
     * True adds FLAG_KEEP_SCREEN_ON to the window and false clears it; start sets it, while pause,
     * completion, stopPlayer and reporting clear it.
     */
    private void doForceScreenOn(Boolean boolForce){//Bueno para forzar que no se apage el móvil
    	
    	if(boolForce)
    		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	else
    		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }
    
    /**
     * Dispatches on view id. Share and report get this listener in inflateView, the rest in
     * setupView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.playerShowMoreIV:
        	// Toggles the description, and the show-more icon's selected state follows the new
        	// visibility.
        	descriptionView.setVisibility(descriptionView.getVisibility() != View.VISIBLE?View.VISIBLE:View.GONE);
            ivShowMore.setSelected(descriptionView.getVisibility() == View.VISIBLE);
            break;

        // Overlays are hidden before preparing, and the result of initVideo is not checked here. A
        // later asynchronous failure reaches the OnErrorListener, which shows the not-available
        // image again.
        case R.id.play:
            btnPlay.setVisibility(View.GONE);
            imageVideoWrapper.setVisibility(View.GONE);
            initVideo();
            break;

        
        // The icon and video.like change at once, before the server replies; LikeVideoTask reverts
        // them on error. Without a session a tap does nothing.
        case R.id.btn_like:
        	if(CynoraApplication.sessionOpened(getActivity())){
	            if (video.like) {
	                // UNLIKE
	                video.like = false;
	                ivLike.setSelected(false);
	                new UnlikeVideoTask().execute();
	            } else {
	                // LIKE
	                video.like = true;
	                ivLike.setSelected(true);
	                
	                new LikeVideoTask().execute();
	            }
        	}
           
            
            break;

        case R.id.btnShare:
            onShareClick();
            
            break;

        // The text is copied into a String before the field is cleared; empty input sends nothing.
        case R.id.chatinputSendTV:
            if ((etChatInput != null) && !TextUtils.isEmpty(etChatInput.getText())) {
                CommentTask comment = new CommentTask();
                comment.execute(etChatInput.getText().toString());
                etChatInput.setText("");
            }
            
            break;
            
        case R.id.btnReport:
        	onReportVideoClick();
        	break;
        }
    }
    
    /**
     * Only results for EDIT_VIDEO_REQUEST_CODE with data are handled. The activity result is set
     * to RESULT_NEED_UPDATE so its caller refreshes; a "delete" extra closes the screen; otherwise
     * the edited fields are copied into the current video.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        
        if (data != null && requestCode == EDIT_VIDEO_REQUEST_CODE) {
           // Cuando se le da a atras en el activity de edicion también se nos llama, data es null en dicho caso.
           getActivity().setResult(Constants.RESULT_NEED_UPDATE);
           Bundle extras = data.getExtras();
           if(extras.getBoolean("delete")){
               getActivity().finish();
           } else {
        	   Video videoEdited = extras.getParcelable("videoEdited");
               if(videoEdited != null && video != null){
                   video.title = videoEdited.title;
                   video.description = videoEdited.description;
                   // Category fields are copied into the existing category object, so
                   // video.category and videoEdited.category must both be non-null here.
                   video.category.id = videoEdited.category.id;
                   video.category.name = videoEdited.category.name;
                   
                   tvTitle.setText(video.title);
                   
                   if (descriptionView instanceof TextView) {
                       if (!TextUtils.isEmpty(video.description)) {
                           ((TextView)descriptionView).setTypeface(CynoraApplication.openSansLight);
                           ((TextView)descriptionView).setText(video.description);
                       } else {
                           ((TextView)descriptionView).setTypeface(CynoraApplication.openSansItalic);
                           ((TextView)descriptionView).setText(getResources().getString(R.string.no_descripcion));
                       }
                   }
                   
                   if (BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_GOORU)) {
                       videoDescription.setText(TextUtils.isEmpty(video.description) ? getResources().getString(R.string.no_descripcion) : video.description);
                       videoDescription.setVisibility(View.VISIBLE);
                   }
                   
                   // Roles are copied before the private icon is refreshed, since isPrivate()
                   // reads the video after this assignment.
                   video.roles = videoEdited.roles;
                   
                   if (privateIcon != null) {
                	   privateIcon.setVisibility(video.isPrivate() ? View.VISIBLE : View.GONE);
                   }
                   
                   // When the edit screen returns a new thumbnail file, it is decoded and rotated
                   // when Utils.getOrientation reports 90, 180 or 270, so the preview matches the
                   // edited image.
                   String path_newthumbnail = extras.getString("path_newthumbnail");
                   
                   if(!TextUtils.isEmpty(path_newthumbnail) && imageVideoWrapper != null){
                	   BitmapFactory.Options options = new BitmapFactory.Options();
                       Bitmap bm = BitmapFactory.decodeFile(path_newthumbnail, options); 
                       int orientacion = Utils.getOrientation(bm, path_newthumbnail);
                       if (orientacion == 90 || orientacion == 180 || orientacion == 270) {
                    	   bm = Utils.rotateBitmap(bm, orientacion);
                       }
                       imageVideoWrapper.setImageBitmap(bm);
                   }
               }
           }
        }
    }

	/**
	 * The controller capability checks all return true, so pause and both seek directions are
	 * always offered.
	 */
	@Override
	public boolean canPause() {

		return true;
	}

	@Override
	public boolean canSeekBackward() {

		return true;
	}

	@Override
	public boolean canSeekForward() {

		return true;
	}

	/**
	 * Reports 0 to the controller at all times; buffering progress is not tracked.
	 */
	@Override
	public int getBufferPercentage() {

		return 0;
	}

	/**
	 * These queries forward straight to the current playerVideo, so they read whichever player
	 * connectPlayerAndPusher created last.
	 */
	@Override
	public int getCurrentPosition() {
		return playerVideo.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return playerVideo.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return playerVideo.isPlaying();
	}

	/**
	 * Besides pausing, it lets the screen sleep and refreshes the edit and report actions for the
	 * current user.
	 */
	@Override
	public void pause() {
		playerVideo.pause();
		doForceScreenOn(false);
		visibilityPlayer();
	}

	@Override
	public void seekTo(int i) {
		playerVideo.seekTo(i);
	}

	/**
	 * Called from onPrepared and by the controller. It hides the overlays, starts playback and
	 * keeps the screen on while it plays.
	 */
	@Override
	public void start() {
		btnPlay.setVisibility(View.GONE);
		imageVideoWrapper.setVisibility(View.GONE);
        playerVideo.start();
        doForceScreenOn(true);
        // Only a start at position 0 reports a play to the server; for example, resuming after a
        // pause at 12000 ms sends nothing, while the first start right after prepare sends one
        // PlayVideoTask.
        if (playerVideo.getCurrentPosition() == 0) {
            // Primer momento en el que llamamos al start, REPRODUCIR DE CARA AL SERVIDOR
            new PlayVideoTask().execute();
        }
	}
	
	/**
	 * Always reports false to the controller; the controller gets the real state through
	 * setFullScreen in changeSizebyOrientation.
	 */
	@Override
	public boolean isFullScreen() {

		return false;
	}

	/**
	 * Forces portrait or landscape to switch modes, resizes the video, and after 2000 ms returns
	 * to sensor orientation so the device can rotate freely again. The delayed check on
	 * getActivity() covers a fragment detached during that wait.
	 */
	@Override
	public void toggleFullScreen() {

		if (isFullScreen) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			vuUserHeader.setVisibility(View.VISIBLE);
			isFullScreen = false;
		} else {
			vuUserHeader.setVisibility(View.GONE);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isFullScreen = true;
		}
		changeSizebyOrientation();
		
		Handler handle = new Handler();
		handle.postDelayed(new Runnable(){
		    @Override
		    public void run(){
		    	if (getActivity() != null) getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		    }
		}, 2000);
	}
	
	
    /**
     * Sizes the container, wrapper, surface and, when visible, the thumbnail to the display width.
     * Height comes from home_row_image_height in portrait and from the display height in
     * landscape; for example, a 1920x1080 landscape display gives 1920x1080. It does nothing while
     * videoSurface is null, such as after stopPlayer.
     */
    private void changeSizebyOrientation() {
    	
		int tamVideo_height=0;
		int tamano_width = 0;
		int tamano_height = 0;
		
		playerVideo.getVideoWidth(); 
        playerVideo.getVideoHeight();
        
        tamano_width =  getActivity().getWindowManager().getDefaultDisplay().getWidth();
        tamano_height =  getActivity().getWindowManager().getDefaultDisplay().getHeight();

        if(videoSurface!=null)
        {
            ViewGroup.LayoutParams paramsSurface = videoSurface.getLayoutParams();
            ViewGroup.LayoutParams paramsContainer = videoSurfaceContainer.getLayoutParams();
            ViewGroup.LayoutParams paramsWrapper = videoSurfaceWrapper.getLayoutParams();
            ViewGroup.LayoutParams paramsThumbnail = imageVideoWrapper.getLayoutParams();
            ViewGroup.LayoutParams paramsBtnPlay = btnPlay.getLayoutParams();
        	
        	if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
        		tamVideo_height = (int) getResources().getDimension(R.dimen.home_row_image_height);
            else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) 
	    		tamVideo_height = tamano_height;

        	paramsContainer.width=tamano_width;
        	paramsContainer.height=tamVideo_height;
            
            paramsSurface.width=tamano_width;
            paramsSurface.height=tamVideo_height;
            
            paramsWrapper.width=tamano_width;
            paramsWrapper.height=tamVideo_height;
           
            paramsThumbnail.width=tamano_width;
            paramsThumbnail.height=tamVideo_height;
            
            videoSurfaceContainer.setLayoutParams(paramsContainer);
            videoSurfaceWrapper.setLayoutParams(paramsWrapper);
            videoSurface.setLayoutParams(paramsSurface);
            
            if(imageVideoWrapper.getVisibility()==View.VISIBLE)
            	imageVideoWrapper.setLayoutParams(paramsThumbnail);
      
         	// The controller learns the mode from the field here, not from isFullScreen(), which
         	// always returns false.
         	controller.setFullScreen(isFullScreen);
        }	
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}


	/**
	 * The display is attached whenever a surface is created, so a surface that appears after
	 * preparation started still shows the video.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		playerVideo.setDisplay(holder);
		
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}


	/**
	 * Runs after prepareAsync finishes. The controller is bound to this fragment and anchored to
	 * the container found through the activity, then shown before playback starts.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		controller.setMediaPlayer(this);
		controller.setAnchorView((FrameLayout) getActivity().findViewById(R.id.videoSurfaceContainer));

		controller.show();
		start();
	}
	
    /**
     * Stops only a playing player and removes the surface so the next connect adds a fresh one. It
     * then restores the thumbnail and play button, and shows edit again for the owner.
     */
    public void stopPlayer() {
        if ((playerVideo != null) && playerVideo.isPlaying()) {
            playerVideo.stop();
        }
        doForceScreenOn(false);
        if (videoSurface != null) {
            videoSurfaceWrapper.removeView(videoSurface);
            videoSurface = null;
        }
        // When the session is open, getSessionUser() is expected to be non-null, since its id is
        // read directly.
        if (CynoraApplication.sessionOpened(getActivity()) && video != null && video.user.id.intValue() == DataManager.sharedManager(getActivity()).getSessionUser().id.intValue()) {
            showEditAction(true);
        }
        imageVideoWrapper.setVisibility(View.VISIBLE);
        btnPlay.setVisibility(View.VISIBLE);
    }
    
    /**
     * Runs when the activity handles orientation changes itself. Landscape hides the status bar,
     * action bar, user header and chat; portrait shows the bars and header again but leaves the
     * chat hidden.
     */
    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
 
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Before Jelly Bean the window flags are used; from Jelly Bean on, the system UI flag
            // and the action bar are used, trying the framework bar first and then the support
            // bar.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                View decorView = getActivity().getWindow().getDecorView();
                // Hide the status bar.
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
                if (getActivity().getActionBar() != null)
                    getActivity().getActionBar().hide();
                else if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                }
            }
            vuUserHeader.setVisibility(View.GONE);
            isFullScreen = true;
    		boxChatComment.setVisibility(View.GONE);
    		mListView.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                View decorView = getActivity().getWindow().getDecorView();
                // Show the status bar.
                int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
                decorView.setSystemUiVisibility(uiOptions);
                if (getActivity().getActionBar() != null)
                        getActivity().getActionBar().show();                
                else if (getActivity() instanceof AppCompatActivity && getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
                    ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                
            }
            vuUserHeader.setVisibility(View.VISIBLE);
            isFullScreen = false;
        }
        
        // Resizing runs after isFullScreen is updated so the controller receives the new mode.
        changeSizebyOrientation();
    }
    
    /**
     * A Handler created with no Looper argument binds to the thread that constructs the fragment,
     * so the adapter refresh runs on that thread, whatever thread posts the message.
     */
    Handler refreshChatHandler = new Handler() {
        public void handleMessage(Message msg) {
            mAdapterChat.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };
    
    /**
     * Stores the menu items, then applies visibility in order: visibilityPlayer by ownership, a
     * live video hides edit for anyone but its owner, and without a session both actions are
     * hidden last, overriding the earlier steps.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
		
		inflater.inflate(R.menu.menu_player, menu);
        mMenu = menu;
        
		mMenuitemEdit = mMenu.findItem(R.id.menuplayerEdit);
		mMenuitemReport = mMenu.findItem(R.id.menuplayerReport);
		
		if (video != null) {
			 visibilityPlayer();
			if (live == 1) {
                if (DataManager.sharedManager(getActivity()).getSessionUser() == null || video.user.id.intValue() != DataManager.sharedManager(getActivity()).getSessionUser().id.intValue()) {
					showEditAction(false);
				}
			}
		}
		
		if(!CynoraApplication.sessionOpened(getActivity())) {
			showEditAction(false);
			showReportAction(false);
		}
	}

	
    /**
     * Home first collapses an open chat; only a second press stops the player and closes the
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	if(mIsChatOnFront) {
            		bringChat(false);
            	} else {
            		stopPlayer();
                    getActivity().finish();
            	}
                break;

            case R.id.menuplayerEdit:
                // Playback is stopped before the edit screen opens; the Video is passed as a
                // parcelable extra, and changes come back through onActivityResult.
                if (playerVideo.isPlaying()) {
                   playerVideo.stop();
                }
                                
                Intent intent = new Intent (getActivity(), ActivityEditarVideo.class); 
                intent.putExtra("video", video);
                startActivityForResult(intent, EDIT_VIDEO_REQUEST_CODE);                    
                break;
                
            case R.id.menuplayerReport:
            	onReportVideoClick();
                break;
               
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    public boolean isChatOnFront() {
        return mIsChatOnFront;
    }
    
    /**
     * Removing the BELOW rule lets the list grow to the top of the layout over the player, while
     * restoring it places the list under playerContainerTopLL. Nothing changes, not even
     * mIsChatOnFront, while the view, list or activity is missing.
     */
    public void bringChat(boolean toFront) {
        if ((getView() != null) && (getListView() != null) && (getActivity()!=null)){
            if (toFront) {
                ((RelativeLayout.LayoutParams) getListView().getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
            } else {
                Utils.hideSoftKeyboard(getActivity());
                ((RelativeLayout.LayoutParams) getListView().getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.playerContainerTopLL);
                if (etChatInput != null) {
                    etChatInput.clearFocus();
                }
            }
            mIsChatOnFront = toFront;
            // The rule changes take effect only with a new layout pass, so one is requested here.
            getView().requestLayout();
        }
    }
    
	@Override
	public void onSubscriptionSucceeded(String channelName) {
        System.out.println("Subscribed!");
	}
    
    /**
     * Each event payload is parsed as one JSON comment and placed first, so the newest comment
     * appears at the top. Malformed JSON is logged and dropped, leaving the list unchanged.
     */
    @Override
    public void onEvent(String channelName, String eventName, String data) {
        try {
            JSONObject json = new JSONObject(data);
            ChatComment comment = ChatComment.createByPUSHER(json);
            mChatComments.add(0, comment);
            // El Handler para que notifique los cambios en el extremo opuesto al que lo manda.
            refreshChatHandler.sendEmptyMessage(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The progress dialog is shown before the task starts and hidden in onPostExecute, whatever
     * the result.
     */
    public void getVideo(Integer idVideo) {
        sweetProgressDialog = Dialogs.newProgressDialog(getActivity(), getResources().getString(R.string.please_wait),false);
        sweetProgressDialog.show();
        new GetVideoTask().execute(idVideo);
    }
    
    private class GetVideoTask extends AsyncTask<Integer, Integer, GetVideoResponse>{

		@Override
		protected GetVideoResponse doInBackground(Integer... params) {
			GetVideoRequest request = new GetVideoRequest(getActivity());
			// params[0] is the id passed to getVideo; the request runs on the background thread.
			return request.execute(params[0]);
		}
		
		@Override
		protected void onPostExecute(GetVideoResponse response) {
			hideSweetProgressDialog();
			// A null response or an error shows an alert; a response with no error but success
			// false does nothing further.
			if(response == null || response.error != null)
				Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), GetVideoResponse.getErrorHumanReadable(getActivity(),response==null?null:response.error));
			else{
				// getView() is null when the view was destroyed while the request ran, and in that
				// case the result is dropped. Setup runs in the same order as onCreateView, then
				// the menu is set and, as in onResume, the surface and player are replaced.
				if (response.success && getView() != null) {
		            video = response.video;
		            setupView(getView());
		            showData();
		            visibilityPlayer();
		            stopPlayer();
		            connectPlayerAndPusher();
		        }
			}
		}
	}
    
	/**
	 * Marks the video as unliked on the server. On success, the count drops by one (for example 5
	 * becomes 4), the state is set again and the activity result tells the caller to refresh.
	 */
	private class UnlikeVideoTask extends AsyncTask<Object, Integer, UnlikeVideoResponse> {

		@Override
		protected UnlikeVideoResponse doInBackground(Object... params) {
			UnlikeVideoRequest request = new UnlikeVideoRequest(getActivity());
			return request.execute(video.id);
		}

		@Override
		protected void onPostExecute(UnlikeVideoResponse response) {
			if (response != null && response.success.equals("true")) {
				video.number_of_likes--;
				tvLikes.setText(String.valueOf(video.number_of_likes));
                video.like = false;
                ivLike.setSelected(false);
				getActivity().setResult(Constants.RESULT_NEED_UPDATE);
			}
		}
	   
	}
	  
	/**
	 * Marks the video as liked on the server. An error reverts the optimistic state set in
	 * onClick; on success, the count rises by one (for example 4 becomes 5) and the activity
	 * result is set to RESULT_NEED_UPDATE.
	 */
	private class LikeVideoTask extends AsyncTask<Object, Integer, LikeVideoResponse> {
    
		@Override
		protected LikeVideoResponse doInBackground(Object... params) {
			LikeVideoRequest request = new LikeVideoRequest(getActivity());
			return request.execute(video.id);
		}
    
		@Override
		protected void onPostExecute(LikeVideoResponse response) {
            if (response == null || response.error != null) {
    			Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), LikeVideoResponse.getErrorHumanReadable(getActivity(),response==null?null:response.error));
                video.like = false;
                ivLike.setSelected(false);
            }
            
			if (response != null && response.success.equals("true")) {
				video.number_of_likes++;
				tvLikes.setText(String.valueOf(video.number_of_likes));
				video.like = true;
                ivLike.setSelected(true);
				getActivity().setResult(Constants.RESULT_NEED_UPDATE);
			}
		}
    
	}
	
	/**
	 * Reports a play of the current video to the server; its response is not used.
	 */
	private class PlayVideoTask extends AsyncTask<Object, Integer, PlayVideoResponse> {
    
		@Override
		protected PlayVideoResponse doInBackground(Object... params) {
			PlayVideoRequest request = new PlayVideoRequest(getActivity());
			return request.execute(video.id);
		}
    
		@Override
		protected void onPostExecute(PlayVideoResponse response) {
			
		}
    
	}
	
    /**
     * Sends the comment under the session user's name and last name, so a signed-in user is
     * needed. After the request, whatever its result, the first page of comments is reloaded.
     */
    private class CommentTask extends AsyncTask<Object, Integer, WsResponse> {

        @Override
        protected WsResponse doInBackground(Object... params) {
            CommentRequest request = new CommentRequest(getActivity());
            return request.execute(video.id, String.valueOf(DataManager.sharedManager(getActivity()).getSessionUser().name),
                    String.valueOf(DataManager.sharedManager(getActivity()).getSessionUser().lastname), (String) params[0]);
        }

        @Override
        protected void onPostExecute(WsResponse response) {
            if (response != null) {
                response.getResponseString();
            }
            // The reload replaces local contents with the server's first NUM_COMMENTS comments, so
            // a sent comment appears once the server returns it.
            new GetVideoCommentsTask().execute();
        }

    }

    /**
     * Replaces the chat list with page 1 of the server's comments; a null response leaves the
     * current list untouched.
     */
    private class GetVideoCommentsTask extends AsyncTask<Object, Integer, GetVideoCommentsResponse> {

        @Override
        protected GetVideoCommentsResponse doInBackground(Object... params) {
            GetVideoCommentsRequest request = new GetVideoCommentsRequest(getActivity());
            return request.execute(video.id, 1, NUM_COMMENTS);
        }

        @Override
        protected void onPostExecute(GetVideoCommentsResponse response) {
            if (response != null) {
                mChatComments.clear();
                // clear and addAll change the list in place, so the adapter keeps the same list
                // and only needs the notify call below.
                mChatComments.addAll(response.comments);
                mAdapterChat.notifyDataSetChanged();
            }
        }

    }

	
	/**
	 * Sharing needs a session. The options come from a string array, and the position is
	 * bounds-checked before use.
	 */
	private void onShareClick() {
        if (CynoraApplication.sessionOpened(getActivity())) {
            final List<String> options = Arrays.asList(getResources().getStringArray(R.array.share_dialog_list_options));
            if (options.size() > 0) {
                Dialogs.showListOptionsDialog(getActivity(), getString(R.string.share_dialog_title), options, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if ((position >= 0) && (position < options.size())) {
                            onShareOptionClick(options.get(position));
                        }
                    }
                });
            }
        }
    }
	
	    /**
	     * Builds description, "@" plus the app name, category and URL, joined by spaces. For
	     * example, description "Goal" and category "Sports" give "Goal @<app_name> Sports <url>";
	     * empty parts leave double spaces. The option is matched case-insensitively, and an
	     * unmatched option does nothing.
	     */
	    @SuppressWarnings("unused")
	private void onShareOptionClick(String option) {
        String description = video.description;
        String categoria;
        if (video.category != null) {
        	categoria = video.category.name;
        }else{
        	categoria = "";
        }
        
        if (TextUtils.isEmpty(description)) {
            description = "";
        }
        
        String shareContent = description + " " + "@"+getString(R.string.app_name)
                + " " + categoria + " " + video.url;
        if (getString(R.string.option_facebook).equalsIgnoreCase(option)) {
            shareOnFacebook(shareContent);
        } else if (getString(R.string.option_twitter).equalsIgnoreCase(option)) {
            shareOnTwitter(shareContent);
        } else if (getString(R.string.option_email).equalsIgnoreCase(option)) {
            shareOnEmail(shareContent);
        }
    }

    /**
     * Only a TyngoActivity host can share this way. The progress dialog is shown first and hidden
     * in each of the three callbacks.
     */
    private void shareOnFacebook(String content) {
        if (getActivity() instanceof TyngoActivity) {
            showShareProgress();
            ShareController.getInstance().
            shareOnFacebook((TyngoActivity)getActivity(),
            		video.title,
                    content,
                    video.url,
                    new FacebookCallback<Sharer.Result>() {
                        
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            hideShareProgress();
                        }
                        
                        @Override
                        public void onError(FacebookException error) {
                            hideShareProgress();
                            Dialogs.showAlertDialog(getActivity(),getString(R.string.app_name), error.getLocalizedMessage());
                        }
                        
                        @Override
                        public void onCancel() {
                            hideShareProgress();
                        }
                    });
        }
    }

    /**
     * Uses the same host check and progress handling as the Facebook path; a duplicate-status
     * failure gets its own message, and any other failure shows the exception text.
     */
    private void shareOnTwitter(String content) {
        if (getActivity() instanceof TyngoActivity) {
            showShareProgress();
            ShareController.getInstance().shareOnTwitter(((TyngoActivity)getActivity()),
            		content,
                   new com.twitter.sdk.android.core.Callback<Tweet>() {
                        @Override
                        public void success(com.twitter.sdk.android.core.Result<Tweet> result) {
                            hideShareProgress();
                        }

                        @Override
                        public void failure(TwitterException exception) {
                            hideShareProgress();
                            if (ShareController.getInstance().isTwitterStatusDuplicated(exception)) {
                                Dialogs.showAlertDialog(getActivity(),
                                            getString(R.string.app_name),
                                            getString(R.string.error_twitter_status_duplicated));
                            } else {
                                Dialogs.showAlertDialog(getActivity(),
                                        getString(R.string.app_name),
                                        exception.getLocalizedMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Opens a mailto URI with no recipient, the app name as subject and the URI-encoded share text
     * as body.
     */
    private void shareOnEmail(String content) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri data = Uri.parse("mailto:?subject=" + getString(R.string.app_name) + "&body=" + Uri.encode(content));
        intent.setData(data);
        startActivity(intent);
    }
    
    /**
     * With a session, playback stops and a list of reasons is offered. Any choice leads to the
     * same report call, since the chosen position is not passed on, and an empty list reports at
     * once. Without a session, it stops the player and opens the login screen.
     */
    private void onReportVideoClick() {
        if(CynoraApplication.sessionOpened(getActivity())) {
            if ((playerVideo != null) && playerVideo.isPlaying()) {
                playerVideo.stop();
            }
            doForceScreenOn(false);
            final List<String> options = Arrays.asList(getResources().getStringArray(R.array.report_dialog_list_options));
            if (options.size() > 0) {
                Dialogs.showListOptionsDialog(getActivity(), getString(R.string.report_dialog_title), options, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        denunciarVideo();
                    }
                });
            } else {
                denunciarVideo();
            }
        } else {
            stopPlayer();
            startActivity(new Intent(getActivity(), InicioSesion.class));
        }
    
    }
    
    /**
     * The task receives the video id and two callables: the first dismisses the dialog and shows
     * the denuncia_ok text, the second the denuncia_ko text. DoDenunciarVideoTask decides which
     * one runs.
     */
    private void denunciarVideo() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.denunciando));
        new DoDenunciarVideoTask(getActivity(), video.id,
            new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    progressDialog.dismiss();
                    Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.denuncia_ok));
                    
                    return null;
                }
            }, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    progressDialog.dismiss();
                    Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.denuncia_ko));
                    
                    return null;
                }
            });
    }
    
    /**
     * Creates and shows a dialog only when none exists, so repeated share taps reuse the one
     * dialog.
     */
    private void showShareProgress() {
        if (shareProgress == null) {
            shareProgress = Dialogs.newProgressDialog(getActivity(),getString(R.string.share_progress_content), false);
            shareProgress.show();
        }
    }

    /**
     * The dialog is dismissed only while showing and while the activity is not finishing. The
     * field is cleared in every case, so the next share creates a fresh dialog.
     */
    private void hideShareProgress() {
        if (shareProgress != null) {
            if (shareProgress.isShowing() && !getActivity().isFinishing()) {
                shareProgress.dismiss();
            }
        }
        shareProgress = null;
    }

}

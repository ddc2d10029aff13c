/*
 * Receives GCM push messages, parses the JSON in the ticker-text extra into a TickerText, and
 * posts a system notification whose title and tap target depend on the message type. onMessage
 * parses the payload, calls sendNotification, sends a local broadcast, and then releases the wake
 * lock taken by CynoraApplication.GcmBroadcastReceiver. sendNotification builds the tap target
 * through goToPlayer or an inline intent. In both cases isInsideApp chooses between an in-app
 * screen and Splash. It finishes by playing the default notification sound.
 */
package com.cynora.core;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.activities.Splash;
import com.cynora.core.content.obj.TickerText;
import com.cynora.core.util.Constants;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Reassigned on every sendNotification call from the context passed in.
	 */
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
		
	public GCMIntentService() {
        super("GcmIntentService");
    }

	@Override
    protected void onError(Context context, String errorId) {
        Log.i("StreamApp", errorId);
    }

	@Override
    protected void onMessage(Context context, Intent intent) {
		
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		Bundle extras = intent.getExtras();
		String json = intent.getExtras().getString(Constants.TICKER_TEXT);
		String messageType = gcm.getMessageType(intent);
		
		// A message is skipped if its extras bundle is empty, if it has no ticker-text JSON, or if
		// it is not a plain data message. The wake lock is still released below in every case.
		if (!extras.isEmpty() && !TextUtils.isEmpty(json) && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
		
			TickerText mTickerText = new TickerText();
			
			// Each field is copied only when its key is present. A malformed payload is only
			// logged, and the notification still goes out with whatever fields were set before the
			// failure, possibly none.
			try {
				
				JSONObject jo = new JSONObject(json);
				
				if (jo.has(Constants.ID)) {
					mTickerText.setId(jo.getInt(Constants.ID));
				}
				if (jo.has(Constants.ALERT)) {
					mTickerText.setAlert(jo.getString(Constants.ALERT));
				}
				if (jo.has(Constants.TYPE)) {
					mTickerText.setType(jo.getInt(Constants.TYPE));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
        	sendNotification(context, mTickerText);
        	
        	// LocalBroadcastManager delivers this only to receivers in this process that
        	// registered for the "notification.action" action.
        	Intent mIntent = new Intent("notification.action");
        	mIntent.putExtra("notification", "ACTION.NOTIF");
        	LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
			
		}
		
		// Runs whether or not the message was handled. It ends the wakeful start made in
		// GcmBroadcastReceiver.onReceive and releases its wake lock.
		CynoraApplication.GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	@Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i("StreamApp", registrationId);
    }

	@Override
    protected void onUnregistered(Context context, String registrationId) {
       Log.i("StreamApp", registrationId);
    }
	
    private void sendNotification(Context context, TickerText mTickerText) {
    	
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        PendingIntent contentIntent = null;
        
        String titulo = "";
        // Gives a value from 0 to 9998. For example, a random value of 0.5 gives 4999.5, which
        // floors to 4999. The same number is used as both the notification id and the
        // PendingIntent request code, so separate notifications usually get separate entries and
        // separate pending intents.
        int intNotification = (int) Math.floor(Math.random() * 9999);
        
        // Types 2 to 8 open the player through goToPlayer. Types 1 and 9 open the tabs screen or
        // Splash. Any other type leaves the title empty and contentIntent null, so the
        // notification has no tap target.
        switch (mTickerText.getType()) {
        
	        case 1:
	        	
	        	titulo = getResources().getString(R.string.nuevo_seguidor);
	        	
	        // Type 1 has no break, so after setting its title it continues into this intent code.
	        // Type 9 on its own keeps the empty title.
	        case 9:
	        	
	        	Class<?> clazz;
	        	
		        if (isInsideApp()) {
		        	clazz = MainTabsActivity.class;
		        } else {
		        	clazz = Splash.class;
		        }
		        
	        	// This path carries both "id" and "type" extras, unlike goToPlayer, which sends
	        	// only "vid".
	        	contentIntent = PendingIntent.getActivity(this, intNotification, new Intent(this, clazz).putExtra("id", mTickerText.id).putExtra("type", mTickerText.type), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        	
	        break;
	        
	        case 2:
	        	
	        	titulo = getResources().getString(R.string.emision_directo);
	        	contentIntent = goToPlayer(context, mTickerText, intNotification);
	        	
	        break;
	        
	        case 3:
	        	
	        	titulo = getResources().getString(R.string.video_favorito);
	        	contentIntent = goToPlayer(context, mTickerText, intNotification);
	        	
	        break;
	        
	        case 4: case 5: case 6: case 7: case 8:
	        	
	        	titulo = getResources().getString(R.string.nuevo_video_subido);
	        	contentIntent = goToPlayer(context, mTickerText, intNotification);
	        	
	        break;
        }
        
        // The vibration waits 100 ms, then gives three 200 ms pulses separated by 100 ms pauses.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(titulo).setAutoCancel(true).setContentText(mTickerText.getAlert()).setVibrate(new long[] { 100, 200, 100, 200, 100, 200 });
        mBuilder.setContentIntent(contentIntent);
        
        mNotificationManager.notify(intNotification, mBuilder.build());
        
        // The sound is played separately through MediaPlayer rather than being set on the builder.
        playNotifySound();
        
    }
    
    private PendingIntent goToPlayer(Context context, TickerText mTickerText, int intNotification) {
    	
    	Class<?> clazz;
    	
        if (isInsideApp()) {
        	clazz = ActivityPlayer.class;
        } else {
        	clazz = Splash.class;
        }
        
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing instance of the
        // target, instead of piling a new copy on top.
        return PendingIntent.getActivity(this, intNotification, (new Intent(this, clazz).putExtra("vid", mTickerText.id).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
    }
    
    // True when the foreground activity belongs to the app's own code package
    private boolean isInsideApp() {
    	
    	ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	// Only the topmost task is inspected. When there is no task, the app counts as not in the
    	// foreground.
    	List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
    	if (taskInfo.isEmpty()) return false;
    	ComponentName componentInfo = taskInfo.get(0).topActivity;
    	
    	// This is a prefix match, so any activity class in this package or its subpackages counts.
    	return componentInfo.getClassName().startsWith("com.cynora.core");
    	
    }
    
    private void playNotifySound() {
    	
    	Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The player is released by the completion listener after playback, or in each catch block
        // if setup fails.
        MediaPlayer mPlayer = new MediaPlayer();
        
        try {
        	
            mPlayer.setDataSource(this, notification);
            mPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // prepare() runs synchronously and must finish before start() is called.
            mPlayer.prepare();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mPlayer.start();
            
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mPlayer.release();
        } catch (SecurityException e) {
            e.printStackTrace();
            mPlayer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mPlayer.release();
        } catch (IOException e) {
            e.printStackTrace();
            mPlayer.release();
        }
        
    }

}

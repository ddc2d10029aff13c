/*
 * Application subclass that sets up Crashlytics, the Twitter and Facebook SDKs, the image loader,
 * DataManager and fonts when the process starts. It also holds process-wide static state: the
 * chosen backend environment, cached database handles, loaded typefaces, role and category lists,
 * and assorted flags. Static helpers cover lazy database access, hiding the keyboard, checking for
 * a session, and deciding whether current connectivity allows the local-copy setting. The nested
 * GcmBroadcastReceiver hands incoming pushes to GCMIntentService under a wake lock.
 */
package com.cynora.core.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.cynora.core.GCMIntentService;
import com.cynora.core.R;
import com.cynora.core.common.Customization;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.Role;
import com.cynora.core.content.obj.VideoViewHolder;
import com.cynora.core.db.TyngoSQLiteHelper;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class CynoraApplication extends Application {	
	
		/**
		 * Backend environments. Each constant carries a display label, an API base path and a
		 * platform code.
		 */
		public static enum Entorno {
			
			TEST("Test", "https://dev-api.videohub.example/v1.0/",
					Customization.PLATFORM_DEBUG),
			PRODUCCION("Producción", "https://api.videohub.example/v1.0/",
					Customization.PLATFORM_PRODUCTION);
			
			public final String descripcion;
			public final String ruta;
			public final Integer platform;

			Entorno(String pDescripcion, String pRuta, Integer pPlatform) {
				descripcion = pDescripcion;
				// When the system property is set, it replaces the base path for both constants
				// alike, so TEST and PRODUCCION then share the same path.
				ruta = System.getProperty("cynora.api.url", pRuta);
				platform = pPlatform;
			}
		}
	
		private static String twitterConsumerKey;
		private static String twitterConsumerSecret;

		public static SQLiteDatabase dbWritable = null;
		public static SQLiteDatabase dbReadable = null;
		
		public static String REG_ID;
		public static ProgressDialog dialog;
		
		public static Typeface openSansRegular;
		public static Typeface openSansLight;
		public static Typeface openSansItalic;

		public static ArrayList<Role> parentRoles = new ArrayList<Role>();
		public static ArrayList<Categoria> Categorias = new ArrayList<Categoria>();
		public TyngoPantalla pantallaToLoad;
		public static TyngoPantalla pantallaReferer = null;
		public static int sampleAudioRateInHz = 44100;
		public static String  cameraOrientation = "landscape";
		/**
		 * checkCopiaLocal recognises only "WIFI" and "3G". Any other value makes it return false.
		 */
		public static String  copiaLocal = "WIFI";

		public static String language = "";
		public static String country = "";

		public static String ffmpeg_link = "rtmp://";
		public static String urlTyngoLink = "rtsp://media.streamapp.example:1935/origin";

		public static Entorno appEntorno = Entorno.PRODUCCION;

	
		public static HashMap<Integer, VideoViewHolder> viewHolderList;
		
		public static Boolean isFirstInApp = true;
		public static long startTime = 0;
		public static Boolean recording = false;
		
		public static Boolean showMenuTabLifeStream = true;
		public static Boolean isShowingMenuTabLifeStream = false;
		public static int Device_Type_Android = 1;
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// The keys are read from string resources and passed to the Twitter auth config before
		// Fabric starts the Crashlytics, tweet composer and Twitter kits.
		twitterConsumerKey = getString(R.string.twitter_consumer_key);
		twitterConsumerSecret = getString(R.string.twitter_consumer_secret);

		TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
		Fabric.with(this, new Crashlytics(), new TweetComposer(), new Twitter(authConfig));

		// sdkInitialize must run before activateApp, because app-event logging relies on the
		// initialized Facebook SDK.
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		// The ImageLoader singleton has to be initialized once, with this default configuration,
		// before any image display call.
		ImageLoader.getInstance().init(config);

		DataManager.init(getApplicationContext());

		// Calligraphy's default font applies to views it inflates. The three OpenSans typefaces
		// below are loaded once into statics for code that sets fonts directly.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/HelveticaNeueLTStd-MdCn.otf").setFontAttrId(R.attr.fontPath).build());

		openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
		openSansLight = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
		openSansItalic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Italic.ttf");

	}

	/**
	 * Lazily opens one writable database for the whole process. The Context matters only on the
	 * first call; later calls return the cached handle.
	 */
	public static SQLiteDatabase getDbWritable(Context contexto) {
		if (dbWritable == null) {
			TyngoSQLiteHelper sqliteHelper = new TyngoSQLiteHelper(contexto);
			dbWritable = sqliteHelper.getWritableDatabase();
		}
		return dbWritable;
	}

	/**
	 * Cached independently of dbWritable, through its own helper instance.
	 */
	public static SQLiteDatabase getDbReadable(Context contexto) {
		if (dbReadable == null) {
			TyngoSQLiteHelper sqliteHelper = new TyngoSQLiteHelper(contexto);
			dbReadable = sqliteHelper.getReadableDatabase();
		}
		return dbReadable;
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard against, so nothing
		// happens.
		if (view != null)
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static Boolean sessionOpened(Context c) {
		// Both a non-empty session token and a stored session user are required; if either is
		// missing, there is no session.
		return !TextUtils.isEmpty(DataManager.sharedManager(c).getSessionToken()) && DataManager.sharedManager(c).getSessionUser() != null;
	}

	public static Boolean checkCopiaLocal(Context context){

		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Only m3G is null-checked, because getNetworkInfo returns null for a network type the
		// device does not support.
		NetworkInfo m3G = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Example: with "WIFI" and Wi-Fi down, the result is false even if mobile data is up. With
		// "3G", either mobile data alone or Wi-Fi alone gives true.
		if (copiaLocal.equals("WIFI") && mWifi.isConnectedOrConnecting()) {
			return true;
		}else if(copiaLocal.equals("WIFI") && !mWifi.isConnectedOrConnecting()){
			return false;
		}else if(copiaLocal.equals("3G") && ((m3G != null && m3G.isConnectedOrConnecting()) || mWifi.isConnectedOrConnecting())){
			return true;
		}

		return false;
	}

	public static class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The explicit component in this app's package makes the push go only to
			// GCMIntentService.
			ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
	        // startWakefulService holds a wake lock until GCMIntentService.onMessage calls
	        // completeWakefulIntent.
	        startWakefulService(context, (intent.setComponent(comp)));
	        // Sets the result code reported back for an ordered broadcast.
	        setResultCode(Activity.RESULT_OK);
	        
		}
		
	}
	
}

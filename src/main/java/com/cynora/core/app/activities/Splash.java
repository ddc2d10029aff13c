/*
 * Shows the splash layout only when this activity is the root of its task, and otherwise finishes
 * at once. Two seconds later it stores device and locale details in shared state and starts two
 * background loads, one for categories and one for roles. When the categories arrive, it tries an
 * automatic Facebook or email login based on the last stored log. Every path then ends in
 * goToHome, which opens either the session start screen or the main tabs. If either loaded list is
 * empty, the error panel is shown instead.
 */
package com.cynora.core.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.login.LoginEmail;
import com.cynora.core.app.login.LoginFacebook;
import com.cynora.core.app.task.DoGetCategoriasTask;
import com.cynora.core.app.task.DoGetRolesTask;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;
import com.cynora.core.content.obj.Device;
import com.cynora.core.db.CynoraData;
import com.cynora.core.util.ConnectionDetector;

import java.util.Locale;
import java.util.concurrent.Callable;

public class Splash extends TyngoActivity implements LoginEmail.LoginCallback {
	/**
	 * Passed unchanged to both load tasks in loadData; how it is used is up to those tasks.
	 */
	private Integer maxRequestToDone = 3;
	
	/**
	 * Extras of the launching intent, captured in onCreate and read in goToHome to forward id, vid
	 * and type; it is null when the intent carries no extras.
	 */
	Bundle bundle;

	private LinearLayout panelError;
	private TextView txtError;
	private ConnectionDetector connectionDetector;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only continue when this activity is the root of its task
		if (!isTaskRoot()) {
			// Finishing here skips setContentView and the delayed load, so the view fields stay
			// null and none of the later methods run.
			finish();
		} else {

			setContentView(R.layout.splash);
			if (this.getSupportActionBar() != null){
				this.getSupportActionBar().hide();
			}
			panelError = (LinearLayout) findViewById(R.id.panelError);
			txtError = (TextView) findViewById(R.id.txtError);
			panelError.setVisibility(View.GONE);
			connectionDetector = new ConnectionDetector(Splash.this);
			
			bundle = this.getIntent().getExtras();
			
			// The Handler is created on the main thread in onCreate, so loadData runs on the UI
			// thread 2000 ms later.
			Handler handle = new Handler();
			handle.postDelayed(new Runnable() {
				public void run() {
					loadData();
				}
			}, 2000);
		}
	}

	protected void onResume() {
		super.onResume();
	}

	private void loadData() {
		// The compression flag is only written when it is still unset (null), so a value stored
		// earlier is kept.
		if(DataManager.sharedManager(this).getCompression() == null) {
			DataManager.sharedManager(this).setCompression(true);
		}
		
		Device device = new Device();
		device.udid = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		device.type = 1;//Android type
		device.vendor = Build.MANUFACTURER;
		device.model = Build.MODEL;
		device.version = Build.VERSION.SDK_INT;
		
		// The mask isolates the screen size bits; only XLARGE gives size 1, and small, normal and
		// large screens all give 0.
		if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
			device.size = 1;
		} else {
			device.size = 0;
		}
		
		DataManager.sharedManager(this).setDevice(device);
		// Language and country are stored in static fields before either task is started.
		CynoraApplication.language = Locale.getDefault().getLanguage();
		CynoraApplication.country = getResources().getConfiguration().locale.getCountry();
		// Only this callback moves the flow on. The roles callback shows the error panel when no
		// roles came back.
		DoGetCategoriasTask doCategoriasTask = new DoGetCategoriasTask(this,
				maxRequestToDone, new Callable<Object>() {
					public Object call() {
						onGetCategoriasPostExecute();
						return null;
					}
				});

		DoGetRolesTask doRolesTask = new DoGetRolesTask(this,			
				maxRequestToDone, new Callable<Object>() {
					public Object call() {
						onGetRolesPostExecute();
						return null;
					}
				});
		
		// The two tasks start one after the other and their finishing order is not fixed, so if
		// both lists come back empty, showError runs twice and sets the same text again.
		doCategoriasTask.execute();
		doRolesTask.execute();
	}

	private void onGetCategoriasPostExecute() {
		// A null list and an empty list are both treated as a failed load.
		if (CynoraApplication.Categorias == null  || CynoraApplication.Categorias.size() < 1) {
			showError();
		}else{
			onGetHomeNodesPostExecute();
		}
	}
	
	private void onGetRolesPostExecute() {
		if (CynoraApplication.parentRoles == null  || CynoraApplication.parentRoles.size() < 1) {
			showError();
		}
	}

	private void onGetHomeNodesPostExecute() {
		// With no stored log there is nothing to log in with, so the flow goes straight to
		// goToHome.
		AppLog lastLog = CynoraData.getLastLog(this);
		if(lastLog != null) {
			CynoraApplication.copiaLocal = lastLog.getCopiaLocal();
			// The login type is read from the last log: a Facebook log reconnects through
			// Facebook, anything else looks up a cached email login for the same session id and
			// goes on without a login when none is cached.
			if(AppLog.TIPO.FACEBOOK.toString().equals(lastLog.tipo)) {
				LoginFacebook login = new LoginFacebook(this);
				login.setLoginCallback(this);
				login.setAutoLogin(true);
				login.connect();
			} else {
				AppLoginCache loginCache = CynoraData.getLastLoginEmail(this, lastLog.session_id);
				if(loginCache != null) {
					String user = loginCache.getUsername();
					String pass = loginCache.getPassword();
					LoginEmail login = new LoginEmail(this, user, pass);
					login.setLoginCallback(this);
					login.setAutoLogin(true);
					login.connect();
				} else {
					goToHome();
				}
			}
		} else {
			goToHome();
		}
	}

	/**
	 * Reached when there is no last log, when no email login is cached, and from both login
	 * callbacks, so a failed automatic login still lets the user in.
	 */
	private void goToHome() {
		// The preferences file name is the package name followed by the build flavor.
		SharedPreferences preferences = getSharedPreferences(
				getApplication().getPackageName()
						+ BuildConfig.FLAVOR, MODE_PRIVATE);
		boolean shouldViewTutorial = preferences
				.getBoolean(
						ActivityTutorial.KEY_VIEW_HELP,
						false);
		
		Intent i = null;

		// Without an open session the user goes to InicioSesion; only the main tabs path gets the
		// forwarded extras.
		if (!CynoraApplication.sessionOpened(Splash.this)) {
			i = new Intent(Splash.this, InicioSesion.class);
		} else {
			i = new Intent(Splash.this, MainTabsActivity.class);
			if(bundle != null) {
				// Each key is copied only when present, and is read and written as an int.
				if(bundle.containsKey("id"))
					i.putExtra("id", bundle.getInt("id"));
				if(bundle.containsKey("vid"))
					i.putExtra("vid", bundle.getInt("vid"));
				if(bundle.containsKey("type"))
					i.putExtra("type", bundle.getInt("type"));
			}
		}

		startActivity(i);
		// Finishing removes the splash from the back stack, so Back does not return to it.
		Splash.this.finish();
	}
	
	private void showError() {
		String error = "";
		// A working connection gives the generic problem message; no connection gives the
		// no-connection message. The panel then stays visible.
		if (connectionDetector.isConnectingToInternet()) {
			error = getString(R.string.problema);
		} else {
			error = getString(R.string.no_conexion);
		}

		txtError.setText(error);
		panelError.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoginStarts() {
		
	}

	@Override
	public void onLoginError(Exception exception) {
		// A login error still leads to goToHome, the same as a success.
		goToHome();
	}

	@Override
	public void onLoginSuccess() {
		goToHome();
	}
}

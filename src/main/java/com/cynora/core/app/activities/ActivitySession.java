/*
 * Shows the entry screen with login and sign-up links and no action bar. Login opens InicioSesion
 * and finishes this screen at once. Sign-up opens ActivitySignUp and keeps this screen, which
 * closes later when a local broadcast on Constants.Finish_Action carries ACTION.FINISH.LOGIN in
 * its Finish extra. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives as long as the activity.
 */
package com.cynora.core.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.util.Constants;

public class ActivitySession extends TyngoActivity {
	TextView tvLogin, tvRegister;
	private BroadcastReceiver Login_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("Finish");
			// equalsIgnoreCase matches the finish value in any letter case; any other value leaves
			// the screen open.
			if (message.equalsIgnoreCase("ACTION.FINISH.LOGIN")) {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session);
		LocalBroadcastManager.getInstance(this).registerReceiver(Login_Receiver, new IntentFilter(Constants.Finish_Action));
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		
		this.initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(Login_Receiver);
	};

	private void initView() {

		tvLogin =  (TextView) this.findViewById(R.id.splashLogin);
		tvRegister =  (TextView) this.findViewById(R.id.splashSignUp);

		tvLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			
				startActivity(new Intent(ActivitySession.this, InicioSesion.class));
				finish();
			}
		});
		tvRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivitySession.this,
						ActivitySignUp.class));
			}
		});
	}
}

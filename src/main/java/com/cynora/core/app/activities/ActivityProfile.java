/*
 * Shows FragmentPerfil for the User passed under the user extra, with the action bar titled by the
 * user's name, or by getFullName in the GOORU flavor. The fragment is built on first creation and
 * again on each new intent; a missing extra or one of the wrong type shows an error and finishes.
 */
package com.cynora.core.app.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.fragments.FragmentPerfil;
import com.cynora.core.content.obj.User;
import com.cynora.core.util.Constants;

public class ActivityProfile extends TyngoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the existing fragment, so it is not built
		// again.
		if (null == savedInstanceState) {
			showUserData();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes showUserData read the new extras, and the new profile fragment replaces
		// the one in the content view.
		setIntent(intent);
		showUserData();
	}

	private void showUserData() {
		if (getIntent() != null && getIntent().getParcelableExtra("user") instanceof User) {
			User user = getIntent().getParcelableExtra("user");
			if (getSupportActionBar() != null) {
				String title = user.name;
				if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU))
					title = user.getFullName();
				getSupportActionBar().setTitle(title);
			}
			Fragment f = FragmentPerfil.newInstance(user);
			// replace, not add, keeps a single profile fragment in the content view when
			// onNewIntent calls this again.
			this.getFragmentManager().beginTransaction().replace(android.R.id.content, f).commit();
		} else {
			Toast.makeText(this, R.string.error_alert, Toast.LENGTH_LONG).show();
			finish();
		}

	}
}

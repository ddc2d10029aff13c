/*
 * Shows a setup form (from SettingsVideoFragment) before a live stream and starts the stream from
 * the Done menu item. When the form is valid, a video built from the form is sent to
 * ActivityLivestream through the host activity, with request code 6. An OK result shows the host's
 * tab widget and sets onReturn, so the next onResume loads the home tab once.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityLivestream;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.util.Constants;

public class PreLifestreamFragment extends SettingsVideoFragment {

	/**
	 * Request code for the live-stream screen, matched in onActivityResult.
	 */
	final static int REQUEST_LIVE_STREAM = 6;
    /**
     * Set by an OK live-stream result and consumed by the next onResume.
     */
    private Boolean onReturn = false;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

        // The menu is cleared after the superclass has added its items, so only the Done item from
        // menu_done remains.
        if(menu != null) {
            menu.clear();
        }

		inflater.inflate(R.menu.menu_done, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuDone:
				goToLifestream();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view the superclass builds is discarded. This fragment returns its own layout.
		super.onCreateView(inflater, container, savedInstanceState);

        if (BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_HP)) {
            showActionBarLogo(false);
            showActionBarTitle(true);
        }

		setActionBarTitle(R.string.prelivestream);

		return inflater.inflate(R.layout.f_prelifestream, container, false);
	}

	@Override
    public void onResume() {
        super.onResume();

		// The shared camera orientation is set to "portrait" on every resume.
		CynoraApplication.cameraOrientation = "portrait";

        if (onReturn) {
            // The flag is reset before switching tabs, so home is loaded only once per return. The
            // host is cast to MainTabsActivity.
            onReturn = false;
            ((MainTabsActivity) getActivity()).loadFragment(MainTabsActivity.TAB_HOME, R.id.tab_inicio, HomeFragment.class, null);
        }
    }

	public void goToLifestream() {

		// When checkForm fails, nothing is started here.
		if (checkForm()) {
			Intent i = new Intent(getActivity(), ActivityLivestream.class);
			i.putExtra("video", generateVideoObjectFromForm());
			getActivity().startActivityForResult(i, REQUEST_LIVE_STREAM);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_LIVE_STREAM:

				switch (resultCode) {
					case Activity.RESULT_OK:
						// Makes the host activity's tab widget (android.R.id.tabs) visible again.
						TabWidget tabhost = (TabWidget) getActivity().findViewById(android.R.id.tabs);
						tabhost.setVisibility(View.VISIBLE);
						onReturn = true;
						break;

					default:
						break;
				}

		}
	}

}

/*
 * Describes a screen to show: an activity class, a tab id, a placeholder id, an extras bundle and
 * a fragment. The constructor is private, so only code inside this class can create instances.
 */
package com.cynora.core.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public class TyngoPantalla {
	
	

	public Class activityClass;
	
	public int tabId;
	
	public int placeHolder;
	
	public Bundle extras;
	
	public Fragment fragment;
	
	private TyngoPantalla(Class pActivityClass, int pTabId, int pPlaceHolder, Fragment pFragment, Bundle bundle) {
		activityClass = pActivityClass;
		tabId = pTabId;
		placeHolder = pPlaceHolder;
		extras = bundle;
		fragment = pFragment;
	}
	
	/**
	 * Returns the fragment's host activity, or null when no fragment is set.
	 */
	private Activity getActivity() {
		if (fragment != null) {
			return fragment.getActivity();
		}
		return null;
	}
}

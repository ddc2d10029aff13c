/*
 * Hosts FragmentPlayer for a video named in the intent, either as a parcelable Video under video
 * or as a non-zero id under vid. On first creation it reads both, titles the action bar from the
 * video and adds the fragment to the content view; with neither extra it shows an error and
 * finishes. After recreation it finds the existing fragment, and a back press first closes the
 * fragment's chat when that is in front.
 */
package com.cynora.core.app.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.cynora.core.R;
import com.cynora.core.app.fragments.FragmentPlayer;
import com.cynora.core.content.obj.Video;

public class ActivityPlayer extends TyngoActivity {

	FragmentPlayer mFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (null == savedInstanceState) {
			
			if ((getIntent() != null && getIntent().getParcelableExtra("video") instanceof Video) || 
				(getIntent() != null && getIntent().getIntExtra("vid",0) != 0)) {
				
				Video video = null;
				Integer vid = null;
				if (getIntent().getParcelableExtra("video") instanceof Video){
					video = getIntent().getParcelableExtra("video");
				}
				// The explicit vid wins over the video's own id: a vid extra of 42 with a Video
				// whose id is 7 plays 42, and without a vid extra 7 is used.
				if (getIntent().getIntExtra("vid",0) != 0)
				{
					vid = getIntent().getIntExtra("vid",0);
				}
				else if(video!=null){
					vid = video.id;
				}
				if (getSupportActionBar() != null) {
					if (video!=null&&video.title!=null)
					getSupportActionBar().setTitle(video.title);
				}

				mFragment = FragmentPlayer.newInstance(vid, video);
				this.getFragmentManager().beginTransaction().add(
						android.R.id.content, mFragment).commit();
			} else {
				Toast.makeText(this, R.string.error_alert, Toast.LENGTH_LONG).show();
				finish();
			}

		} else {
			mFragment = (FragmentPlayer) getFragmentManager().findFragmentById(android.R.id.content);
		}

	}

	@Override
	public void onBackPressed() {
		// mFragment is null only when no video was given
		if (mFragment != null && mFragment.isChatOnFront())
			mFragment.bringChat(false);
		else
			super.onBackPressed();
	}
}

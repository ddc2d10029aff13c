/*
 * Lists users found in a friend search, with a follow toggle on each row. getView fills the
 * username, full name and avatar, hides the toggle for the logged-in user and tags the toggle with
 * its row position. A click reads that tag to find the user, then runs a follow or unfollow
 * request on an AsyncTask. On success the task sets the user's following flag and redraws the
 * toggle if it still belongs to that user, so the flag decides both the image and which request
 * the next click sends.
 */
package com.cynora.core.app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.cynora.core.R;
import com.cynora.core.app.ws.request.FollowUserRequest;
import com.cynora.core.app.ws.request.UnfollowUserRequest;
import com.cynora.core.app.ws.response.FollowUserResponse;
import com.cynora.core.app.ws.response.UnfollowUserResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.CompleteUser;
import com.cynora.core.content.obj.User;

import java.util.ArrayList;

public class EncontrarAmigosAdapter extends DataListAdapter<CompleteUser> {

	/**
	 * Static and reassigned by each constructor, so the most recent instance's inflater serves
	 * every instance.
	 */
	private static LayoutInflater inflater = null;

	private final View.OnClickListener SEGUIR_ONCLICK_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// getView stores the row position as the button's tag, so this maps the click to the
			// item currently shown.
			CompleteUser completeUser = getItem((Integer) v.getTag());
			ImageView image = (ImageView) v;
			// A null following flag matches neither branch, and the click does nothing.
			if (completeUser != null && completeUser.following != null && completeUser.following) {
				// The row object and the button travel with the task, so the result updates the
				// same object that was clicked, and the image while the button still shows it.
				new UnFollowUserTask().execute(completeUser, image);
			} else if (completeUser != null && completeUser.following != null && !completeUser.following) {
				new FollowUserTask().execute(completeUser, image);
			}
		}
	};
	
	public EncontrarAmigosAdapter(Context context, ArrayList<CompleteUser> data) {
		super(context, data);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Only a null convertView triggers inflation; with no holder, the child views are looked
		// up again on every call.
		if (convertView == null)
			vi = inflater.inflate(R.layout.row_users, null);

		TextView username = (TextView) vi.findViewById(R.id.perfil_amigo_username);
		TextView fullname = (TextView) vi.findViewById(R.id.perfil_amigo_fullname);
		ImageView avatar = (ImageView) vi.findViewById(R.id.perfil_image_row);
		ImageView seguir = (ImageView) vi.findViewById(R.id.perfil_btn_seguir);

		CompleteUser completeUser = getItem(position);
		User user = completeUser.user;
		username.setText(user.username);
		fullname.setText(user.getFullName());
		UrlImageViewHelper.setUrlDrawable(avatar, user.avatar, R.drawable.icnuser, 60000);
		// Ids are compared as strings, and the toggle is hidden only on the session user's row.
		if (user.id != null && user.id.toString().equals(DataManager.sharedManager(getContext()).getSessionUser().id.toString())) {
			seguir.setVisibility(View.INVISIBLE);
		} else {
			// Recycled rows may have hidden the button for the session user
			seguir.setVisibility(View.VISIBLE);
		}
		if ( completeUser != null && Boolean.TRUE.equals(completeUser.following)) {
			seguir.setImageResource(R.drawable.btn_player_seguir_selected); 
		} else {
			seguir.setImageResource(R.drawable.btn_player_seguir_unselected);
		}
		seguir.setTag(Integer.valueOf(position));
		seguir.setOnClickListener(SEGUIR_ONCLICK_LISTENER);

		vi.setTag(position);
		return vi;
	}

	private class UnFollowUserTask extends AsyncTask<Object, Integer, UnfollowUserResponse> {

		CompleteUser completeUser = null;
		ImageView image = null;

		@Override
		protected UnfollowUserResponse doInBackground(Object... params) {
			completeUser = (CompleteUser) params[0];
			image = (ImageView) params[1];
			UnfollowUserRequest request = new UnfollowUserRequest(getContext());
			return request.execute(completeUser.user.id);
		}

		@Override
		protected void onPostExecute(UnfollowUserResponse response) {
			// onPostExecute runs on the UI thread, so the model and the image can be changed here;
			// success means the response's success string equals "true".
			if (response != null && response.success.equals("true")) {
				completeUser.following = false;
				// Example: the user at position 4 is unfollowed, then the list scrolls and the
				// same ImageView is tagged 12. getItem(12) is another user, so the image stays,
				// while the cleared flag on the user at 4 makes the next getView draw that row
				// unselected.
				if (getItem((Integer) image.getTag()) == completeUser)
					image.setImageResource(R.drawable.btn_player_seguir_unselected);
			}
		}
	};

	private class FollowUserTask extends AsyncTask<Object, Integer, FollowUserResponse> {

		CompleteUser completeUser = null;
		ImageView image = null;

		@Override
		protected FollowUserResponse doInBackground(Object... params) {
			// The object and the button are kept in fields because onPostExecute receives only the
			// response.
			completeUser = (CompleteUser) params[0];
			image = (ImageView) params[1];
			FollowUserRequest request = new FollowUserRequest(getContext());
			return request.execute(completeUser.user.id);
		}

		@Override
		protected void onPostExecute(FollowUserResponse response) {
			if (response != null && response.success.equals("true")) {
				completeUser.following = true;
				if (getItem((Integer) image.getTag()) == completeUser)
					image.setImageResource(R.drawable.btn_player_seguir_selected);
			}
		}
	};
}

/*
 * Lets the session user switch notification types on or off and sends the choice to the server.
 * onCreate hides all six rows, then shows and preloads from the user's stored notifications only
 * the rows this build supports: rows 1 and 2 in the SEK flavour only, rows 3, 4 and 6 always, and
 * row 5 never. A row counts as on when its check image is visible. onSave reads each row through
 * isNotifEnabled into mNotifSetted and passes the same values to UpdateUserTask. mNotifSetted is
 * assigned to the session user only when the server reports success, so a failed save leaves the
 * stored settings unchanged.
 */
package com.cynora.core.app.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.ws.request.UpdateUserRequest;
import com.cynora.core.app.ws.response.UpdateUserResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.Notifications;
import com.cynora.core.content.obj.User;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Dialogs;

/**
 * Activity to select notification configurations.
 */
public class ActivitySettingsNotif extends TyngoActivity {

	// _________ Members

	private Notifications mNotifSetted;

	// _________ Methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.Notifications);
		}
		setContentView(R.layout.f_settings_notif);

		// Loaded before the rows are built, because each setupRow call below takes its starting
		// state from this user's notifications.
		User user = DataManager.sharedManager(this).getSessionUser();

		/*
		 * Pongo invisibles todos para que despues se configure que si o no en cada uno.
		*/
		findViewById(R.id.settingsnotifRow1).setVisibility(View.GONE);
		findViewById(R.id.settingsnotifRow2).setVisibility(View.GONE);
		findViewById(R.id.settingsnotifRow3).setVisibility(View.GONE);
		findViewById(R.id.settingsnotifRow4).setVisibility(View.GONE);
		findViewById(R.id.settingsnotifRow5).setVisibility(View.GONE);
		findViewById(R.id.settingsnotifRow6).setVisibility(View.GONE);
		// Rows 1 and 2 are shown only in the SEK flavour; elsewhere they stay GONE, so
		// isNotifEnabled reads them as false and onSave sends false for them.
		if(BuildConfig.FLAVOR.equals(Constants.FLAVOR_SEK)) {
			setupRow(findViewById(R.id.settingsnotifRow1), getResources().getString(R.string.settings_new_video_platform_sek), user.notifications.new_video_platform);
			setupRow(findViewById(R.id.settingsnotifRow2), getResources().getString(R.string.settings_new_live_video_platform_sek), user.notifications.new_live_video_platform);
		}
		// Row 5 is never set up, so it stays GONE and is always saved as false.
		setupRow(findViewById(R.id.settingsnotifRow3), getResources().getString(R.string.settings_new_video_public_platform_sek), user.notifications.new_video_public_platform);
		setupRow(findViewById(R.id.settingsnotifRow4), getResources().getString(R.string.settings_new_live_video_public_platform_sek), user.notifications.new_live_video_public_platform);
		setupRow(findViewById(R.id.settingsnotifRow6), getResources().getString(R.string.settings_user_like_video), user.notifications.user_like_video);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds the save item, which onOptionsItemSelected handles as menuSave.
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean action = true;

		// Home closes without sending anything; save starts the request and leaves the screen open
		// until UpdateUserTask gets an answer; other items go to the parent class.
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.menuSave:
				onSave();
				break;

			default:
				action = super.onOptionsItemSelected(item);
			break;
		}
		return action;
	}

	/**
	 * The check image's visibility is the only record of a row's choice: a tap toggles it between
	 * VISIBLE and INVISIBLE, and isNotifEnabled reads it back. A null currentValue starts the row
	 * as off, and a null viewRow is skipped.
	 */
	private void setupRow(View viewRow, String text, Boolean currentValue) {
		if(viewRow != null) {
			viewRow.setVisibility(View.VISIBLE);
			TextView tv = (TextView) viewRow.findViewById(R.id.rowselectTV);
			tv.setText(text);
			final ImageView iv = (ImageView) viewRow.findViewById(R.id.rowselectIV);

			viewRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(iv.getVisibility() == View.VISIBLE) {
						iv.setVisibility(View.INVISIBLE);
					}
					else {
						iv.setVisibility(View.VISIBLE);
					}
				}
			});

			if(currentValue != null && currentValue) {
				iv.setVisibility(View.VISIBLE);
			}
			else {
				iv.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns true only for a row that exists, is not GONE and has its check image VISIBLE; for
	 * example, row 5 is never set up and always gives false.
	 */
	private boolean isNotifEnabled(View viewRow) {
		boolean enabled = false;
		if(viewRow != null && viewRow.getVisibility() != View.GONE) {
			ImageView iv = (ImageView) viewRow.findViewById(R.id.rowselectIV);
			if(iv.getVisibility() == View.VISIBLE) {
				enabled = true;
			}
		}
		return enabled;
	}

	public void onSave() {
		// Muestro un ventana diciendo que espere.
		progressDialog = Dialogs.newProgressDialog(this, getResources().getString(R.string.please_wait), false);
		progressDialog.show();

		// Kept in a field so that onPostExecute can store exactly the values that were sent. The
		// task below gets the same six values in row order 1 to 6, then a null seventh value that
		// reaches the request as params[6].
		mNotifSetted = new Notifications();
		mNotifSetted.new_video_platform = isNotifEnabled(findViewById(R.id.settingsnotifRow1));
		mNotifSetted.new_live_video_platform = isNotifEnabled(findViewById(R.id.settingsnotifRow2));
		mNotifSetted.new_video_public_platform = isNotifEnabled(findViewById(R.id.settingsnotifRow3));
		mNotifSetted.new_live_video_public_platform = isNotifEnabled(findViewById(R.id.settingsnotifRow4));
		mNotifSetted.new_video_comment_platform = isNotifEnabled(findViewById(R.id.settingsnotifRow5));
		mNotifSetted.user_like_video = isNotifEnabled(findViewById(R.id.settingsnotifRow6));

		// Envio la configuracion de notificaciones al servidor.
		new UpdateUserTask().execute(
			isNotifEnabled(findViewById(R.id.settingsnotifRow1)),
			isNotifEnabled(findViewById(R.id.settingsnotifRow2)),
			isNotifEnabled(findViewById(R.id.settingsnotifRow3)),
			isNotifEnabled(findViewById(R.id.settingsnotifRow4)),
			isNotifEnabled(findViewById(R.id.settingsnotifRow5)),
			isNotifEnabled(findViewById(R.id.settingsnotifRow6)),
			null
		);
	}

	// _________ Inner classes

	private class UpdateUserTask extends AsyncTask<Boolean, Integer, UpdateUserResponse> {
		@Override
		protected UpdateUserResponse doInBackground(Boolean... params) {
			UpdateUserRequest updateUser = new UpdateUserRequest(ActivitySettingsNotif.this);
			// Runs off the UI thread and sends the session token and user id ahead of params[0] to
			// params[6], in the order onSave passed them.
			return updateUser.execute(
				DataManager.sharedManager(ActivitySettingsNotif.this).getSessionToken(),
				DataManager.sharedManager(ActivitySettingsNotif.this).getSessionUser().id,
				params[0], params[1], params[2], params[3], params[4], params[5], params[6]
			);
		}

		@Override
		protected void onPostExecute(UpdateUserResponse response) {
			// The wait dialog shown by onSave is hidden on both outcomes.
			hideProgressDialog();
			// success is compared as the string "true"; a null response takes the error branch,
			// which passes a null error to getErrorHumanReadable.
			if(response != null && response.success.equals("true")) {
				// Guardo las notificaciones en los datos del usuario.
				DataManager.sharedManager(ActivitySettingsNotif.this).getSessionUser().notifications = mNotifSetted;

				// Toast diciendo que se actualizaron bien
				Toast.makeText(ActivitySettingsNotif.this, getString(R.string.settings_notif_updated), Toast.LENGTH_LONG).show();

				// Listo -> finaliza la activity
				finish();
			}
			else {
				Dialogs.showAlertDialog(ActivitySettingsNotif.this, getString(R.string.app_name), UpdateUserResponse.getErrorHumanReadable(ActivitySettingsNotif.this, response == null ? null : response.error));
			}
		}
	}
}

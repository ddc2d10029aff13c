/*
 * Profile editing screen that loads the session user's name, last name, description and avatar
 * into the form, opens the photo editor or password screen, and saves changes through the server.
 * A photo chosen in the editor returns through onActivityResult under request code 10. It is
 * recompressed to JPEG, rotated when needed, shown, and stored base64 in encodeAvatar. The save
 * menu item runs onSave, which requires name and surname and then starts UpdateUserTask. That task
 * sends encodeAvatar, refreshes the session user from the response on success, and finishes the
 * activity.
 */
package com.cynora.core.app.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.EditarFotoPerfil;
import com.cynora.core.app.activities.EditarPassword;
import com.cynora.core.app.ws.request.UpdateUserRequest;
import com.cynora.core.app.ws.response.UpdateUserResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.User;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FragmentSettingsUser extends TyngoFragment implements View.OnClickListener{

	/**
	 * Empty until a photo is picked, so a save without a new photo sends an empty avatar value.
	 */
	private String encodeAvatar = "";
	private EditText etName;
	private EditText etSurnames;
	private EditText etDescription;
	private ImageView imgAvatar;
	/**
	 * avatar is the session user's stored avatar value; new_avatar is the file path returned by
	 * the photo editor.
	 */
	private String avatar;
	private String new_avatar;
	
	public static FragmentSettingsUser newInstance(){
		return new FragmentSettingsUser();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.f_settings_user, container, false);
		etName = (EditText)view.findViewById(R.id.settingsuserNameET);
		etSurnames = (EditText)view.findViewById(R.id.settingsuserSurnamesET);
		etDescription = (EditText)view.findViewById(R.id.settingsuserMinibioET);
		((TextView)view.findViewById(R.id.settingsuserNameTV)).append("*");
		((TextView)view.findViewById(R.id.settingsuserSurnamesTV)).append("*");
		etName.setTypeface(CynoraApplication.openSansRegular);
		etSurnames.setTypeface(CynoraApplication.openSansRegular);
		etDescription.setTypeface(CynoraApplication.openSansRegular);
		User user = DataManager.sharedManager(getActivity()).getSessionUser();
		etName.setText(user.name);
		etSurnames.setText(user.lastname);
		if(!TextUtils.isEmpty(user.description)){
			etDescription.setText(user.description);
		}		
		View clickView = view.findViewById(R.id.layout_pass);
        // Each view lookup is checked for null, so listeners and the avatar image are wired only
        // when the layout contains those views.
        if(clickView != null){
        	clickView.setOnClickListener(this);
        }
        clickView = view.findViewById(R.id.layout_foto);
        if(clickView != null){
        	clickView.setOnClickListener(this);
        	clickView = view.findViewById(R.id.profileImage);
        	if(clickView != null){
        		imgAvatar = (ImageView)clickView;
        		// A null stored avatar becomes "", so both fields always hold a string after this
        		// block.
        		if(DataManager.sharedManager(getActivity()).getSessionUser().avatar != null){
        			new_avatar = avatar = DataManager.sharedManager(getActivity()).getSessionUser().avatar;
        		}
        		else{
        			new_avatar = avatar = "";
        		}
        		
        		// Loads the avatar URL into the image with icnuser as the placeholder and a 60000
        		// ms cache duration.
        		UrlImageViewHelper.setUrlDrawable(imgAvatar, avatar, R.drawable.icnuser, 60000L);
        	}
        }
		return view;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layout_foto:
			intent = new Intent(getActivity(), EditarFotoPerfil.class).putExtra("crop_mode", EditarFotoPerfil.CROP_IMAGE_SQUARE);
			// Request code 10 is the value that onActivityResult matches.
			startActivityForResult(intent, 10);
			break;
		case R.id.layout_pass:
			startActivity(new Intent(getActivity(), EditarPassword.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_save, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menuSave:
			onSave();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	public void onSave(){
		// Name and surname are checked separately but give the same toast, and each check returns
		// before any dialog or task starts.
		if(TextUtils.isEmpty(etName.getText().toString())){
			Toast.makeText(getActivity(), R.string.settings_fields_mandatory, Toast.LENGTH_LONG).show();
			return;
		}
		if(TextUtils.isEmpty(etSurnames.getText().toString())){
			Toast.makeText(getActivity(), R.string.settings_fields_mandatory, Toast.LENGTH_LONG).show();
			return;
		}
		
		sweetProgressDialog = Dialogs.newProgressDialog(getActivity(), getResources().getString(R.string.actualizando_perfil), false);
		sweetProgressDialog.show();
		
		// An unchanged or missing picked path is reset to "" so that it matches the "no new
		// avatar" state.
		if(new_avatar == null || new_avatar.equals(avatar)){
			new_avatar = "";
		}
		
		// The three values arrive in doInBackground as params[0], params[1] and params[2] in this
		// order.
		new UpdateUserTask().execute(etName.getText().toString(), etSurnames.getText().toString(), etDescription.getText().toString());
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras = null;
    	// A null result intent leaves extras null, so nothing is decoded; resultCode is not
    	// consulted.
    	if(data != null){
    		extras = data.getExtras();
    	}
    	Bitmap bm = null;
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	int orientacion = 0;
		switch (requestCode) {
		case 10:
			if(extras != null){
				new_avatar = extras.getString("path");
				imgAvatar.setImageBitmap(null);
				// Decodes the picked file, compresses it to JPEG at quality 75, then decodes those
				// bytes again. The preview and the upload therefore use the recompressed image.
				bm = BitmapFactory.decodeFile(new_avatar, options);
				bm.compress(Bitmap.CompressFormat.JPEG, 75, out);
				bm = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
				orientacion = Utils.getOrientation(bm, new_avatar);
				// Only 90, 180 and 270 trigger rotation; 0 or any other value leaves the bitmap as
				// decoded.
				if(orientacion == 90 || orientacion == 180 || orientacion == 270){
					bm = Utils.rotateBitmap(bm, orientacion);	
				}
				imgAvatar.setImageBitmap(bm);
				// The base64 of the final, rotated bitmap is what the next save uploads.
				encodeAvatar = Utils.imageTobase64(bm);
			}
			break;
		}
		try {
			// Closing a ByteArrayOutputStream releases nothing, but close() declares IOException,
			// so it must be caught.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private class UpdateUserTask extends AsyncTask<String, Integer, UpdateUserResponse>{
		
		@Override
		protected UpdateUserResponse doInBackground(String... params) {
			UpdateUserRequest updateUser = new UpdateUserRequest(getActivity());
			// The arguments are positional. The token and user id come from DataManager, the form
			// values sit in slots six to eight followed by encodeAvatar, and every other slot is
			// sent as an empty string.
			return updateUser.execute(DataManager.sharedManager(getActivity()).getSessionToken(), 
					DataManager.sharedManager(getActivity()).getSessionUser().id, 
					"", "", "",
					params[0],
					params[1],
					params[2],
					encodeAvatar, 
					"", "", "", "", "", "", "");
		}
		
		@Override
		protected void onPostExecute(UpdateUserResponse response) {
			hideSweetProgressDialog();
			if(response != null && response.success.equals("true")){
				// Merges the returned user into the in-memory session user so other screens see
				// the new profile.
				DataManager.sharedManager(getActivity()).getSessionUser().fetchUser(response.user);
				Toast.makeText(getActivity(), getString(R.string.perfil_actualizado), Toast.LENGTH_LONG).show();
				getActivity().finish();
			}
			else{
				Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), UpdateUserResponse.getErrorHumanReadable(getActivity(), (response == null ? null : response.error)));
			}
		}
	}
	
}

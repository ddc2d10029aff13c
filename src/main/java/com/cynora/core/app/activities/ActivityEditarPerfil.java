/*
 * Shows the profile settings screen: avatar, video quality, compression, notifications, password,
 * social links and logout. onCreate looks up the views, makes this activity their click listener,
 * then loads session data through showData and marks the stored quality through
 * selectBotonByCalidad. A picked photo comes back through onActivityResult, which decodes,
 * re-encodes and rotates it and keeps it as base64 in encodeAvatar. The save menu item then runs
 * UpdateUserTask, which sends that string and, on success, stores the compression choice and
 * closes the screen. showData sets avatar and new_avatar, so it must run in onCreate before save
 * compares them.
 */
package com.cynora.core.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.share.ShareController;
import com.cynora.core.app.ws.request.UpdateUserRequest;
import com.cynora.core.app.ws.response.UpdateUserResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.PropiedadesVideo;
import com.cynora.core.content.obj.PropiedadesVideo.Calidad;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ActivityEditarPerfil extends TyngoActivity implements View.OnClickListener {

	/**
	 * Request code given to startActivityForResult for the photo editor; onActivityResult switches
	 * on it to handle the returned image path.
	 */
	public static final int CHANGE_FOTO_REQUEST_CODE = 10;
	public final int CHANGE_BANNER_REQUEST_CODE = 20;
	
	private ImageView imgAvatar;
	
	private View btnVideoCalidadAlta;
	private View btnVideoCalidadMedia;
	private View btnVideoCalidadBaja;
	
	private CheckBox checkCompresion;
	/**
	 * Avatar URL of the session user at load time, or empty when the user has none; save compares
	 * new_avatar against it.
	 */
	private String avatar;
	private View btnLogout;
	/**
	 * Avatar source last chosen: equal to avatar after showData, replaced by the file path from
	 * the photo editor, and set to empty on save when still equal to avatar.
	 */
	private String new_avatar;
	
	private View facebookCheck, twitterCheck;
	
	/**
	 * Base64 of the last picked and rotated photo; it stays empty until a photo is picked, and it
	 * is the avatar value UpdateUserTask sends.
	 */
	private String encodeAvatar = "";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Supplies the menuSave item that onOptionsItemSelected handles.
		this.getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menuSave:
			// The dialog is shown before the task starts, and UpdateUserTask.onPostExecute closes
			// it with hideProgressDialog whatever the outcome.
			progressDialog = Dialogs.newProgressDialog(this,
					getString(R.string.actualizando_perfil), false);
			progressDialog.show();
			// When no photo was picked, new_avatar still equals avatar from showData, so it is set
			// to empty to mark no change; the request itself sends encodeAvatar.
			if(new_avatar.equals(avatar)){
				new_avatar="";
			}
			new UpdateUserTask().execute();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editar_perfil);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getString(R.string.editar_perfil));
		}

		// Keeps the soft keyboard closed when the screen opens.
		this.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.btnLogout = findViewById(R.id.btnLogout);
		this.btnVideoCalidadAlta = findViewById(R.id.btnVideoCalidadAlta);
		this.btnVideoCalidadMedia = findViewById(R.id.btnVideoCalidadMedia);
		this.btnVideoCalidadBaja = findViewById(R.id.btnVideoCalidadBaja);
		View btnCondicionesLegales = findViewById(R.id.condiciones_legales);
		this.checkCompresion = (CheckBox) findViewById(R.id.checkCompresion);
		this.imgAvatar = (ImageView) findViewById(R.id.imageuser);

		View layoutAvatar = findViewById(R.id.layout_foto);
		View layoutPass = findViewById(R.id.layout_pass);
		View layoutNotification = findViewById(R.id.layout_notifications);
		View layoutUserInfo = this.findViewById(R.id.layout_user_info);
		View layoutTutorial = this.findViewById(R.id.layout_tutorial);
		
		this.facebookCheck = this.findViewById(R.id.linkFacebookCheck);
		this.twitterCheck = this.findViewById(R.id.linkTwitterCheck);
		
		// Must run after facebookCheck and twitterCheck are looked up, or it dereferences null
		// views.
		this.updateSocialLinks();
		
		// The quality buttons can be any View, so the font is set only when the layout makes them
		// TextViews.
		if (this.btnVideoCalidadAlta instanceof TextView) {
			((TextView) this.btnVideoCalidadAlta)
					.setTypeface(CynoraApplication.openSansRegular);
		}
		if (this.btnVideoCalidadMedia instanceof TextView) {
			((TextView) this.btnVideoCalidadMedia)
					.setTypeface(CynoraApplication.openSansRegular);
		}
		if (this.btnVideoCalidadBaja instanceof TextView) {
			((TextView) this.btnVideoCalidadBaja)
					.setTypeface(CynoraApplication.openSansRegular);
		}

		findViewById(R.id.linkFacebook).setOnClickListener(this);
		findViewById(R.id.linkTwitter).setOnClickListener(this);
		this.btnVideoCalidadAlta.setOnClickListener(this);
		this.btnVideoCalidadMedia.setOnClickListener(this);
		this.btnVideoCalidadBaja.setOnClickListener(this);
		btnCondicionesLegales.setOnClickListener(this);
		
		layoutAvatar.setOnClickListener(this);
		layoutPass.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		layoutUserInfo.setOnClickListener(this);

		layoutNotification.setVisibility(View.VISIBLE);
		layoutNotification.setOnClickListener(this);
		layoutTutorial.setVisibility(View.GONE);
		// showData must run here because save reads avatar and new_avatar; selectBotonByCalidad
		// then reflects the stored quality.
		this.showData();
		this.selectBotonByCalidad();
	}
	
	/**
	 * Shows a check mark only while that account is linked. Facebook also needs write permission,
	 * which is the same test the linkFacebook click uses to choose between logout and login.
	 */
	private void updateSocialLinks()
	{
		ShareController shareController = ShareController.getInstance();
		
		this.facebookCheck.setVisibility(shareController.isLoggedOnFacebook() && shareController.hasWritePermissionsOnFacebook() ? View.VISIBLE : View.GONE);
		this.twitterCheck.setVisibility(shareController.isLoggedOnTwitter() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		ShareController shareController = ShareController.getInstance();
		Intent intent;
		switch (v.getId()) {
		// Opens the photo editor in square crop mode; the chosen file path comes back in
		// onActivityResult under the path extra.
		case R.id.layout_foto:
			intent = new Intent(this, EditarFotoPerfil.class).putExtra(
					"crop_mode",
					EditarFotoPerfil.CROP_IMAGE_SQUARE);
			ActivityEditarPerfil.this.startActivityForResult(intent,
					ActivityEditarPerfil.CHANGE_FOTO_REQUEST_CODE);
			break;
		case R.id.layout_user_info:
			ActivityEditarPerfil.this.startActivity(new Intent(
					ActivityEditarPerfil.this, ActivitySettingsUser.class));
			break;
		case R.id.layout_pass:
			ActivityEditarPerfil.this.startActivity(new Intent(
					ActivityEditarPerfil.this, EditarPassword.class));
			break;
		// Each quality button stores a new PropiedadesVideo and runs selectBotonByCalidad again so
		// the matching button shows as selected; only high quality also shows an explanatory
		// alert.
		case R.id.btnVideoCalidadAlta:
			DataManager.sharedManager(this).setPropiedadesVideo(
					new PropiedadesVideo(Calidad.ALTA));
			selectBotonByCalidad();
			
			Dialogs.showAlertDialog(this,
					getString(R.string.app_name),
			getString(R.string.calidad_alta));
			
			break;
		case R.id.btnVideoCalidadMedia:
			DataManager.sharedManager(this).setPropiedadesVideo(
					new PropiedadesVideo(Calidad.MEDIA));
			selectBotonByCalidad();
			break;
		case R.id.btnVideoCalidadBaja:
			DataManager.sharedManager(this).setPropiedadesVideo(
					new PropiedadesVideo(Calidad.BAJA));
			selectBotonByCalidad();
			break;
		case R.id.layout_notifications:
			ActivityEditarPerfil.this.startActivity(new Intent(
					ActivityEditarPerfil.this, ActivitySettingsNotif.class));
			break;
		case R.id.layout_tutorial:
			startActivity(new Intent(ActivityEditarPerfil.this, ActivityTutorial.class));
			break;
		case R.id.btnLogout:
			// Logout clears the four session values, empties the APPLOG table, signs out of
			// Facebook and Twitter, then opens InicioSesion and finishes this screen.
			DataManager.sharedManager(this).setSessionNameID(null);
			DataManager.sharedManager(this).setSessionUser(null);
			DataManager.sharedManager(this).setSessionID(null);
			DataManager.sharedManager(this).setSessionToken(null);
			
			DataManager.sharedManager(this).getSessionToken();
			DataManager.sharedManager(this).getSessionUser();

			SQLiteDatabase db = CynoraApplication.getDbWritable(getApplicationContext());
			db.execSQL("DELETE FROM APPLOG");
			
			Intent logoutIntent = new Intent(ActivityEditarPerfil.this, InicioSesion.class);
			ShareController.getInstance().logoutFromFacebook();
			ShareController.getInstance().logoutFromTwitter();
			ActivityEditarPerfil.this.startActivity(logoutIntent);
			ActivityEditarPerfil.this.finish();
			break;
		case R.id.condiciones_legales:
			intent = new Intent(ActivityEditarPerfil.this,
					CondicionesLegales.class);
			startActivity(intent);
			break;
		case R.id.linkFacebook:
			// Works as a toggle: a Facebook account that is linked with write permission is logged
			// out, otherwise a login starts; each callback refreshes the check marks.
			if(shareController.isLoggedOnFacebook() && shareController.hasWritePermissionsOnFacebook()) {
				shareController.logoutFromFacebook();
				this.updateSocialLinks();
			} else {
				shareController.loginOnFacebook(this, new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						updateSocialLinks();
					}

					@Override
					public void onCancel() {
						updateSocialLinks();
					}

					@Override
					public void onError(FacebookException exception) {
						// Falls back to the generic error text when no exception is given.
						String message = getString(R.string.error_alert);
						
						if(exception != null) {
							message = exception.getLocalizedMessage();
						}
						
						Dialogs.showAlertDialog(ActivityEditarPerfil.this, getString(R.string.app_name), message);
						updateSocialLinks();
					}
					
				}, true);
			}
				
			break;
		case R.id.linkTwitter:
			// Works as a toggle: starts a Twitter login when not logged in, otherwise logs out;
			// both callbacks refresh the check marks.
			if(!shareController.isLoggedOnTwitter()) {
				shareController.loginOnTwitter(this, new Callback<TwitterSession>() {

					@Override
					public void success(Result<TwitterSession> session) {
						updateSocialLinks();
					}

					@Override
					public void failure(TwitterException exception) {
						// Also keeps the generic text when the exception has no localized message.
						String message = getString(R.string.error_alert);
						
						if(exception != null && exception.getLocalizedMessage() != null) {
							message = exception.getLocalizedMessage();
						}
						
						Dialogs.showAlertDialog(ActivityEditarPerfil.this, getString(R.string.app_name), message);
						updateSocialLinks();
					}
				});
			} else {
				shareController.logoutFromTwitter();
				this.updateSocialLinks();
			}
				
			break;
		default:
			break;
		}
	}

	public void showData() {
		
		// Sets the shared copiaLocal setting to WIFI when nothing has set it yet.
		if (CynoraApplication.copiaLocal == null){
			CynoraApplication.copiaLocal = "WIFI";}
		
		if (checkCompresion != null){
			// A missing compression preference counts as enabled, so the box is checked unless the
			// stored value is false.
			if (DataManager.sharedManager(this).getCompression()==null){
				checkCompresion.setChecked(true);
			}else{
				if (!DataManager.sharedManager(this).getCompression()){
					checkCompresion.setChecked(false);
				}
				else{
					checkCompresion.setChecked(true);
				}
			}
		};
		
		// Reads the session user without a null check, so this screen needs a logged-in session; a
		// missing avatar becomes the empty string so later equals calls and the image load get a
		// non-null value.
		if(DataManager.sharedManager(this).getSessionUser().avatar!=null){
			this.avatar = DataManager.sharedManager(this).getSessionUser().avatar;
			this.new_avatar = DataManager.sharedManager(this).getSessionUser().avatar;
		}else{
			this.avatar ="";
			this.new_avatar = "";
			
		}
		// Loads avatar with icnprofile as the placeholder; the last argument, 60 * 1000 = 60000
		// ms, is a one-minute cache duration.
		UrlImageViewHelper.setUrlDrawable(imgAvatar, avatar, R.drawable.icnprofile, 60 * 1000);
		

	}

	/**
	 * Selects the one button that matches the stored quality and clears the other two; a quality
	 * outside the three cases leaves all three unselected.
	 */
	private void selectBotonByCalidad() {
		Boolean isAlta = false;
		Boolean isMedia = false;
		Boolean isBaja = false;
		switch (DataManager.sharedManager(this).getPropiedadesVideo().getCalidad()) {
			case ALTA:
				isAlta = true;
				break;
			case MEDIA:
				isMedia = true;
				break;
			case BAJA:
				isBaja = true;
				break;
			default:
				break;
		}

		this.btnVideoCalidadAlta.setSelected(isAlta);
		this.btnVideoCalidadMedia.setSelected(isMedia);
		this.btnVideoCalidadBaja.setSelected(isBaja);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays null when the result carries no data intent, so the photo case then does nothing.
		Bundle extras = null; 
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null)
			extras = data.getExtras();
		BitmapFactory.Options options = new BitmapFactory.Options();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		switch (requestCode) {
		case CHANGE_FOTO_REQUEST_CODE:
			if(extras!=null){
				
				new_avatar = extras.getString("path");
				
				imgAvatar.setImageBitmap(null);
				// Decodes the picked file, compresses it to JPEG at quality 75 into out, and
				// decodes it again, so the bitmap that is shown and encoded has gone through JPEG
				// compression.
				Bitmap bmp = BitmapFactory.decodeFile(new_avatar, options);
				bmp.compress(CompressFormat.JPEG, 75, out);
				bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));

				// Only the right angles 90, 180 and 270 trigger a rotation; 0 or any other value
				// keeps the bitmap as decoded.
				int orientacion = Utils.getOrientation(bmp, new_avatar);
				if(orientacion == 90 || orientacion == 180 || orientacion == 270)
					bmp = Utils.rotateBitmap(bmp, orientacion);
				imgAvatar.setImageBitmap(bmp);
				// Encodes the rotated image, so the upload matches what the user sees.
				encodeAvatar = Utils.imageTobase64(bmp);
			}
			break;
		default:
			break;
		}
		
		// Closing out after the switch covers both the photo case and every other request code.
		try { 
            out.close(); 
            
        } catch (IOException e) { 
            e.printStackTrace(); 
        } 
	}

	/**
	 * Runs the profile update off the main thread and handles the response back on it.
	 */
	private class UpdateUserTask extends
			AsyncTask<Object, Integer, UpdateUserResponse> {

		@Override
		protected UpdateUserResponse doInBackground(Object... params) {
			// realiza la actualizacion de datos del usuario
			UpdateUserRequest updateUser = new UpdateUserRequest(
					ActivityEditarPerfil.this);
			
			// Only the session token, the user id and encodeAvatar carry values, and every other
			// field is sent empty; if no photo was picked, encodeAvatar is empty too.
			UpdateUserResponse response = updateUser.execute(DataManager.sharedManager(ActivityEditarPerfil.this).getSessionToken(), DataManager.sharedManager(ActivityEditarPerfil.this).getSessionUser().id,"","","","",encodeAvatar,"","","","","","","");
			return response;
		}

		@Override
		protected void onPostExecute(UpdateUserResponse result) {
			ActivityEditarPerfil.this.hideProgressDialog();
			// Success needs a non-null result whose success field is exactly the string true.
			if (result!=null&&result.success.equals("true")) {

				Toast.makeText(ActivityEditarPerfil.this,
						getString(R.string.perfil_actualizado), Toast.LENGTH_LONG)
						.show();

				ActivityEditarPerfil.this.setResult(Activity.RESULT_OK);
				// The compression checkbox is saved only after a successful update; on failure the
				// stored value stays as it was.
				if (checkCompresion!=null){
					DataManager.sharedManager(ActivityEditarPerfil.this).setCompression(checkCompresion.isChecked());
				}
				
				finish();
			} else if (result!=null&&result.error.code == 2006) {
				Dialogs.showAlertDialog(ActivityEditarPerfil.this,
						getString(R.string.app_name),
						getString(R.string.contrasenia_not_equal));
			} else {
				Dialogs.showAlertDialog(ActivityEditarPerfil.this,
						getString(R.string.app_name),
						UpdateUserResponse.getErrorHumanReadable(
								ActivityEditarPerfil.this,
								result==null?null:result.error));
			}
		}

	}

}

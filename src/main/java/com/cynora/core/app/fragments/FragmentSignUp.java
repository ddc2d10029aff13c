/*
 * Registration screen that creates an account by email and, in the Constants.FLAVOR_GOORU build,
 * also offers a login link and a Facebook login button. onSave checks the form in a fixed order
 * and stops at the first failure with a toast; otherwise it starts TaskSignUp. On success
 * TaskSignUp stores the token and user in DataManager and saves the user, an AppSession, an
 * AppLoginCache and an AppLog through Database. It then finishes with RESULT_OK. The Facebook path
 * reports back through the LoginCallback methods: onLoginStarts shows progress, onLoginSuccess
 * opens MainTabsActivity and broadcasts a finish action, and onLoginError shows the exception
 * message.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.login.LoginEmail;
import com.cynora.core.app.login.LoginFacebook;
import com.cynora.core.app.ws.request.CreateUserRequest;
import com.cynora.core.app.ws.response.CreateUserResponse;
import com.cynora.core.common.Customization;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;
import com.cynora.core.content.obj.AppSession;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Database;
import com.cynora.core.util.Dates;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

public class FragmentSignUp extends TyngoFragment implements LoginEmail.LoginCallback{

	private EditText etName;
	private EditText etEmail;
	private EditText etPass;
	private EditText etPassConfirm;
	private CheckBox cbTerms;
	private Button btOK;
	/**
	 * Holds the most recently started sign-up task.
	 */
	TaskSignUp mTaskSignUp;

	
	public static FragmentSignUp newInstance(){
		return new FragmentSignUp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_signup, container, false);
		setupView(view);
		return view;
	}

	private void setupView(View view) {
		// A null view skips all setup, leaving every field null.
		if (null != view) {
			// EditText fields
			etName = (EditText) view.findViewById(R.id.signupNameET);
			etEmail = (EditText) view.findViewById(R.id.signupEmailET);
			etPass = (EditText) view.findViewById(R.id.signupPassET);
			etPassConfirm = (EditText) view.findViewById(R.id.signupPassConfirmET);
			// Checkbox
			cbTerms = (CheckBox) view.findViewById(R.id.signupTermsCB);
			btOK = (Button) view.findViewById(R.id.signupOKBT);

			// Change font
			etName.setTypeface(CynoraApplication.openSansRegular);
			etEmail.setTypeface(CynoraApplication.openSansRegular);
			etPass.setTypeface(CynoraApplication.openSansRegular);
			etPassConfirm.setTypeface(CynoraApplication.openSansRegular);
			// Only the FLAVOR_GOORU build restyles the checkbox and button; other builds keep the
			// layout's fonts.
			if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)) {
				cbTerms.setTypeface(CynoraApplication.openSansRegular);
				btOK.setTypeface(CynoraApplication.openSansRegular);
			}
			// The signup_terms string is formatted with the terms URL and rendered as HTML.
			// LinkMovementMethod makes the link inside the checkbox text clickable.
			cbTerms.setText(Html.fromHtml(getResources().getString(R.string.signup_terms, Customization.URL_TERMS)));
			cbTerms.setMovementMethod(LinkMovementMethod.getInstance());
			// Set OnClicks
			btOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSave();
				}
			});

			// Change background color
			if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)) {
				// mutate() gives each field its own drawable state, so the white color filter does
				// not spread to other views that share the same background drawable.
				etName.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
				etEmail.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
				etPass.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
				etPassConfirm.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
			}

			// Enable login link and social network buttons for gooru
			if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)) {
				TextView tvSignUp = (TextView) view.findViewById(R.id.loginGoToLogin);
				tvSignUp.setVisibility(View.VISIBLE);
				tvSignUp.setTypeface(CynoraApplication.openSansRegular);
				tvSignUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), InicioSesion.class));
					}
				});
				TextView tvFB = (TextView)view.findViewById(R.id.btnFacebook);
				tvFB.setTypeface(CynoraApplication.openSansRegular);
				tvFB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginFacebook loginFacebook = new LoginFacebook(getActivity());
						// Registers this fragment as the callback, so the Facebook result arrives
						// in onLoginStarts, onLoginSuccess or onLoginError.
						loginFacebook.setLoginCallback(FragmentSignUp.this);
						loginFacebook.connect();
					}
				});
			}
		}
	}
	
	public void onSave(){
		// All four fields must be non-empty before any format check runs; otherwise only the
		// mandatory-fields toast appears.
		if(!TextUtils.isEmpty(etName.getText().toString()) && !TextUtils.isEmpty(etEmail.getText().toString()) && 
				!TextUtils.isEmpty(etPass.getText().toString()) && !TextUtils.isEmpty(etPassConfirm.getText().toString())){
			if(!Utils.checkPatternEmail(etEmail.getText().toString())){
				Toast.makeText(getActivity(), R.string.ws_signup_email_format, Toast.LENGTH_LONG).show();
			}
			else if(etPass.getText().toString().length() < 6){
				Toast.makeText(getActivity(), R.string.ws_signup_pass_short, Toast.LENGTH_LONG).show();
			}
			else if(!etPass.getText().toString().equals(etPassConfirm.getText().toString())){
				Toast.makeText(getActivity(), R.string.signup_pass_must_be_equals, Toast.LENGTH_LONG).show();
			}
			else if(!cbTerms.isChecked()){
				Toast.makeText(getActivity(), R.string.aceptar_terminos, Toast.LENGTH_LONG).show();
			}
			else{
				showProgress();
				// The form values are captured here through the constructor; execute() is called
				// with no arguments, so doInBackground ignores its params.
				mTaskSignUp = new TaskSignUp(etName.getText().toString(), etEmail.getText().toString(), etPass.getText().toString());
				mTaskSignUp.execute();
			}
		}
		else{
			Toast.makeText(getActivity(), R.string.settings_fields_mandatory, Toast.LENGTH_LONG).show();	
		}		
	}
	
	private void showProgress(){
		sweetProgressDialog = Dialogs.newProgressDialog(getActivity(), getResources().getString(R.string.registrando_user), false);
		sweetProgressDialog.show();
	}
	
	private void signUpOK(){
		// Email sign-up returns RESULT_OK and leaves the next step to the calling activity, unlike
		// the Facebook path, which goes through accessApp.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	private void accessApp(){
		hideSweetProgressDialog();
		
		// Añadimos a la caché de categorias, la categoria por defecto
		Categoria.getCatParentDefaultLogged(CynoraApplication.Categorias);
		
		startActivity(new Intent(getActivity(), MainTabsActivity.class));
		// Sends Constants.Finish_Action with "ACTION.FINISH.LOGIN" through LocalBroadcastManager
		// after starting MainTabsActivity, so receivers registered for that action can close their
		// screens.
		Intent intent = new Intent(Constants.Finish_Action);
		intent.putExtra("Finish", "ACTION.FINISH.LOGIN");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		getActivity().finish();
	}

	@Override
	public void onLoginStarts() {
		showProgress();
	}

	@Override
	public void onLoginSuccess() {
		accessApp();
	}

	private void showAlertMessage(String msg) {
		Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), msg);
	}

	@Override
	public void onLoginError(Exception exception) {
		hideSweetProgressDialog();
		// A null exception only hides the progress dialog and shows no message.
		if (null != exception) {
			showAlertMessage(exception.getLocalizedMessage());
		}
	}

	private class TaskSignUp extends AsyncTask<String, Integer, CreateUserResponse>{
		private String name;
		private String email;
		private String pass;
		
		public TaskSignUp(String _name, String _email, String _pass) {
			name = _name;
			email = _email;
			pass = _pass;
		}
		
		@Override
		protected CreateUserResponse doInBackground(String... params) {
			CreateUserRequest createUser = new CreateUserRequest(getActivity());
			// The arguments are positional: "w" comes first, then email, name and password, six
			// nulls, and the registration id, with "" sent when REG_ID is null.
			return createUser.execute("w", 
				email, 
				name, 
				pass, 
				null, null, null, null, null, null,
					CynoraApplication.REG_ID != null ? CynoraApplication.REG_ID : "");
		}
		
		@Override
		protected void onPostExecute(CreateUserResponse response) {
			hideSweetProgressDialog();
			// Success also requires a non-empty token, so a "true" response without a token is
			// handled as an error.
			if(response != null && response.success.equals("true") && !TextUtils.isEmpty(response.token)){
				DataManager.sharedManager(getActivity()).setSessionToken(response.token);
				DataManager.sharedManager(getActivity()).setSessionUser(response.user);

				// Builds the streaming URL by prefixing the server's live_server value with the
				// rtmp scheme, stored globally in CynoraApplication.
				CynoraApplication.ffmpeg_link = "rtmp://"+response.live_server;

				// The session name id has the form username=id, for example "demo=42"; the session
				// id is the id alone, "42".
				DataManager.sharedManager(getActivity()).setSessionNameID(response.user.username + "=" + response.user.id);
				DataManager.sharedManager(getActivity()).setSessionID(String.valueOf(response.user.id));

                AppSession session = new AppSession();
                session.setSession_token(response.token);
                // Read back from DataManager, so it must come after setSessionNameID above.
                session.setSession_name(DataManager.sharedManager(getActivity()).getSessionNameID());
                session.setUser_uid(response.user.id.toString());

                AppLoginCache loginCache = new AppLoginCache();
                // The login cache keeps the name field, not the email, as the username, along with
                // the password and the token as the session id.
                loginCache.setUsername(name);
                loginCache.setPassword(pass);
                loginCache.setSession_id(response.token);
                loginCache.setCreated_at(Dates.getDateToBBDD());

                AppLog appLog = new AppLog();
                appLog.setTipo(AppLog.TIPO.EMAIL.name());
                appLog.setSession_id(response.token);
                appLog.setCopiaLocal(CynoraApplication.copiaLocal);

                // All four records are written through the same writable database in this order,
                // before signUpOK closes the activity.
                Database.saveData(CynoraApplication.getDbWritable(getActivity()), response.user);
                Database.saveData(CynoraApplication.getDbWritable(getActivity()), session);
                Database.saveData(CynoraApplication.getDbWritable(getActivity()), loginCache);
                Database.saveData(CynoraApplication.getDbWritable(getActivity()), appLog);

                signUpOK();
			}
			else{
				Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), CreateUserResponse.getErrorHumanReadable(getActivity(), (response == null ? null : response.error)));
			}
		}
	}
}

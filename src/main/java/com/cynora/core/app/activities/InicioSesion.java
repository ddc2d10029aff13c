/*
 * Login screen that checks the user and password fields and passes them to LoginEmail, or starts a
 * Facebook login through LoginFacebook, with this activity as the callback for both. The callbacks
 * drive the UI: onLoginStarts shows a progress dialog, onLoginError hides it and shows the error,
 * and onLoginSuccess goes through accessApp, which opens MainTabsActivity, sends a local finish
 * broadcast and closes this screen. Sign-up and password recovery are started for a result, and
 * onActivityResult turns their outcome into an alert, a login or a close. Build flavors change the
 * action bar, fonts and field tints.
 */
package com.cynora.core.app.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.login.LoginEmail;
import com.cynora.core.app.login.LoginFacebook;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Dialogs;

public class InicioSesion extends TyngoActivity implements View.OnClickListener,
        LoginEmail.LoginCallback {

    private TextView btnOk;
    private EditText txtUser;
    private TextView forgotPass;

    private EditText txtPass;
    private TextView labelUser;
    private TextView labelPass;

    /**
     * Request code for the sign-up screen
     */
    private static final int REQUEST_SIGNUP = 4;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.inicio_sesion);

	// Keyboard is hidden when the activity starts
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	// GOORU builds hide the action bar entirely; other flavors keep it, titled and without an up
	// arrow.
	if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)) {
	    getSupportActionBar().hide();
	} else {
	    if (getSupportActionBar() != null) {
		getSupportActionBar().setTitle(R.string.login);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	    }
	}

	btnOk = (TextView) findViewById(R.id.btnOk);
	txtUser = (EditText) findViewById(R.id.txtUsuario);
	txtPass = (EditText) findViewById(R.id.txtPassword);
	labelUser = (TextView) findViewById(R.id.label_usuario);
	labelPass = (TextView) findViewById(R.id.label_password);
	forgotPass = (TextView) findViewById(R.id.btn_forgot);
	TextView tvFB = (TextView) findViewById(R.id.btnFacebook);

	// GOORU and MXA builds use the app-wide Open Sans typeface on the button and text fields.
	if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU) || BuildConfig.FLAVOR.equals(Constants.FLAVOR_MXA)) {

	    btnOk.setTypeface(CynoraApplication.openSansRegular);
	    forgotPass.setTypeface(CynoraApplication.openSansRegular);
	    txtPass.setTypeface(CynoraApplication.openSansRegular);
	    txtUser.setTypeface(CynoraApplication.openSansRegular);
	}

	// The Facebook button may not be in the layout, so the click listener is attached only when
	// that view exists.
	if (tvFB != null) {
	    tvFB.setOnClickListener(this);
	}

	// mutate() gives each field its own background drawable, so the white tint does not spread to
	// other views that use the same resource.
	if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)) {
	    txtUser.getBackground()
		    .mutate()
		    .setColorFilter(
			    getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
	    txtPass.getBackground()
		    .mutate()
		    .setColorFilter(
			    getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
	}

	// The sign-up link exists only in some layouts; when present it is shown and opens
	// ActivitySignUp for a result under REQUEST_SIGNUP.
	if (findViewById(R.id.loginSignUp) != null) {
	    TextView tvSignUp = (TextView) findViewById(R.id.loginSignUp);
	    tvSignUp.setVisibility(View.VISIBLE);
	    tvSignUp.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    Intent signup = new Intent(InicioSesion.this, ActivitySignUp.class);
		    startActivityForResult(signup, REQUEST_SIGNUP);
		}
	    });
	} else if (findViewById(R.id.loginSignUp) != null) {
	    findViewById(R.id.loginSignUp).setVisibility(View.GONE);
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	// Listeners are set on every resume; setting a listener replaces the previous one, so repeated
	// resumes do not stack handlers.
	prepareControls();
    }

    private void prepareControls() {
	btnOk.setOnClickListener(this);
	forgotPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.btnOk:
		registroClick();
		break;
	    case R.id.btn_forgot:
		// Recuperar password
		Intent intent = new Intent(this, RecordarPassword.class);
		// Request code 3 is matched in onActivityResult, where RESULT_OK from the recovery screen
		// shows the password-sent alert.
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		break;
	    case R.id.btnFacebook:
		// A new LoginFacebook is built on each click and reports back through the same callbacks
		// as email login.
		LoginFacebook loginFacebook = new LoginFacebook(this);
		loginFacebook.setLoginCallback(this);
		loginFacebook.connect();
		break;
	    default:
		break;
	}
    }

    private void showAlertMessage(String msg) {
	Dialogs.showAlertDialog(this, getString(R.string.app_name), msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) {
	    // For request 2, result codes 1 and 2 are passed back to whoever started this screen and
	    // it closes; any other result leaves it open.
	    case 2:
		switch (resultCode) {
		    case 1:
		    case 2:
			setResult(resultCode);
			finish();
			break;
		}
		break;
	    case 3:
		if (resultCode == RESULT_OK) {
		    String msj = getString(R.string.enviado_pass);
		    Dialogs.showAlertDialog(this, getString(R.string.app_name), msj);
		}
		break;
	    case REQUEST_SIGNUP:
		if (resultCode == RESULT_OK) {
		    // A successful sign-up counts as logged in and goes straight to accessApp; any
		    // exception there is only printed.
		    try {
			accessApp();
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    default:
		break;
	}

    }

    public void registroClick() {

	// The user field is checked first, so with both fields empty only the user prompt appears.
	// Both must be non-empty before LoginEmail is called, and the text is sent as typed, without
	// trimming.
	if (txtUser.getText().length() == 0) {
	    String msj = getString(R.string.introducir_nombre);
	    showAlertMessage(msj);
	} else if (txtPass.getText().length() == 0) {
	    String msj = getString(R.string.intr_contrasenia);
	    showAlertMessage(msj);
	} else {
	    // call login api
	    String strUserName = txtUser.getText().toString();
	    String strPassword = txtPass.getText().toString();

	    LoginEmail loginEmail = new LoginEmail(this, strUserName, strPassword);
	    loginEmail.setLoginCallback(this);
	    loginEmail.connect();
	}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean wasHandled = true;
	switch (item.getItemId()) {
	    case android.R.id.home:
		finish();
		break;
	    default:
		wasHandled = super.onOptionsItemSelected(item);
	}
	return wasHandled;
    }

    private void showProgress() {
	progressDialog = Dialogs.newProgressDialog(this, getString(R.string.iniciando_sesion), false);
	progressDialog.show();
    }

    private void accessApp() {
	// Dismisses the dialog from showProgress; this runs after both a login success and a sign-up
	// result.
	hideProgressDialog();

	Categoria.getCatParentDefaultLogged(CynoraApplication.Categorias);

	Intent intent = new Intent(this, MainTabsActivity.class);
	startActivity(intent);

	// The local broadcast with action Constants.Finish_Action and extra "Finish" set to
	// "ACTION.FINISH.LOGIN" lets any registered local receiver react to the completed login.
	Intent i = new Intent(Constants.Finish_Action);
	i.putExtra("Finish", "ACTION.FINISH.LOGIN");
	LocalBroadcastManager.getInstance(this).sendBroadcast(i);

	finish();
    }

    @Override
    public void onLoginStarts() {
	showProgress();
    }

    @Override
    public void onLoginSuccess() {
	accessApp();
    }

    @Override
    public void onLoginError(Exception exception) {
	hideProgressDialog();
	// With a null exception the dialog is hidden but no message is shown.
	if (exception != null) {
	    showAlertMessage(exception.getLocalizedMessage());
	}
    }

    @Override
    public void onBackPressed() {
	if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)) {
	}
    }

}

/*
 * Password recovery screen: the entered e-mail is sent through RemindPasswordRequest in a
 * background AsyncTask while a progress dialog is shown. The task closes the screen with RESULT_OK
 * when the request returns any response and with RESULT_CANCELED when it returns null, and the
 * login screen shows its confirmation only for RESULT_OK.
 */
package com.cynora.core.app.activities;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.app.ws.request.RemindPasswordRequest;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Dialogs;

public class RecordarPassword extends TyngoActivity implements
	View.OnClickListener {
    private Button btnOk;
    private EditText txtUser;
    private TextView labelUser;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	if (getSupportActionBar() != null) {
	    getSupportActionBar().setTitle(R.string.recuperar_pass);
	}

	setContentView(R.layout.recordar_password);

	// Keyboard is hidden when the activity starts
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	btnOk = (Button) findViewById(R.id.btnOk);
	txtUser = (EditText) findViewById(R.id.txtUsuario);
	labelUser = (TextView) findViewById(R.id.label_usuario);

	txtUser.setTypeface(CynoraApplication.openSansRegular);

	btnOk.setOnClickListener(this);

	if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)) {
	    txtUser.getBackground()
		    .mutate()
		    .setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.btnOk:
		// The text is only checked for emptiness; when empty, a prompt is shown instead of
		// sending.
		if (!TextUtils.isEmpty(txtUser.getText().toString())) {
		    progressDialog = Dialogs.newProgressDialog(this,
			    getString(R.string.enviando_mensaje), false);
		    progressDialog.show();
		    // The dialog is kept in the inherited progressDialog field so onPostExecute can
		    // dismiss it.
		    new RemindPassTask().execute(txtUser.getText().toString());
		} else {
		    String msg = getString(R.string.introducir_mail);
		    Dialogs.showAlertDialog(this, getString(R.string.app_name), msg);
		}
		break;
	}
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
	// Plays the reverse of the open_next and close_main transition the login screen uses when it
	// opens this one.
	overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    private class RemindPassTask extends AsyncTask<String, Integer, WsResponse> {

	@Override
	protected WsResponse doInBackground(String... params) {
	    WsResponse response;
	    if (params != null && params[0] != null) {
		RemindPasswordRequest request = new RemindPasswordRequest(RecordarPassword.this);
		response = request.execute(params[0]);
	    } else {
		response = null;
	    }
	    return response;
	}

	@Override
	protected void onPostExecute(WsResponse response) {
	    progressDialog.dismiss();

	    // Any non-null response counts as success; its content is not inspected here.
	    if (response != null) {
		RecordarPassword.this.setResult(RESULT_OK);
		finish();
	    } else {
		RecordarPassword.this.setResult(RESULT_CANCELED);
		finish();
	    }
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
}

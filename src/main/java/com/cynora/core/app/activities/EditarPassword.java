/*
 * Lets the user change their password. onSave checks the three fields locally, shows a progress
 * dialog and starts UpdateUserTask, which sends the new and current password to the server with
 * the session token and user id. On success the cached login for the last logged session gets the
 * new password, a toast confirms and the screen closes. Error code 2006 gets its own message, and
 * any other failure is shown in a dialog built from the response error.
 */
package com.cynora.core.app.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.request.UpdateUserRequest;
import com.cynora.core.app.ws.response.UpdateUserResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;
import com.cynora.core.db.CynoraData;
import com.cynora.core.util.Database;
import com.cynora.core.util.Dialogs;

public class EditarPassword extends TyngoActivity {

	private EditText etActual;
	private EditText etNueva;
	private EditText etRepiteNueva;
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_save, menu);
    	return true;
    }
	
	//Manejo de eventos para seleccionar un item en la ActionBar (app bar del board)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Starts as true, so Home and Save are reported as handled. Only other items defer to the
    	// superclass.
    	boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
        	 finish();
        	 break;
        case R.id.menuSave:
        	onSave();
        	break;
        default:
        	 result =  super.onOptionsItemSelected(item);
        	 break;
        }
        return result;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editar_password);
		if ( getSupportActionBar() != null )
			getSupportActionBar().setTitle( getString(R.string.editar_contrasenia) );
		etActual = (EditText)findViewById(R.id.et_actual);
		etNueva = (EditText)findViewById(R.id.et_nueva);
		etRepiteNueva = (EditText)findViewById(R.id.et_repite_nueva);
		
		etActual.setTypeface(CynoraApplication.openSansRegular);
		etNueva.setTypeface(CynoraApplication.openSansRegular);
		etRepiteNueva.setTypeface(CynoraApplication.openSansRegular);
	}
	
	/**
	 * The checks run in order and only the first failure is shown: current password present, new
	 * password present, confirmation matches, new password differs from the current one, and new
	 * password has at least 6 characters. For example, a matching 5-character new password fails
	 * only the last check.
	 */
	public void onSave() {
		if(TextUtils.isEmpty(etActual.getText().toString()))
		{
			showAlertMessage(getString(R.string.intr_contrasenia));
		}
		else if(TextUtils.isEmpty(etNueva.getText().toString()))
		{
			showAlertMessage(getString(R.string.intr_nueva_contrasenia));
		}
		else if(!etNueva.getText().toString().equals(etRepiteNueva.getText().toString()))
		{
			showAlertMessage(getString(R.string.no_coincide));
		}
		else if(etNueva.getText().toString().equals(etActual.getText().toString()))
		{
			showAlertMessage(getString(R.string.coincide));
		}
		else if(etNueva.getText().toString().length() < 6)
		{
			showAlertMessage(getString(R.string.contrasenia_invalid));
		}
		else
		{
			// hideProgressDialog in onPostExecute closes this dialog whatever the result.
			progressDialog = Dialogs.newProgressDialog(EditarPassword.this, getString(R.string.actualizando_contrasenia),false);
			progressDialog.show();
			new UpdateUserTask().execute();
		}
    }
	
	private void showAlertMessage(String msg){
		Dialogs.showAlertDialog(EditarPassword.this, "Error", msg);
	}
	
	private class UpdateUserTask extends AsyncTask<Object, Integer, UpdateUserResponse>{
		
		@Override
		protected UpdateUserResponse doInBackground(Object... params) {
			UpdateUserRequest updateUser = new UpdateUserRequest(EditarPassword.this); 
			// Only the new and current password are filled in, and every other field is passed as
			// an empty string.
			UpdateUserResponse response = updateUser.execute(DataManager.sharedManager(EditarPassword.this).getSessionToken(), 
					DataManager.sharedManager(EditarPassword.this).getSessionUser().id, 
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					etNueva.getText().toString(),
					etActual.getText().toString(),
					"",
					"");
			return response;
		}
		
		@Override
    	protected void onPostExecute(UpdateUserResponse response){
			hideProgressDialog();
			// success arrives as the string "true" rather than a boolean.
			if(response != null && response.success.equals("true")){
				// Updating the cached login needs the last log's session id. If either record is
				// missing the cache is left as it is, but the change is still reported as done.
				AppLog appLog = CynoraData.getLastLog(EditarPassword.this);
				if(appLog != null){
					AppLoginCache appLoginCache = CynoraData.getLastLoginEmail(EditarPassword.this, appLog.session_id);
					if(appLoginCache != null){
						appLoginCache.setPassword(etNueva.getText().toString());
						Database.saveData(CynoraApplication.getDbWritable(EditarPassword.this), appLoginCache);
					}
				}
				Toast.makeText(EditarPassword.this, getString(R.string.contrasenia_actualizada), Toast.LENGTH_LONG).show();
				finish();
			}else if(response != null && response.error != null && response.error.code == 2006){
				Dialogs.showAlertDialog(EditarPassword.this, getString(R.string.app_name), getString(R.string.contrasenia_not_equal));
			}else{
				// A null response passes null as the error to the message lookup.
				Dialogs.showAlertDialog(EditarPassword.this, getString(R.string.app_name), UpdateUserResponse.getErrorHumanReadable(EditarPassword.this,response == null ? null : response.error));
			}
			
    	}
	}
	
}

/*
 * Fetches roles in the background, retrying while the request returns null, stores them in shared
 * application state and then calls back on the main thread. Nothing runs until execute, and each
 * call to it starts a separate task.
 */
package com.cynora.core.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.request.GetRolesRequest;
import com.cynora.core.app.ws.response.GetRolesResponse;
import com.cynora.core.content.obj.Role;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Loads roles off the main thread. The result is stored in CynoraApplication.parentRoles before
 * the callback runs.
 */
public class DoGetRolesTask {
	public DoGetRolesTask(Context c, Integer numIntentos, Callable<Object> postExecuteFunction){
		this.postExecuteFunction = postExecuteFunction;
		this.numIntentos = numIntentos;
		this.c = c;
	}
	private Callable<Object> postExecuteFunction;
	private Integer numIntentos = 1;
	Context c;
	
	public void execute(){
		new GetRolesTask().execute();
	}
	private class GetRolesTask extends AsyncTask<Object, Integer, ArrayList<Role> > {
		@Override
		protected ArrayList<Role>  doInBackground(Object... params) {
			GetRolesRequest request = new GetRolesRequest(c);
			GetRolesResponse response = null;
			int intentos = 0;
			// Stops at the first non-null response or after numIntentos calls. For example, with 2
			// and two null replies, two calls are made and an empty list results.
			while (intentos < numIntentos && response == null){
				response = request.execute();
				intentos++;
			}
			if(response != null){
				return response.roles;
			}
			else{
				return new ArrayList<Role>();
			}
		}

		/**
		 * Runs on the main thread. After a total failure the shared list becomes empty rather than
		 * keeping earlier roles. An exception from the callback, or a null callback, is caught and
		 * printed.
		 */
		@Override
		protected void onPostExecute(ArrayList<Role> result){
			try{
				CynoraApplication.parentRoles = result;
				DoGetRolesTask.this.postExecuteFunction.call();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
    }
}

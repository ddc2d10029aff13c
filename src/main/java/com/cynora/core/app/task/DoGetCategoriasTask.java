/*
 * Fetches category groups in the background with a bounded retry, publishes them to shared
 * application state and then notifies the caller on the main thread. Building the object does
 * nothing; each call to execute starts a new background task.
 */
package com.cynora.core.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.request.GetCategoryGroupsRequest;
import com.cynora.core.app.ws.response.GetCategoriasResponse;
import com.cynora.core.content.obj.Categoria;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Loads category groups off the main thread. The result is stored in CynoraApplication.Categorias
 * before the callback runs.
 */
public class DoGetCategoriasTask {
	public DoGetCategoriasTask(Context c, Integer numIntentos, Callable<Object> postExecuteFunction){
		this.postExecuteFunction = postExecuteFunction;
		this.numIntentos = numIntentos;
		this.c = c;
	}
	private Callable<Object> postExecuteFunction;
	/**
	 * The constructor always overwrites this default; a null passed there fails when the loop
	 * unboxes it.
	 */
	private Integer numIntentos = 1;
	Context c;
	
	public void execute(){
		new GetCategoriasTask().execute();
	}
	private class GetCategoriasTask extends AsyncTask<Object, Integer, ArrayList<Categoria> > {
		@Override
		protected ArrayList<Categoria>  doInBackground(Object... params) {
			GetCategoryGroupsRequest request = new GetCategoryGroupsRequest(c);
			GetCategoriasResponse response = null;
			int intentos = 0;
			// Retries only on a null response, up to numIntentos calls. With 3, two null replies
			// followed by a result make three calls. With 0 or less, no request is made and an
			// empty list is returned.
			while (intentos < numIntentos && response == null){
				response = request.execute();
				intentos++;
			}
			if(response != null){
				return response.categories;
			}
			else{
				return new ArrayList<Categoria>();
			}
		}

		/**
		 * Runs on the main thread. The shared list is replaced even when every attempt failed, so
		 * a failure leaves it empty instead of keeping older data. A null callback throws here and
		 * the exception is only printed.
		 */
		@Override
		protected void onPostExecute(ArrayList<Categoria> result){
			try{
				CynoraApplication.Categorias = result;
				DoGetCategoriasTask.this.postExecuteFunction.call();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
    }
}

/*
 * Sends a request for one video id on a background thread. Back on the main thread, it runs one of
 * two callbacks depending on whether the response reports success. Work starts as soon as the
 * object is built; there is no separate execute step.
 */
package com.cynora.core.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cynora.core.app.ws.request.DenunciarVideoRequest;
import com.cynora.core.app.ws.response.DenunciarVideoResponse;

import java.util.concurrent.Callable;

public class DoDenunciarVideoTask{
	
	Context c;
	private Callable<Object> positive;
    private Callable<Object> negative;
    
    public DoDenunciarVideoTask(Context c, Integer id_video, Callable<Object> positive, Callable<Object> negative){
		this.positive = positive;
		this.negative = negative;
		this.c = c;
		// The fields are set before the task starts because the background request reads c.
		new DenunciarVideoTask().execute(id_video);
	}
	
	private class DenunciarVideoTask extends AsyncTask<Object, Integer, DenunciarVideoResponse>{
		
		@Override
		protected DenunciarVideoResponse doInBackground(Object... params) {
			DenunciarVideoRequest request = new DenunciarVideoRequest(c);
			return request.execute((Integer)params[0]);
		}
		
		protected void onPostExecute(DenunciarVideoResponse response){
			try{
				// Runs positive only if it is non-null and success equals "true"; otherwise runs
				// negative, even when positive is null. If positive is set but the response or
				// success is null, an exception is thrown, caught and printed, and neither runs.
				if(positive != null && response.success.equals("true")){
					positive.call();
			 	}else{
			 		negative.call();
			 	}
			   }catch(Exception e){
				   e.printStackTrace();
			   }
		   }
	

	
	}

}

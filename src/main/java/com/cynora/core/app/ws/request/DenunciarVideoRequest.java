/*
 * Sends an HTTP PUT to the report path of one video and returns the parsed DenunciarVideoResponse.
 * The session token from DataManager is its only parameter.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.DenunciarVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DenunciarVideoRequest extends WsRequest<DenunciarVideoResponse> {
	String accion = "videos/";

	public DenunciarVideoRequest(Context c) {
		super(c);
	}
	public DenunciarVideoResponse execute(Integer vid) {
    	// For vid 57 the path becomes "videos/57/report"; vid must be non-null.
    	accion += vid.toString()+ "/report";
    	
    	List<NameValuePair> param = new ArrayList<NameValuePair>(2);
    	param.add(new BasicNameValuePair ("token", DataManager.sharedManager(context).getSessionToken()));
    	
    	return super.executePut(accion, param, DenunciarVideoResponse.class);
    }
}

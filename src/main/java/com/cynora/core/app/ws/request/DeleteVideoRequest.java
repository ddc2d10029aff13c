/*
 * Deletes a video by sending an HTTP DELETE to "videos/" followed by the video id. The session
 * token from DataManager is its only parameter.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.DeleteVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteVideoRequest extends WsRequest<DeleteVideoResponse> {
	String accion = "videos/";

	public DeleteVideoRequest(Context c) {
		super(c);
	}
	
    public DeleteVideoResponse execute(Integer vid) {
    	// Appends the id to the path, so vid 57 gives "videos/57"; vid must be non-null.
    	accion += vid.toString();
    	
    	List<NameValuePair> param = new ArrayList<NameValuePair>(2);
    	param.add(new BasicNameValuePair ("token", DataManager.sharedManager(context).getSessionToken()));
		
    	return super.executeDelete(accion, param, DeleteVideoResponse.class);
    }
}

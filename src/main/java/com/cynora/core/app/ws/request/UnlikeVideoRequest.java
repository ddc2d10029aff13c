/*
 * Sends a PUT to "videos/<vid>/unlike" with the session token from DataManager as its sole
 * parameter and returns the UnlikeVideoResponse produced by WsRequest.executePut.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.UnlikeVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnlikeVideoRequest extends WsRequest<UnlikeVideoResponse>
{
	String accion = "videos/";
	public UnlikeVideoRequest(Context context) 
	{
		super(context);
	}
	
	public UnlikeVideoResponse execute(Integer vid)
	{
		// Appending to the field makes execute(7) produce "videos/7/unlike"; a null vid throws
		// NullPointerException here.
		accion = accion + vid.toString() + "/unlike";
		List<NameValuePair> param = new ArrayList<NameValuePair>(2);  
		param.add(new BasicNameValuePair("token",DataManager.sharedManager(context).getSessionToken()));                    
		return super.executePut(accion, param, UnlikeVideoResponse.class);
	}
	
}

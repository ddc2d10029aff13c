/*
 * Follows a user by sending an HTTP PUT to "users/<uid>/follow" and returns the parsed
 * FollowUserResponse. The session token from DataManager is its only parameter.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.FollowUserResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowUserRequest extends WsRequest<FollowUserResponse>{
	String accion = "users/";
	
	public FollowUserRequest(Context c) {
		super(c);
	}

    public FollowUserResponse execute(Integer uid) {
    	// For uid 12 the path becomes "users/12/follow"; uid must be non-null.
    	accion += uid.toString()+ "/follow";
    	
    	List<NameValuePair> param = new ArrayList<NameValuePair>(2);
    	param.add(new BasicNameValuePair ("token", DataManager.sharedManager(context).getSessionToken()));
    	
    	return super.executePut(accion, param, FollowUserResponse.class);
    }
}

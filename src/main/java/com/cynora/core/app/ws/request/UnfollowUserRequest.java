/*
 * Sends a PUT to "users/<uid>/unfollow" whose only parameter is the session token read from
 * DataManager, and returns the UnfollowUserResponse produced by WsRequest.executePut.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.UnfollowUserResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnfollowUserRequest extends WsRequest<UnfollowUserResponse>
{
	String accion = "users/";
	
	public UnfollowUserRequest(Context context) 
	{
		super(context);
	}
	
	public UnfollowUserResponse execute(Integer uid)
	{
		// The path is appended to the field, so execute(42) leaves it as "users/42/unfollow" and a
		// second call on the same instance would build on that path.
		accion = accion + uid.toString() + "/unfollow";
		List<NameValuePair> param = new ArrayList<NameValuePair>(2);  
		param.add(new BasicNameValuePair("token",DataManager.sharedManager(context).getSessionToken()));                    
		return super.executePut(accion, param, UnfollowUserResponse.class);
	}
}

/*
 * Fetches a user's profile feed with a GET to "users/<uid>". It uses the token the caller passes
 * in rather than the DataManager session. It asks for the feed along with a fixed device type of
 * 1, the language and the platform.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetUserActivityResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserActivityRequest extends WsRequest<GetUserActivityResponse>{
	String accion = "users/";

	public GetUserActivityRequest(Context c) {
		super(c);
	}

    public GetUserActivityResponse execute(Integer uid, String token) {
    	// For uid 12 the path becomes "users/12"; uid must be non-null.
    	accion += uid.toString();
    	
    	List<NameValuePair> param = new ArrayList<NameValuePair>(2);
    	param.add(new BasicNameValuePair ("token", token));
    	param.add(new BasicNameValuePair ("language", CynoraApplication.language));
    	param.add(new BasicNameValuePair ("feed", "true"));
    	param.add(new BasicNameValuePair ("device_type", "1"));
    	param.add(new BasicNameValuePair ("platform", CynoraApplication.appEntorno.platform.toString()));
    	
    	return super.executeGet(accion, param, GetUserActivityResponse.class);
    }
}

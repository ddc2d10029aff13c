/*
 * Fetches one user's profile with a GET to users/{uid}, sending only the caller's token and the
 * app language.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetUserProfileResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserProfileRequest extends WsRequest<GetUserProfileResponse> {
	String accion = "users/";
	public GetUserProfileRequest(Context c) {
		super(c);
	}
	
	public GetUserProfileResponse execute(Integer uid, String token) {
		// Appends the id to the field, so a second execute on the same instance would lengthen the
		// path; use one instance per call.
		accion += uid.toString();
		
		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		// The token comes from the caller, not from DataManager.
		param.add(new BasicNameValuePair("token", token));
		param.add(new BasicNameValuePair("language", CynoraApplication.language));

		return super.executeGet(accion, param, GetUserProfileResponse.class);
	}

}

/*
 * Fetches one page of the users that a given user follows with a GET to users/{uid}/followings.
 * The caller supplies the token and the from and num paging values, and the app language is added
 * before executeGet returns the typed response.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetUserFollowingsResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserFollowingsRequest extends WsRequest<GetUserFollowingsResponse> {
	String accion = "users/";
	public GetUserFollowingsRequest(Context c) {
		super(c);
	}

	public GetUserFollowingsResponse execute(Integer uid, String token, Integer from, Integer num) {
		// Appends to the field, so use one instance per execute call; uid 12 gives
		// users/12/followings.
		accion += uid.toString() + "/followings";
		
		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		param.add(new BasicNameValuePair("token", token));
		// from and num must be non-null, since toString is called on them.
		param.add(new BasicNameValuePair("from", from.toString()));
		param.add(new BasicNameValuePair("num", num.toString()));
		param.add(new BasicNameValuePair("language", CynoraApplication.language));

		return super.executeGet(accion, param, GetUserFollowingsResponse.class);
	}
}

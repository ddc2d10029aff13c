/*
 * Fetches one page of the videos a user has starred with a GET to users/{uid}/starred. execute
 * finishes the path in the accion field and builds query pairs from the stored session token,
 * language, platform and paging values. WsRequest.executeGet then turns the reply into the typed
 * response.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetUserFavouritesVideosResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserFavouritesVideosRequest extends WsRequest<GetUserFavouritesVideosResponse> {
	String accion = "users/";
	public GetUserFavouritesVideosRequest(Context c) {
		super(c);
	}

	public GetUserFavouritesVideosResponse execute(Integer uid, Integer offSet, Integer limit) {
		// Appends to the field rather than assigning it, so each instance should serve a single
		// execute call; uid 5 gives users/5/starred.
		accion += uid.toString() + "/starred";

		// The capacity of 2 is only an initial size; the list grows to hold all seven pairs.
		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));
		param.add(new BasicNameValuePair("language", CynoraApplication.language));
		param.add(new BasicNameValuePair("from", offSet.toString()));
		param.add(new BasicNameValuePair("num", limit.toString()));
		// type "m" and device_type "1" are fixed for every call.
		param.add(new BasicNameValuePair("type", "m"));
		param.add(new BasicNameValuePair("device_type", "1"));
		param.add(new BasicNameValuePair("platform", CynoraApplication.appEntorno.platform.toString()));

		return super.executeGet(accion, param, GetUserFavouritesVideosResponse.class);
	}
}

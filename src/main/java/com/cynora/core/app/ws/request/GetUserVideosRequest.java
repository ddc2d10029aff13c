/*
 * Fetches one page of a user's own videos with a GET to users/{uid}/videos. It builds the same
 * pairs as the starred-videos request, including the stored session token, fixed type and
 * device_type, and the platform, and differs from it only in the path.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetUserVideosResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserVideosRequest extends WsRequest<GetUserVideosResponse> {
	String accion = "users/";
	public GetUserVideosRequest(Context c) {
		super(c);
	}

	public GetUserVideosResponse execute(Integer uid, Integer offSet, Integer limit) {
		// Appends to the field, so each instance should serve one execute call; uid 5 gives
		// users/5/videos.
		accion += uid.toString() + "/videos";
		
		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		// The token is read from the stored session at call time, not passed in.
		param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));
		param.add(new BasicNameValuePair("language", CynoraApplication.language));
		param.add(new BasicNameValuePair("from", offSet.toString()));
		param.add(new BasicNameValuePair("num", limit.toString()));
		// type "m" and device_type "1" are constant for every call.
		param.add(new BasicNameValuePair("type", "m"));
		param.add(new BasicNameValuePair("device_type", "1"));
		param.add(new BasicNameValuePair("platform", CynoraApplication.appEntorno.platform.toString()));

		return super.executeGet(accion, param, GetUserVideosResponse.class);
	}
}

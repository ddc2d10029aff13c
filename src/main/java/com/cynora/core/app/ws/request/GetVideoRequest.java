/*
 * Fetches a single video's details with a GET to videos/{vid}, sending the stored session token
 * and the app language.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetVideoRequest extends WsRequest<GetVideoResponse> {
	String accion = "videos/";

	public GetVideoRequest(Context c) {
		super(c);
	}

	public GetVideoResponse execute(Integer vid) {
		// Appends to the field, so use one instance per execute call; vid 7 gives videos/7.
		accion += vid.toString();

		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		// Any exception while reading the token is printed and not rethrown, and the GET still
		// runs with whatever pairs were added before it.
		try {
			param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));
			param.add(new BasicNameValuePair("language", CynoraApplication.language));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.executeGet(accion, param, GetVideoResponse.class);
	}
}

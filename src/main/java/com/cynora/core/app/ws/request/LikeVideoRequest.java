/*
 * Marks a video as liked with a PUT to videos/{vid}/like, sending only the stored session token.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.LikeVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LikeVideoRequest extends WsRequest<LikeVideoResponse> {
	String accion = "videos/";

	public LikeVideoRequest(Context c) {
		super(c);
	}

	public LikeVideoResponse execute(Integer vid) {
		// Appends to the field, so use one instance per execute call; vid 7 gives videos/7/like.
		accion += vid.toString() + "/like";

		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		// No language or platform is sent here, unlike the GET requests.
		param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));

		return super.executePut(accion, param, LikeVideoResponse.class);
	}
}

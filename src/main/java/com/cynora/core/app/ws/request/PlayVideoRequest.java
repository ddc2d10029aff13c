/*
 * Records a play of a video with a PUT to videos/{vid}/play, sending only the stored session
 * token.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.PlayVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlayVideoRequest extends WsRequest<PlayVideoResponse> {
	String accion = "videos/";

	public PlayVideoRequest(Context c) {
		super(c);
	}

	public PlayVideoResponse execute(Integer vid) {
		// Appends to the field, so use one instance per execute call; vid 7 gives videos/7/play.
		accion += vid.toString() + "/play";

		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		// The token is read from the stored session when execute runs.
		param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));

		return super.executePut(accion, param, PlayVideoResponse.class);
	}
}

/*
 * Searches videos with a GET to videos, sending the stored session token, the criteria, from/num
 * paging, the language, device_type "1" and the platform. The path field is only read and never
 * appended to, so one instance can serve repeated searches.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.SearchVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchVideoRequest extends WsRequest<SearchVideoResponse> {
	String accion = "videos";

	public SearchVideoRequest(Context c) {
		super(c);
	}

	public SearchVideoResponse execute(String criteria, Integer from,
			Integer num) {

		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		// The token comes from the stored session when execute runs.
		param.add(new BasicNameValuePair("token", DataManager.sharedManager(context)
				.getSessionToken()));
		param.add(new BasicNameValuePair("criteria", criteria));
		param.add(new BasicNameValuePair("from", from.toString()));
		// from and num must be non-null, since toString is called on them.
		param.add(new BasicNameValuePair("num", num.toString()));
		param.add(new BasicNameValuePair("language", CynoraApplication.language));
		// device_type is fixed at "1", the same value the other video requests send.
		param.add(new BasicNameValuePair("device_type", "1"));

		param.add(new BasicNameValuePair("platform",
				CynoraApplication.appEntorno.platform.toString()));
		return super.executeGet(accion, param, SearchVideoResponse.class);
	}
}

/*
 * Searches users with a GET to users, sending the stored session token, the search criteria,
 * from/num paging and the language. The path is constant and only read, so an instance can run
 * execute more than once.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.SearchUsersResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchUsersRequest extends WsRequest<SearchUsersResponse> {
	String accion = "users";

	public SearchUsersRequest(Context context) {
		super(context);
	}

	public SearchUsersResponse execute(String criteria, Integer from,
			Integer num) {
		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		// The token comes from the stored session at call time.
		param.add(new BasicNameValuePair("token", DataManager.sharedManager(context)
				.getSessionToken()));
		param.add(new BasicNameValuePair("criteria", criteria));
		// from and num must be non-null, since toString is called on them.
		param.add(new BasicNameValuePair("from", from.toString()));
		param.add(new BasicNameValuePair("num", num.toString()));
		param.add(new BasicNameValuePair("language", CynoraApplication.language));

		return super.executeGet(accion, param, SearchUsersResponse.class);
	}

}

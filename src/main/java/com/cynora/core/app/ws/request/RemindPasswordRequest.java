/*
 * Asks the server to send a password reminder, with a GET to users/remind-password carrying only
 * the email address.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.WsResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemindPasswordRequest extends WsRequest<WsResponse> {
	/**
	 * Final and never appended to, so one instance can be reused for several calls.
	 */
	final String accion = "users/remind-password";

	public RemindPasswordRequest(Context c) {
		super(c);
	}

	public WsResponse execute(String email) {

		List<NameValuePair> param = new ArrayList<NameValuePair>(2);

		// No session token is sent, so this works before login.
		param.add(new BasicNameValuePair("email", email));

		return super.executeGet(accion, param, WsResponse.class);
	}
}

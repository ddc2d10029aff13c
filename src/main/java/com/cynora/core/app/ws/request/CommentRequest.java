/*
 * Posts a comment for a video to the "comments/sek/hook" endpoint and returns the raw WsResponse.
 * The video id travels as the "channel" parameter. Name, last name and body are sent only when
 * non-empty. The session user's id from DataManager and a creation time in seconds from the device
 * clock are appended after them.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.util.Numbers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentRequest extends WsRequest<WsResponse> {

	public CommentRequest (Context c) {
		super(c);
	}
	
    public WsResponse execute(Integer idVideo, String name, String lastname, String body) {
    	List<NameValuePair> param = new ArrayList<NameValuePair>(4);
    	
    	param.add(new BasicNameValuePair ("channel", String.valueOf(idVideo)));
    	if (!TextUtils.isEmpty(name)) param.add(new BasicNameValuePair ("name", name));
    	if (!TextUtils.isEmpty(lastname)) param.add(new BasicNameValuePair ("lastname", lastname));
    	if (!TextUtils.isEmpty(body)) param.add(new BasicNameValuePair ("body", body));
    	if (!Numbers.isEmpty(DataManager.sharedManager(context).getSessionUser().id)) param.add(new BasicNameValuePair ("id", String.valueOf(DataManager.sharedManager(context).getSessionUser().id)));
		// Unix time in whole seconds: 12345678 ms divides to 12345, and the fraction is dropped.
		param.add(new BasicNameValuePair ("create_at", String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000)));

    	return super.executePost("comments/sek/hook", param, WsResponse.class);
    }
}

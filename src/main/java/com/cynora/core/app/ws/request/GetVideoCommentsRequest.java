/*
 * Loads a page of comments on one video with a GET to comments/video/{id}, sending language, the
 * session token, platform and from/num paging. It overrides parseResponse and ignores the Gson and
 * class it is given. Instead it reads the reply body as a JSON array and builds each ChatComment
 * itself.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.google.gson.Gson;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.app.ws.response.GetVideoCommentsResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.ChatComment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class GetVideoCommentsRequest extends WsRequest<GetVideoCommentsResponse> {

	public GetVideoCommentsRequest(Context c) {
		super(c);
	}

	public GetVideoCommentsResponse execute(int video, int from, int num) {
		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		param.add(new BasicNameValuePair("language", CynoraApplication.language));
		param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));
		param.add(new BasicNameValuePair("platform", CynoraApplication.appEntorno.platform.toString()));
		param.add(new BasicNameValuePair("from", String.valueOf(from)));
		param.add(new BasicNameValuePair("num", String.valueOf(num)));

		// The path is built fresh on each call and held in no field, so one instance can be
		// reused; video 42 gives comments/video/42.
		return super.executeGet("comments/video/" + String.valueOf(video), param, GetVideoCommentsResponse.class);
	}

	@Override
	public GetVideoCommentsResponse parseResponse(WsResponse wsResponse, Gson gson, Class<GetVideoCommentsResponse> clase) {
		// comments starts as an empty list, so callers get a list and not null even when parsing
		// fails.
		GetVideoCommentsResponse response = new GetVideoCommentsResponse();
		response.comments = new ArrayList<ChatComment>();
		// If the body is not a JSON array, the JSONArray constructor throws and the exception is
		// dropped, leaving comments empty.
		try {
			JSONArray arrayjson = new JSONArray(wsResponse.getResponseString());
			for (int i = 0; i < arrayjson.length(); i++) {
				// optJSONObject yields null instead of throwing for an element that is not an
				// object, and that null is passed on to createByJSON.
				ChatComment comment = ChatComment.createByJSON(arrayjson.optJSONObject(i));
				response.comments.add(comment);
			}
		} catch (JSONException e) {
		}
		return response;
	}
}

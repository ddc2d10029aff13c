/*
 * Fetches a user's badges from "badges/user/<uid>" for the current platform and keeps only the
 * first one. parseResponse overrides the base parsing and expects a top-level JSON array. It
 * copies the thumbnail URL and title of the first element's "badge" object into the response.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.google.gson.Gson;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.app.ws.response.GetUserBadgeResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserBadgeRequest extends WsRequest<GetUserBadgeResponse> {
	public GetUserBadgeRequest(Context c) {
		super(c);
	}
    
	public GetUserBadgeResponse execute(Integer uid) {
		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		param.add(new BasicNameValuePair ("platform", CynoraApplication.appEntorno.platform.toString()));
    	
		return super.executeGet("badges/user/".concat(uid.toString()), param, GetUserBadgeResponse.class);
     }
    
    
    @Override
    public GetUserBadgeResponse parseResponse(WsResponse wsResponse, Gson gson, Class<GetUserBadgeResponse> clase) {
    	GetUserBadgeResponse response = new GetUserBadgeResponse();
    	
    	try {
    		JSONArray jaBadges = new JSONArray(wsResponse.getResponseString());
    		// An empty array, a first element without a "badge" object, or text that cannot be
    		// parsed leaves thumbnail_url and title unset. Any exception, including the
    		// NullPointerException from a first element that is not an object, is swallowed by the
    		// catch below.
    		if (jaBadges.length() > 0) {
    			JSONObject joBadge = jaBadges.optJSONObject(0).optJSONObject("badge");
    			if (joBadge != null) {
    				response.thumbnail_url = joBadge.optString("thumbnail_url");
    				response.title = joBadge.optString("title");
    			}
    		}
    	} catch (Exception e) {}
    	return response;
    }
}

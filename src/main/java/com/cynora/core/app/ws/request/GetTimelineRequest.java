/*
 * Requests a page of the video timeline and chooses the path and filters by build flavor. Paging
 * comes from offset and limit, sent as "from" and "num". The session token is added only when one
 * exists. The requested categories are joined into one comma-separated value.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.BuildConfig;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetTimelineUserResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetTimelineRequest extends WsRequest<GetTimelineUserResponse> {
	
	public GetTimelineRequest(Context c) {
		super(c);
	}
	public GetTimelineUserResponse execute(int userUuid, Integer offset, Integer limit, ArrayList<String> categories) {
    	List<NameValuePair> param = new ArrayList<NameValuePair>(8);
    	param.add(new BasicNameValuePair ("language", CynoraApplication.language));
    	param.add(new BasicNameValuePair ("type", "m"));
    	// offset and limit must be non-null, because they are converted with toString.
    	param.add(new BasicNameValuePair ("from", offset.toString()));
    	param.add(new BasicNameValuePair("num", limit.toString()));
    	param.add(new BasicNameValuePair ("device_type",  "1"));
    	param.add(new BasicNameValuePair ("platform", CynoraApplication.appEntorno.platform.toString()));
    	
    	if (!TextUtils.isEmpty(DataManager.sharedManager(context).getSessionToken())) {
    		param.add(new BasicNameValuePair ("token", DataManager.sharedManager(context).getSessionToken()));
    	}
    	
    	if (categories!=null && categories.size() > 0) {
    		// Categories ["3","7"] become "3,7".
    		String paramCats = TextUtils.join(",", categories);
    		param.add(new BasicNameValuePair ("categories", paramCats));
    	}
    	// The "public" filter depends on the flavor: false for FLAVOR_YALE, true for FLAVOR_DLA,
    	// and not sent for other flavors.
    	if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_YALE)) param.add(new BasicNameValuePair ("public", "false"));
    	if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_DLA)) param.add(new BasicNameValuePair ("public", "true"));
    	
    	String methodUrl = "videos/platformTimeline";
    	// Only the FLAVOR_GOORU build reads userUuid, so 42 gives "users/42/timeline"; other
    	// flavors use the platform timeline.
    	if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)) methodUrl = String.format("users/%d/timeline", userUuid);
    	
    	return super.executeGet(methodUrl, param, GetTimelineUserResponse.class);
    }
}

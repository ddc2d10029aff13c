/*
 * Updates an existing video with an HTTP PATCH to "videos/" plus its id. Only the fields the
 * caller supplies are sent: an empty title, description or thumbnail and a category id of -1 are
 * left out, so the server receives a partial update. The session token and the language stored in
 * CynoraApplication go with every call. Tags are sent as one JSON array string, and roles as
 * repeated "roles[]" pairs.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.EditVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditVideoRequest  extends WsRequest<EditVideoResponse> {
	String accion = "videos/";
	
	public EditVideoRequest(Context c) {
		super(c);
	}

	public EditVideoResponse execute(Integer vid, String title, String description, Integer category_id, String thumbnail, ArrayList<String> tags, ArrayList<String> roles) {
    	accion += vid.toString();
    	
    	List<NameValuePair> param = new ArrayList<NameValuePair>(2);
    	try {
			param.add(new BasicNameValuePair ("token", DataManager.sharedManager(context).getSessionToken()));
			
			param.add(new BasicNameValuePair ("language", CynoraApplication.language));
			
			if (!TextUtils.isEmpty(title)) param.add(new BasicNameValuePair ("title", new String (title.getBytes("UTF-8"), "ISO-8859-1")));
			if (!TextUtils.isEmpty(description)) param.add(new BasicNameValuePair ("description", new String (description.getBytes("UTF-8"), "ISO-8859-1")));
			if (!TextUtils.isEmpty(thumbnail)) param.add(new BasicNameValuePair ("thumbnail", thumbnail));
			// -1 marks that no category was chosen. category_id must be non-null, since it is
			// unboxed for the comparison.
			if (category_id!=-1) param.add(new BasicNameValuePair ("category_id", category_id.toString()));
			
			// TAGs
			if (tags!=null && tags.size()>0) {
				// Works on a copy, so the quoting below leaves the caller's list unchanged. The
				// tags news and my "x" end up as ["news","my \"x\""].
				tags = new ArrayList<String>(tags);
				for (int i = 0; i < tags.size(); i++) {
					tags.set(i, JSONObject.quote(tags.get(i)));
				}
				String paramTags = TextUtils.join(",", tags);
				paramTags = "[".concat(paramTags).concat("]");
				param.add(new BasicNameValuePair ("tags", paramTags));
			}
			
			// Roles
			if (roles!=null && roles.size()>0) {
				for (String idRole : roles) {
					param.add(new BasicNameValuePair ("roles[]", idRole));
				}
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return super.executePatch(accion, param, EditVideoResponse.class);
    }
}

/*
 * Starts a live video by posting its metadata to "videos/live" and returns the parsed
 * EmitirVideoResponse. Session token, title, description, category, stream point, language and
 * platform are added in that order. Optional tags follow as one JSON array string, and roles as
 * repeated "roles[]" pairs, the same encoding EditVideoRequest uses.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.EmitirVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EmitirVideoRequest extends WsRequest<EmitirVideoResponse> {
	final String accion = "videos/live";
	
	public EmitirVideoRequest(Context c) {
		super(c);
	}

    public EmitirVideoResponse execute(String title, String descripcion, Integer idCategoria, String stream, ArrayList<String> tags, ArrayList<String> roles) {
    	
    	List<NameValuePair> param = new ArrayList<NameValuePair>(7);
    	try {
    		param.add(new BasicNameValuePair ("token", DataManager.sharedManager(context).getSessionToken()));
			// title and idCategoria must be non-null, because title is re-encoded and idCategoria
			// is converted without a null check.
			param.add(new BasicNameValuePair ("title", new String (title.getBytes("UTF-8"), "ISO-8859-1")));
			// A null description is sent as an empty string rather than left out. Otherwise its
			// UTF-8 bytes become one char each, as for the title.
			param.add(new BasicNameValuePair ("description", (descripcion!=null ? new String (descripcion.getBytes("UTF-8"), "ISO-8859-1") : "")));
			param.add(new BasicNameValuePair ("category_id", idCategoria.toString()));
			param.add(new BasicNameValuePair ("stream_point", stream));
			param.add(new BasicNameValuePair ("language", CynoraApplication.language));
			param.add(new BasicNameValuePair ("platform", CynoraApplication.appEntorno.platform.toString()));
			
			// TAGs
			if (tags!=null && tags.size()>0) {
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
				// Roles ["3","8"] yield two pairs in list order, roles[]=3 and roles[]=8.
				for (String idRole : roles) {
					param.add(new BasicNameValuePair ("roles[]", idRole));
				}
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return super.executePost(accion, param, EmitirVideoResponse.class);
    }
}

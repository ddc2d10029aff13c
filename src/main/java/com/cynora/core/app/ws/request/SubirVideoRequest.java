package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.SubirVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends a video's metadata, either creating it with a POST to videos or updating it with a PATCH
 * to videos/{id}. Both methods assign accion fresh on each call, so one instance can run several.
 * Both build the same core pairs: token, language, re-encoded title and description, category,
 * file, thumbnail and part counters. The POST also sends platform and JSON-quotes each tag. The
 * PATCH sends no platform and wraps tags in plain quotes. Roles go as repeated roles[] pairs in
 * both.
 */
public class SubirVideoRequest extends WsRequest<SubirVideoResponse> {
	private String accion;

	public SubirVideoRequest(Context c) {
		super(c);
	}

	/**
	 * title, description, category_id, part and total_parts must be non-null, since each is
	 * encoded or turned into a string.
	 */
	public SubirVideoResponse executePost(String title, String description, Integer event_id, Integer category_id, String file, String thumbnail, Integer part, Integer total_parts,
			ArrayList<String> tags, ArrayList<String> roles) {
		accion = "videos";

		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		try {
			param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));
			param.add(new BasicNameValuePair("language", CynoraApplication.language));
			// UTF-8 bytes re-read as Latin-1 for the HTTP layer
			param.add(new BasicNameValuePair("title", new String(title.getBytes("UTF-8"), "ISO-8859-1")));
			param.add(new BasicNameValuePair("description", new String(description.getBytes("UTF-8"), "ISO-8859-1")));
			// Only a positive event id is sent, so 0 means the video is tied to no event.
			if (event_id > 0)
				param.add(new BasicNameValuePair("event_id", event_id.toString()));
			param.add(new BasicNameValuePair("category_id", category_id.toString()));
			param.add(new BasicNameValuePair("file", file));
			param.add(new BasicNameValuePair("part", part.toString()));
			param.add(new BasicNameValuePair("total_parts", total_parts.toString()));
			param.add(new BasicNameValuePair("thumbnail", thumbnail));
			param.add(new BasicNameValuePair("platform", CynoraApplication.appEntorno.platform.toString()));
			if (tags != null && tags.size() > 0) {
				// Works on a copy, so the set calls below leave the caller's list unchanged.
				tags = new ArrayList<String>(tags);
				for (int i = 0; i < tags.size(); i++) {
					// JSONObject.quote adds quotes and escapes, so tags sea and a"b become "sea"
					// and "a\"b", giving ["sea","a\"b"].
					tags.set(i, JSONObject.quote(tags.get(i)));
				}
				String paramTags = TextUtils.join(",", tags);
				paramTags = "[" + paramTags + "]";
				param.add(new BasicNameValuePair("tags", paramTags));
			}
			// ROLES

			if (roles != null && roles.size() > 0) {
				for (String idRole : roles) {
					// Each role is its own pair under the same name, so roles 3 and 7 send
					// roles[]=3 and roles[]=7.
					param.add(new BasicNameValuePair("roles[]", idRole));
				}
			}
			// --------------- FIN ROLES

		} catch (UnsupportedEncodingException e) {
			// UTF-8 and ISO-8859-1 are always available in Java, so this is not expected; if it
			// ran, the pairs added so far would still be posted.
			e.printStackTrace();
		}

		return super.executePost(accion, param, SubirVideoResponse.class);
	}

	/**
	 * Takes the same fields as executePost plus the id of the video to update.
	 */
	public SubirVideoResponse executePatch(Integer videoId, String title, String description, Integer event_id, Integer category_id, String file, String thumbnail, Integer part, Integer total_parts,
			ArrayList<String> tags, ArrayList<String> roles) {
		// Assigned rather than appended, so videoId 9 gives videos/9 on every call.
		accion = "videos/" + videoId;

		// The capacity of 8 is only a starting size; the list grows as more pairs are added.
		List<NameValuePair> param = new ArrayList<NameValuePair>(8);
		try {
			param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));
			param.add(new BasicNameValuePair("language", CynoraApplication.language));
			param.add(new BasicNameValuePair("title", new String(title.getBytes("UTF-8"), "ISO-8859-1")));
			param.add(new BasicNameValuePair("description", new String(description.getBytes("UTF-8"), "ISO-8859-1")));
			if (event_id > 0)
				param.add(new BasicNameValuePair("event_id", event_id.toString()));
			param.add(new BasicNameValuePair("category_id", category_id.toString()));
			param.add(new BasicNameValuePair("file", file));
			param.add(new BasicNameValuePair("part", part.toString()));
			param.add(new BasicNameValuePair("total_parts", total_parts.toString()));
			param.add(new BasicNameValuePair("thumbnail", thumbnail));

			if (tags != null && tags.size() > 0) {
				// Joins with "," between quotes, so tags sea and sky become ["sea","sky"]; tag
				// text is inserted unchanged.
				String paramTags = TextUtils.join("\",\"", tags);
				paramTags = "[\"" + paramTags + "\"]";
				param.add(new BasicNameValuePair("tags", paramTags));
			}

			// ROLES
			if (roles != null && roles.size() > 0) {
				for (String idRole : roles) {
					param.add(new BasicNameValuePair("roles[]", idRole));
				}
			}
			// --------------- FIN ROLES

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Sent as a PATCH, where executePost above sends a POST.
		return super.executePatch(accion, param, SubirVideoResponse.class);
	}
}

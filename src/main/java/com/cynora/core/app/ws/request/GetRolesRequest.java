/*
 * Loads the role groups of the current platform from "platforms/<platform>/rolegroups" and builds
 * a two-level role tree. parseResponse overrides the base parsing. Each entry of "roleGroups"
 * becomes a parent Role whose subroles come from its "platform_roles" array. Each subrole points
 * back to the group's id through parent. parseRole holds the field mapping that both levels share.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.google.gson.Gson;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.app.ws.response.GetRolesResponse;
import com.cynora.core.content.obj.Role;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRolesRequest extends WsRequest<GetRolesResponse> {
	final String accion;

	public GetRolesRequest(Context c) {
		super(c);
		accion = "categories";
	}

    public GetRolesResponse execute() {
    	List<NameValuePair> param = new ArrayList<NameValuePair>(1);
    	param.add(new BasicNameValuePair ("language", CynoraApplication.language));
    	return super.executeGet("platforms/".concat(CynoraApplication.appEntorno.platform.toString()).concat("/rolegroups"), param, GetRolesResponse.class);
    }
    
    @Override
    public GetRolesResponse parseResponse(WsResponse wsResponse, Gson gson, Class<GetRolesResponse> clase) {
    	GetRolesResponse response = new GetRolesResponse();
    	response.roles = new ArrayList<Role>();
    	try {
    		JSONObject jsonObject = new JSONObject(wsResponse.getResponseString());
    		if(jsonObject.optBoolean("success")){
    			JSONArray jsonArray = jsonObject.getJSONArray("roleGroups");
    			for (int i = 0; i < jsonArray.length(); i++) {
    				JSONObject jsonParentRole = jsonArray.getJSONObject(i);
    				Role roleParent = parseRole(jsonParentRole);
    				// A group whose "platform_roles" array is empty still gets an empty, non-null
    				// subroles list.
    				roleParent.subroles = new ArrayList<Role>();
					for (int j = 0; j < jsonParentRole.optJSONArray("platform_roles").length(); j++) {
						Role subrole = parseRole(jsonParentRole.optJSONArray("platform_roles").getJSONObject(j));
						subrole.parent = roleParent.id;
						roleParent.subroles.add(subrole);
					}
					// The parent is added only after all its subroles. A JSONException part way
					// through a group therefore drops that whole group.
					response.roles.add(roleParent);
    			}
    		}
    	} catch (JSONException e) {
    		// malformed response: return what was parsed so far
    	}
    	return response;
    }
    
    /**
     * Missing keys map to 0, an empty name and false flags, since only opt getters are used.
     */
    Role parseRole(JSONObject json) {
    	Role role = new Role();
    	role.id = json.optInt("id");
    	role.name = json.optString("name");
    	role.anonymous_role = json.optBoolean("anonymous_role");
		role.default_role = json.optBoolean("default_role");
		
		return role;
    }
}

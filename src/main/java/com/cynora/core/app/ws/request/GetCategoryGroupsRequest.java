/*
 * Loads category groups from "categories/groups/<platform>" and flattens them into one list of
 * categories. execute sends language, platform and a fixed page of from 1, num 20. parseResponse
 * overrides the base parsing and reads the reply text with org.json. It copies each group's id,
 * name and flags onto every category inside that group. Callers therefore get a flat list in which
 * parent data is repeated on each entry.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.google.gson.Gson;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.app.ws.response.GetCategoriasResponse;
import com.cynora.core.content.obj.Categoria;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoryGroupsRequest extends WsRequest<GetCategoriasResponse> {
	public GetCategoryGroupsRequest(Context c) {
		super(c);
	}

    public GetCategoriasResponse execute() {
    	List<NameValuePair> param = new ArrayList<NameValuePair>(2);
    	param.add(new BasicNameValuePair ("language", CynoraApplication.language));
    	param.add(new BasicNameValuePair ("platform", CynoraApplication.appEntorno.platform.toString()));
    	param.add(new BasicNameValuePair ("from", "1"));
    	param.add(new BasicNameValuePair ("num", "20"));
    	
    	return super.executeGet("categories/groups/".concat(CynoraApplication.appEntorno.platform.toString()), param, GetCategoriasResponse.class);
    }
    
    @Override
    public GetCategoriasResponse parseResponse(WsResponse wsResponse, Gson gson, Class<GetCategoriasResponse> clase) {
    	GetCategoriasResponse response = new GetCategoriasResponse();
    	// The list starts empty, so a reply whose "success" is false or missing yields an empty
    	// list rather than null.
    	response.categories = new ArrayList<Categoria>();
    	
    	try {
    		JSONObject jsonObject = new JSONObject(wsResponse.getResponseString());
    		if(jsonObject.optBoolean("success")){
    			// getJSONArray throws when "categoryGroups" is absent. That exception lands in the
    			// catch, and the empty list is returned.
    			JSONArray jsonArray = jsonObject.getJSONArray("categoryGroups");
    			for (int i = 0; i < jsonArray.length(); i++) {
    				JSONObject jsonParentCategory = jsonArray.getJSONObject(i);
    				String parentName = jsonParentCategory.optString("name");
    				// optInt, optString and optBoolean give 0, an empty string and false for
    				// missing keys, so absent group fields do not throw.
    				Integer parentId = jsonParentCategory.optInt("id");
    				boolean parentPublic = jsonParentCategory.optBoolean("public");
    				boolean parent_default_logged = jsonParentCategory.optBoolean("default_logged");
    				
    				// A group with no "categories" array adds no category.
    				for (int j = 0; jsonParentCategory.optJSONArray("categories") != null && j < jsonParentCategory.optJSONArray("categories").length(); j++) {
    					JSONObject jsonSubCategory = jsonParentCategory.optJSONArray("categories").getJSONObject(j);
    					Categoria cat = new Categoria();
    					cat.id = jsonSubCategory.optInt("id");
    					cat.name = jsonSubCategory.optString("name");
    					cat.public_ = jsonSubCategory.optBoolean("public");
    					cat.default_logged = jsonSubCategory.optBoolean("default_logged");
    					cat.assignable = jsonSubCategory.optBoolean("assignable");
    					
    					// A group with id 4 and name "Science" that holds two categories gives two
    					// Categoria entries, each with parentID 4 and parentName "Science".
    					cat.parentID = parentId;
    					cat.parentName = parentName;
    					cat.parentPublic = parentPublic;
    					cat.parent_default_logged = parent_default_logged;
    					response.categories.add(cat);
    				}
    			}
    		}
    	} catch (JSONException e) {
    		// malformed response: return what was parsed so far
    	}
    	return response;
    }
}

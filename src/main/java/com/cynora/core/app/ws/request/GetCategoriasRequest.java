/*
 * Fetches the category list with a GET to "categories" and asks executeGet for a
 * GetCategoriasResponse. It passes the language stored in CynoraApplication and the platform of
 * the app environment.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetCategoriasResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCategoriasRequest extends WsRequest<GetCategoriasResponse> {
	final String accion;

	public GetCategoriasRequest(Context c) {
		super(c);
		// The path is set once here; the final field cannot change afterwards.
		accion = "categories";
	}

    public GetCategoriasResponse execute() {
    	List<NameValuePair> param = new ArrayList<NameValuePair>(2);
    	param.add(new BasicNameValuePair ("language", CynoraApplication.language));
    	param.add(new BasicNameValuePair ("platform", CynoraApplication.appEntorno.platform.toString()));
    	
    	return super.executeGet(accion, param, GetCategoriasResponse.class);
    }
}

/*
 * Registers a new user by posting form fields to the "users" endpoint and returns the parsed
 * CreateUserResponse. Type, username and password are added first. The device and account fields
 * are added only when non-null, and the push token only when non-empty. The platform of the
 * current app environment is appended last.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.CreateUserResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateUserRequest extends WsRequest<CreateUserResponse>{
	String accion = "users";

	public CreateUserRequest(Context c) {
		super(c);
	}

    public CreateUserResponse execute(String type, String email, String username, String password, String device_id, Integer device_type, Integer screen_type, String vendor, String model, String operating_system, String push_token) {
    	List<NameValuePair> param = new ArrayList<NameValuePair>(2);
    	try {
    		
    		param.add(new BasicNameValuePair ("type", type));
    		// The username's UTF-8 bytes are read back one byte per char, so "ñ" (bytes C3 B1)
    		// becomes the two chars "Ã±". The username must be non-null here.
    		param.add(new BasicNameValuePair ("username", new String (username.getBytes("UTF-8"), "ISO-8859-1")));
    		param.add(new BasicNameValuePair ("password", password));
    		if(email!=null)param.add(new BasicNameValuePair ("email", email));
    		if(device_id!=null)param.add(new BasicNameValuePair ("device_id", device_id));
    		if(device_type!=null)param.add(new BasicNameValuePair ("device_type", device_type.toString()));
    		if(screen_type!=null)param.add(new BasicNameValuePair ("screen_type", screen_type.toString()));
    		if(vendor!=null)param.add(new BasicNameValuePair ("vendor", vendor));
    		if(model!=null)param.add(new BasicNameValuePair ("model", model));
    		if(operating_system!=null)param.add(new BasicNameValuePair ("operating_system", operating_system));
    		// push_token uses TextUtils.isEmpty, so an empty token is dropped as well as a null
    		// one, unlike the null-only checks above.
    		if (!TextUtils.isEmpty(push_token)) param.add(new BasicNameValuePair ("push_token", push_token));
    		
    		param.add(new BasicNameValuePair ("platform", CynoraApplication.appEntorno.platform.toString()));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

    	return super.executePost(accion, param, CreateUserResponse.class);
    }
}

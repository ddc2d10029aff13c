/*
 * Holds the account-creation result fields (user, token, live_server, success, error) and maps an
 * error to display text from app resources.
 */
package com.cynora.core.app.ws.response;

import android.content.Context;
import android.content.res.Resources;

import com.cynora.core.R;
import com.cynora.core.content.obj.User;

public class CreateUserResponse 
{
	public User user;
	public String token;
	public com.cynora.core.content.obj.Error error;
	public String live_server;
	public String success;
	
	/**
	 * Checks run in order: null context gives "", null error the generic text, each of the two
	 * signup conflict codes its own string, then the server message if set, else the generic text.
	 */
	public static String getErrorHumanReadable(Context context, com.cynora.core.content.obj.Error error)
	{
		if(context == null)
		{
			return "";
		}
		Resources res = context.getResources();
		if(error == null)
		{
			return res.getString(R.string.ws_error_generic);
		}
		if(error.code != null && error.code==com.cynora.core.content.obj.Error.WS_CODE_SIGNUP_ALREADY_EMAIL)
		{
			return res.getString(R.string.ws_signup_email_exist);
		}
		if(error.code != null && error.code==com.cynora.core.content.obj.Error.WS_CODE_SIGNUP_ALREADY_USERNAME)
		{
			return res.getString(R.string.ws_signup_username_exist);
		}
		if(error.message != null && error != null)
		{
			return error.message;
		}
		
		return res.getString(R.string.ws_error_generic);
	}
}

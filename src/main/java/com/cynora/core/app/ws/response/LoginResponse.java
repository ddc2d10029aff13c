/*
 * Holds login results (user, token, live_server, field, success) and maps an error to display
 * text.
 */
package com.cynora.core.app.ws.response;

import android.content.Context;
import android.content.res.Resources;

import com.cynora.core.R;
import com.cynora.core.content.obj.User;

public class LoginResponse 
{
	public User user;
	public String token;
	public com.cynora.core.content.obj.Error error;
	public String live_server;
	public String success;
	public String field;
	
	/**
	 * Order: null context gives "", null error the generic text, WS_CODE_LOGIN_ERROR the
	 * login-error string, otherwise the server message if set, else the generic text.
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
		if(error.code != null && error.code==com.cynora.core.content.obj.Error.WS_CODE_LOGIN_ERROR)
		{
			return res.getString(R.string.ws_login_error);
		}
		if(error.message != null && error != null)
		{
			return error.message;
		}
		
		return res.getString(R.string.ws_error_generic);
	}
}

/*
 * Result of the user PATCH: success, the returned User and an error.
 */
package com.cynora.core.app.ws.response;

import android.content.Context;
import android.content.res.Resources;

import com.cynora.core.R;
import com.cynora.core.content.obj.User;

public class UpdateUserResponse 
{
	public String success;
	public User user;
	public com.cynora.core.content.obj.Error error;
	
	/**
	 * Any non-null context yields the ws_user_cant_edit text, whatever error is passed.
	 */
	public static String getErrorHumanReadable(Context context, com.cynora.core.content.obj.Error error)
	{
		if(context == null)
		{
			return "";
		}
		Resources res = context.getResources();
		return res.getString(R.string.ws_user_cant_edit);
	}
}

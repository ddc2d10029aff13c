/*
 * Success and error holder; its helper does not read the error argument and returns one fixed
 * resource string, or "" when context is null.
 */
package com.cynora.core.app.ws.response;

import android.content.Context;
import android.content.res.Resources;

import com.cynora.core.R;

public class EditVideoResponse 
{
	public String success;
	public com.cynora.core.content.obj.Error error;
	
	public static String getErrorHumanReadable(Context context, com.cynora.core.content.obj.Error error)
	{
		if(context == null)
		{
			return "";
		}
		Resources res = context.getResources();
		return res.getString(R.string.ws_video_cant_edit);
	}
}

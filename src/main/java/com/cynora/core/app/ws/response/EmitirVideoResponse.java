/*
 * Carries the video, url, success and error fields; its helper returns the stream-error resource
 * text for any error, or "" when the context is null.
 */
package com.cynora.core.app.ws.response;

import android.content.Context;
import android.content.res.Resources;

import com.cynora.core.R;
import com.cynora.core.content.obj.Video;

public class EmitirVideoResponse 
{
	public Video video;
	public String success;
	public String url;
	public com.cynora.core.content.obj.Error error;
	
	public static String getErrorHumanReadable(Context context, com.cynora.core.content.obj.Error error)
	{
		if(context == null)
		{
			return "";
		}
		Resources res = context.getResources();
		return res.getString(R.string.ws_stream_error);
	}
}

/*
 * Timeline result whose success is a Boolean rather than a String, alongside videos, count and
 * error.
 */
package com.cynora.core.app.ws.response;

import android.content.Context;
import android.content.res.Resources;

import com.cynora.core.R;
import com.cynora.core.content.obj.Video;

import java.util.ArrayList;

public class GetTimelineUserResponse 
{
	public Integer count;
	public Boolean success;
	public ArrayList<Video> timeline;
	public com.cynora.core.content.obj.Error error;
	
	/**
	 * The error argument is not read; any non-null context yields the timeline-load error text.
	 */
	public static String getErrorHumanReadable(Context context, com.cynora.core.content.obj.Error error)
	{
		if(context == null)
		{
			return "";
		}
		Resources res = context.getResources();
		return res.getString(R.string.ws_timeline_load_error);
	}
}

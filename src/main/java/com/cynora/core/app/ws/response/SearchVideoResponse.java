/*
 * Holds matching videos with a count, a String success flag and an error.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.content.obj.Video;

import java.util.ArrayList;

public class SearchVideoResponse 
{
	public String success;
	public Integer count;
	public ArrayList<Video> videos;
	public com.cynora.core.content.obj.Error error;
}

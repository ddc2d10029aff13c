/*
 * Holds a user's videos with a count, a Boolean success flag and an error.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.content.obj.Video;

import java.util.ArrayList;

public class GetUserVideosResponse 
{
	public Boolean success;
	public Integer count;
	public ArrayList<Video> videos;
	public com.cynora.core.content.obj.Error error;
}

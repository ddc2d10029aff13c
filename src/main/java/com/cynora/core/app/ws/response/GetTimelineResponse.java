/*
 * Holds a list of timeline videos with a count, a success string and an error.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.content.obj.Video;

import java.util.ArrayList;

public class GetTimelineResponse 
{
	public String success;
	public ArrayList<Video> timeline;
	public com.cynora.core.content.obj.Error error;
	public Integer count;
}

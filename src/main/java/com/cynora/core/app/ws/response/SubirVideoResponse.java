/*
 * Holds a Video together with a success string and an error.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.content.obj.Video;

public class SubirVideoResponse 
{
	public String success;
	public Video video;
	public com.cynora.core.content.obj.Error error;
}

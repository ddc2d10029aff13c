/*
 * Holds only a Boolean success flag and an error.
 */
package com.cynora.core.app.ws.response;

public class PlayVideoResponse 
{
	public Boolean success;
	public com.cynora.core.content.obj.Error error;
	
}

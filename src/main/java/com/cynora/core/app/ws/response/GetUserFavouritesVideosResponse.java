/*
 * Holds favourite videos with an error and a status code kept as a String.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.content.obj.Video;

import java.util.ArrayList;

public class GetUserFavouritesVideosResponse 
{
	public ArrayList<Video> videos;
	public String statusCode;
	public com.cynora.core.content.obj.Error error;
}

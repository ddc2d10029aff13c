/*
 * Holds a badge's title and thumbnail URL; no success or error fields.
 */
package com.cynora.core.app.ws.response;

public class GetUserBadgeResponse 
{
	public String title;
	public String thumbnail_url;
}

/*
 * Two-field result holder: a success string and an error value.
 */
package com.cynora.core.app.ws.response;

public class FollowUserResponse 
{
	public String success;
	public Error error;
}

/*
 * Result of the unfollow PUT: a success string and an error.
 */
package com.cynora.core.app.ws.response;

public class UnfollowUserResponse 
{
	public String success;
	public Error error;
}

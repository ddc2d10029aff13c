/*
 * Result type for the unlike PUT: a success string plus an error.
 */
package com.cynora.core.app.ws.response;

public class UnlikeVideoResponse 
{
	public String success;
	public com.cynora.core.content.obj.Error error;
}

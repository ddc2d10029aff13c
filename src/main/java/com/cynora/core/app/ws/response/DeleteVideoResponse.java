/*
 * Plain holder for a success string and an error, with no behaviour.
 */
package com.cynora.core.app.ws.response;

public class DeleteVideoResponse 
{
	public String success;
	public com.cynora.core.content.obj.Error error;
}

/*
 * Bare result type: a success string and an error object, nothing more.
 */
package com.cynora.core.app.ws.response;

public class DenunciarVideoResponse 
{
	public String success;
	public com.cynora.core.content.obj.Error error;
}

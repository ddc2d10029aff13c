/*
 * Holds matching CompleteUser entries, a count, a String success and an error.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.content.obj.CompleteUser;

import java.util.ArrayList;

public class SearchUsersResponse 
{
	public String success;
	public Integer count;
	public ArrayList<CompleteUser> users;
	public Error error;
}

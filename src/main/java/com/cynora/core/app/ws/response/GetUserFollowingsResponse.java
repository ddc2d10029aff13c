/*
 * Same shape as the followers result: CompleteUser list, count, Boolean success, error.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.content.obj.CompleteUser;

import java.util.ArrayList;

public class GetUserFollowingsResponse 
{
	public Boolean success;
	public ArrayList<CompleteUser> users;
	public Integer count;
	public Error error;
}

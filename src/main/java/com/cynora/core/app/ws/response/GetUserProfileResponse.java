/*
 * Holds a User, two Boolean relationship flags named follower and following, success and error.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.content.obj.User;

public class GetUserProfileResponse 
{
	public Boolean success;
	public User user;
	public com.cynora.core.content.obj.Error error;
	public Boolean follower;
	public Boolean following;
}

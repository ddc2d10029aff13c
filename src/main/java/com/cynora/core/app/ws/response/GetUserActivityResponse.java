/*
 * Holds UserActivity entries under data, plus a Boolean success flag and an error.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.content.obj.UserActivity;

import java.util.ArrayList;

public class GetUserActivityResponse 
{
	public Boolean success;
	public ArrayList<UserActivity> data;
	public com.cynora.core.content.obj.Error error;
}

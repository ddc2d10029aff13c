/*
 * Wraps a list of ChatComment objects in one public field.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.content.obj.ChatComment;

import java.util.ArrayList;

public class GetVideoCommentsResponse 
{
	public ArrayList<ChatComment> comments;
}

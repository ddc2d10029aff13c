/*
 * Wraps a list of Role objects in its only public field.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.content.obj.Role;

import java.util.ArrayList;

public class GetRolesResponse 
{
	public ArrayList<Role> roles;
}

/*
 * Wraps the list of Categoria objects in a single public field.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.content.obj.Categoria;

import java.util.ArrayList;

public class GetCategoriasResponse 
{
	public ArrayList<Categoria> categories;
}

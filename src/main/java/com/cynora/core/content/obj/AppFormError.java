package com.cynora.core.content.obj;

/**
 * One field-level validation error: the field's key and its message.
 */
public class AppFormError {
    //Clave id del campo incorrecto
    public String fieldname;
    //El mensaje de error de dicho campo
    public String error;	
}

package com.cynora.core.content.obj;

/** 
 * JSON Object as Message Error
 * 
 * [code] Integer
 * [message] String
 * 
 */
public class Error {

    // Error codes
    public static final int WS_CODE_LOGIN_ERROR = 2005;
    /**
     * Signup codes 2002 and 2003 tell apart an e-mail and a username already in use.
     */
    public static final int WS_CODE_SIGNUP_ALREADY_EMAIL = 2002; 
    public static final int WS_CODE_SIGNUP_ALREADY_USERNAME = 2003; 

    
    // Code Error
    public Integer code; 
    // Message text
    public String message; 
	

}

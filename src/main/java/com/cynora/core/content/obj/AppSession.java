package com.cynora.core.content.obj;

import com.cynora.core.app.ws.SerializableObjectDb;

/*
 * Session. Holds the session_id and other session params 
 * to save locally
 */
public class AppSession extends SerializableObjectDb {

    // Session ID
    public Integer id;
    // Session Token - String
    public String session_token;
    // Session Name (Cookie name)
    public String session_name;
    // User UID - string
    public String user_uid;
    
    /**
     * Leaves every field null. There is no constructor taking values, so fill it through the
     * setters or the public fields.
     */
    public AppSession() {
    }
    
    //*******************************************************
    //  ID Value
    //*******************************************************
    public Integer getId() {
        return id;
    }
    /**
     * id is a boxed Integer and may be null. Compare with equals or unbox only after checking.
     */
    public void setId(Integer id) {
        this.id = id;
    }
    
    //*******************************************************
    //  Session Token
    //*******************************************************    
    public String getSession_token() {
        return session_token;
    }
    /**
     * Token and name are kept as separate values. Both are needed together to rebuild the session
     * cookie.
     */
    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }
    
    //*******************************************************
    //  Session Name
    //*******************************************************
    public String getSession_name() {
        return session_name;
    }
    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }
    
    //*******************************************************
    //  Session User UID
    //*******************************************************    
    public String getUser_uid() {
        return user_uid;
    }
    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }

}

package com.cynora.core.content.obj;

import com.cynora.core.app.ws.SerializableObjectDb;

/*
 * Credentials of the last e-mail login, saved in APPLOGINCACHE for the auto login.
 * The public fields are the table columns.
 */
public class AppLoginCache extends SerializableObjectDb {

    public Integer id;
    public String username;
    public String password;
    public String session_id;
    public String created_at;

    public AppLoginCache() {
    }

    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}

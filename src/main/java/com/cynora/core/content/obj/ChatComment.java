/*
 * Represents one chat message with author name, text, creation time in milliseconds and author id.
 * It is built either locally from the current clock or from one of two JSON shapes: a flat Pusher
 * payload or a nested API object.
 */
package com.cynora.core.content.obj;

import android.text.TextUtils;

import com.cynora.core.util.Dates;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ChatComment {

    public String username;
    public String comment;
    // milliseconds
    public long created_at; 
    // User ID that made the comment
    public Integer userid;

    
    //*********************************************
    //  Constructors
    //*********************************************
    public ChatComment() {
	init();
    }

    /*
     * Add new comment locally. NOT BY JSON
     */
    public ChatComment(String comment, Integer uid, String username) {
	init();
	this.comment = comment;
	this.created_at = Dates.getCurrentTimeInMillis();
	this.userid = uid;
	this.username = username;
    }

    /**
     * These defaults keep fields non-null, so a comment built from incomplete JSON still has empty
     * strings and time 0.
     */
    private void init() {
	username = "";
	comment = "";
	created_at = 0;
	userid = 0;
    }
    
    /*
     * Creates the object by Pusher
     */
    public static ChatComment createByPUSHER(JSONObject json) {
	if (json == null) return null;
	  	    
	ChatComment comment = new ChatComment();
	comment.comment = json.optString("body");
	String name = json.optString("name");
	String lastname = json.optString("lastname");
	
	// optString yields an empty string for a missing key, so the name is built from whichever
	// parts are non-empty: name "Ana" with no lastname gives "Ana", and with both missing the name
	// stays "".
	if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(lastname))
		comment.username = name.concat(" ").concat(lastname);
	else if (!TextUtils.isEmpty(name))
		comment.username = name;
	else if(!TextUtils.isEmpty(lastname))
		comment.username = lastname;
	
	if (json.has("created_at"))
	    comment.created_at = json.optLong("created_at");

	return comment;

    }

    public static ChatComment createByJSON(JSONObject json) {
	if (json == null) return null;
	    
	ChatComment comment = new ChatComment();
	  
	JSONObject jsonBody = json.optJSONObject("comment");
	if (jsonBody != null) comment.comment = jsonBody.optString("body");
	    
	JSONObject jsonUser = json.optJSONObject("user");
	// Unlike the Pusher path, the space is always added, so a missing lastname gives "Ana ".
	if (jsonUser != null) comment.username = jsonUser.optString("name") + " " + jsonUser.optString("lastname");

	// The time comes from the user object's created field; Z expects an offset such as +0000, and
	// on a parse failure created_at stays 0.
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	Date date;
	if (jsonUser != null) {
	    try {
		date = df.parse(jsonUser.optString("created"));
		comment.created_at = date.getTime();
	    } catch (ParseException e) {
		e.printStackTrace();
	    }
	}

	return comment;
    }
}

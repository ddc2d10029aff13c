/*
 * Builds form parameters for a PATCH to "users/<uid>" and returns the UpdateUserResponse from
 * WsRequest.executePatch. One pair of overloads handles profile fields, where the shorter overload
 * forwards to the longer one with name and lastname null; a third overload sets notification
 * flags. Every request carries the token plus CynoraApplication.country and language, and other
 * keys are sent only when a value is supplied. Each execute call appends the uid to the accion
 * field, so the path builds on whatever earlier calls on the same instance left there.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.UpdateUserResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateUserRequest extends WsRequest<UpdateUserResponse>
{
	String accion = "users/";
	
	public UpdateUserRequest(Context context) 
	{
		super(context);
	}
	
	/**
	 * Forwards with name and lastname as null, so those two keys are never sent through this
	 * overload.
	 */
	public UpdateUserResponse execute(String token, Integer uid, String email, String channel_name, String username, String description, String avatar, String banner, String facebook_token, String twitter_token, String password, String old_password, String push_token,String twitter_token_secret)
	{
		return execute(token, uid, email, channel_name, username, null, null, description, avatar, banner, facebook_token, twitter_token, password, old_password, push_token,twitter_token_secret);
	}
	
	/**
	 * Null or empty strings are skipped by TextUtils.isEmpty, so this request cannot set a field
	 * to empty text; only the token is added unconditionally.
	 */
	public UpdateUserResponse execute(String token, Integer uid, String email, String channel_name, String username, String name, String lastname, String description, String avatar, String banner, String facebook_token, String twitter_token, String password, String old_password, String push_token,String twitter_token_secret)
	{
		accion = accion + uid.toString();
		// The 2 is only an initial capacity; the list grows to hold up to 17 parameters added
		// below.
		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		try
		{
			param.add(new BasicNameValuePair("token",token));
			if(!TextUtils.isEmpty(email))
			{
				param.add(new BasicNameValuePair("email",email));
			}
			if(!TextUtils.isEmpty(username))
			{
				// Free-text fields (username, channel_name, name, lastname, description) are
				// re-encoded so each UTF-8 byte becomes one ISO-8859-1 char: "é" (bytes C3 A9)
				// becomes the two chars "Ã©", while ASCII passes through unchanged.
				param.add(new BasicNameValuePair("username",new String(username.getBytes("UTF-8"),"ISO-8859-1")));
			}
			if(!TextUtils.isEmpty(password))
			{
				param.add(new BasicNameValuePair("password",password));
			}
			if(!TextUtils.isEmpty(old_password))
			{
				param.add(new BasicNameValuePair("password_old",old_password));
			}
			if(!TextUtils.isEmpty(channel_name))
			{
				param.add(new BasicNameValuePair("channel_name",new String(channel_name.getBytes("UTF-8"),"ISO-8859-1")));
			}
			if(!TextUtils.isEmpty(name))
			{
				param.add(new BasicNameValuePair("name",new String(name.getBytes("UTF-8"),"ISO-8859-1")));
			}
			if(!TextUtils.isEmpty(lastname))
			{
				param.add(new BasicNameValuePair("lastname",new String(lastname.getBytes("UTF-8"),"ISO-8859-1")));
			}
			if(!TextUtils.isEmpty(description))
			{
				param.add(new BasicNameValuePair("description",new String(description.getBytes("UTF-8"),"ISO-8859-1")));
			}
			if(!TextUtils.isEmpty(avatar))
			{
				param.add(new BasicNameValuePair("avatar",avatar));
			}
			if(!TextUtils.isEmpty(banner))
			{
				param.add(new BasicNameValuePair("banner",banner));
			}
			if(!TextUtils.isEmpty(facebook_token))
			{
				param.add(new BasicNameValuePair("facebook_token",facebook_token));
			}
			if(!TextUtils.isEmpty(twitter_token))
			{
				param.add(new BasicNameValuePair("twitter_token",twitter_token));
			}
			if(!TextUtils.isEmpty(twitter_token_secret))
			{
				param.add(new BasicNameValuePair("twitter_token_secret",twitter_token_secret));
			}
			if(!TextUtils.isEmpty(push_token))
			{
				param.add(new BasicNameValuePair("push_token",push_token));
			}
			// country and language come from static fields on CynoraApplication and follow the
			// optional fields in both overloads.
			param.add(new BasicNameValuePair("country",CynoraApplication.country));
			param.add(new BasicNameValuePair("language",CynoraApplication.language));
			
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return super.executePatch(accion, param, UpdateUserResponse.class);
	}
	
	/**
	 * Each non-null Boolean is sent as "true" or "false" under its notifications_ key; a null
	 * leaves that setting out of the request.
	 */
	public UpdateUserResponse execute(String token, Integer uid, Boolean new_video_platform, Boolean new_live_video_platform, Boolean new_video_public_platform, Boolean new_live_video_public_platform,Boolean new_video_comment_platform,Boolean user_like_video,Boolean new_badge_platform)
	{
		accion = accion + uid.toString();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("token",token));
		
		if(new_video_platform != null)
		{
			param.add(new BasicNameValuePair("notifications_new_video_platform",new_video_platform.toString()));
		}
		if(new_live_video_platform != null)
		{
			param.add(new BasicNameValuePair("notifications_new_live_video_platform",new_live_video_platform.toString()));
		}
		if(new_video_public_platform != null)
		{
			param.add(new BasicNameValuePair("notifications_new_video_public_platform",new_video_public_platform.toString()));
		}
		if(new_live_video_public_platform != null)
		{
			param.add(new BasicNameValuePair("notifications_new_live_video_public_platform",new_live_video_public_platform.toString()));
		}
		if(new_video_comment_platform != null)
		{
			param.add(new BasicNameValuePair("notifications_new_video_comment_platform",new_video_comment_platform.toString()));
		}
		if(new_badge_platform != null)
		{
			param.add(new BasicNameValuePair("notifications_new_badge_platform",new_badge_platform.toString()));
		}
		if(user_like_video != null)
		{
			param.add(new BasicNameValuePair("notifications_user_like_video",user_like_video.toString()));
		}
		param.add(new BasicNameValuePair("country",CynoraApplication.country));
		param.add(new BasicNameValuePair("language",CynoraApplication.language));
		
		// Same PATCH path as the profile overloads; only the parameter set differs.
		return super.executePatch(accion, param, UpdateUserResponse.class);
	}
	
}

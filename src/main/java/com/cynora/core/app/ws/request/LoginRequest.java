/*
 * Signs a user in with a POST to users/login, by name or email plus password, or with an added
 * OAuth token when type is fb. The constructor captures the device details and the push
 * registration id once. Callers then set type, username, password and, for fb, the OAuth token
 * before calling execute. execute uses isEmail to decide whether the name is sent as email or as a
 * re-encoded username. It adds push_token only when one exists.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.LoginResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.Device;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginRequest extends WsRequest<LoginResponse> {
	/**
	 * The values passed to setType and sent as the type pair.
	 */
	public static final String TYPE_FACEBOOK = "fb";
	public static final String TYPE_EMAIL = "w";

	String accion = "users/login";

	/**
	 * Defaults to the email login type, so callers who never call setType log in by name or email.
	 */
	protected String type = TYPE_EMAIL;
	protected String password;
	protected String username;
	protected String oauthToken;
	protected String deviceId;
	protected String deviceType;
	protected String screenType;
	protected String vendor;
	protected String model;
	protected String operatingSystem;
	protected String pushToken;
	protected String platform;

	public LoginRequest(Context c) {
		super(c);
		// Device fields are copied once here, so later changes to the device are not reflected in
		// this request.
		Device device = DataManager.sharedManager(context).getDevice();
		deviceId = device.udid;
		deviceType = "1";
		screenType = device.size.toString();
		vendor = device.vendor;
		model = device.model;
		operatingSystem = device.version.toString();
		// A null registration id becomes an empty string, which execute uses to leave push_token
		// out.
		pushToken = CynoraApplication.REG_ID != null ? CynoraApplication.REG_ID : "";
	}

	/**
	 * username must be set first, because it is matched by isEmail and then either sent as is or
	 * re-encoded.
	 */
	public LoginResponse execute() {
		List<NameValuePair> param = new ArrayList<NameValuePair>(2);
		try {
			param.add(new BasicNameValuePair("type", type));
			param.add(new BasicNameValuePair("password", password));
			// A name that matches the pattern goes as email unchanged, and anything else goes as
			// username.
			if (isEmail(username)) {
				param.add(new BasicNameValuePair("email", username));
			} else {
				// UTF-8 bytes re-read as Latin-1 for the HTTP layer
				param.add(new BasicNameValuePair("username", new String(username.getBytes("UTF-8"), "ISO-8859-1")));
			}
			// The comparison ignores case, so "FB" also adds oauth_token.
			if (TYPE_FACEBOOK.equalsIgnoreCase(type))
				param.add(new BasicNameValuePair("oauth_token", oauthToken));
			param.add(new BasicNameValuePair("device_id", deviceId));
			param.add(new BasicNameValuePair("device_type", deviceType));
			param.add(new BasicNameValuePair("screen_type", screenType));
			param.add(new BasicNameValuePair("vendor", vendor));
			param.add(new BasicNameValuePair("model", model));
			param.add(new BasicNameValuePair("operating_system", operatingSystem));
			if (!pushToken.isEmpty())
				param.add(new BasicNameValuePair("push_token", pushToken));
			param.add(new BasicNameValuePair("platform", CynoraApplication.appEntorno.platform.toString()));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 and ISO-8859-1 are charsets every Java runtime supports, so this branch is not
			// expected; if it ran, the pairs added so far would still be posted.
			e.printStackTrace();
		}

		return super.executePost(accion, param, LoginResponse.class);
	}

	public boolean isEmail(String correo) {
		Pattern pat = null;
		Matcher mat = null;
		pat = Pattern.compile("^([0-9a-zA-Z]([_.\\w]*[0-9a-zA-Z])*@([0-9a-zA-Z][-\\w]*[0-9a-zA-Z]\\.)+[a-zA-Z]{2,9})$");
		mat = pat.matcher(correo);
		if (mat.find()) {
			// Prints the matched address to standard output before returning true.
			System.out.println("[" + mat.group() + "]");

			return true;

		} else
			return false;

	}

	/**
	 * Accepts any string; only "fb", in any case, changes which pairs execute sends.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	/**
	 * @return the platform
	 */
	public String getPlatform() {
		return platform;
	}

	/**
	 * @return the pushToken
	 */
	public String getPushToken() {
		return pushToken;
	}

	/**
	 * @return the operatingSystem
	 */
	public String getOperatingSystem() {
		return operatingSystem;
	}

	/**
	 * @return the model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * @return the vendor
	 */
	public String getVendor() {
		return vendor;
	}

	/**
	 * @return the screenType
	 */
	public String getScreenType() {
		return screenType;
	}

	/**
	 * @return the deviceType
	 */
	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

}

package com.cynora.core.content.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynora.core.content.obj.Device;
import com.cynora.core.content.obj.PropiedadesVideo;
import com.cynora.core.content.obj.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide cache of session data, backed by the default SharedPreferences. Each getter reads
 * from prefs only while its field is null. Each setter updates the field and persists it. init()
 * must have run, or prefs is null and the setters throw.
 */
public class DataManager {
    private static final String LOG_TAG = DataManager.class.getSimpleName();

    // Singleton variable
    private static DataManager singleInstance;
    // Local saving variables. Default SharedPreferences
    private static SharedPreferences prefs;

    // Session name ID
    private String sessionNameID;
    // Session ID
    private String sessionID;
    // Session Token
    private String sessionToken;
    // Session User account
    private User sessionUser;
    // Calidad propiedades del Video Play back
    private PropiedadesVideo propiedadesVideo; 
    // Device data account
    private Device device;
    private Boolean compression;

    //*****************************************************
    // SINGLETON VALUES
    //*****************************************************
    private DataManager() {
    }


    public String getSessionNameID() {
	if (sessionNameID == null) {
	    if (prefs != null)
		sessionNameID = prefs.getString("sessionNameID", null);
	}
	return sessionNameID;
    }


    /**
     * A null value is stored as "". After a restart the getter therefore returns "" rather than
     * null.
     */
    public void setSessionNameID(String sessionNameID) {
	this.sessionNameID = sessionNameID;
	save("sessionNameID", this.sessionNameID);
    }

    public String getSessionID() {
	if (sessionID == null) {
	    if (prefs != null)
		sessionID = prefs.getString("sessionID", null);
	}
	return sessionID;
    }


    public void setSessionID(String sessionID) {
	this.sessionID = sessionID;
	save("sessionID", this.sessionID);
    }


    public String getSessionToken() {
	if (sessionToken == null) {
	    if (prefs != null)
		sessionToken = prefs.getString("sessionToken", null);
	}
	return sessionToken;
    }


    public void setSessionToken(String sessionToken) {
	this.sessionToken = sessionToken;
	save("sessionToken", this.sessionToken);
    }


    /**
     * loadObject returns null for a missing or unreadable entry. The field then stays null and
     * prefs are read again on the next call.
     */
    public User getSessionUser() {
	if (sessionUser == null) {
	    if (prefs != null)
		sessionUser = (User) loadObject("sessionUser", User.class);
	}
	return sessionUser;
    }


    public void setSessionUser(User sessionUser) {
	this.sessionUser = sessionUser;
	saveObject("sessionUser", this.sessionUser);
    }

    /**
     * Never returns null. With nothing stored it falls back to BAJA quality and persists that, so
     * later loads find a value.
     */
    public PropiedadesVideo getPropiedadesVideo() {
	if (null == propiedadesVideo) {
	    if (prefs != null)
		propiedadesVideo = (PropiedadesVideo) loadObject("propiedadesVideo", PropiedadesVideo.class);
	}
	
	if (null == propiedadesVideo) {
	    propiedadesVideo = new PropiedadesVideo(PropiedadesVideo.Calidad.BAJA);
	    saveObject("propiedadesVideo", propiedadesVideo);
	}
		
	return propiedadesVideo;
    }


    public void setPropiedadesVideo(PropiedadesVideo propiedadesVideo) {
	this.propiedadesVideo = propiedadesVideo;
	saveObject("propiedadesVideo", this.propiedadesVideo);
    }

    /**
     * loadObject returns null when nothing is stored. The field then stays null and prefs are read
     * again on the next call.
     */
    public Device getDevice() {
	if (device == null) {
	    if (prefs != null)
		device = (Device) loadObject("device", Device.class);
	}
	return device;
    }


    public void setDevice(Device device) {
	this.device = device;
	saveObject("device", this.device);
    }
    
    /**
     * Defaults to true when nothing is stored. Returns null only if init() has not run.
     */
    public Boolean getCompression() {
	if (compression == null) {
	    if (prefs != null){
		compression = prefs.getBoolean("compression", true);
	    }
	}
	
	return compression;
    }
    
    /**
     * compression must not be null, because putBoolean unboxes it and would throw
     * NullPointerException.
     */
    public void setCompression(Boolean compression) {
	this.compression = compression;
	prefs.edit().putBoolean("compression", compression).commit();

    }
    

    /**
     * Singleton init function
     */
    public synchronized static boolean init(Context context) {
	// Uses the application context so the static prefs hold no reference to an Activity. Returns
	// true once both the instance and prefs exist.
	if (singleInstance == null)
	    singleInstance = new DataManager();
	if (prefs == null)
	    prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	return (singleInstance != null && prefs != null);
    }


    /*
     * Singleton return the Strongly saved data
     */
    public static DataManager sharedManager(Context c) {
	// With no instance and a null context, this returns null.
	if (singleInstance == null && c != null)
	    init(c.getApplicationContext());
	return singleInstance;
    }

    /**
     * Removes every strongly saved data
     */
    public void deleteAll() {
	// Clears every key in the default SharedPreferences, not only the ones written here. The new
	// instance drops the cached fields. Callers still holding the old instance keep its stale
	// values.
	prefs.edit().clear().commit();
	singleInstance = new DataManager();
    }


    //*****************************************************
    //  OBJECTS
    //*****************************************************
    /**
     * Saves the object given
     * 
     * @param key  The pair Key
     * @param object  The JOBject to save
     * @return  True if saved. False if error
     */
    private boolean saveObject(String key, Object object) {
	// A null object stores "", which loadObject reads back as null. The return value is false in
	// that case even though the write happened.
	boolean out = false;
	if (key != null && object != null) {
	    // Create JSON Element from Java Object
	    Gson gson = new Gson();
	    // Wrapped as {"object": ...} because loadObject and loadList read the value back from the
	    // "object" key.
	    JsonObject jo = new JsonObject();
	    JsonElement je = gson.toJsonTree(object);
	    jo.add("object", je);
	    out = save(key, jo.toString());
	}
	else {
	    save(key, "");
	}
	return out;
    }


    /**
     * Saves a List
     * 
     * @param key The pair Key
     * @param list The ArrayList to store
     * @param collectionType The object TYPE to save
     * @return True if saved. False if error
     */
    private boolean saveList(String key, ArrayList<?> list, Type collectionType) {
	boolean out = false;
	if (key != null && list != null && collectionType != null) {
	    // Create JSON Element from Java Object
	    Gson gson = new Gson();
	    JsonObject jo = new JsonObject();
	    JsonElement je = gson.toJsonTree(list, collectionType);
	    jo.add("object", je);
	    out = save(key, jo.toString());
	}
	return out;
    }


    /**
     * Loads a List
     * 
     * @param key The pair Key to load
     * @param collectionType The object TYPE to load
     * @return The ArrayList object loaded. Null if any error
     */
    private ArrayList<?> loadList(String key, Type collectionType) {
	// Create JSON from saved string
	Gson gson = new Gson();
	ArrayList<?> newlist = null;
	// A missing key yields "". JSONObject rejects that with JSONException, so the method returns
	// null.
	String json = prefs.getString(key, "");
	try {
	    JSONObject jo = new JSONObject(json);
	    JSONArray ja = jo.getJSONArray("object");
	    // collectionType must deserialise to an ArrayList. Otherwise this cast throws
	    // ClassCastException, which the catch below does not handle.
	    newlist = (ArrayList<?>) gson.fromJson(ja.toString(), collectionType);
	} catch (JSONException e) {
	}
	return newlist;
    }


    /**
     * Saves a Vector
     * 
     * @param key  The pair Key 
     * @param list  The Vector
     * @param collectionType  The TYPE of the Vector
     * @return  True if saved. False if error
     */
    private boolean saveList(String key, Vector<?> list, Type collectionType) {
	boolean out = false;
	if (key != null && list != null && collectionType != null) {
	    // Create JSON Element from Java Object
	    Gson gson = new Gson();
	    JsonObject jo = new JsonObject();
	    JsonElement je = gson.toJsonTree(list, collectionType);
	    jo.add("object", je);

	    out = save(key, jo.toString());
	}
	return out;
    }


    /**
     * Loads a Saved Object
     * 
     * @param key The pair Key to load
     * @param clase The TYPE of the object we get.
     * @return The object loaded. Null if any error
     */
    private Object loadObject(String key, Class<?> clase) {
	// Create JSON from saved string
	Gson gson = new Gson();
	Object newobject = null;
	String json = prefs.getString(key, "");
	// "" marks an entry cleared by saveObject(null) and is skipped, giving null.
	if (json != null && !json.equalsIgnoreCase("")) {
	    try {
		JSONObject jo = new JSONObject(json);
		// Any failure while parsing or converting is swallowed, and null is returned.
		json = jo.get("object").toString();
		newobject = gson.fromJson(json, clase);
	    } catch (Exception e) {
	    }
	}
	return newobject;
    }


    /**
     * Saves a String
     * 
     * @param key The pair Key to save
     * @param value The pair Value to save
     * @return True if saved. False if error
     */
    private boolean save(String key, String value) {
	boolean out = false;

	// Save key - value object
	if (key == null) {
	    out = false;
	}
	else {
	    // null is stored as "", so a key is never absent after a save.
	    if (value == null)
		value = "";

	    SharedPreferences.Editor edit = prefs.edit();
	    edit.putString(key, value);
	    // commit() writes synchronously and returns whether the write succeeded.
	    out = edit.commit();
	}

	return out;
    }

}

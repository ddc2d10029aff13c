/*
 * Holds shared constant values: message keys, request and result codes, a notification id, flavor
 * names and an action string.
 */
package com.cynora.core.util;

public class Constants {
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String ALERT = "alert";
    public static final String TICKER_TEXT = "tickerText";
    public static final String ACTION_UPDATE_MENU = "ACTION_UPDATE_MENU";
    public static final int NOTIFICATION_ID = 100;
    public static final int REQUEST_LOGIN = 1000;
    public static final int REQUEST_PLAYER = 1001;
    /**
     * Also used as the default of the APPLOG count column in TyngoSQLiteHelper, so new log rows
     * start at 10.
     */
    public static final int INSTRUCCIONES_COUNT = 10;
    public static final int RESULT_NEED_UPDATE = 2001;//20xx are returning codes for Intents
    public static final String FLAVOR_GOLIVE = "golive";

    public static final String FLAVOR_GOORU = "gooru";
    public static final String FLAVOR_YALE = "yale";
    public static final String FLAVOR_HP = "hp";
    public static final String FLAVOR_SEK = "sek";
    public static final String FLAVOR_MXA = "mxa";
    public static final String FLAVOR_DLA = "dla";


    /**
     * Unlike the other members this one is not final, so any code can reassign it at runtime.
     */
    public static String Finish_Action = "finish.action";
}

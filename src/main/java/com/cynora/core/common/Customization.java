package com.cynora.core.common;

/**
 * Build-time switches for this app. The boolean flags are final constants, so code branching on
 * them is fixed when compiled. The non-final String fields can still be reassigned at runtime.
 */
public class Customization {

    // API base URLs
    public static final String API_URL_DEV = "https://dev-api.platform.example/v1.0/";
    /**
     * Both base URLs end with a slash, so endpoint paths appended to them should not start with
     * one.
     */
    public static final String API_URL_PROD = "https://api.platform.example/v1.0/";

    // Pusher app key used to receive the instant chat in the app
    public static final String PUSHER_ID = "YOUR_PUSHER_APP_KEY";

    // Debug Platform ID
    public static final Integer PLATFORM_DEBUG = Integer.valueOf(34);

    // Production Platform ID
    public static final Integer PLATFORM_PRODUCTION = Integer.valueOf(34);

    // GCM sender ID used to register the device for push notifications
    public static String SENDER_GCM_ID = "YOUR_GCM_SENDER_ID";

    // Main menu options
    public static final boolean MENU_LATERAL = false;

    // Title Bar customization
    public static final boolean TITLE_BAR_USE_CUSTOM = true;
    public static final boolean TITLE_BAR_SHOW_LOGO = true;

    // Force Login: (nothing can be seen without registration)
    // NOTE: if you enable this, it'd be better to allow ENABLE_SIGNUP
    public static final boolean FORCE_LOGIN = true;

    // Start Video Recording
    public static final boolean ENABLE_VIDEO_REC = false;

    // Enable video player options
    public static final boolean ENABLE_PLAY_VIDEO_HOME = false;
    public static final boolean ENABLE_CATEGORIES_ON_VIDEOS = false;
    public static final boolean ENABLE_TAGS_ON_VIDEOS = false;
    public static final boolean ENABLE_ROLES_ON_VIDEOS = true;
    public static final boolean ENABLE_SELECT_VIDEO_EXT = false;

    // Enable Button that Allows to go to an URL
    public static final boolean BUTTON_LINK_WEB = false;
    /**
     * Not final, so the target URL can be set at runtime before the link button uses it.
     */
    public static String BUTTON_LINK_WEB_URL = "";

    // In App PUSH Notifications (Instant Chat in Home)
    public static final boolean PUSH_NOTIFICATIONS = true;
    // Enable Social Buttons (Facebook & Twitter) on Home Live
    public static final boolean SHOW_SOCIAL_BUTTONS_ON_LIFESTREAM = false;
    // Enable Titles & Comments on Home
    public static final boolean SHOW_TITLE_ON_LIFESTREAM = false;
    public static final boolean SHOW_COMMENTS_ON_LIFESTREAM = false;

    // User Profile views
    public static final boolean VIDEO_FAVS_ON_PROFILE = true;
    public static final boolean BADGE_ON_PROFILE = false;

    // View other profiles
    public static final boolean VIEW_OTHER_PROFILES = false;

    // Show Comments on Popup Video Player
    public static final boolean COMMENTS_ON_VIDEO = false;

    // Report Video from the Video Player Title Bar
    public static final boolean SHOW_REPORT_VIDEO_ON_TITLE_BAR = false;

    // Allow: Signup, Signup Forms, Terms
    public static final boolean ENABLE_SIGNUP = true;

    // Tutorial
    public static final boolean HAS_TUTORIAL = false;
    public static final int TUTORIAL_NUM_PAGES = 5;

    // Terms URL:
    public static String URL_TERMS = "http://terms.platform.example";

}

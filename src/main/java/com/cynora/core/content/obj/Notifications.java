/*
 * Holds a user's notification preferences as nullable Booleans, one per notification kind, and
 * moves them between Android components as a Parcelable. Each field is written and read as a
 * single byte so that null survives the round trip. The Parcel constructor and writeToParcel must
 * handle the fields in the same order.
 */
package com.cynora.core.content.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Notifications implements Parcelable {
	
    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<Notifications> CREATOR = new Parcelable.Creator<Notifications>() {
        @Override
        public Notifications createFromParcel(Parcel source) {
            return new Notifications(source);
        }
    
        @Override
        public Notifications[] newArray(int size) {
            return new Notifications[size];
        } 
    };	
	
    /**
     * Boolean rather than boolean lets a preference be absent as well as on or off.
     */
    public Boolean channel_new_event;
    public Boolean channel_new_video;
    public Boolean event_alert;
    public Boolean event_video;
    public Boolean new_badge_platform;
    public Boolean new_live_video_platform;
    public Boolean new_live_video_public_platform;
    public Boolean new_video_comment_platform;
    public Boolean new_video_platform;
    public Boolean new_video_public_platform;
    public Boolean newsletter;
    public Boolean user_like_video;

    
    /**
     * Leaves every preference null, which writeToParcel sends as the byte 2.
     */
    public Notifications() { }
    
    // Each value is a single byte: 2 = null, 1 = true, 0 = false
    protected Notifications(Parcel in) {
	// Any byte other than 2 or 0 reads as true, so an unexpected value becomes true rather than
	// failing.
	byte channel_new_eventVal = in.readByte();
	channel_new_event = channel_new_eventVal == 2 ? null : channel_new_eventVal != 0;
        byte channel_new_videoVal = in.readByte();
        channel_new_video = channel_new_videoVal == 2 ? null : channel_new_videoVal != 0;
        byte event_alertVal = in.readByte();
        event_alert = event_alertVal == 2 ? null : event_alertVal != 0;
        byte event_videoVal = in.readByte();
        event_video = event_videoVal == 2 ? null : event_videoVal != 0;
        byte new_badge_platformVal = in.readByte();
        new_badge_platform = new_badge_platformVal == 2 ? null : new_badge_platformVal != 0;
        byte new_live_video_platformVal = in.readByte();
        new_live_video_platform = new_live_video_platformVal == 2 ? null : new_live_video_platformVal != 0;
        byte new_live_video_public_platformVal = in.readByte();
        new_live_video_public_platform = new_live_video_public_platformVal == 2 ? null : new_live_video_public_platformVal != 0;
        byte new_video_comment_platformVal = in.readByte();
        new_video_comment_platform = new_video_comment_platformVal == 2 ? null : new_video_comment_platformVal != 0;
        byte new_video_platformVal = in.readByte();
        new_video_platform = new_video_platformVal == 2 ? null : new_video_platformVal != 0;
        byte new_video_public_platformVal = in.readByte();
        new_video_public_platform = new_video_public_platformVal == 2 ? null : new_video_public_platformVal != 0;
        byte newsletterVal = in.readByte();
        newsletter = newsletterVal == 2 ? null : newsletterVal != 0;
        byte user_like_videoVal = in.readByte();
        // This is the twelfth and last byte; a new field needs its read added here and its write
        // at the same position in writeToParcel.
        user_like_video = user_like_videoVal == 2 ? null : user_like_videoVal != 0;
    }
    
    @Override
    public int describeContents() {
	// No file descriptors are held, so no special content flags are needed.
	return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
	// Null is tested first because unboxing a null Boolean in the ternary would throw
	// NullPointerException.
	if (channel_new_event == null) dest.writeByte((byte) 2);
	else dest.writeByte((byte) (channel_new_event ? 1 : 0));
	if (channel_new_video == null) dest.writeByte((byte) 2);
	else dest.writeByte((byte) (channel_new_video ? 1 : 0));
	if (event_alert == null) dest.writeByte((byte) 2);
	else dest.writeByte((byte) (event_alert ? 1 : 0));
	if (event_video == null) dest.writeByte((byte) 2);
	else dest.writeByte((byte) (event_video ? 1 : 0));
	if (new_badge_platform == null) dest.writeByte((byte) 2);
	else dest.writeByte((byte) (new_badge_platform ? 1 : 0));
	if (new_live_video_platform == null) dest.writeByte((byte) 2);
	else dest.writeByte((byte) (new_live_video_platform ? 1 : 0));
	if (new_live_video_public_platform == null) dest.writeByte((byte) 2);
	else dest.writeByte((byte) (new_live_video_public_platform ? 1 : 0));
	if (new_video_comment_platform == null) dest.writeByte((byte) 2);
	else dest.writeByte((byte) (new_video_comment_platform ? 1 : 0));
	if (new_video_platform == null) dest.writeByte((byte) 2);
	else dest.writeByte((byte) (new_video_platform ? 1 : 0));
	if (new_video_public_platform == null) dest.writeByte((byte) 2);
	else dest.writeByte((byte) (new_video_public_platform ? 1 : 0));
	if (newsletter == null) dest.writeByte((byte) 2);
	else dest.writeByte((byte) (newsletter ? 1 : 0));
	// Write order mirrors the read order in the Parcel constructor; for example, channel_new_event
	// null with the rest true gives the byte 2 followed by eleven 1s.
	if (user_like_video == null) dest.writeByte((byte) 2);
	else dest.writeByte((byte) (user_like_video ? 1 : 0));
    }

}

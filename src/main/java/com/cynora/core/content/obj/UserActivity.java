/*
 * Represents one activity-feed entry with a type code, a linked video, a sender and a target user.
 * getDate renders created_at as relative time through Dates, and getMessage builds localized text
 * from a string resource chosen by type. The entry is Parcelable, with the three objects written
 * via writeValue in the order the Parcel constructor reads them.
 */
package com.cynora.core.content.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cynora.core.R;
import com.cynora.core.util.Dates;

public class UserActivity implements Parcelable {

    /**
     * These type codes are compared case-insensitively with type in getMessage. BADGE_PLATFORM has
     * no branch there, so badge entries show their raw message.
     */
    @SuppressWarnings("HardCodeConstant")
    public static final String BADGE_PLATFORM = "BADGE_PLATFORM";
    @SuppressWarnings("HardCodeConstant")
    public static final String NEW_VIDEO_PUBLIC_PLATFORM = "NEW_VIDEO_PUBLIC_PLATFORM";
    @SuppressWarnings("HardCodeConstant")
    public static final String NEW_LIVE_VIDEO_PUBLIC_PLATFORM = "NEW_LIVE_VIDEO_PUBLIC_PLATFORM";
    @SuppressWarnings("HardCodeConstant")
    public static final String NEW_VIDEO_PLATFORM = "NEW_VIDEO_PLATFORM";
    @SuppressWarnings("HardCodeConstant")
    public static final String NEW_LIVE_VIDEO_PLATFORM = "NEW_LIVE_VIDEO_PLATFORM";
    @SuppressWarnings("HardCodeConstant")
    public static final String NEW_VIDEO_COMMENT_PLATFORM = "NEW_VIDEO_COMMENT_PLATFORM";
    @SuppressWarnings("HardCodeConstant")
    public static final String USER_LIKE_VIDEO = "USER_LIKE_VIDEO";

    public String id;
    public String message;
    public String created_at;
    public String type;
    public Video video;
    public User sender;
    public User user;

    public UserActivity(String id, String message, String created_at, String type, Video video, User sender, User user) {
        this.id = id;
        this.message = message;
        this.created_at = created_at;
        this.type = type;
        this.video = video;
        this.sender = sender;
        this.user = user;
    }

    @SuppressWarnings("unused")
    public String getDate(Context c, boolean resume) {
        // A null created_at gives empty text instead of reaching the date helpers. resume is
        // passed through to Dates.timeAgo.
        return created_at == null ? "" : Dates.timeAgo(c, Dates.getMillis(created_at), resume);
    }

    @SuppressWarnings("unused")
    public String getMessage(Context c) {
        // A null message yields empty text even for types whose text comes only from resources.
        // Past that check, type and sender must be non-null, and so must video for the live and
        // comment types.
        if (message == null) return "";
        else if (type.equalsIgnoreCase(NEW_VIDEO_PLATFORM)) {
            // For example, a type of "new_video_platform" still matches because case is ignored.
            // The sender's full name is the format argument.
            return c.getString(R.string.activity_new_video_platform, sender.getFullName());

        } else if (type.equalsIgnoreCase(NEW_VIDEO_PUBLIC_PLATFORM)) {
            return c.getString(R.string.activity_new_video_public_platform, sender.getFullName());

        } else if (type.equalsIgnoreCase(NEW_LIVE_VIDEO_PLATFORM)) {
            // The live-video and comment messages also pass video.title as a second format
            // argument.
            return c.getString(R.string.activity_new_live_video_platform, sender.getFullName(), video.title);

        } else if (type.equalsIgnoreCase(NEW_LIVE_VIDEO_PUBLIC_PLATFORM)) {
            return c.getString(R.string.activity_new_live_video_public_platform, sender.getFullName(), video.title);

        } else if (type.equalsIgnoreCase(NEW_VIDEO_COMMENT_PLATFORM)) {
            return c.getString(R.string.activity_new_video_comment_platform, sender.getFullName(), video.title);

        } else if (type.equalsIgnoreCase(USER_LIKE_VIDEO)) {
            return c.getString(R.string.activity_user_like_video, sender.getFullName());
        }
        //Los demas tipos (p. ej. badge) usan el mensaje tal cual
        return message;
    }

    protected UserActivity(Parcel in) {
        id = in.readString();
        message = in.readString();
        created_at = in.readString();
        type = in.readString();
        // Any of video, sender or user may be null, since readValue returns null when writeValue
        // wrote null.
        video = (Video) in.readValue(Video.class.getClassLoader());
        sender = (User) in.readValue(User.class.getClassLoader());
        user = (User) in.readValue(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(message);
        dest.writeString(created_at);
        dest.writeString(type);
        dest.writeValue(video);
        dest.writeValue(sender);
        dest.writeValue(user);
    }

    @SuppressWarnings("unused")
    public static final Creator<UserActivity> CREATOR = new Creator<UserActivity>() {
        @Override
        public UserActivity createFromParcel(Parcel in) {
            return new UserActivity(in);
        }

        @Override
        public UserActivity[] newArray(int size) {
            return new UserActivity[size];
        }
    };
}

/*
 * Models a user account and channel profile with nullable fields. fetchUser merges another
 * instance into this one field by field, and getFullName picks a display name from the name parts.
 * The Parcel constructor and writeToParcel carry every field in one shared sequence: Integers as a
 * presence byte plus an int, Booleans as a single byte, nested objects via readValue and
 * writeValue.
 */
package com.cynora.core.content.obj;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cynora.core.app.ws.SerializableObjectDb;

@SuppressWarnings("unused")
public class User extends SerializableObjectDb implements Parcelable {

    public Integer id;
    public String username;
    public String name;
    public String lastname;
    public String email;
    public String channel_name;
    public String description;
    public String avatar;
    public String banner;
    public String background;
    public String channel_logo;
    public String slug;
    public String account_type;
    /**
     * This is a nullable Boolean, like following and the p_ flags. Its Parcel byte keeps null
     * apart from false.
     */
    public Boolean active;
    public String facebook_token;
    public String twitter_token;
    public String country;
    public String updated_at;
    public String created_at;
    public Boolean following;
    public Integer role;
    public Count count;
    public String badge_title;
    public String badge;
    public Notifications notifications;
    public Boolean p_live;
    public Boolean p_upload;
    public Boolean p_audience;

    //Methods
    public void fetchUser(User you) {
        // Only the non-null fields of you overwrite this object, so a partial update keeps the
        // existing values. No field can be cleared this way. A null you throws. count and
        // notifications are taken as shared references.
        id = you.id != null ? you.id : id;
        username = you.username != null ? you.username : username;
        name = you.name != null ? you.name : name;
        lastname = you.lastname != null ? you.lastname : lastname;
        email = you.email != null ? you.email : email;
        channel_name = you.channel_name != null ? you.channel_name : channel_name;
        description = you.description != null ? you.description : description;
        avatar = you.avatar != null ? you.avatar : avatar;
        banner = you.banner != null ? you.banner : banner;
        background = you.background != null ? you.background : background;
        channel_logo = you.channel_logo != null ? you.channel_logo : channel_logo;
        slug = you.slug != null ? you.slug : slug;
        account_type = you.account_type != null ? you.account_type : account_type;
        active = you.active != null ? you.active : active;
        facebook_token = you.facebook_token != null ? you.facebook_token : facebook_token;
        twitter_token = you.twitter_token != null ? you.twitter_token : twitter_token;
        country = you.country != null ? you.country : country;
        updated_at = you.updated_at != null ? you.updated_at : updated_at;
        created_at = you.created_at != null ? you.created_at : created_at;
        following = you.following != null ? you.following : following;
        role = you.role != null ? you.role : role;
        count = you.count != null ? you.count : count;
        badge_title = you.badge_title != null ? you.badge_title : badge_title;
        badge = you.badge != null ? you.badge : badge;
        notifications = you.notifications != null ? you.notifications : notifications;
        p_live = you.p_live != null ? you.p_live : p_live;
        p_upload = you.p_upload != null ? you.p_upload : p_upload;
        p_audience = you.p_audience != null ? you.p_audience : p_audience;
    }

    public String getFullName() {
        // TextUtils.isEmpty treats both null and "" as empty. With name "Ana" and lastname "Ruiz"
        // the result is "Ana Ruiz". With only lastname set it is "Ruiz". With neither set it falls
        // back to username, which may itself be null.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(lastname)) {
            return name.concat(" ").concat(lastname);
        } else if (!TextUtils.isEmpty(name)) {
            return name;
        } else if (!TextUtils.isEmpty(lastname)) {
            return lastname;
        }
        return username;
    }

    protected User(Parcel in) {
        // Reads must follow writeToParcel exactly. Adding, removing or moving a field on only one
        // side shifts every later read.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        username = in.readString();
        name = in.readString();
        lastname = in.readString();
        email = in.readString();
        channel_name = in.readString();
        description = in.readString();
        avatar = in.readString();
        banner = in.readString();
        background = in.readString();
        channel_logo = in.readString();
        slug = in.readString();
        account_type = in.readString();
        // Boolean encoding: 0 is false, 1 is true and 2 is null. Any other nonzero byte would read
        // as true.
        byte activeVal = in.readByte();
        active = activeVal == 0x02 ? null : activeVal != 0x00;
        facebook_token = in.readString();
        twitter_token = in.readString();
        country = in.readString();
        updated_at = in.readString();
        created_at = in.readString();
        byte followingVal = in.readByte();
        following = followingVal == 0x02 ? null : followingVal != 0x00;
        // Unlike the Booleans, role uses a presence byte followed by the int.
        if (in.readByte() == 0) {
            role = null;
        } else {
            role = in.readInt();
        }
        // readValue returns null when writeValue wrote null. The value's type is read from the
        // Parcel, and the class loader lets nested classes be resolved.
        count = (Count) in.readValue(Count.class.getClassLoader());
        badge_title = in.readString();
        badge = in.readString();
        notifications = (Notifications) in.readValue(Notifications.class.getClassLoader());
        byte p_liveval = in.readByte();
        p_live = p_liveval == 0x02 ? null : p_liveval != 0x00;
        byte p_uploadval = in.readByte();
        p_upload = p_uploadval == 0x02 ? null : p_uploadval != 0x00;
        byte p_audience_val = in.readByte();
        p_audience = p_audience_val == 0x02 ? null : p_audience_val != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id presence byte comes first here, as in the constructor.
        if (id == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(id);
        }
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(lastname);
        dest.writeString(email);
        dest.writeString(channel_name);
        dest.writeString(description);
        dest.writeString(avatar);
        dest.writeString(banner);
        dest.writeString(background);
        dest.writeString(channel_logo);
        dest.writeString(slug);
        dest.writeString(account_type);
        // 0x02 marks a null Boolean, so the reader can restore null instead of false.
        if (active == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (active ? 0x01 : 0x00));
        }
        dest.writeString(facebook_token);
        dest.writeString(twitter_token);
        dest.writeString(country);
        dest.writeString(updated_at);
        dest.writeString(created_at);
        if (following == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (following ? 0x01 : 0x00));
        }
        if (role == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(role);
        }
        // writeValue records the runtime type of count, so its class must be one that
        // Parcel.writeValue accepts, such as a Parcelable or Serializable.
        dest.writeValue(count);
        dest.writeString(badge_title);
        dest.writeString(badge);
        dest.writeValue(notifications);
        if (p_live == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (p_live ? 0x01 : 0x00));
        }
        if (p_upload == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (p_upload ? 0x01 : 0x00));
        }
        if (p_audience == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (p_audience ? 0x01 : 0x00));
        }
    }

    @SuppressWarnings("unused")
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}

/*
 * Holds a user's three counters and passes them between Android components in a Parcel.
 * writeToParcel writes videos, followers and following in that order, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package com.cynora.core.content.obj;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Counters of a user: {"videos": n, "followers": n, "following": n}. Each one may be null.
 */
public class Count implements Parcelable {

    public Integer videos;
    public Integer followers;
    public Integer following;

    public Count() {
    }

    protected Count(Parcel in) {
        // readValue brings a null counter back as null, which readInt could not do. Each read must
        // match a writeValue in writeToParcel, in the same order.
        videos = (Integer) in.readValue(Integer.class.getClassLoader());
        followers = (Integer) in.readValue(Integer.class.getClassLoader());
        following = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(videos);
        dest.writeValue(followers);
        dest.writeValue(following);
    }

    public static final Parcelable.Creator<Count> CREATOR = new Parcelable.Creator<Count>() {
        @Override
        public Count createFromParcel(Parcel in) {
            return new Count(in);
        }

        @Override
        public Count[] newArray(int size) {
            return new Count[size];
        }
    };
}

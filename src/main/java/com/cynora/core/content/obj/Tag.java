/*
 * Carries a tag's name through a Parcel. writeToParcel writes it, and CREATOR rebuilds the Tag
 * through the Parcel constructor, which reads it back.
 */
package com.cynora.core.content.obj;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * A video tag: {"name": "..."}
 */
public class Tag implements Parcelable {

    public String name;

    public Tag() {
    }

    protected Tag(Parcel in) {
        // writeString and readString keep a null name as null.
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}

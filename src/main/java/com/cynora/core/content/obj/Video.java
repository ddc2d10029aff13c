/*
 * Models a video with its owner, category, tags and access roles. createDummyVideo builds a draft
 * recording from the application-wide role and category lists. The tag helpers convert between
 * plain strings and Tag objects, and isPrivate reuses Role's recursive privacy check. The Parcel
 * constructor and writeToParcel share one field order and use presence bytes, so null lists
 * survive a round trip as null.
 */
package com.cynora.core.content.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.util.Dates;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Video implements Parcelable {
    public Integer id;
    public String title;
    public String thumbnail;
    public String video;
    public String url;
    public String description;
    public String duration;
    public Boolean starred;
    protected String created_at;
    public User user;
    public Boolean like;
    public Integer followers;
    public Integer plays;
    public Categoria category;
    public ArrayList<Tag> tags;
    public ArrayList<Role> roles;
    public Integer comment;
    public Integer number_of_likes;

    //Methods
    public static Video createDummyVideo(Context c) {
        // The no-arg constructor supplies empty tags and roles and a fresh Categoria. roles is
        // then replaced by the default subroles of CynoraApplication.parentRoles, which must be
        // non-null. The category changes only when getPrimeraSubCategoria returns one.
        Video vid = new Video();
        vid.title = c.getResources().getString(R.string.Video_REC);
        vid.roles = Role.getAllsubrolesDefaults(CynoraApplication.parentRoles);
        Categoria cat = Categoria.getPrimeraSubCategoria(CynoraApplication.Categorias);
        if (cat != null) vid.category = cat;
        return vid;
    }

    public String getDate(Context c, boolean resume) {
        // Converts created_at to milliseconds and formats it as relative time. resume is passed
        // through to Dates.timeAgo.
        return Dates.timeAgo(c, Dates.getMillis(created_at), resume);
    }

    public Video() {
        // These non-null defaults apply only here. The Parcel constructor can leave category, tags
        // and roles null.
        category = new Categoria();
        tags = new ArrayList<>();
        roles = new ArrayList<>();
    }

    protected Video(Parcel in) {
        // Every read must mirror the write order in writeToParcel, or all later fields are
        // misread.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        title = in.readString();
        thumbnail = in.readString();
        video = in.readString();
        url = in.readString();
        description = in.readString();
        duration = in.readString();
        byte starredVal = in.readByte();
        // One byte per Boolean: 0 is false, 1 is true and 2 is null.
        starred = starredVal == 0x02 ? null : starredVal != 0x00;
        created_at = in.readString();
        user = (User) in.readValue(User.class.getClassLoader());
        byte likeVal = in.readByte();
        like = likeVal == 0x02 ? null : likeVal != 0x00;
        if (in.readByte() == 0) {
            followers = null;
        } else {
            followers = in.readInt();
        }
        if (in.readByte() == 0) {
            plays = null;
        } else {
            plays = in.readInt();
        }
        category = (Categoria) in.readValue(Categoria.class.getClassLoader());
        // For tags and roles, a byte of 1 means a list follows and 0 means null, so an empty list
        // and null stay distinct.
        if (in.readByte() == 0x01) {
            tags = new ArrayList<>();
            in.readList(tags, Tag.class.getClassLoader());
        } else {
            tags = null;
        }
        if (in.readByte() == 0x01) {
            roles = new ArrayList<>();
            in.readList(roles, Role.class.getClassLoader());
        } else {
            roles = null;
        }
        if (in.readByte() == 0) {
            comment = null;
        } else {
            comment = in.readInt();
        }
        if (in.readByte() == 0) {
            number_of_likes = null;
        } else {
            number_of_likes = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(id);
        }
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(video);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeString(duration);
        if (starred == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (starred ? 0x01 : 0x00));
        }
        dest.writeString(created_at);
        dest.writeValue(user);
        if (like == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (like ? 0x01 : 0x00));
        }
        if (followers == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(followers);
        }
        if (plays == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(plays);
        }
        dest.writeValue(category);
        if (tags == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(tags);
        }
        if (roles == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(roles);
        }
        if (comment == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(comment);
        }
        if (number_of_likes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(number_of_likes);
        }
    }

    @SuppressWarnings("unused")
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Transforma los tags de String a Objeto Tag
     *
     * @param tagNames etiquetas a setear
     */
    public void setTags(ArrayList<String> tagNames) {
        // A null input gives an empty list rather than null. Each string becomes a Tag with only
        // name set, keeping order and duplicates, so ["a", "b"] gives two Tags.
        if (tagNames == null) tags = new ArrayList<>();
        else {
            tags = new ArrayList<>(tagNames.size());
            Tag tag;
            for (String tagName : tagNames) {
                tag = new Tag();
                tag.name = tagName;
                tags.add(tag);
            }
        }
    }

    /**
     * retorna los TAGs del video como ArrayLis<String>
     *
     * @return Etiquetas como lista de Strings
     */
    public ArrayList<String> getTagsAsStrings() {
        // Needs non-null tags. This holds after the no-arg constructor or setTags, but not after
        // reading a Parcel that carried no tag list.
        ArrayList<String> ret = new ArrayList<>(tags.size());
        for (Tag t : tags) ret.add(t.name);
        return ret;
    }

    /**
     * Retorna los IDs de los roles del video como ArrayLis<String>
     *
     * @return IDs de los roles como lista de Strings
     */
    public ArrayList<String> getIDsRoles() {
        // Applies the static helper to this video's roles, so roles must be non-null.
        return getIDsRoles(roles);
    }

    public static ArrayList<String> getIDsRoles(List<Role> allRoles) {
        // Every role needs a non-null id. Order follows allRoles, so ids 3 and 7 give ["3", "7"].
        ArrayList<String> ret = new ArrayList<>(allRoles.size());
            for (Role r : allRoles) ret.add(r.id.toString());
        return ret;
    }

    public boolean isPrivate() {
        // Null or empty roles mean not private. Otherwise it returns true as soon as any role, or
        // any subrole nested under it, is private.
        if (roles != null && roles.size() > 0)
            for (Role role : roles)
                if (role.isPrivate())
                    return true;
        return false;
    }
}

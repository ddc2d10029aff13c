/*
 * Describes a role with an optional parent id and nested subroles, plus static helpers over role
 * lists. The helpers look for the private marker, flatten subroles, pick default ones and check
 * which ids are marked. Privacy is recursive: a role counts as private if its name matches the
 * marker, ignoring case, or if any subrole at any depth does. Parcel reading must take fields in
 * exactly the order writeToParcel writes them.
 */
package com.cynora.core.content.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Role implements Parcelable {
    public static final String ROLE_PRIVATE = "_private_";
    public Integer id;
    public String name;
    public Integer parent;
    public boolean default_role;
    public boolean anonymous_role;
    public ArrayList<Role> subroles;

    /**
     * Returns false for a null or empty list. Otherwise it stops at the first role whose isPrivate
     * is true.
     */
    public static boolean hasPrivate(ArrayList<Role> roles) {
        if (roles != null && roles.size() > 0) {
            for (Role role : roles) {
                if (role.isPrivate()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recursion ends at roles whose subroles are null or empty. A null name just fails
     * equalsIgnoreCase.
     */
    public boolean isPrivate() {
        return ROLE_PRIVATE.equalsIgnoreCase(name) || hasSubrolesPrivate();
    }

    public boolean hasSubrolesPrivate() {
        if (subroles != null && subroles.size() > 0) {
            for (Role role : subroles) {
                if (role.isPrivate()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A missing or non-positive parent id means top-level, so parent 0 or -1 both count as a
     * parent role.
     */
    public boolean isParent() {
        return parent == null || (parent <= 0);
    }

    /**
     * Flattens one level only: the direct subroles of each role are appended in order, but not
     * their own subroles. A null list, or null subroles on any role, throws.
     */
    public static ArrayList<Role> getAllsubroles(ArrayList<Role> roles) {
        ArrayList<Role> r = new ArrayList<>();
        for (Role role : roles) {
            r.addAll(role.subroles);
        }
        return r;
    }

    /**
     * Collects only direct subroles flagged default_role, in list order. Like getAllsubroles, it
     * needs non-null subroles on every role.
     */
    public static ArrayList<Role> getAllsubrolesDefaults(ArrayList<Role> roles) {
        ArrayList<Role> r = new ArrayList<>();
        for (Role role : roles) {
            for (int i = 0; i < role.subroles.size(); i++) {
                if (role.subroles.get(i).default_role) {
                    r.add(role.subroles.get(i));
                }
            }
        }
        return r;
    }

    /**
     * Compares unboxed ints, so a null roleid or a null id on any scanned role throws.
     */
    public static boolean isRoleMarked(ArrayList<Role> allroles, Integer roleid) {
        for (Role role : allroles) {
            if (role.id == roleid.intValue()) return true;
        }
        return false;
    }

    /**
     * True when every direct subrole id appears in allroles. A role with an empty subroles list
     * counts as fully marked.
     */
    public static boolean isAllSubrolesMarked(ArrayList<Role> allroles, Role currentRole) {
        for (Role role : currentRole.subroles) {
            if (!isRoleMarked(allroles, role.id)) return false;
        }
        return true;
    }

    public Role() {
    }

    /**
     * Each nullable field is preceded by a presence byte, where 0 means null, matching
     * writeToParcel.
     */
    protected Role(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        if (in.readByte() == 0) {
            parent = null;
        } else {
            parent = in.readInt();
        }
        default_role = in.readByte() != 0;
        anonymous_role = in.readByte() != 0;
        // A flag byte of 1 means a list follows and is read back as nested Role objects. 0
        // restores null, so null and empty stay distinct.
        if (in.readByte() == 0x01) {
            subroles = new ArrayList<Role>();
            in.readList(subroles, Role.class.getClassLoader());
        } else {
            subroles = null;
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
        dest.writeString(name);
        if (parent == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(parent);
        }
        dest.writeByte((byte) (default_role ? 0x01 : 0x00));
        dest.writeByte((byte) (anonymous_role ? 0x01 : 0x00));
        if (subroles == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(subroles);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Role> CREATOR = new Parcelable.Creator<Role>() {
        @Override
        public Role createFromParcel(Parcel in) {
            return new Role(in);
        }

        @Override
        public Role[] newArray(int size) {
            return new Role[size];
        }
    };
}

/*
 * Holds a category and its parent channel as received from the API, plus static helpers that
 * derive parent lists, child id lists, positions and filtered lists from an ArrayList of
 * categories. The parent helpers rebuild each channel as a Categoria of its own, with id and name
 * taken from parentID and parentName, so one type serves both levels. Instances travel between
 * Android components as a Parcelable, and the write and read orders must stay in step.
 */
package com.cynora.core.content.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * Category received from the API, together with its parent (channel) data
 */
public class Categoria implements Parcelable {


    /**
     * This is only the data we receive
     */
    public Integer id;
    public String name;
    public boolean public_;
    public boolean default_logged;
    public boolean assignable;

    /**
     * Parent (Channel) information
     */
    public Integer parentID;
    public String parentName;
    public boolean parentPublic;
    public boolean parent_default_logged;

    //****************************************************
    // CONSTRUCTOR
    //****************************************************
    public Categoria() {
	init();
    }

    /**
     * Leaves the flags at the init defaults: public, not default-logged and not assignable, with
     * parentID null.
     */
    public Categoria(Integer id, String nameCategory) {
	init();
	this.id = id;
	this.name = nameCategory;
    }

    /**
     * Every constructor calls this, the Parcel one included, so fields start from known values;
     * assignable and the parent fields keep Java defaults (false or null).
     */
    private void init() {
	this.id = 0;
	this.name = "";
	this.public_ = true;
	this.default_logged = false;
	this.parent_default_logged = false;
    }


    /**
     * The fourth argument goes into parent_default_logged, not default_logged.
     * getAllCategoriesParent uses this to carry a channel's default flag onto the parent entry it
     * builds, and getCatParentDefaultLogged then reads it.
     */
    public Categoria(Integer id, String nameCategory, boolean publicCat, boolean default_logged) {
	init();
	this.id = id;
	this.name = nameCategory;
	this.public_ = publicCat;
	this.parent_default_logged = default_logged;
    }


    //*******************************************************
    //  ALL
    //*******************************************************
    public static ArrayList<Categoria> getAllCategoriesParent(ArrayList<Categoria> categoriesAll, boolean loggedIn) {
	// Parents come out in the order their first child appears, and each parentID appears only
	// once; for example, children with parentIDs 1, 1, 2 yield parents 1 and 2. Every category
	// needs a non-null parentID because intValue is called on it.
	ArrayList<Categoria> categoriesParent = new ArrayList<Categoria>();
	
	for (Categoria cat : categoriesAll) {
	    // When requested, skip categories whose parent is not public
	    if (loggedIn && !cat.parentPublic) continue;
	    
	    boolean existParent = false;
	    // Add Parents to the category parent
	    for (Categoria catParent : categoriesParent) {
		// Does a linear scan over the parents found so far; comparing intValue avoids comparing
		// Integer identities.
		if (cat.parentID.intValue() == catParent.id.intValue()) {
		    existParent = true;
		    break;
		}
	    }

	    if (!existParent) {
		Categoria catParent = new Categoria(cat.parentID, cat.parentName, cat.parentPublic, cat.parent_default_logged);
		categoriesParent.add(catParent);
	    }
	}
	return categoriesParent;
    }

    /**
     * Collects as strings the ids of categories whose parentID equals idCategoria, in input order;
     * both parentID and idCategoria must be non-null.
     */
    public static ArrayList<String> getAllSubCategories(ArrayList<Categoria> allSubCategories, Integer idCategoria) {
	ArrayList<String> subcategoriesIDs = new ArrayList<String>();
	for (Categoria cat : allSubCategories) {
	    if (cat.parentID.intValue() == idCategoria.intValue())
		subcategoriesIDs.add(String.valueOf(cat.id));
	}
	return subcategoriesIDs;
    }


    /*
     * Returns the position of a category ID in a categories list of Categorias
     *
     * @param categories: represents the Category list to be searched
     * @param idToLook: represents the ID of the category that we are looking for.
     * @return Returns the position (index) of the category ID in the given categories, -1 if not found
     */
    public static int getCatIDPosition(ArrayList<Categoria> categories, Integer idToLook) {
	if (idToLook == null) {
	    return -1;
	}

	int len = categories.size();
	Categoria cat;
	// Null entries and null ids are skipped, and the first match wins, so with duplicate ids the
	// lowest index is returned.
	for (int i=0; i<len; i++) {
	    cat = categories.get(i);
	    if (cat == null || cat.id == null) continue;
	    if (cat.id.intValue() == idToLook.intValue()) return i;
	}
	return -1;
    }

    public static Categoria getPrimeraSubCategoria(ArrayList<Categoria> subCategorias) {
	if (subCategorias == null || subCategorias.isEmpty()) return null;
	return subCategorias.get(0);
    }
    
    /**
     * Returns the first category flagged default_logged, or null when none is or the list is
     * empty.
     */
    public static Categoria getCatDefaultLogged(ArrayList<Categoria> categories) {
	for (Categoria categoria : categories)
	    if (categoria.default_logged) return categoria;
	return null;
    }
    
    /*
     * Assuming "categoriesAll" is a full possitive result of categories
     * This function, gets the Categories parent from the default logged
     */
    public static Categoria getCatParentDefaultLogged(ArrayList<Categoria> categoriesAll) {
	// Passing false keeps every parent, non-public ones included; each parent entry carries
	// parent_default_logged set by the four-argument constructor.
	ArrayList<Categoria> parentCategories = Categoria.getAllCategoriesParent(categoriesAll, false);
	for (Categoria categoria : parentCategories) 
	    if (categoria.parent_default_logged) return categoria;
	return null;
    }
    
    public static ArrayList<Categoria> getCatsAssignables(ArrayList<Categoria> cats) {
	ArrayList<Categoria> catsAssignables = new ArrayList<Categoria>();
	// Keeps input order and returns an empty list, not null, when nothing is assignable.
	for (Categoria cat : cats) if (cat.assignable) catsAssignables.add(cat);
	return catsAssignables;
    }
    
    
    //*******************************************************
    //  Parcelable
    //*******************************************************
    public static final Parcelable.Creator<Categoria> CREATOR = new Parcelable.Creator<Categoria>() {
        @Override
        public Categoria createFromParcel(Parcel source) {
            return new Categoria(source);
        }

        @Override
        public Categoria[] newArray(int size) {
            return new Categoria[size];
        }
    };
    protected Categoria(Parcel in) {
	init();
        // A nullable Integer takes a presence byte, 0 for null or 1 followed by the int, mirroring
        // writeToParcel; fields must be read in exactly the order they are written.
        id = in.readByte() == 0 ? null : in.readInt();
        name = in.readString();
        public_ = in.readByte() != 0;
        parentID = in.readByte() == 0 ? null : in.readInt();
        parentName = in.readString();
        parentPublic = in.readByte() != 0;
        default_logged = in.readByte() != 0;
        parent_default_logged = in.readByte() != 0;
        assignable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
	return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
	if (id == null) {
	    dest.writeByte((byte) 0);
	} else {
	    dest.writeByte((byte) 1);
	    dest.writeInt(id);
	}
	dest.writeString(name);
        dest.writeByte((byte) (public_ ? 1 : 0));
        if (parentID == null) {
    	    dest.writeByte((byte) 0);
    	} else {
    	    dest.writeByte((byte) 1);
    	    dest.writeInt(parentID);
    	}
        dest.writeString(parentName);
        dest.writeByte((byte) (parentPublic ? 1 : 0));        
	dest.writeByte((byte) (default_logged ? 1 : 0));
	dest.writeByte((byte) (parent_default_logged ? 1 : 0));
	dest.writeByte((byte) (assignable ? 1 : 0));
    }


};

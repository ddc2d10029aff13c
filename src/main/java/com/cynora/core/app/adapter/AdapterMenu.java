/*
 * Supplies category rows for a menu list from its own copy of the categories, drawing each row's
 * name into a single TextView. The count and the rows read that private list, not the base
 * ArrayAdapter's storage, which stays empty because no list is passed to the superclass.
 * getPositionOfID maps a category id to its row and records that id as the selected one.
 */
package com.cynora.core.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.content.obj.Categoria;

import java.util.ArrayList;
import java.util.List;

public class AdapterMenu extends ArrayAdapter<Categoria> {

    /**
     * Source for getCount, getView and getCategory; the constructor never leaves it null.
     */
    List<Categoria> mCategories;
    private int mSelectedId = 0;

    public AdapterMenu(Context context, List<Categoria> categories) {
        super(context, 0);
        if (categories == null) {
            mCategories = new ArrayList<Categoria>();
        } else {
            setData(categories);
        }
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    /**
     * Copies into a new list, so later changes to the caller's list don't alter the rows; no
     * change notification is sent here.
     */
    public void setData(List<Categoria> data) {
        mCategories = new ArrayList<Categoria>(data);
    }

    public Categoria getCategory(int position) {
        return ((mCategories != null) && (position >= 0) && (position < mCategories.size())) ? mCategories.get(position)
                : null;
    }

    /**
     * Linear scan returning the first row whose id matches, or -1; null categories and null ids
     * are skipped. With ids [3, 7], id 7 gives 1 and id 5 gives -1.
     */
    public int getPositionOfID(int id) {
        int position = -1;
        mSelectedId = id;
        Categoria cat = null;
        for (int n = 0; n < mCategories.size(); n++) {
            cat = mCategories.get(n);
            if (cat != null && cat.id != null) {
                if (cat.id.intValue() == mSelectedId) {
                    position = n;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        VHElements holderOpt = null;
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if ((view == null) || (view.getTag() == null)) {
            view = vi.inflate(R.layout.row_menu_option, parent, false);
            holderOpt = new VHElements();
            holderOpt.tvElement = (TextView)view.findViewById(R.id.rowmenuoptionsOptionTv);
            view.setTag(holderOpt);
        } else{
            holderOpt = (VHElements) view.getTag();
        }

        Categoria cat = mCategories.get(position);
        if (cat != null) {
            holderOpt.tvElement.setText(cat.name);
        } else {
            holderOpt.tvElement.setText(null);
        }
        return view;
    }

    private static class VHElements {
        TextView tvElement;
    }
}

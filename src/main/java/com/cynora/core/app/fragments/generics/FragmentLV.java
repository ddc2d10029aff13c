/*
 * Base fragment that holds a ListView supplied by a subclass through setListView and switches its
 * visibility for loading and empty states. It pairs the list with a TextView found by the
 * R.id.empty identifier in the fragment's view. The list field must be set before setListAdapter
 * or the visibility methods are used, because they call it directly.
 */
package com.cynora.core.app.fragments.generics;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.fragments.TyngoFragment;

public abstract class FragmentLV extends TyngoFragment {

    /**
     * Set only through setListView, and null until then.
     */
    protected ListView mListView;

    public android.widget.ListView getListView() {
        return mListView;
    }

    public ListView setListView(ListView listView) {
        mListView = listView;
        return mListView;
    }

    public void setListAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }


    /**
     * Control about visibility of ListView while loading data.
     *
     * @param state the state
     */
    protected void setEnableLoading(boolean state) {
        // Without a view (before creation or after destruction) the call does nothing; true hides
        // the list and false shows it again.
        if (getView() != null) {
            if (state == true) {
                mListView.setVisibility(View.GONE);
            } else {
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the empty text if needed.
     *
     * @param listSize  the list size
     * @param textResId the text resource identifier
     */
    protected void setEmptyTextIfNeeded(int listSize, int textResId) {
        if (getView() != null) {
            // An empty list hides the ListView, and the empty text is shown only when a non-zero
            // resource is given and the view holds an R.id.empty TextView. Passing 0 hides the
            // list without touching that text.
            if (listSize == 0) {
                mListView.setVisibility(View.GONE);

                TextView tvTitle = (TextView) getView().findViewById(R.id.empty);
                if (textResId != 0 && tvTitle != null) {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(textResId);
                }
            } else {
                mListView.setVisibility(View.VISIBLE);
                TextView tvTitle = (TextView) getView().findViewById(R.id.empty);
                if (tvTitle != null) {
                    tvTitle.setVisibility(View.GONE);
                }
            }

        }
    }
}

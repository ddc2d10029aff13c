/*
 * Inflates a list layout with a progress wheel and an empty-text view, and pages data into a
 * DataListAdapter that is given this manager's own list. Callers bracket each fetch with
 * onStartLoading and onFinishLoading, which toggle the loading flag and redraw visibility through
 * refreshView. Scroll events near the bottom ask the listener for another page through onLoadMore,
 * passing the id given at construction. getStart and getLimit give the 1-based position and the
 * page size for the next request.
 */
package com.cynora.core.app.fragments.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.adapter.DataListAdapter;

import java.util.ArrayList;
import java.util.List;

import z.lib.view.sweetAlertDialog.ProgressWheel;

public class ListLoaderManager <T> implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

    private ListLoaderListener listLoaderListener;
    private View view;
    /**
     * start is 1-based and moves past the rows already held; limit stays at 10.
     */
    private int start, limit;
    private boolean loading = false;
    /**
     * Set true by any scroll event seen while loading, and reset by onFinishLoading to whether the
     * last page had rows, so an empty page stops further onLoadMore calls.
     */
    private boolean loadMore = false;
    private ListView listView;
    private DataListAdapter adapter;
    private TextView emptyView;
    private ProgressWheel progressWheel;
    private List<T> dataList;
    private int id;

    public int getSize(){
        return adapter.getCount();
    }

    public ListLoaderManager(LayoutInflater inflater, DataListAdapter adapter, String emptyText, int id){
        view = inflater.inflate(R.layout.g_list_videos, null);
        this.id = id;
        this.adapter = adapter;
        dataList = new ArrayList<>();
        this.adapter.setDataList(dataList);

        start = 1;  //FIRST ITEM
        limit = 10; //DEFAULT AMOUNT

        listView = (ListView) view.findViewById(R.id.videoList);
        emptyView = (TextView) view.findViewById(R.id.emptyVideo);
        emptyView.setText(emptyText);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar);
        progressWheel.setBarColor(inflater.getContext().getResources().getColor(R.color.color_corporative_primary));

        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listLoaderListener != null){
            Object obj = adapter.getItem(position);
            if (obj != null)
                listLoaderListener.onItemClick(obj);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (listLoaderListener != null){

            if (!loading) {

                //REACHED BOTTOM OF LIST
                if (firstVisibleItem > 1 && (firstVisibleItem + 1 + visibleItemCount) > totalItemCount && loadMore) {
                    // Fires when row three or later is first on screen and the last row is within
                    // reach: with 10 rows, 5 visible and first 5, 5+1+5=11 > 10. It repeats on
                    // every scroll event until onStartLoading sets loading.
                    listLoaderListener.onLoadMore(getId());
                }
            } else {
                loadMore = true;
            }
        }
    }

    /**
     * Clears the rows and rewinds start to 1, but leaves loading and loadMore as they are.
     */
    public void reset(){
        start = 1;
        dataList.clear();
        refreshView();
    }

    public void refreshView(){
        // The progress wheel takes precedence while loading; the empty text appears only once
        // loading has finished with no rows.
        listView.setVisibility(dataList.isEmpty() ? View.GONE : View.VISIBLE);
        if (loading) {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
            emptyView.setVisibility(View.GONE);
        } else {
            progressWheel.setVisibility(View.GONE);
            progressWheel.stopSpinning();
            emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void onStartLoading(){
        loading = true;
        refreshView();
    }

    public void onFinishLoading(List<T> newData){
        loading = false;
        if (newData != null) {
            dataList.addAll(newData);
            adapter.setDataList(dataList);
        }
        // The next request starts after the rows held, so 10 rows give start 11; a null page keeps
        // the rows but still clears loadMore.
        start = dataList.size() + 1;
        loadMore = (newData != null && newData.size() > 0);
        refreshView();
    }

    public View getView(){
        return view;
    }

    public boolean isLoading(){
        return loading;
    }

    public boolean isLoadMore(){
        return loadMore;
    }

    public int getLimit(){
        return limit;
    }

    public int getStart(){
        return start;
    }

    public int getId() {
        return id;
    }

    public void setListener (ListLoaderListener p_listener){
        this.listLoaderListener = p_listener;
    }

    public interface ListLoaderListener {
        void onLoadMore(int id);
        void onItemClick(Object obj);
    }
}

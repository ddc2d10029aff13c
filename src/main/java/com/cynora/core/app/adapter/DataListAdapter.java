package com.cynora.core.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adaptador de una lista de datos de tipo T. La lista puede ser null (se ve vacía) y se cambia
 * con setDataList; las subclases sólo pintan las filas en getView.
 */
public abstract class DataListAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> dataList;

    public DataListAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public Context getContext() {
        return context;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * null si la posición no existe.
     */
    @Override
    public T getItem(int position) {
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

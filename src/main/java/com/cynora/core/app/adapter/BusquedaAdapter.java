package com.cynora.core.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.fragments.Busqueda;

import java.util.ArrayList;

/**
 * Lista de búsquedas recientes: cada fila muestra el texto buscado. Busqueda lee la lista que
 * le pasa, así que los cambios que haga en ella se ven tras notifyDataSetChanged.
 */
public class BusquedaAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<String> searches;

    public BusquedaAdapter(Activity activity, ArrayList<String> searches, Busqueda fragment) {
        this.activity = activity;
        this.searches = searches;
    }

    @Override
    public int getCount() {
        return searches == null ? 0 : searches.size();
    }

    @Override
    public String getItem(int position) {
        return searches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setTypeface(CynoraApplication.openSansRegular);
        text.setText(getItem(position));
        return view;
    }
}

package com.cynora.core.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Páginas del perfil: cada página es una vista ya construida (las listas de vídeos y usuarios).
 * El ViewPager sólo ve las páginas añadidas después de notifyDataSetChanged.
 */
public class PerfilPageAdapter extends PagerAdapter {

    private ArrayList<View> views = new ArrayList<View>();

    /**
     * Añade la vista en la posición dada (o al final si la posición pasa del tamaño).
     */
    public void addView(View view, int position) {
        if (position < 0 || position > views.size()) {
            position = views.size();
        }
        views.add(position, view);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // Una vista sólo puede tener un padre.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }
}

package com.cynora.core.app.component;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * SwipeRefreshLayout cuyo hijo puede ser un contenedor con la lista y otras vistas encima (vacío,
 * progreso). El gesto de refrescar sólo empieza cuando la lista está arriba del todo.
 */
public class SwipeRefreshLayoutOverlay extends SwipeRefreshLayout {

    public SwipeRefreshLayoutOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        AbsListView list = findList(this);
        if (list != null && list.getVisibility() == View.VISIBLE) {
            return list.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    private static AbsListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
            if (child instanceof ViewGroup) {
                AbsListView list = findList((ViewGroup) child);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}

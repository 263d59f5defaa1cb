/*
 * Vertical layout that adds every item as a child view instead of using an adapter, so no rows are
 * recycled and all of them exist at once. setListInfo removes the existing children, then for each
 * item in order asks the listener to create a view and fill it with that item and its index.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.melnevex.ui.ViewRequestListener;

import java.util.List;

public class ObListViewNoScroll<V, D> extends LinearLayout {
    private ViewRequestListener<V, D> _viewRequestListener;

    public ObListViewNoScroll(Context context, ViewRequestListener<V, D> viewRequestListener) {
        super(context);
        _viewRequestListener = viewRequestListener;
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setListInfo(List<D> listInfo) {
        removeAllViews();
        int count = listInfo.size();
        for (int i = 0; i < count; i++) {
            V itemView = _viewRequestListener.requestView(_viewRequestListener.create(), listInfo.get(i), i);
            addView((View) itemView);
        }
    }

    /**
     * Appends a ready-made view after the existing rows without calling the listener.
     */
    public void addItem(V itemView) {
        addView((View) itemView);
    }
}

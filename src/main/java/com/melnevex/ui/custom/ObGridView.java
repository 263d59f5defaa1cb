/*
 * Grid whose cell count comes from setSize rather than from how many items the adapter holds.
 * getView reuses a recycled view or asks the ViewRequestListener to create one, then has the
 * listener fill it by position, always passing null as the data item. Without a listener it falls
 * back to ArrayAdapter's own getView.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.melnevex.ui.ViewRequestListener;

/**
 * custom grid view that more flexible
 *
 * @param <TypeView> view of item in grid view
 * @param <TypeInfo> data(object) for binding to item in grid view
 */
public class ObGridView<TypeView, TypeInfo> extends GridView {
    private ArrayAdapter<TypeInfo> _adapter;
    private ViewRequestListener<TypeView, TypeInfo> _viewRequestListener;
    /**
     * Returned by getCount, so the grid shows exactly this many cells no matter how many items
     * addInfo has stored.
     */
    private int _size;

    public ObGridView(Context context) {
        super(context);

        _adapter = new ArrayAdapter<TypeInfo>(context, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                if (_viewRequestListener != null) {
                    View itemView = (convertView == null ? (View) _viewRequestListener.create() : convertView);
                    // The listener receives null for the item and has to work out what to show
                    // from the position alone.
                    view = (View) _viewRequestListener.requestView((TypeView) itemView, null, position);
                } else {
                    view = super.getView(position, convertView, parent);
                }
                return view;
            }

            @Override
            public int getCount() {
                return _size;
            }
        };

        setAdapter(_adapter);
    }

    public void setOnViewRequestListener(ViewRequestListener<TypeView, TypeInfo> viewRequestListener) {
        _viewRequestListener = viewRequestListener;
    }

    /**
     * Notifies both changed and invalidated so the grid reads the new count and rebuilds its
     * cells.
     */
    public void setSize(int size) {
        _size = size;
        _adapter.notifyDataSetChanged();
        _adapter.notifyDataSetInvalidated();
    }

    public void removeInfo(TypeInfo info) {
        _adapter.remove(info);
    }

    public void addInfo(TypeInfo info) {
        _adapter.add(info);
        _adapter.notifyDataSetChanged();
    }

    public void notificateData() {
        _adapter.notifyDataSetChanged();
    }

    /**
     * Resets the cell count as well as the stored items; clearing the adapter alone would leave
     * the old count.
     */
    public void clear() {
        _size = 0;
        _adapter.clear();
    }
}

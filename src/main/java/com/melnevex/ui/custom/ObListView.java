/*
 * List view whose rows are built by a ViewRequestListener: getView reuses a recycled view or asks
 * the listener to create one. It then passes that view, the item at the position and the position
 * to requestView. Items live in the internal ArrayAdapter: setListInfo replaces them all, while
 * addInfo and removeInfo change single entries.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melnevex.ui.ViewRequestListener;

import java.util.List;

/**
 * Customized list view, more flexible
 *
 * @param <V> view of item in listview
 * @param <D> data(object) for binding to item in listview
 */
public class ObListView<V, D> extends ListView {
    private ArrayAdapter<D> _adapter;
    private ViewRequestListener<V, D> _viewRequestListener;

    public ObListView(Context context) {
        super(context);
        _adapter = new ArrayAdapter<D>(context, 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view;
                if (_viewRequestListener != null) {
                    View itemView = (convertView == null ? (View) _viewRequestListener.create() : convertView);
                    // The view that requestView returns is the one shown, so the listener may
                    // return a different view from the one it received.
                    view = (View) _viewRequestListener.requestView((V) itemView, getItem(position), position);
                } else {
                    view = super.getView(position, convertView, parent);
                }
                return view;
            }
        };
        setAdapter(_adapter);
        setFocusableInTouchMode(false);
    }

    /**
     * listener for loading data to view's item
     */
    public void setOnViewRequestListener(ViewRequestListener<V, D> viewRequestListener) {
        _viewRequestListener = viewRequestListener;
    }

    /**
     * Copies the items in their given order after clearing; an empty list leaves the adapter
     * empty, and a null list throws at size().
     */
    public void setListInfo(List<D> _listInfo) {
        _adapter.clear();
        int count = _listInfo.size();
        for (int i = 0; i < count; i++) {
            _adapter.add(_listInfo.get(i));
        }
        _adapter.notifyDataSetChanged();
        _adapter.notifyDataSetInvalidated();
    }

    public void removeInfo(D info) {
        _adapter.remove(info);
    }

    public void addInfo(D info) {
        _adapter.add(info);
        _adapter.notifyDataSetChanged();
    }

    public void notificateData() {
        _adapter.notifyDataSetChanged();
    }

    public void clear() {
        _adapter.clear();
    }
}

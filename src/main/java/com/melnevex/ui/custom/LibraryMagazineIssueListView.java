/*
 * Lists magazine issues under a text header, using an ArrayAdapter whose getView creates or reuses
 * LibraryMagazineIssueItemView rows and binds each to its issue. setListInfo replaces the contents
 * and sorts them, and setDelectIconVisible switches the rows' delete icons and makes the list
 * rebuild. Clicks from a row or its icon reach the ButtonEventListener together with that row
 * view.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevex.R;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.comparator.ListMagazineIssueInfoComparator;
import com.melnevex.ui.ButtonEventListener;

import java.util.List;

/**
 * show magazine issues on view with list view
 */
public class LibraryMagazineIssueListView extends ListView {
    private static int NORMAL = 0;
    private static int GROUP = 1;
    private static int SEPARATE = 2;

    private int _headersize;
    private int _mode = NORMAL;
    /**
     * Visibility constant handed to every row's setInfo; it starts as GONE, so rows begin without
     * a delete icon.
     */
    private int _icondelectvisible = View.GONE;
    private TextView _tvheader;
    private ButtonEventListener _listener;
    private ArrayAdapter<MagazineIssueInfo> _adapter;

    public LibraryMagazineIssueListView(Context context) {
        super(context);
        View v = View.inflate(context, R.layout.list_header, null);
        _tvheader = (TextView) v.findViewById(R.id.list_header_title);
        addHeaderView(v);

        _adapter = new ArrayAdapter<MagazineIssueInfo>(context, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every view this adapter creates is a LibraryMagazineIssueItemView, which is why
                // the recycled convertView can be cast below.
                if (convertView == null) {
                    final LibraryMagazineIssueItemView v = new LibraryMagazineIssueItemView(getContext());
                    convertView = v;
                }

                final LibraryMagazineIssueItemView itemview = (LibraryMagazineIssueItemView) convertView;
                MagazineIssueInfo info = getItem(position);
                itemview.setInfo(info, _icondelectvisible);
                // A fresh listener on each bind captures this row, so the callback reports the row
                // as it is currently bound.
                itemview.setIconDeleteLisntener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_listener != null) {
                            _listener.gotButtonClick(view, itemview);
                        }
                    }
                });
                return itemview;
            }
        };
        setDivider(getResources().getDrawable(R.drawable.lib_item_divider));
        setAdapter(_adapter);
        setSelected(false);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListInfo(List<MagazineIssueInfo> listInfo) {
        _adapter.clear();
        int count = listInfo.size();
        for (int i = 0; i < count; i++) {
            _adapter.add(listInfo.get(i));
        }
        _adapter.sort(new ListMagazineIssueInfoComparator());

    }

    public void setDelectIconVisible(int icondelectvisible) {
        if (_icondelectvisible != icondelectvisible) {
            _icondelectvisible = icondelectvisible;
            // Runs only when the value actually changes; invalidating makes the list rebuild its
            // rows so each one rebinds with the new visibility.
            _adapter.notifyDataSetInvalidated();
        }
    }

    public void removeItem(MagazineIssueInfo info) {
        _adapter.remove(info);
    }

    public void setIconListener(ButtonEventListener listener) {
        _listener = listener;
    }

    public void setHeaderText(String txt) {
        _tvheader.setText(txt);
    }

    /**
     * Uses the intrinsic height of the header background drawable and caches it; a stored 0 counts
     * as not computed, so the drawable is read again.
     */
    public int getHeaderHeight() {
        if (_headersize == 0) {
            _headersize = _tvheader.getBackground().getIntrinsicHeight();
        }
        return _headersize;
    }

}

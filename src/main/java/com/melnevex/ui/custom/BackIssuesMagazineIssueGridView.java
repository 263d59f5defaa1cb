/*
 * Grid of back-issue cells backed by an ArrayAdapter that builds or reuses a
 * BackIssuesMagazineIssueItemView for each position. On every getView it rebinds the cell with its
 * issue, the issue's parent (found through the list view's findParent on this adapter), the
 * current currency and the button listener. The cell at position 0 is flagged as the latest issue.
 * Currency and listener are read at bind time, so changing them affects cells as they are next
 * drawn.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.melnevex.ImageLoader;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.ui.ButtonEventListener;

import java.util.List;

public class BackIssuesMagazineIssueGridView extends GridView {

    private ArrayAdapter<MagazineIssueInfo> _adapter;
    private ImageLoader _mImageLoader = new ImageLoader();

    public BackIssuesMagazineIssueGridView(Context context, AttributeSet attrs) {
        super(context, attrs);



        _adapter = new ArrayAdapter<MagazineIssueInfo>(context, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = new BackIssuesMagazineIssueItemView(getContext());

                BackIssuesMagazineIssueItemView infoview = (BackIssuesMagazineIssueItemView) convertView;
                infoview.setInfo(getItem(position), BackIssuesMagazineIssueListView.findParent(this, getItem(position)), _currency, position == 0, _mImageLoader);
                infoview.setButtonClicklistener(_listener);
                return convertView;
            }
        };

        setAdapter(_adapter);
    }

    public void setListInfo(List<MagazineIssueInfo> listInfo) {
        _adapter.clear();
        int count = listInfo.size();
        // Any previous items are removed by the clear, so an empty input leaves the grid empty.
        for (int i = 0; i < count; i ++ ) _adapter.add(listInfo.get(i));
        _adapter.notifyDataSetChanged();
    }

    private int _currency = 0;
    public void changeCurrency(int currency) {
        _currency = currency;
        // Redraws the visible cells so they rebind with the new currency.
        _adapter.notifyDataSetChanged();
    }

    ButtonEventListener _listener ;
    public void setButtonListener(ButtonEventListener listener) {
        _listener = listener;
    }


    public int getCurrency() {
        return _currency;
    }

}

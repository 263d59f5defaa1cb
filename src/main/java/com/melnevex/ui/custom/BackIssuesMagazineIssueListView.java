/*
 * Scrollable list of back-issue rows that keeps its issues in an ArrayAdapter and binds each row
 * through BackIssuesMagazineIssueItemView.setInfo, marking position 0 as the latest issue. Callers
 * fill it with setListInfo, add or replace single issues, switch currency and set the button
 * listener. findParent is shared with the grid view to find a bonus issue's parent among the
 * listed items.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melnevex.ImageLoader;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.ui.ButtonEventListener;

import java.util.List;

public class BackIssuesMagazineIssueListView extends ListView  {

    ArrayAdapter<MagazineIssueInfo> _adapter;
    ButtonEventListener _listener ;
    public BackIssuesMagazineIssueListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _adapter = new ArrayAdapter<MagazineIssueInfo>(context, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BackIssuesMagazineIssueItemView infoview;
                // convertView is a row the ListView hands back for reuse; when it is null, no row
                // is available and a new one is built.
                if (convertView == null) {
                    BackIssuesMagazineIssueItemView v = new BackIssuesMagazineIssueItemView(getContext());
                    convertView = v;
                }

                infoview = (BackIssuesMagazineIssueItemView) convertView;
                // Each bind gives the row its issue, a bonus issue's parent, the currency and the
                // listener, so a reused row shows the issue at its position.
                infoview.setInfo(getItem(position), findParent(this, getItem(position)), _currency, position == 0, _mImageLoader);
                infoview.setButtonClicklistener(_listener);
                return infoview;
            }
        };

        setAdapter(_adapter);
    }


    public void setListInfo(List<MagazineIssueInfo> listInfo) {
        _adapter.clear();
        int count = listInfo.size();
        for (int i = 0; i < count; i ++ ) _adapter.add(listInfo.get(i));
        _adapter.notifyDataSetChanged();
    }

    public void addInfo(MagazineIssueInfo info) {
        _adapter.add(info);
    }

    /**
     * The position is read before the remove, so the new issue takes the old one's slot: replacing
     * B in [A, B, C] with D gives [A, D, C]. oldInfo is expected to be in the list, because
     * getPosition gives -1 for a missing item.
     */
    public void replaceInfo(MagazineIssueInfo oldInfo,MagazineIssueInfo newInfo) {
        int position = _adapter.getPosition(oldInfo);
        _adapter.remove(oldInfo);
        _adapter.insert(newInfo,position);
    }


    /**
     * A bonus issue's parent is the listed issue whose code is its parent code; a standalone issue
     * gets null.
     */
    static MagazineIssueInfo findParent(ArrayAdapter<MagazineIssueInfo> adapter, MagazineIssueInfo info) {
        int count = adapter.getCount();
        // Linear scan; if codes repeat, the first matching item wins.
        for (int i = 0; i < count; i++) {
            if (adapter.getItem(i).getMagazineIssueCode().equals(info.getParentCode())) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    private int _currency = 0;
    public void changeCurrency(int currency) {
        _currency = currency;
        // Redraws the rows so each rebinds with the new currency.
        _adapter.notifyDataSetChanged();
    }

    public void setButtonListener(ButtonEventListener listener) {
        _listener = listener;
    }


    public int getCurrency() {
        return _currency;
    }




    private ImageLoader _mImageLoader = new ImageLoader();
}

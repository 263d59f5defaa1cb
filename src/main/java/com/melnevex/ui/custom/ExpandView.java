/*
 * Vertical group of a title text above a list of strings. The expanded flag shows the list or
 * removes it from layout with GONE, and setDialogue swaps in a new adapter for new items.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ExpandView extends LinearLayout {
    private TextView _txtGroupName;
    private ListView _listView;

    public ExpandView(Context context, String groupname,String[] datalist,boolean expanded) {
        super(context);
        setOrientation(VERTICAL);
        _txtGroupName = new TextView(context);
        _txtGroupName.setText(groupname);
        // The title takes only the height of its text, and the list is given the full remaining
        // height.
        addView(_txtGroupName, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        _listView = new ListView(context);

        addView(_listView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        _listView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1,
                android.R.id.text1, datalist));

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        _listView.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }


    public void setTitle(String groupname) {
        _txtGroupName.setText(groupname);
    }

    /**
     * Replaces the adapter instead of changing the old one, so the list shows exactly the new
     * array.
     */
    public void setDialogue(String[] datalist) {
        _listView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1,
                android.R.id.text1, datalist));
    }

    /**
     * GONE rather than INVISIBLE lets a collapsed group take no space below its title.
     */
    public void setExpanded(boolean expanded) {
        _listView.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}

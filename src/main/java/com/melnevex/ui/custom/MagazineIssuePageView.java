/*
 * Page container that only inflates the viewer item layout into itself and adds no state or
 * behaviour.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melnevex.R;

public class MagazineIssuePageView extends LinearLayout{

    public MagazineIssuePageView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.vieweritem, this, true);
    }
}

/*
 * Tab indicator view that inflates the tabspec layout into itself and offers setters for its icon
 * and its label.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevex.R;

public class LibraryTabSpecFactory extends LinearLayout {
    ImageView _img;
    TextView _tv;
    /**
     * The layout is inflated with attachToRoot true, so its views become children of this layout
     * and findViewById can reach them.
     */
    public LibraryTabSpecFactory(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.tabspec, this, true);

        _img = (ImageView)findViewById(R.id.image);
        _tv = (TextView)findViewById(R.id.txt);
    }

    public void setIcon(Drawable icon)  {
        _img.setImageDrawable(icon);
    }

    public void setText(String txt) {
        _tv.setText(txt);
    }
}

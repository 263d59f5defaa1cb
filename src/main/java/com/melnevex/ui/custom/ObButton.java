/*
 * Button that chooses one of three ObTextView typefaces from the custom ttf_name attribute in its
 * XML. An exact match of the bold or the thin font file name selects that face, and any other
 * value, including a missing attribute, gives the medium face. Font setup is skipped in the layout
 * editor.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ObButton extends Button {
    String TAG = getClass().getName();
    Context context;
    String ttfName;
    public ObButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            ttfName = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.melnevex", "ttf_name");
            if (!isInEditMode()) {
                init();
            }
        }
    }

    private void init() {
        if("DB Helvethaica X Bd Cond v3.2.ttf".equals(ttfName)) {
            setTypeface(ObTextView.GetFontBold(context));
        } else if("DB Helvethaica X Thin Cond v3.2.ttf".equals(ttfName)) {
            setTypeface(ObTextView.getFontThin(context));
        } else {
            setTypeface(ObTextView.GetFontMedium(context));
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}

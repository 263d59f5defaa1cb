/*
 * Inflates the login layout into this LinearLayout, attaching it as the view's content.
 */
package com.melnevex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melnevex.R;

public class LoginPage extends LinearLayout {

	public LoginPage(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.login, this,true);

	}
}

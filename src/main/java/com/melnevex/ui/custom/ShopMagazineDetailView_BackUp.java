/*
 * Inflates the shopmagazinedetail layout into itself, with no data binding and no listeners.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melnevex.R;

public class ShopMagazineDetailView_BackUp extends LinearLayout {

	public ShopMagazineDetailView_BackUp(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.shopmagazinedetail,this,true);
	}

}

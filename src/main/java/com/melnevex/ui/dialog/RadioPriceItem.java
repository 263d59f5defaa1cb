/*
 * Radio button that carries one PriceInfo for the caller to read back, with its label text
 * centered.
 */
package com.melnevex.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.RadioButton;

import com.melnevex.data.PriceInfo;

public class RadioPriceItem extends RadioButton {
	PriceInfo _priceInfo;
	public RadioPriceItem(Context context,PriceInfo priceinfo,String txt,String txtPriceseSafe) {
		super(context);
		_priceInfo = priceinfo;
		this.setGravity(Gravity.CENTER);
		setTextSize(14F);
		// When no savings text is given, the label is a single line; otherwise the savings text is
		// shown on a second line.
		if(txtPriceseSafe != null){
			setText(txt+"\n"+txtPriceseSafe);
		}else{
			setText(txt);
		}
	}
	public PriceInfo getInfo(){
		return _priceInfo;
	}
	
}

/*
 * One selectable price row, inflated from a layout, with a checkbox, a title, a price, "via" text,
 * payment icons and a savings line. setInfo fills the row from a BuyItemInfo and builds the
 * summary text that the dialog reads back. A click on the row or on its checkbox reports only the
 * stored position to the listener. The owning list decides which row is checked.
 */
package com.melnevex.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevex.R;
import com.melnevex.data.BuyItemInfo;
import com.melnevex.data.PriceInfo;

import java.text.DecimalFormat;

public class CheckBoxPriceItemView extends LinearLayout{
	private TextView _txtPriceName,_txtPrice,_txtVia,_txtSavePrice;
	private CheckBox _indicator;
	private OnSelectCheckBoxListener _checkListener;
	private BuyItemInfo _buyItemInfo; 
	/**
	 * Groups thousands and drops decimals, so 12500 prints as "12,500".
	 */
	private DecimalFormat _decimalFormat = new DecimalFormat("#,###");
	private String _txtItem;
	private int _position;
	private LinearLayout _groupIcon;
	public CheckBoxPriceItemView(Context context) {
		super(context);
		final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_self = this;
		inflater.inflate(R.layout.checkboxpriceitemview,this, true);
		_txtPriceName = (TextView)findViewById(R.id.txtPriceName);
		_txtPrice = (TextView)findViewById(R.id.txtPrice);
		_txtVia = (TextView)findViewById(R.id.txtVia);
		_txtSavePrice = (TextView)findViewById(R.id.txtSavePrice);
		_indicator = (CheckBox)findViewById(R.id.checkbox);
		_groupIcon = (LinearLayout)findViewById(R.id.groupIcon);
		
		this.setBackgroundDrawable(getResources().getDrawable(R.drawable.listviewselector));
		this.setOnClickListener(_clicker);
		_indicator.setOnClickListener(_clicker);
	}
	public BuyItemInfo getBuyItemInfo(){
		return _buyItemInfo;
	}
	public String getTextItem(){
		return _txtItem;
	}
	/**
	 * An amount of 1 gives the single-issue wording, and the two magazine types then differ only
	 * in the row title. Any other amount gives the subscription wording for both types.
	 */
	public void setInfo(BuyItemInfo info,String issueName,int amount,double printListPrice,ImageView []iconlist,String txtVia,int magazineType){
		_buyItemInfo = info;
		PriceInfo priceInfo = _buyItemInfo.getPriceInfo();
		if( magazineType == 0){
			if(amount == 1){
				_txtItem = issueName + " for THB "+_decimalFormat.format(priceInfo.getPrice());
				_txtPriceName.setText("Single Issue ("+issueName+")");
			}else{
				_txtItem = issueName + " "+amount+"  Issues Subscription" + " for THB "+_decimalFormat.format(priceInfo.getPrice());
				_txtPriceName.setText(amount+" Issues Subscription");
			}
		}else{
			if(amount == 1){
				_txtItem = issueName + " for THB "+_decimalFormat.format(priceInfo.getPrice());
				_txtPriceName.setText("Purchase "+'"'+issueName+'"');
			}else{
				_txtItem = issueName + " "+amount+"  Issues Subscription" + " for THB "+_decimalFormat.format(priceInfo.getPrice());
				_txtPriceName.setText(amount+" Issues Subscription");
			}
		}
		_txtVia.setText(txtVia);
		_txtPrice.setText(priceInfo.getPriceText());
		// A print price of 0 hides the savings line, which also keeps calculateSavePrice from
		// dividing by zero.
		if( printListPrice == 0){
			_txtSavePrice.setVisibility(View.INVISIBLE);
		}else{
			_txtSavePrice.setVisibility(View.VISIBLE);
			calculateSavePrice(priceInfo,amount, printListPrice);
		}
		// Icons are appended to the group, so each icon must not already belong to another view.
		int count = iconlist.length;
		for (int i=0;i<count;i++) {
			_groupIcon.addView(iconlist[i]);
		}
	}
	/**
	 * For 12 issues at 100 against a price of 900, the full price is 1200 and the difference is
	 * 300. The percent is 25, cut down to a whole number, giving "Save 25% (THB 300) off the Cover
	 * Price THB 1,200".
	 */
	private void calculateSavePrice(PriceInfo info,int amount,double printListPrice){
		double fullPrice = amount*printListPrice;
		double different = fullPrice - info.getPrice();
		int percent = (int)(100*different/fullPrice);
		_txtSavePrice.setText("Save "+percent+"% (THB "+_decimalFormat.format(different)+") off the Cover Price THB "+_decimalFormat.format(fullPrice));
	}
	public void setCheck(boolean isCheck){
		_indicator.setChecked(isCheck);
	}
	public void setOnSelectedListener(OnSelectCheckBoxListener checkListener){
		_checkListener = checkListener;
	}
	/**
	 * Shared by the row and the checkbox; it does not set the check itself but lets the listener
	 * decide.
	 */
	private final View.OnClickListener _clicker = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if( _checkListener != null)_checkListener.selectPosition(_position);
		}
	};
	public void setPosition(int position){
		_position = position;
	}
	public CheckBoxPriceItemView _self;
}

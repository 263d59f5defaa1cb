package com.melnevex.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.melnevex.R;

import java.util.List;

/**
 * Price choice shown below its anchor. The price items are added to one radio group and are left
 * there when the popup closes, for the dismiss listener to remove. OK passes the checked item to
 * the OK listener as its view, and does nothing while no item is checked.
 */
public class BuyPopupWindow extends PopupWindow {
	private View _anchor;
	private RadioGroup _groupPrices;
	private List<RadioPriceItem> _listItem;
	private View.OnClickListener _okListener;

	public BuyPopupWindow(View anchor) {
		super(LayoutInflater.from(anchor.getContext()).inflate(R.layout.pricespopup, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		_anchor = anchor;
		View root = getContentView();
		_groupPrices = (RadioGroup) root.findViewById(R.id.groupPrices);
		root.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (RadioPriceItem item : _listItem) {
					if (item.isChecked()) {
						_okListener.onClick(item);
						return;
					}
				}
			}
		});
		// A touch outside the popup closes it.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setListItem(List<RadioPriceItem> listItem) {
		_listItem = listItem;
		for (RadioPriceItem item : listItem) {
			_groupPrices.addView(item);
		}
	}

	public void setOkListener(View.OnClickListener listener) {
		_okListener = listener;
	}

	public void show() {
		showAsDropDown(_anchor);
	}
}

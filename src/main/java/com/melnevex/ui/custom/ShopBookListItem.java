/*
 * Inflates a shop list row and fills it from a magazine issue. setInfo shows the cover, either
 * from the loader's cache or through a queued load, then the numbered or plain title and the
 * author line, and finally the price block and the buy button. The constructor looks up the child
 * views once and keeps them in a ViewHolder that every later call writes to. Clicks on the buy
 * button, the detail button and the cover all pass through one listener, which hands the clicked
 * view and this row to the ButtonEventListener if one is set.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.PriceInfo;
import com.melnevex.data.PricesList;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.ui.ButtonEventListener;

import java.text.DecimalFormat;
import java.util.List;

public class ShopBookListItem extends LinearLayout{
	private ViewHolder _holder;
	private MagazineIssueInfo _info;
	private ButtonEventListener _listener;
	/**
	 * Formats with comma grouping and no decimal digits, so 1234567.0 prints as "1,234,567" and
	 * 1234.6 as "1,235".
	 */
	private DecimalFormat _priceFormat = new DecimalFormat("#,###,###");
	/**
	 * The buy button, the detail button and the cover share this listener; clicks that arrive
	 * before setButtonEventListener is called are dropped.
	 */
	private OnClickListener _clickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if ( _listener != null ){
				sendBackData(v);
			}
		}
		
	};
	
	/**
	 * Holds the savings hint while it is showing and is set back to null when a later press
	 * dismisses it.
	 */
	private PopupWindow popupHint;
	
	public ShopBookListItem(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.shopbooklist_item,this,true);
	
		if ( _holder == null ) {
			_holder = new ViewHolder();
			_holder._image = (ObMagazineImageView)findViewById(R.id.img);
			_holder._txtMagazineName = (TextView)findViewById(R.id.txtMagazineName);
			_holder._txtLastIssueName = (TextView)findViewById(R.id.txtLastIssueName);
			_holder._txtPrice = (TextView)findViewById(R.id.txtPrice);
			_holder._txtSavePrice = (TextView)findViewById(R.id.txtSavePrice);
			_holder._groupSubscription = (LinearLayout)findViewById(R.id.groupSubscription);
			_holder._btnBuy = (Button)findViewById(R.id.btnBuy);
			_holder._btnPreview = (Button)findViewById(R.id.btnPreview);
			_holder._loading = (ProgressBar)findViewById(R.id.loading);
			_holder._txtPrintListPrice = (TextView)findViewById(R.id.txtPrintListPrice);
			_holder._txtYouSave = (TextView)findViewById(R.id.txtYouSave);

			
			_holder._btnBuy.setOnClickListener(_clickListener);
			_holder._btnPreview.setOnClickListener(_clickListener);
			_holder._image.setOnClickListener(_clickListener);
			setTag(_holder);
		}else{
			_holder = (ViewHolder)getTag();
		}
	}
	
	/**
	 * Passes the clicked view so the listener can tell the buy button, detail button and cover
	 * apart, and passes this row so the listener can call getInfo.
	 */
	private void sendBackData(View v ){
		_listener.gotButtonClick(v,this);
	}
	
	/**
	 * position appears only when isShowPosition is true, as "position.title" with no space: 3 and
	 * "Title" give "3.Title".
	 */
	public void setInfo(MagazineIssueInfo info, ImageLoader mImageLoader, int position, boolean isShowPosition){
		_info = info;
		String coverPath = info.getCoverPath();
	    Bitmap bm = mImageLoader.getCache(coverPath);
	    // On a cache hit the cover shows at once and the spinner is hidden.
	    if ( bm != null ) {
	      _holder._loading.setVisibility(GONE);
	      _holder._image.setImageBitmap(bm);
	    }else {
		      // On a miss the old bitmap is cleared, so a reused row does not keep the previous
		      // issue's cover while the new one loads. With no cover path, no load is requested
		      // and the spinner stays visible.
		      _holder._image.setImageBitmap(null);
		      _holder._loading.setVisibility(VISIBLE);
		      if (coverPath != null) {
		        mImageLoader.load(coverPath, _holder._image, _holder._image.getLayoutParams().width, _holder._image.getLayoutParams().height, true);
		      }
		    }
	    if ( isShowPosition ){
	    	_holder._txtMagazineName.setText(new StringBuilder().append(position).append(".").append(info.getIssueName()).toString());
	    }else{
	    	_holder._txtMagazineName.setText(info.getIssueName());
	    }
		_holder._txtLastIssueName.setText(info.getAuthor());
	    
	    // Prices are set before the button: setupPriceText sets the buy button's label, and
	    // setupButton then decides only whether the button is visible.
	    setupPriceText();
	    setupButton();
	}

	/**
	 * Hides the buy button for purchased issues and for issues flagged isIOS, and shows it
	 * otherwise. The detail button's label is reset on every bind.
	 */
	private void setupButton() {
		if ( _info.isPurchased()) {
			_holder._btnBuy.setVisibility(View.INVISIBLE);
		}else{
			if ( _info.isIOS()) {
				_holder._btnBuy.setVisibility(View.INVISIBLE);
			}else {
				_holder._btnBuy.setVisibility(View.VISIBLE);
			}
		}
		_holder._btnPreview.setText("Detail");
	}
	/**
	 * Fills the price, list price and savings labels and returns the lowest price shown, or null
	 * when the issue is free or has no price. A free issue shows "Free" and hides all savings
	 * text. A priced issue shows the savings lines only when its print list price is above zero,
	 * which also keeps calculateSavePrice from dividing by zero.
	 */
	private PriceInfo setupPriceText(){
	    PricesList pricesList = _info.getPrices();
	    PriceInfo currentPrice;

	    if ( pricesList.isFree()){
	    	_holder._txtPrice.setText("Our Price : THB Free");	
	    	_holder._txtPrintListPrice.setText("Print List Price: THB " + _priceFormat.format(_info.getPrintListPrice()));
	    	_holder._txtPrintListPrice.setVisibility(View.INVISIBLE);
	    	_holder._txtSavePrice.setVisibility(View.INVISIBLE);  
	    	_holder._txtYouSave.setVisibility(View.INVISIBLE);
	    	_holder._btnBuy.setText("Free");
	    	currentPrice = null;
	    	
	    }else{
		    currentPrice =pricesList.getLowestPrice(0);
		    
		    if ( currentPrice != null ){
		    	_holder._txtPrice.setText("Our Price : THB " + _priceFormat.format(currentPrice.getPrice()));
		    	
		    	if ( _info.getPrintListPrice() <= 0 ) {
		    		_holder._txtPrintListPrice.setVisibility(View.INVISIBLE);
		    		_holder._txtSavePrice.setVisibility(View.INVISIBLE);  
		    		_holder._txtYouSave.setVisibility(View.INVISIBLE);
		    	}else{
			    	_holder._txtPrintListPrice.setVisibility(View.VISIBLE);
			    	_holder._txtPrintListPrice.setText("Print List Price: THB " + _priceFormat.format(_info.getPrintListPrice()));
			    	_holder._txtSavePrice.setVisibility(View.VISIBLE);  
			    	_holder._txtYouSave.setVisibility(View.VISIBLE);
			    	// Example: a price of 80 against a list price of 100 gives " (20% Saved)" and
			    	// "You Save : THB 20".
			    	calculateSavePrice(currentPrice.getPrice(), _info.getPrintListPrice());
			    	_holder._txtSavePrice.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// A long press on the savings label shows its current text in a
							// rounded popup just below the label, 50 pixels wider than it.
							TextView popup_item = new TextView(v.getContext());
							
							LayoutParams p = new LayoutParams(
								    ViewGroup.LayoutParams.WRAP_CONTENT,
								    ViewGroup.LayoutParams.WRAP_CONTENT);
							popup_item.setLayoutParams(p);
							popup_item.setText(_holder._txtSavePrice.getText());
							
							popup_item.setBackgroundResource(R.drawable.roundcornerhintborder);
							// Installed on the label itself, so the next press on the label closes
							// the popup and clears the field. Returning false lets the touch carry
							// on to the label's normal handling.
							OnTouchListener ontouchlistener =  new OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if ( event.getAction() == MotionEvent.ACTION_DOWN && popupHint != null && popupHint.isShowing()){
										
										popupHint.dismiss();
										popupHint = null;
									}
									return false;
								}
							};
						
							v.setOnTouchListener(ontouchlistener);
							popupHint = new PopupWindow(v,v.getWidth()+50,v.getHeight());
							popupHint.setContentView(popup_item);
							System.out.println("show popup");
							popupHint.showAsDropDown(v);	
							
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
		    	}
		    	
		    	_holder._btnBuy.setText("Buy");
		    }else{
		    	// If the price list is not free but has no lowest price, the price reads "-" and
		    	// the savings lines are hidden.
		    	_holder._txtPrice.setText("-");
		    	_holder._btnBuy.setText("Buy");
		    	_holder._txtPrintListPrice.setVisibility(View.INVISIBLE);
		    	_holder._txtSavePrice.setVisibility(View.INVISIBLE);  
		    	_holder._txtYouSave.setVisibility(View.INVISIBLE);
		    }
	    }
	    
	    return currentPrice;
	}
	
	private SubscriptionInfo findHigherAmount(List<SubscriptionInfo> listSubscriptionInfo){
		int count = listSubscriptionInfo.size();
		SubscriptionInfo result = null;
		for (int i = 0; i < count; i++){
			SubscriptionInfo subScriptionInfo = listSubscriptionInfo.get(i);
			if ( result == null){
				result = listSubscriptionInfo.get(i);
			}else{
				int amount = result.getIssueAmount();
				if ( subScriptionInfo.getIssueAmount() > amount) {
					result = subScriptionInfo;
				}
			}
		}
		
		return result;
	}
	
	private String calculateSaveSubscriptionPrice(SubscriptionInfo subScriptionInfo, PriceInfo priceInfo){
		double fullPrice = subScriptionInfo.getIssueAmount() * _info.getPrintListPrice(); 
		double diffPrice = fullPrice - priceInfo.getPrice(); 
		int percent = (int)((100 * diffPrice) / fullPrice);
		return "You Save: " + percent + "% (THB " + _priceFormat.format(diffPrice) + ")";
	}
	
	/**
	 * The percentage is truncated toward zero. For example, a price of 200 against a list price of
	 * 300 gives a difference of 100, which is 33.3% and shows as " (33% Saved)" and "You Save :
	 * THB 100". Callers must pass a nonzero list price.
	 */
	private void calculateSavePrice(double price, double printListPrice ){
		double diffPrice = printListPrice - price;
	    int percent = (int)((100 * diffPrice) / printListPrice);
	    _holder._txtSavePrice.setText(" (" + percent + "% Saved)");
	    _holder._txtYouSave.setText("You Save : THB " + _priceFormat.format(diffPrice));
	}
	
	public MagazineIssueInfo getInfo(){
		return _info;
	}
	
	/**
	 * The listener is read when a click happens, so it can be set or replaced after setInfo.
	 */
	public void setButtonEventListener(ButtonEventListener listener ){
		_listener = listener;
	}

	
	/**
	 * Returns the height declared in the layout parameters, not the measured height, so it is a
	 * negative constant when the layout uses match_parent or wrap_content.
	 */
	public int getItemHeight(){
		LinearLayout layoutItem = (LinearLayout)findViewById(R.id.layoutItem);
		return layoutItem.getLayoutParams().height;
	}
	
	static class ViewHolder{
		ObMagazineImageView _image;
		LinearLayout _groupThe1CardPoints;
		TextView _txtLastIssueName;
		TextView _txtMagazineName;
		TextView _txtPrice;
		TextView _txtSavePrice;
		TextView _txtPrintListPrice;
		TextView _txtYouSave;
		LinearLayout _groupSubscription;
		
		ProgressBar _loading;
		
		Button _btnBuy;
		Button _btnPreview;
	}


}

/*
 * Dialog that lists the ways to buy one magazine issue: the issue's own prices by payment method,
 * then the prices of each subscription package. Each way is shown as a check row. The constructor
 * stores the issue, the subscriptions and the type, then inflates the layout. initComponent then
 * wires the buttons, fills the header and cover, and hands the built rows to the list. OK passes
 * the checked row's BuyItemInfo and summary text to ShopMainView._shopGroup.showWayPay and closes
 * the dialog.
 */
package com.melnevex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.BuyItemInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.PriceInfo;
import com.melnevex.data.PricesList;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.data.UserSubscriptionInfo;
import com.melnevex.ui.ShopMainView;
import com.melnevex.ui.custom.ObMagazineImageView;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxPriceDialog extends Dialog{
	private TextView _txtMagazineName;
	private TextView _txtUserSubscription;
	private ObMagazineImageView _imageCover;
	private CheckBoxPriceListView _listPriceView;
	private Button _btnClose,_btnOk;
	private ProgressBar _loading;
	private MagazineIssueInfo _magazineIssueInfo;
    private List<SubscriptionInfo> _subscriptionInfo;
    private UserSubscriptionInfo _userSubscription;
    private int _magazineType;
    /**
     * Tapping a row moves the single check to that row's position.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			_listPriceView.setNotificateCheckPosition(position);
		}
	};
	/**
	 * The fields are assigned before initComponent because setData and createListPriceView read
	 * them. The title feature is requested before setContentView, as Android requires.
	 */
	public CheckBoxPriceDialog(Context context, MagazineIssueInfo magazineIssueInfo,List<SubscriptionInfo> subscriptionInfo,UserSubscriptionInfo userSubscriptionInfo,int magazineType) {
		super(context,R.style.DialogTheme); 
		this._magazineIssueInfo = magazineIssueInfo;
		this._subscriptionInfo = subscriptionInfo;
		this._userSubscription = userSubscriptionInfo;
		this._magazineType = magazineType;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pricelist_dialog);
		initComponent();
	}
	private void initComponent(){
		_txtMagazineName = (TextView)findViewById(R.id.txtIssueName);
		_txtUserSubscription = (TextView)findViewById(R.id.txtUserSubscription);
		_imageCover = (ObMagazineImageView) findViewById(R.id.img);
		_loading = (ProgressBar) findViewById(R.id.loading);
		_listPriceView = (CheckBoxPriceListView) findViewById(R.id.listPriceView) ;
		_listPriceView.setOnItemClickListener(onItemClick);
		_btnClose = (Button) findViewById(R.id.btnCancel);
		_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("ClickClose","i want dissmiss");
				dismiss();
			}
		});
		_btnOk = (Button)findViewById(R.id.btnOk);
		_btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBoxPriceItemView itemView = _listPriceView.getSelectionPrice();
				// There is no selection only when the list has no rows, and then OK just closes
				// the dialog.
				if( itemView == null ){
					dismiss();
				}else{
					BuyItemInfo buyInfo = itemView.getBuyItemInfo();
					String txtItem = _listPriceView.getSelectionPrice().getTextItem();
		    		ShopMainView._shopGroup.showWayPay(buyInfo,txtItem);
		    		dismiss();
				}				
			}
		});
		setData();
		_listPriceView.setInfo(createListPriceView());
	}
	/**
	 * Builds new icon views on each call, because each row adds its icons into its own container
	 * and a view can have only one parent. Only the credit card and counter service icons are
	 * returned.
	 */
	private ImageView[] createWebTHPayWayIcon(){
		Context context = getContext();
		Resources res = context.getResources();
		ImageView imgCraditCard = new ImageView(getContext());
		ImageView imgCounterService = new ImageView(getContext());
		ImageView imgMasterCard = new ImageView(getContext());
		imgCraditCard.setImageDrawable(res.getDrawable(R.drawable.ic_creditcard));
		imgCounterService.setImageDrawable(res.getDrawable(R.drawable.ic_counterservice));
		imgMasterCard.setImageDrawable(res.getDrawable(R.drawable.ic_mastercard));
		return new ImageView[]{imgCraditCard,imgCounterService};
	}
	private ImageView[] createAISPayWayIcon(){
		Context context = getContext();
		Resources res = context.getResources();
		ImageView imageAIS = new ImageView(context);
		imageAIS.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageAIS.setImageDrawable(res.getDrawable(R.drawable.ic_ais_blue));
		return new ImageView[]{imageAIS};
	}
	/**
	 * Type 0 shows the magazine name and the remaining subscription count, with 0 when the user
	 * has none. Any other type shows the issue name and hides that line, while INVISIBLE keeps its
	 * space.
	 */
	private void setData(){
		if( _magazineType == 0){
			_txtMagazineName.setText(_magazineIssueInfo.getMagazineName());
			_txtUserSubscription.setVisibility(View.VISIBLE);
			if(_userSubscription!=null)_txtUserSubscription.setText("Subscription remaining : "+_userSubscription.getRemaining());
			else _txtUserSubscription.setText("Subscription remaining : 0");
		}else{
			_txtMagazineName.setText(_magazineIssueInfo.getIssueName());
			_txtUserSubscription.setVisibility(View.INVISIBLE);
		}
		ImageLoader mImageLoader = new ImageLoader();
    	String coverPath = _magazineIssueInfo.getCoverPath();
    	Bitmap bm = mImageLoader.getCache(coverPath);
    	// A cached cover is shown at once. Otherwise a spinner is shown and, when a cover path
    	// exists, a load is started at the image view's layout size.
    	if(bm!=null){
    		_loading.setVisibility(View.GONE);
			_imageCover.setImageBitmap(bm);
		}else{
			_imageCover.setImageBitmap(null);
			_loading.setVisibility(View.VISIBLE);
			if(coverPath != null)mImageLoader.load(coverPath , _imageCover,_imageCover.getLayoutParams().width,_imageCover.getLayoutParams().height,true);
		}
	}
	/**
	 * Row order is the issue's FREE, AIS and WEB_TH prices. Then, for each subscription in turn,
	 * come its FREE, WEB_TH and AIS prices. The list checks row 0 by default, so the first row
	 * built here starts out selected.
	 */
	private List<CheckBoxPriceItemView> createListPriceView(){
	    PricesList issuePrice = _magazineIssueInfo.getPrices();
	    List<CheckBoxPriceItemView> listViewResult = new ArrayList<CheckBoxPriceItemView>();
	    
	    List<PriceInfo> free = issuePrice.getListPriceByMethod("FREE");
	    List<PriceInfo> webth = issuePrice.getListPriceByMethod("WEB_TH");
	    List<PriceInfo> ais = issuePrice.getListPriceByMethod("AIS");
	    
	    // Free rows get no icons and no "via" text.
	    createSinglePriceView(free, listViewResult,new ImageView[]{},"");
	    createSinglePriceView(ais, listViewResult,createAISPayWayIcon(),"via ");
	    createSinglePriceView(webth, listViewResult,createWebTHPayWayIcon(),"via ");
	    
	    if( _subscriptionInfo != null){
		    int count = _subscriptionInfo.size();
		    for (int i = 0; i < count; i++) {
		    	SubscriptionInfo subscriptionInfo = _subscriptionInfo.get(i);
			    PricesList subSubscriptionPrice = subscriptionInfo.getPrices();
			    List<PriceInfo> subscriptionFree = subSubscriptionPrice.getListPriceByMethod("FREE");
			    List<PriceInfo> subscriptionWebTh = subSubscriptionPrice.getListPriceByMethod("WEB_TH");
			    List<PriceInfo> subscriptionAIS = subSubscriptionPrice.getListPriceByMethod("AIS");
			    
			    createSubscriptionView(subscriptionInfo,subscriptionFree, listViewResult,subscriptionInfo.getIssueAmount(),new ImageView[]{},"");
			    createSubscriptionView(subscriptionInfo,subscriptionWebTh, listViewResult,subscriptionInfo.getIssueAmount(),createWebTHPayWayIcon(),"via ");
			    createSubscriptionView(subscriptionInfo,subscriptionAIS, listViewResult,subscriptionInfo.getIssueAmount(),createAISPayWayIcon(),"via ");
			}
	    }
		return listViewResult;
	}
	/**
	 * Each row is an amount of 1 with no subscription attached. Its cover price is the print price
	 * times the parent pack count, so a print price of 100 with a pack count of 2 is compared
	 * against 200.
	 */
	private void createSinglePriceView(List<PriceInfo> listPriceInfo,List<CheckBoxPriceItemView> listView, ImageView []iconList,String txtVia){
		int count = listPriceInfo.size();
		for(int i=0;i<count;i++){
			PriceInfo priceInfo = listPriceInfo.get(i);
			CheckBoxPriceItemView itemPrice = new CheckBoxPriceItemView(getContext());
			itemPrice.setInfo(new BuyItemInfo(null,priceInfo),_magazineIssueInfo.getIssueName(), 1,_magazineIssueInfo.getPrintListPrice()*_magazineIssueInfo.getParentPackCount(),iconList, txtVia,_magazineType);
			listView.add(itemPrice);
	    }
	}
	/**
	 * Rows carry the subscription and its issue amount, and the issue name is left empty. The
	 * per-issue print price is passed on and multiplied by the amount in the row: 12 issues at 100
	 * give a cover price of 1,200.
	 */
	private void createSubscriptionView(SubscriptionInfo subscriptionInfo,List<PriceInfo> listPriceInfo,List<CheckBoxPriceItemView> listView,int amount,ImageView []iconList,String txtVia){
		int count = listPriceInfo.size();
		for(int i=0;i<count;i++){
			PriceInfo priceInfo = listPriceInfo.get(i);
			CheckBoxPriceItemView itemPrice = new CheckBoxPriceItemView(getContext());
			itemPrice.setInfo(new BuyItemInfo(subscriptionInfo,priceInfo),"",amount, _magazineIssueInfo.getPrintListPrice(),iconList,txtVia,_magazineType);
			listView.add(itemPrice);
	    }
	}
}

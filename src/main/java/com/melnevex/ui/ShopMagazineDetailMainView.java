/*
 * Shows one magazine's cover, name, latest issue, summary and lowest price, with preview, buy and
 * back-issue buttons that call the static ShopMainView._shopGroup. setInfo must run before any
 * button is tapped or the cover runnable executes, since each of them reads _info. Cover loading
 * is posted to a Handler, so it runs after setInfo returns, and refreshCore posts it again.
 */
package com.melnevex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.ui.ObPreviewInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.ui.custom.ObMagazineImageView;

import java.text.DecimalFormat;

public class ShopMagazineDetailMainView extends BaseShopView {
	/**
	 * Created when the view is constructed, so posted cover loads run on that thread's looper.
	 */
	private Handler _handler = new Handler();
	
	private ObMagazineImageView _imgCover;
	private Button _btnPreview;
	private Button _btnBuy;
	private Button _btnBackIssue;
	
	private TextView _txtIssueName;
	private TextView _txtMagazineName;
	private TextView _txtPrice;
	private MagazineInfo _info;
	
	/**
	 * The layout must be inflated first, because initComponent looks up its children.
	 */
	public ShopMagazineDetailMainView(Context context) {
		super(context);
		setLayout();
		initComponent();
	}
	
	/**
	 * Builds a preview of the latest issue with its subscription info. If that throws
	 * ArrayIndexOutOfBoundsException, the tap is ignored.
	 */
	private View.OnClickListener _previewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				ObPreviewInfo previewInfo = new ObPreviewInfo(_info,
						_info.getLastedMagazineIssueInfo(), _info.getSubscriptionInfo(), 0);
				ShopMainView._shopGroup.showPreviewPage(previewInfo);
			} catch(ArrayIndexOutOfBoundsException e) {

			}
		}
	};
	
	
	/**
	 * Opens the price dialog for the latest issue, passing the user's current subscription for
	 * this magazine code as well.
	 */
	private View.OnClickListener _btnBuyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShopMainView._shopGroup.showPriceDialog(_info.getLastedMagazineIssueInfo(),
					_info.getSubscriptionInfo(), ObClientRootContext.getServiceRoot()
							.getUserContext().getUserSubscription(_info.getMagazineCode()),0);
		}
	};
	
	private void initComponent() {
		_btnBuy = (Button)findViewById(R.id.btnBuy);
		_btnBuy.setOnClickListener(_btnBuyListener);
		
		_btnPreview = (Button)findViewById(R.id.btnPreview);
		_btnPreview.setOnClickListener(_previewListener);

		_txtPrice = (TextView)findViewById(R.id.txtPrice);
		_txtMagazineName = (TextView)findViewById(R.id.txtMagazineName);
		_txtIssueName = (TextView)findViewById(R.id.txtIssueName);
		_txtPrice = (TextView)findViewById(R.id.txtPrice);
		_btnBackIssue = (Button)findViewById(R.id.btnBackIssue);
		
		_btnBackIssue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopMainView._shopGroup.showBackIssue();
			}
		});
		
		// Tapping the cover also opens the preview. The price TextView is handed to the image
		// view.
		_imgCover = (ObMagazineImageView)findViewById(R.id.imageshopdetail);
		_imgCover.setCenter();
		_imgCover.setPrice(_txtPrice);
		_imgCover.setOnClickListener(_previewListener);
	}
	
	private void setLayout() {
		checkOrientation();
		
		LayoutInflater inflate = (LayoutInflater)getContext().getSystemService("layout_inflater");
		// Inflated without attaching and then added, so the layout root becomes a child of this
		// view.
		addView(inflate.inflate(R.layout.shopmagazinedetail, this,false));
	}
	
	private void checkOrientation() {
	}
	
	public void setInfo(MagazineInfo info) {
		_info = info;
		TextView txtdesc = (TextView)findViewById(R.id.txtDescription);
		txtdesc.setText(info.getSummary());
		
		_handler.post(setupCover);
		
		_txtMagazineName.setText(info.getMagazineName());
		// Assumes the magazine always has a latest issue.
		_txtIssueName.setText("Latest Issue: "+info.getLastedMagazineIssueInfo().getIssueName());
		
		// No decimals and comma grouping, so for example 1250 becomes "1,250".
		DecimalFormat _formatPrice = new DecimalFormat("#,###");
		
		// If any step of the price chain returns null, the label shows "Free".
		try {
			_txtPrice.setText("THB "+ _formatPrice.format(info.getLastedMagazineIssueInfo().getPrices().getLowestPrice(0).getPrice()));
		} catch(NullPointerException e) {
			_txtPrice.setText("Free");
		}
		if(info.getLastedMagazineIssueInfo().isIOS()) {
			// INVISIBLE hides the buy button for issues flagged isIOS but keeps its space in the
			// layout.
			_btnBuy.setVisibility(View.INVISIBLE);
		} else {
			_btnBuy.setVisibility(View.VISIBLE);
		}
	}
	
	
	private ImageLoader mImageLoader = new ImageLoader();
	
	private Runnable setupCover = new Runnable() {
		
		@Override
		public void run() {
			// Reads the cover from the path stored in _info and keeps the bitmap in _bm.
			_bm = mImageLoader.loadImageFromSDCard(_info.getCoverPath(),0,0,false);
			_imgCover.setImageBitmap(_bm);
		}
	};
	
	
	private Bitmap _bm;
	@Override
	protected void stopCoreService() {
		
	}
	
	@Override
	protected void startCoreService() {
		
	}

	@Override
	protected void refreshCore() {
		// A refresh reloads the cover from storage.
		_handler.post(setupCover);
	}

	@Override
	protected void refreshUserDataCore() {
		
	}
	
	@Override
	protected void startCoreLocalService() {
		
	}
	
}

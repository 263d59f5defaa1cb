/*
 * Shows a featured list of magazines for `_categoryCode`, following the same cached-then-updated
 * pattern as the featured book view. `startCoreService` loads only once per process through a
 * static flag. `loadData` builds a new issue domain, shows its snapshot, and starts an update
 * request whose `UpDateResult` callback resizes and refills the list. Buy clicks open the price
 * dialog for the magazine's latest issue, subscription and user subscription. Every other click
 * opens the magazine's detail.
 */
package com.melnevex.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.data.UserSubscriptionInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ShopIssueDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ObListViewNoScroll;
import com.melnevex.ui.custom.ShopMagazineListItem;

import java.util.ArrayList;
import java.util.List;

public class FeatureShopMagazineMainView extends BaseShopFeature implements ViewRequestListener<ShopMagazineListItem, MagazineInfo>, ButtonEventListener, ObDomainUpdateRequestListener<List<MagazineInfo>> {
	private String _urlsample;
	private List<MagazineInfo> _listInfo = new ArrayList<MagazineInfo>();
	private ObListViewNoScroll<ShopMagazineListItem, MagazineInfo> _shopListView;
	/**
	 * Static and shared across instances, so after the first load no later instance requests data.
	 */
	private static boolean _isloaded = false;
	ImageLoader _imageLoader = new ImageLoader();
	private ShopIssueDomain _shopDomain;
	public FeatureShopMagazineMainView(Context context) {
		super(context);
		initComponent();
	}
	
	// ------------------------------------------------------------+
	// private method
	// ------------------------------------------------------------+
	private void initComponent() {
		// The list calls back into `create` and `requestView` of this view to build and bind rows.
		_shopListView = new ObListViewNoScroll<ShopMagazineListItem, MagazineInfo>(this.getContext(), this);
		
		_layoutBoday.addView(_shopListView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView txtBar = (TextView) this.findViewById(R.id.txtSwitcher);
		txtBar.setVisibility(View.INVISIBLE);
		
		TextView txtLabel = (TextView) this.findViewById(R.id.txtLocation);
		txtLabel.setText("Featured & Popular");
		
	    TextView txtSeeall = (TextView) this.findViewById(R.id.txtMore);
	    txtSeeall.setText("See All>");
	    txtSeeall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "See All" opens the top-seller magazine listing, passing "empty" as the category
				// code.
				ShopMainView._shopGroup.showAllMagazine(new CategoryInfo(CategoryInfo.Type.TopSeller, "empty"),false);
				
			}
		});
	}
	// ------------------------------------------------------------+
	// override method
	// ------------------------------------------------------------+
	@Override
	protected void startCoreLocalService() { }
	@Override
	protected void stopCoreService() { }
	@Override
	protected void startCoreService() {
		// Loading is shown and data requested only on the first call in the process.
		if (!_isloaded) {
			ShopMainView._shopGroup.showLoading();
			loadData(false);
			_isloaded = true;
		}
	}
	@Override
	protected void refreshCore() { }
	@Override
	protected void refreshUserDataCore() { }
	private void loadData(boolean isCacheOnly) {
		// A new issue domain is built for `_categoryCode` on each load and kept in `_shopDomain`;
		// both the snapshot and the update request come from it.
		_shopDomain = new ShopIssueDomain(_categoryCode);	
		ObClientRootContext.getServiceRoot().getUserContext().getShopDomain( _categoryCode);
		ObDomainSnapshot<List<MagazineInfo>> snapShot = _shopDomain.takeSnapShot();
		
		_listInfo = snapShot.getInfolist();

		// The height is set to row count times row height of a sample item, so 10 magazines with
		// 150-pixel rows give 1500. Loading stays up when the snapshot is empty.
		if (_listInfo.size() > 0) {
			ShopMagazineListItem sample = create();
			int height = sample.getItemHeight();
			ViewGroup.LayoutParams param = _shopListView.getLayoutParams();
			param.height = _listInfo.size() * height;
			_shopListView.setLayoutParams(param);
			ShopMainView._shopGroup.closeLoading();
			_shopListView.setListInfo(_listInfo);
		}


		// The update request starts from the snapshot just shown; its results arrive in
		// `requestitemDidUpdate`.
		if (!isCacheOnly) {
			ObDomainRequestContext<List<MagazineInfo>> domainRequest = _shopDomain.newUpdatingRequest(snapShot);
			domainRequest.setUpdateListener(this);
			domainRequest.start(this.getContext());
		}	
	}
	
	// ------------------------------------------------------------+
	// ViewRequestListener
	// ------------------------------------------------------------+
	@Override
	public ShopMagazineListItem requestView(ShopMagazineListItem view,MagazineInfo info, int position) {
		view.setInfo(info, _imageLoader, position,false);
		return view;
	}
	@Override
	public ShopMagazineListItem create() {
		// Every call builds a new row wired to this view's click handler, including the sample
		// rows used for measuring.
		ShopMagazineListItem viewItem = new ShopMagazineListItem(getContext());
		viewItem.setButtonEventListener(this);
		return viewItem;
	}
	
	// ------------------------------------------------------------+
	// ButtonEventListener
	// ------------------------------------------------------------+
	@Override
	public void gotButtonClick(View v, View item) {

		ShopMagazineListItem shopItem = (ShopMagazineListItem) item;
		MagazineInfo info = shopItem.getInfo();
		
		
		// Only the buy button opens the price dialog. Any other click reported for a row, whatever
		// its id, opens the shop detail.
		if (v.getId() == R.id.btnBuy) {
			List<SubscriptionInfo>  infolist = ObClientRootContext.getServiceRoot().getUserContext().getSubscriptionDomain(info.getMagazineCode()).takeSnapShot().getInfolist();
			// The price dialog gets the latest issue, the magazine's subscription info and the
			// user's subscription for that magazine code, with 0 as its last argument.
			ShopMainView._shopGroup.showPriceDialog(info.getLastedMagazineIssueInfo(), info.getSubscriptionInfo(), findUserSubscription(info.getMagazineCode()), 0);
		}
		else {
			ShopMainView._shopGroup.showShopDetail(info);
		}
		
	}

	private UserSubscriptionInfo findUserSubscription(String magazineCode) {
		// The lookup is delegated entirely to the user context, keyed by magazine code.
		UserSubscriptionInfo userSubsciprioninfo = ObClientRootContext.getServiceRoot().getUserContext().getUserSubscription(magazineCode);
		return userSubsciprioninfo;
	}

	public void requestDidStart() {
		
	}
	public void requestDidFinishedWithResult(ObRequestResult<List<MagazineInfo>> result) {
		// Loading is closed regardless of the request outcome.
		ShopMainView._shopGroup.closeLoading();
		result.isSuccess();
		
	}
	@Override
	public void updateProgressValue(int successPercent) {
	}
	@Override
	public void requestitemDidUpdate(List<MagazineInfo> listInfo, UpdateKind.Action action) {
		// Only `UpDateResult` actions resize the list and replace `_listInfo`; others are ignored.
		if (action == UpdateKind.Action.UpDateResult) {
			ShopMagazineListItem sample = create();
			int height = sample.getItemHeight();
			ViewGroup.LayoutParams param = _shopListView.getLayoutParams();
			param.height = listInfo.size() * height;
			_shopListView.setLayoutParams(param);
			ShopMainView._shopGroup.closeLoading();
			_listInfo = listInfo;
			_shopListView.setListInfo(_listInfo);
		}
		
	}
	
}

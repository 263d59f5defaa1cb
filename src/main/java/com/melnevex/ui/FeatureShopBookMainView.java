/*
 * Shows a featured list of book issues for `_categoryCode` inside the shop's body layout. On the
 * first `startCoreService` in the process, `loadData` shows the domain's cached snapshot at once.
 * It then starts an update request whose `UpDateResult` callback replaces and resizes the list.
 * Row creation and binding come from this class through `ViewRequestListener`. Buy and preview
 * clicks are routed to `ShopMainView._shopGroup`, which also owns the loading indicator.
 */
package com.melnevex.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.ui.ObPreviewInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ShopBookDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ObListViewNoScroll;
import com.melnevex.ui.custom.ShopBookListItem;

import java.util.ArrayList;
import java.util.List;

public class FeatureShopBookMainView extends BaseShopFeature implements ViewRequestListener<ShopBookListItem, MagazineIssueInfo>, ButtonEventListener, ObDomainUpdateRequestListener<List<MagazineIssueInfo>> {
	private List<MagazineIssueInfo> _listInfo = new ArrayList<MagazineIssueInfo>();
	private ObListViewNoScroll<ShopBookListItem, MagazineIssueInfo> _shopListView;
	/**
	 * Static, so it is shared by every instance; once any instance has loaded, later instances
	 * skip loading entirely.
	 */
	private static boolean _isloaded = false;
	ImageLoader _imageLoader = new ImageLoader();
	public FeatureShopBookMainView(Context context) {
		super(context);
		initComponent();
	}
	
	// ------------------------------------------------------------+
	// private method
	// ------------------------------------------------------------+
	private void initComponent() {
		// Passing `this` makes the list call back into `create` and `requestView` for its rows.
		_shopListView = new ObListViewNoScroll<ShopBookListItem, MagazineIssueInfo>(this.getContext(), this);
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
				// "See All" opens the top-seller book listing with an empty category code.
				ShopMainView._shopGroup.showAllBook(new CategoryInfo(CategoryInfo.Type.TopSeller, ""),false);
				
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
		// Loading is shown and data requested only on the first call in the process; the flag is
		// set after `loadData` has started the request.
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
		// Asks for the shop book domain of `_categoryCode` with arguments "", 0 and 24, then reads
		// its current snapshot.
		ShopBookDomain  domain = ObClientRootContext.getServiceRoot().getUserContext().getShopBookDomain(_categoryCode, "", 0, 24);
		ObDomainSnapshot<List<MagazineIssueInfo>> snapShot = domain.takeSnapShot();
		
		_listInfo = snapShot.getInfolist();

		// The list height is set to row count times row height, measured on a throwaway item.
		// Example: 24 items with 120-pixel rows give a height of 2880. An empty cache leaves
		// loading visible until the update arrives.
		if (_listInfo.size() > 0) {
			ShopBookListItem sample = create();
			int height = sample.getItemHeight();
			ViewGroup.LayoutParams param = _shopListView.getLayoutParams();
			param.height = _listInfo.size() * height;
			_shopListView.setLayoutParams(param);
			ShopMainView._shopGroup.closeLoading();
			_shopListView.setListInfo(_listInfo);
		}


		// The update request starts from the same snapshot that was just displayed.
		if (!isCacheOnly) {
			ObDomainRequestContext<List<MagazineIssueInfo>> domainRequest = domain.newUpdatingRequest(snapShot);
			domainRequest.setUpdateListener(this);
			domainRequest.start(this.getContext());
		}	
	}
	
	// ------------------------------------------------------------+
	// ViewRequestListener
	// ------------------------------------------------------------+
	@Override
	public ShopBookListItem requestView(ShopBookListItem view,MagazineIssueInfo info, int position) {
		view.setInfo(info, _imageLoader, position,false);
		return view;
	}
	@Override
	public ShopBookListItem create() {
		// Each call makes a new item, including the sample items used only to measure row height.
		ShopBookListItem viewItem = new ShopBookListItem(getContext());
		viewItem.setButtonEventListener(this);
		return viewItem;
	}
	
	// ------------------------------------------------------------+
	// ButtonEventListener
	// ------------------------------------------------------------+
	@Override
	public void gotButtonClick(View v, View item) {
		int id = v.getId();
		MagazineIssueInfo info = ((ShopBookListItem) item).getInfo();
		if (id == R.id.btnBuy) {
			// Free items go straight to `getFree` only for a logged-in user. Everything else,
			// including free items while logged out, opens the price dialog.
			if (info.getPrices().isFree() && ObClientRootContext.getServiceRoot().getUserContext().isLogin()) {
				ShopMainView._shopGroup.getFree(info, 1);
			}
			else {
				ShopMainView._shopGroup.showPriceDialog(info, null, null, 1);
			}
		}
		else if (id == R.id.btnPreview || id == R.id.img) {
			// Preview and image taps open the preview only for issues not yet purchased; purchased
			// issues ignore these taps.
			if (!info.isPurchased()) {
				ShopMainView._shopGroup.showPreviewBook(new ObPreviewInfo(null, info, null, 1));
			}
		}
		
	}
	public void requestDidStart() {
		
	}
	/**
	 * Loading is closed whether or not the request succeeded.
	 */
	public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
		ShopMainView._shopGroup.closeLoading();
		result.isSuccess();
		
	}
	@Override
	public void updateProgressValue(int successPercent) {
	}
	@Override
	public void requestitemDidUpdate(List<MagazineIssueInfo> listInfo, UpdateKind.Action action) {
		// Only `UpDateResult` updates are applied; any other action leaves the list as it is.
		if (action == UpdateKind.Action.UpDateResult) {
			ShopBookListItem sample = create();
			int height = sample.getItemHeight();
			ViewGroup.LayoutParams param = _shopListView.getLayoutParams();
			// Same sizing rule as `loadData`, applied to the new list before it replaces
			// `_listInfo`.
			param.height = listInfo.size() * height;
			_shopListView.setLayoutParams(param);
			ShopMainView._shopGroup.closeLoading();
			_listInfo = listInfo;
			_shopListView.setListInfo(_listInfo);
		}
		
	}

}

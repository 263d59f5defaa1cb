/*
 * Shows a grid of book issues for one shop category as a view inside the shop group rather than an
 * Activity. load picks the sort order and shows the category's cached ShopBookDomain snapshot at
 * once. Unless isCacheOnly is set, it also starts an update request whose results are re-sorted
 * and replace the grid. _listInfo is static, so all instances share one list. Item buttons route
 * to ShopMainView._shopGroup for buying, claiming free issues or previewing.
 */
package com.melnevex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.melnevex.R;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.comparator.ListMagazineIssueInfoComparator;
import com.melnevex.data.ui.ObPreviewInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ShopBookDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ShopBookGridView;
import com.melnevex.ui.custom.ShopBookListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopMainBookGridView
		extends
		BaseShopView
		implements
		ButtonEventListener,
		ObDomainUpdateRequestListener<List<MagazineIssueInfo>> {

	private CategoryInfo _categoryInfo;
	private ShopBookGridView _shopListView;
	private MagazineIssueInfo _detailpageData;
	private static List<MagazineIssueInfo> _listInfo = new ArrayList<MagazineIssueInfo>();
	private ProgressDialog _loadingdialog;
	private static boolean _isloaded;
	private ListMagazineIssueInfoComparator _comparetor = new ListMagazineIssueInfoComparator();

	public ShopMainBookGridView(Context context) {
		super(context);
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(R.layout.shopbookgrid, this, true);
		_shopListView = (ShopBookGridView) findViewById(R.id.shopgrid);
		_shopListView.setListener(this);

	}

	public void load(CategoryInfo categoryInfo, boolean isCacheOnly) {

		// Only the "_TopSellers" category uses the sort-index mode and shows rank positions. Every
		// other category sorts by name without positions.
		if (categoryInfo.getCategoryCode().equals("_TopSellers")) {
			_comparetor.setMode(ListMagazineIssueInfoComparator.BY_SORTINDEX);
			_shopListView.setShowPosition(true);
		} else {
			_comparetor.setMode(ListMagazineIssueInfoComparator.By_NAME);
			_shopListView.setShowPosition(false);
		}

		_categoryInfo = categoryInfo;
		_listInfo.clear();
		loadShopList(isCacheOnly);
	}

	/**
	 * The snapshot list is sorted in place with the mode chosen by load and shown before any
	 * request. With isCacheOnly the loading indicator is closed at once. Otherwise it is closed
	 * when the request finishes, or by an UpDateResult update.
	 */
	private void loadShopList(boolean isCacheOnly) {
		ShopBookDomain shopDomain = ObClientRootContext.getServiceRoot().getUserContext().getShopBookDomain(_categoryInfo.getCategoryCode(), _categoryInfo.getKeyWord(), 0, 0);
		ObDomainSnapshot<List<MagazineIssueInfo>> snapShot = shopDomain.takeSnapShot();
		_listInfo = (snapShot.getInfolist());
		if (_listInfo.size() > 0) {
			Collections.sort(_listInfo, _comparetor);
		}
		_shopListView.setListInfo(_listInfo);

		if (!isCacheOnly) {
			ShopMainView._shopGroup.showLoading();
			ObDomainRequestContext<List<MagazineIssueInfo>> domainRequest = shopDomain.newUpdatingRequest(snapShot);
			domainRequest.setUpdateListener(this);
			domainRequest.start(this.getContext());
		} else {
			ShopMainView._shopGroup.closeLoading();
		}

	}

	/**
	 * A free issue is claimed only for a logged-in user, so a logged-out tap on Buy for a free
	 * issue has no effect. A priced issue opens the price dialog with no subscriptions, and 1 as
	 * the last argument.
	 */
	public void gotButtonClick(View v, View item) {
		MagazineIssueInfo info = ((ShopBookListItem) item).getInfo();
		switch (v.getId()) {
			case R.id.btnBuy: {

				if (info.getPrices().isFree()) {
					if (ObClientRootContext.getServiceRoot().getUserContext().isLogin()) {
						ShopMainView._shopGroup.getFree(info, 1);
					}

				} else {
					ShopMainView._shopGroup.showPriceDialog(info, null, null, 1);
				}
			}
				break;
			// The preview button and the item image share this branch, and a preview opens only
			// for issues not yet purchased.
			case R.id.btnPreview:
			case R.id.img: {
				if (info.isPurchased() == false) {
					ShopMainView._shopGroup.showPreviewBook(new ObPreviewInfo(null, info, null, 1));
				}

			}

		}
	}

	public void requestDidStart() {

	}

	/**
	 * Closes the loading indicator on success and on failure; a failure also shows the message as
	 * a long toast.
	 */
	public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
		ShopMainView._shopGroup.closeLoading();
		if (result.isSuccess()) {

		} else {
			Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only UpDateResult is handled: the incoming list is sorted in place with the current
	 * comparator mode, then becomes the shared list shown by the grid.
	 */
	public void requestitemDidUpdate(List<MagazineIssueInfo> listInfo, UpdateKind.Action action) {

		if (action == UpdateKind.Action.UpDateResult) {
			Collections.sort(listInfo, _comparetor);
			ShopMainView._shopGroup.closeLoading();
			_listInfo = listInfo;
			_shopListView.setListInfo(_listInfo);
		} else {

		}
	}

	public void updateProgressValue(int successPercent) {

	}

	@Override
	protected void startCoreLocalService() {

	}

	@Override
	protected void stopCoreService() {
	}

	@Override
	protected void startCoreService() {
	}

	@Override
	protected void refreshCore() {
	}

	@Override
	protected void refreshUserDataCore() {
	}

}

/*
 * Shows one shop category's book issues as a scrolling list inside the shop screen. The
 * constructor builds an ObListView, which calls back into create and requestView for its rows.
 * loadShopList then reads the cached domain snapshot, sorts it by sort index and shows it. For the
 * first view of a category it also starts a server update, whose result arrives in
 * requestitemDidUpdate. The loading indicator on ShopMainView._shopGroup opens before that update
 * and closes once rows are shown, when no update runs, or when the update reports back. Row
 * buttons lead to buy, free-claim or preview actions on the same shop group.
 */
package com.melnevex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnevex.ImageLoader;
import com.melnevex.R;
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
import com.melnevex.ui.custom.ObListView;
import com.melnevex.ui.custom.ShopBookListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShopMainBookListView extends BaseShopView implements
		ButtonEventListener,
		ObDomainUpdateRequestListener<List<MagazineIssueInfo>>,
		ViewRequestListener<ShopBookListItem, MagazineIssueInfo> {
	/**
	 * Static, so every instance shares one list reference; each snapshot load or update result
	 * replaces it, and the last one to write decides what it holds.
	 */
	private static List<MagazineIssueInfo> _listInfo = new ArrayList<MagazineIssueInfo>();
	private ObListView<ShopBookListItem, MagazineIssueInfo> _shopListView;
	/**
	 * Category codes for which a server update has already been started in this process; nothing
	 * here removes entries, so each category refreshes from the server only once.
	 */
	private static Set<String> _loadedCategories = new HashSet<String>();
	private String _categoryCode;
	private ProgressDialog _loadingdialog;
	private ListMagazineIssueInfoComparator _comparetor = new ListMagazineIssueInfoComparator();
	ImageLoader _mImageLoader = new ImageLoader();

	public ShopMainBookListView(Context context, String categoryCode) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.shoplist, this, false);
		_shopListView = new ObListView<ShopBookListItem, MagazineIssueInfo>(
				context);
		_shopListView.setOnViewRequestListener(this);
		_shopListView.setDivider(null);
		// Set before loadShopList runs below, because that call already sorts the cached snapshot
		// with this comparator.
		_comparetor.setMode(ListMagazineIssueInfoComparator.BY_SORTINDEX);
		addView(_shopListView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_categoryCode = categoryCode;
		// Only the first view built in the process for each category asks the server for an
		// update; every later one in that category shows only the cached snapshot.
		loadShopList(!_loadedCategories.add(_categoryCode));

	}

	private void loadShopList(boolean isCacheOnly) {

		// The empty string and the two zeros are fixed extra arguments; here the domain is picked
		// only by category code.
		ShopBookDomain shopDomain = ObClientRootContext.getServiceRoot()
				.getUserContext()
				.getShopBookDomain(_categoryCode, "", 0, 0);
		ObDomainSnapshot<List<MagazineIssueInfo>> snapShot = shopDomain
				.takeSnapShot();
		_listInfo = snapShot.getInfolist();

		// An empty cache leaves the list as it is and the loading indicator open, so the user
		// keeps seeing the indicator until the update reports back.
		if (_listInfo.size() > 0) {
			Collections.sort(_listInfo, _comparetor);
			ShopMainView._shopGroup.closeLoading();
			_shopListView.setListInfo(_listInfo);
		}
		if (!isCacheOnly) {
			// The indicator opened here is closed by requestitemDidUpdate or
			// requestDidFinishedWithResult.
			ShopMainView._shopGroup.showLoading();
			ObDomainRequestContext<List<MagazineIssueInfo>> domainRequest = shopDomain
					.newUpdatingRequest(snapShot);
			domainRequest.setUpdateListener(this);
			domainRequest.start(getContext());

		} else {
			ShopMainView._shopGroup.closeLoading();
		}

	};

	@Override
	public void gotButtonClick(View v, View item) {
		int viewID = v.getId();
		MagazineIssueInfo info = ((ShopBookListItem) item).getInfo();
		// Buy opens the price dialog for the clicked row's issue; the preview button and the cover
		// image share one path, and both do nothing for an issue that is already purchased.
		if (viewID == R.id.btnBuy) {
			ShopMainView._shopGroup.showPriceDialog(info, null, null, 1);
		} else if (viewID == R.id.btnPreview || viewID == R.id.img) {

			if (!info.isPurchased()) {
				openpreviewPage(info);
			}

		}
		return;
	}

	private void openpreviewPage(MagazineIssueInfo info) {

		// A free issue is claimed at once, but only for a logged-in user; tapped while logged out
		// it does nothing. A paid issue opens a preview built from the issue alone.
		if (info.getPrices().isFree()) {
			if (ObClientRootContext.getServiceRoot().getUserContext().isLogin()) {
				ShopMainView._shopGroup.getFree(info, 1);
			}
		} else {
			ObPreviewInfo previewParameter = new ObPreviewInfo(null, info,
					null, 1);

			ShopMainView._shopGroup.showPreviewBook(previewParameter);
		}

	}

	@Override
	public void requestDidStart() {

	}

	@Override
	public void requestDidFinishedWithResult(
			ObRequestResult<List<MagazineIssueInfo>> result) {
		// The indicator closes on both outcomes; only a failure shows the server message, as a
		// short toast.
		ShopMainView._shopGroup.closeLoading();
		if (result.isSuccess()) {

		} else {
			Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void requestitemDidUpdate(List<MagazineIssueInfo> listInfo,
			UpdateKind.Action action) {
		// Only the full-result action redraws the list; other actions are ignored. The incoming
		// list is sorted in place before it becomes the shared list.
		if (action == UpdateKind.Action.UpDateResult) {
			Collections.sort(listInfo, _comparetor);
			ShopMainView._shopGroup.closeLoading();
			_listInfo = listInfo;
			_shopListView.setListInfo(_listInfo);
		}

	}

	@Override
	public void updateProgressValue(int successPercent) {

	}

	@Override
	protected void stopCoreService() {

	}

	@Override
	protected void startCoreService() {

	}

	@Override
	protected void refreshCore() {
		// Redraws the rows from the list already held, without reading the domain again.
		_shopListView.notificateData();
	}

	@Override
	protected void refreshUserDataCore() {

	}

	@Override
	protected void startCoreLocalService() {

	}

	@Override
	public ShopBookListItem requestView(ShopBookListItem view,
			MagazineIssueInfo info, int position) {

		// The rank shown is one-based: position 0 is displayed as 1.
		view.setInfo(info, _mImageLoader, position + 1, true);
		return view;
	}

	@Override
	public ShopBookListItem create() {
		// Each new row sends its button clicks back to this view, which is how gotButtonClick
		// receives them.
		ShopBookListItem viewitem = new ShopBookListItem(getContext());
		viewitem.setButtonEventListener(this);
		return viewitem;
	}

}

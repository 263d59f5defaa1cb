/*
 * Shows a magazine's back issues in a grid inside the shop. loadData takes a cached snapshot from
 * the back-issue domain, sorts it with the date comparator and regroups it so each issue with no
 * parent code is followed by its child issues. It can also start a network update, whose item
 * callbacks repeat the sort and regroup and then resize the grid. The grid pulls each cell through
 * create and requestView, and cell clicks come back through gotButtonClick, which opens the
 * preview, price or free flow on the shared shop group. _listInfo and _dicParantInfo are static,
 * so every instance shares them.
 */
package com.melnevex.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.PageInfo;
import com.melnevex.data.comparator.ListMagazineIssueInfoComparator;
import com.melnevex.data.ui.ObPreviewInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ShopBackIssueDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.BackIssuesMagazineIssueItemView;
import com.melnevex.ui.custom.ObGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackIssuesMainView extends BaseShopView implements ButtonEventListener,
		ObDomainUpdateRequestListener<List<MagazineIssueInfo>>,
		ViewRequestListener<BackIssuesMagazineIssueItemView, MagazineIssueInfo> {
	/**
	 * Each load or update replaces this list with a newly built one rather than editing it in
	 * place.
	 */
	private static List<MagazineIssueInfo> _listInfo = new ArrayList<MagazineIssueInfo>();
	/**
	 * Maps the issue code of each top-level issue to its info. sortWithDateCombineParentCode
	 * rebuilds it, and requestView reads it to find a cell's parent.
	 */
	private static Map<String, MagazineIssueInfo> _dicParantInfo = new HashMap<String, MagazineIssueInfo>();

	private static boolean _isloaded = false;
	private MagazineInfo _info;

	private List<PageInfo> _listPreviewPage = new ArrayList<PageInfo>();
	private static final int Dialog_Price = 0;
	private ListMagazineIssueInfoComparator _comparetor = new ListMagazineIssueInfoComparator();
	private ImageLoader mImageLoader = new ImageLoader();

	private ObGridView<BackIssuesMagazineIssueItemView, MagazineIssueInfo> _gridView;

	public BackIssuesMainView(Context context) {
		super(context);
		_gridView = new ObGridView<BackIssuesMagazineIssueItemView, MagazineIssueInfo>(getContext());
		_gridView.setOnViewRequestListener(this);
		BackIssuesMainView.this.addView(_gridView, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		
		// Set once here; loadData and requestitemDidUpdate both sort with this comparator before
		// grouping.
		_comparetor.setMode(ListMagazineIssueInfoComparator.By_DATE);

	}

	@Override
	public void gotButtonClick(View v, View item) {
		BackIssuesMagazineIssueItemView itemView = (BackIssuesMagazineIssueItemView) item;
		MagazineIssueInfo info = itemView.getInfo();
		int id = v.getId();
		switch (id) {
		case R.id.btnPreview:
		case R.id.img:
			// Taps on the preview button or the image do nothing for an issue already purchased.
			if (!info.isPurchased()) {
				openpreviewPage(info, itemView);
			}
			break;
		case R.id.btnBuy:
			openPriceList(info, itemView);
			break;
		default:
			break;
		}
	}

	private void openPriceList(MagazineIssueInfo info, BackIssuesMagazineIssueItemView item) {
		// The latest issue offers the shop detail's subscription info alongside its price. An
		// older free issue is claimed directly when the user is logged in; otherwise the price
		// dialog opens without subscription info.
		if (item.isLatestIssue()) {
			ShopMainView._shopGroup.showPriceDialog(info, ShopMainView._shopGroup.getShopDetail().getSubscriptionInfo(),
					ObClientRootContext.getServiceRoot().getUserContext().getUserSubscription(info.getHeadCode()), Dialog_Price);
		} else {
			if (info.getPrices().isFree() && ObClientRootContext.getServiceRoot().getUserContext().isLogin()) {
				ShopMainView._shopGroup.getFree(info, Dialog_Price);
			} else {
				ShopMainView._shopGroup.showPriceDialog(info, null,
						ObClientRootContext.getServiceRoot().getUserContext().getUserSubscription(info.getHeadCode()), Dialog_Price);
			}

		}
	}

	private void openpreviewPage(MagazineIssueInfo info, BackIssuesMagazineIssueItemView item) {
		if (item.isLatestIssue()) {
			MagazineInfo magazineInfo = ShopMainView._shopGroup.getShopDetail();
			ShopMainView._shopGroup.showPreviewPage(new ObPreviewInfo(magazineInfo, info, magazineInfo.getSubscriptionInfo(),
					Dialog_Price));
		} else {
			MagazineInfo magazineInfo = ShopMainView._shopGroup.getShopDetail();
			ShopMainView._shopGroup.showPreviewPage(new ObPreviewInfo(magazineInfo, info, null, Dialog_Price));
		}
	}

	/**
	 * Keeps the sorted order within each group, so _listInfo must be sorted first. Example: [A,
	 * B(parent A), C, D(parent A)] gives dicParentCode {A: [B, D]} and listData [A, C], producing
	 * [A, B, D, C] with A's pack count 3. A child whose parent code matches no top-level issue is
	 * left out of the result.
	 */
	private void sortWithDateCombineParentCode() {
		Map<String, List<MagazineIssueInfo>> dicParentCode = new HashMap<String, List<MagazineIssueInfo>>();
		_dicParantInfo.clear();
		List<MagazineIssueInfo> listData = new ArrayList<MagazineIssueInfo>();
		List<MagazineIssueInfo> listResult = new ArrayList<MagazineIssueInfo>();

		for (MagazineIssueInfo info : _listInfo) {
			if (!info.getParentCode().equals("")) {
				List<MagazineIssueInfo> listParent = dicParentCode.get(info.getParentCode());
				if (listParent == null) {
					listParent = new ArrayList<MagazineIssueInfo>();
					dicParentCode.put(info.getParentCode(), listParent);
				}
				listParent.add(info);
			} else {
				listData.add(info);
				_dicParantInfo.put(info.getMagazineIssueCode(), info);
			}

		}

		for (MagazineIssueInfo info : listData) {
			listResult.add(info);
			List<MagazineIssueInfo> listParent = dicParentCode.get(info.getMagazineIssueCode());
			if (listParent != null) {
				// The count includes the parent itself, hence the +1.
				info.setParentPackCount(listParent.size() + 1);
				listResult.addAll(listParent);

			}
		}

		_listInfo = listResult;

	}

	private void loadData(boolean isCacheOnly) {
		ShopMainView._shopGroup.showLoading();
		ShopBackIssueDomain domain = ObClientRootContext.getServiceRoot().getUserContext().getBackIssueDomain(_info.getMagazineCode());
		ObDomainSnapshot<List<MagazineIssueInfo>> snapshot = domain.takeSnapShot();
		_listInfo = snapshot.getInfolist();
		Collections.sort(_listInfo, _comparetor);
		sortWithDateCombineParentCode();

		// With an empty cache and a network update, the loading indicator stays up until
		// requestDidFinishedWithResult closes it.
		if (_listInfo.size() > 0 || isCacheOnly)
			ShopMainView._shopGroup.closeLoading();

		// With this view as the listener, results arrive in requestitemDidUpdate and the final
		// status in requestDidFinishedWithResult.
		if (!isCacheOnly) {
			ObDomainRequestContext<List<MagazineIssueInfo>> requestNewDataBackIssue = domain.newUpdatingRequest(snapshot);
			requestNewDataBackIssue.setUpdateListener(this);
			requestNewDataBackIssue.start(getContext());
		}
	}

	@Override
	public void requestDidStart() {

	}

	@Override
	public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
		// Closed whether or not the request succeeded; only failures show the message.
		ShopMainView._shopGroup.closeLoading();
		if (!result.isSuccess()) {
			Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void requestitemDidUpdate(List<MagazineIssueInfo> listInfo, UpdateKind.Action action) {

		// Other actions leave the list and the grid unchanged.
		if (action == UpdateKind.Action.UpDateResult || action == UpdateKind.Action.Delete) {
			Collections.sort(listInfo, _comparetor);
			_listInfo = listInfo;
			sortWithDateCombineParentCode();
			// Resized after regrouping, since dropped child issues change the count.
			_gridView.setSize(_listInfo.size());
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
		// Must come before loadData, which reads _info.getMagazineCode().
		_info = ShopMainView._shopGroup.getShopDetail();
		loadData(false);
		// Sized from the cached list; the network update resizes the grid again when it delivers
		// items.
		_gridView.setSize(_listInfo.size());
	}

	@Override
	protected void refreshCore() {
		_gridView.notificateData();
	}

	@Override
	protected void refreshUserDataCore() {
		// Clears the grid and reloads from the cache only, without starting a network request.
		_gridView.clear();
		loadData(true);
		_gridView.setSize(_listInfo.size());
	}

	@Override
	protected void startCoreLocalService() {
		_info = ShopMainView._shopGroup.getShopDetail();
		loadData(true);
		_gridView.setSize(_listInfo.size());
	}

	@Override
	public BackIssuesMagazineIssueItemView requestView(BackIssuesMagazineIssueItemView view, MagazineIssueInfo info, int position) {
		// Reads the cell's data from _listInfo by position instead of using the info argument.
		MagazineIssueInfo currentInfo = _listInfo.get(position);
		MagazineIssueInfo parentInfo = null;
		String parentCode = currentInfo.getParentCode();
		if (!parentCode.equals("")) {
			parentInfo = _dicParantInfo.get(parentCode);
		}
		// The position == 0 argument is true only for the first cell.
		view.setInfo(currentInfo, parentInfo, 0, position == 0, mImageLoader);
		return view;
	}

	@Override
	public BackIssuesMagazineIssueItemView create() {
		BackIssuesMagazineIssueItemView viewItem = new BackIssuesMagazineIssueItemView(getContext());
		// Each new cell sends its button clicks to gotButtonClick on this view.
		viewItem.setButtonClicklistener(this);
		return viewItem;
	}

}

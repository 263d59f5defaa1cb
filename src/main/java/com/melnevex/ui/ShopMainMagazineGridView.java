/*
 * Shows one shop category's magazines as a grid. The _TopSellers category is ordered by sort
 * index; every other category is ordered by name and then regrouped Thai-first. setCategoryInfo
 * must run before any load, because it picks the comparator mode and rank display, and
 * loadShopList reads the category code from it. startCoreService empties the grid and loads with a
 * server update, while startCoreLocalService and refreshUserDataCore reload from the cached
 * snapshot only. The grid is told only a size; each cell then asks requestView, which reads this
 * view's ordered list by position.
 */
package com.melnevex.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnevex.ImageLoader;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.comparator.ShopComparetor;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ShopIssueDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ObGridView;
import com.melnevex.ui.custom.ShopMagazineGridItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopMainMagazineGridView extends BaseShopView implements
		ButtonEventListener,
		ObDomainUpdateRequestListener<List<MagazineInfo>>,
		ViewRequestListener<ShopMagazineGridItem, MagazineIssueInfo> {
	/**
	 * The ordered list the cells read from; each load or full-result update replaces it rather
	 * than editing it.
	 */
	private List<MagazineInfo> _listInfo = new ArrayList<MagazineInfo>();
	private ObGridView<ShopMagazineGridItem, MagazineIssueInfo> _gridView;
	private MagazineInfo _detailpageData;
	private CategoryInfo _categoryInfo;
	private ShopComparetor _comparetor = new ShopComparetor();
	private ShopIssueDomain _shopIssueDomain;
	/**
	 * True only for _TopSellers, where each cell shows its one-based rank.
	 */
	private boolean _showPosition = false;
	private ImageLoader mImageLoader = new ImageLoader();

	public ShopMainMagazineGridView(Context context) {
		super(context);
		_gridView = new ObGridView<ShopMagazineGridItem, MagazineIssueInfo>(
				getContext());
		_gridView.setOnViewRequestListener(this);
		addView(_gridView,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	public void setNumberColumn(int num) {
		_gridView.setNumColumns(num);
	}

	public void setSpace(int hori, int vertical) {
		_gridView.setHorizontalSpacing(hori);
		_gridView.setVerticalSpacing(vertical);

	}

	public void setCategoryInfo(CategoryInfo categoryInfo) {
		this._categoryInfo = categoryInfo;
		// The category code sets both the sort order and the rank display; setting a category does
		// not reload the grid by itself.
		if (_categoryInfo.getCategoryCode().equals("_TopSellers")) {
			_showPosition = true;
			_comparetor
					.setMode(ShopComparetor.MODE_SORTINDEX);
		} else {
			_showPosition = false;
			_comparetor
					.setMode(ShopComparetor.MODE_SORTBYNAME);
		}

	}

	private void loadShopList(boolean isCacheOnly) {
		_shopIssueDomain = ObClientRootContext.getServiceRoot()
				.getUserContext().getShopDomain(
				_categoryInfo.getCategoryCode());

		ObDomainSnapshot<List<MagazineInfo>> snapShot = _shopIssueDomain
				.takeSnapShot();
		_listInfo = snapShot.getInfolist();
		// The snapshot list is sorted in place before any regrouping.
		Collections.sort(_listInfo, _comparetor);
		// _TopSellers keeps its sort-index order; every other category gets the Thai-first
		// regrouping of its name order.
		if (!_categoryInfo.getCategoryCode().equals("_TopSellers")) {
			_listInfo = sortOrderByThai(_listInfo);
		}

		// With no cached items the grid size stays as it was, and the loading indicator stays open
		// for the update.
		if (_listInfo.size() > 0) {
			ShopMainView._shopGroup.closeLoading();
			_gridView.setSize(_listInfo.size());

		}

		// The request is built from the snapshot just read and reports to requestitemDidUpdate and
		// requestDidFinishedWithResult, both of which close the indicator.
		if (!isCacheOnly) {
			ShopMainView._shopGroup.showLoading();
			ObDomainRequestContext<List<MagazineInfo>> domainRequest = _shopIssueDomain
					.newUpdatingRequest(snapShot);
			domainRequest.setUpdateListener(this);
			domainRequest.start(getContext());
		}
	};

	@Override
	public void gotButtonClick(View v, View item) {

		// Any click in a cell opens that item's shop detail page; which button was pressed is not
		// checked.
		_detailpageData = ((ShopMagazineGridItem) item).getInfo();

		ShopMainView._shopGroup.showShopDetail(_detailpageData);

	}

	// Expects a name-sorted list; moves titles starting with a Thai letter to
	// the front, followed by those starting with a Latin letter, then the rest.
	private List<MagazineInfo> sortOrderByThai(List<MagazineInfo> listIn) {
		int count_TH = 0;
		int count_EN = 0;

		for (MagazineInfo info : listIn) {
			// Every name needs at least one character, since charAt(0) throws on an empty string.
			char mCharacter = info.getMagazineName().charAt(0);
			if (0x0E01 <= mCharacter && mCharacter <= 0x0E5B) { // Thai block
																// in Unicode
				count_TH++;
			} else if (('A' <= mCharacter && mCharacter <= 'Z')
					|| ('a' <= mCharacter && mCharacter <= 'z')) { // Latin
																	// letters
				count_EN++;

			}

		}
		// The three slices are cut by counts alone. With 5 names, 2 starting with a Thai letter
		// and 2 with a Latin one, indexTHSelection is 5 - 2 = 3 and indexENSelection is 5 - 4 = 1.
		// Items 3..4 come first, items 1..2 next and item 0 last. This assumes the sorted order
		// puts other titles first, Latin next and Thai last.
		int indexTHSelection = listIn.size() - count_TH;
		int indexENSelection = listIn.size() - (count_EN + count_TH);
		List<MagazineInfo> resultTH = listIn.subList(indexTHSelection,
				listIn.size());
		List<MagazineInfo> resultEN = listIn.subList(indexENSelection,
				indexTHSelection);
		List<MagazineInfo> resultNumber = listIn.subList(0, indexENSelection);

		// subList returns views of listIn; copying them into a new list gives a result whose
		// structure no longer depends on listIn.
		List<MagazineInfo> resultList = new ArrayList<MagazineInfo>();

		resultList.addAll(resultTH);
		resultList.addAll(resultEN);
		resultList.addAll(resultNumber);

		return resultList;

	}

	@Override
	public void requestDidStart() {

	}

	@Override
	public void requestDidFinishedWithResult(
			ObRequestResult<List<MagazineInfo>> result) {
		// The indicator closes on both outcomes; only a failure shows the message.
		ShopMainView._shopGroup.closeLoading();
		if (result.isSuccess()) {

		}
		else
		{
			Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();	
			
		}

	}

	@Override
	public void requestitemDidUpdate(List<MagazineInfo> listInfo,
			UpdateKind.Action action) {

		// The indicator closes for every action, but only the full-result action replaces the list
		// and resizes the grid.
		ShopMainView._shopGroup.closeLoading();

		if (action == UpdateKind.Action.UpDateResult) {
			Collections.sort(listInfo, _comparetor);
			if (!_categoryInfo.getCategoryCode().equals("_TopSellers")) {
				_listInfo = sortOrderByThai(listInfo);
			} else {
				_listInfo = listInfo;
			}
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
		// Empties the held list and the grid before loadShopList replaces the list and starts a
		// server update.
		_listInfo.clear();
		_gridView.setSize(0);
		loadShopList(false);

	}

	@Override
	protected void refreshCore() {
		_gridView.notificateData();
	}

	@Override
	protected void refreshUserDataCore() {
		startCoreLocalService();
	}

	@Override
	protected void startCoreLocalService() {
		loadShopList(true);

	}

	@Override
	public ShopMagazineGridItem requestView(ShopMagazineGridItem view,
			MagazineIssueInfo info, int pos) {
		// The info argument is not used: the cell takes the item at pos from _listInfo, so the
		// order shown is the one built by loadShopList or requestitemDidUpdate.
		view.setInfo(_listInfo.get(pos), mImageLoader, pos + 1, _showPosition);
		return view;
	}

	@Override
	public ShopMagazineGridItem create() 
	{
		
		ShopMagazineGridItem itemView = new ShopMagazineGridItem(getContext());	
		// Registers this view for the cell's clicks, so they arrive in gotButtonClick.
		itemView.setButtonClickListener(this);
		return itemView;
	}


}

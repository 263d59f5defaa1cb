/*
 * Activity that shows one shop category's magazines in a grid view from a layout resource.
 * onCreate reads a CategoryInfo from the launching intent and picks sort-index order with rank
 * display for _TopSellers, or name order otherwise. It then loads the cached snapshot and hands
 * the ordered list to the grid. The static _isloaded flag decides whether that load also starts a
 * server update; this class only ever sets it to false, so while it holds that value each load
 * also starts one. Full-result updates replace the list and push it to the grid, and detaching the
 * window stops the domain's update.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melnevex.R;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.comparator.ShopComparetor;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ShopIssueDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ShopMagazineGridItem;
import com.melnevex.ui.custom.ShopMagazineGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopMainMagazineGridView_backup extends Activity implements
		ButtonEventListener,
		ObDomainUpdateRequestListener<List<MagazineInfo>> {
	/**
	 * The ordered list handed to the grid; each load or full-result update replaces it rather than
	 * editing it.
	 */
	private List<MagazineInfo> _listInfo = new ArrayList<MagazineInfo>();
	private ShopMagazineGridView _shopListView;
	/**
	 * Static and only ever set to false in this class, so its value is shared across instances.
	 */
	private static boolean _isloaded;
	private MagazineInfo _detailpageData;
	private CategoryInfo _categoryInfo;
	private ShopComparetor _comparetor = new ShopComparetor();
	private ShopIssueDomain _shopIssueDomain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopgrid);
		_shopListView = (ShopMagazineGridView) this
				.findViewById(R.id.shopgrid);
		_shopListView.setListener(this);
		// The extra must be present, because the next line reads its category code.
		_categoryInfo = (CategoryInfo) getIntent().getParcelableExtra(
				"categoryInfo");
		// Only _TopSellers turns rank numbers on; other categories leave the grid's default.
		if (_categoryInfo.getCategoryCode().equals("_TopSellers")) {
			_shopListView.setShowPosition(true);
			_comparetor
					.setMode(ShopComparetor.MODE_SORTINDEX);

		} else {

			_comparetor
					.setMode(ShopComparetor.MODE_SORTBYNAME);

		}

		// loadShopList shows the indicator again itself, so this call repeats that step.
		ShopMainView._shopGroup.showLoading();
		loadShopList(_isloaded);

		// Gives the grid the list ordered by loadShopList; a later full-result update replaces it.
		_shopListView.setListInfo(_listInfo);

	}

	@Override
	public void onBackPressed() {
		_isloaded = false;
		super.onBackPressed();

	}

	private void loadShopList(boolean isCacheOnly) {

		ShopMainView._shopGroup.showLoading();

		_shopIssueDomain = ObClientRootContext.getServiceRoot()
				.getUserContext().getShopDomain(
				_categoryInfo.getCategoryCode());

		ObDomainSnapshot<List<MagazineInfo>> snapShot = _shopIssueDomain
				.takeSnapShot();
		_listInfo = snapShot.getInfolist();
		// Sorted in place, then, for categories other than _TopSellers, regrouped Thai-first into
		// a new list.
		Collections.sort(_listInfo, _comparetor);
		if (!_categoryInfo.getCategoryCode().equals("_TopSellers")) {
			_listInfo = sortOrderByThai(_listInfo);
		}

		if (_listInfo.size() > 0) {
			ShopMainView._shopGroup.closeLoading();

		}

		// Without a server update the indicator closes at once. With one it stays open, unless
		// cached items already closed it, until a callback closes it.
		if (!isCacheOnly) {

			ObDomainRequestContext<List<MagazineInfo>> domainRequest = _shopIssueDomain
					.newUpdatingRequest(snapShot);
			domainRequest.setUpdateListener(this);
			domainRequest.start(getApplicationContext());
		} else {
			ShopMainView._shopGroup.closeLoading();
		}

	};

	@Override
	public void gotButtonClick(View v, View item) {

		_detailpageData = ((ShopMagazineGridItem) item).getInfo();

		ShopMainView._shopGroup.showShopDetail(_detailpageData);

	}

	public void gotButtonClick_backup(View v, View item) {

		_detailpageData = ((ShopMagazineGridItem) item).getInfo();

		// Opens the detail page as its own activity, with the issue in the "info" extra, whereas
		// gotButtonClick above goes through the shop group.
		Intent intent = new Intent(getApplicationContext(),
				ShopMagazineDetailMainView.class);
		intent.putExtra("info", _detailpageData);
		startActivity(intent);
	}

	// Expects a name-sorted list; moves titles starting with a Thai letter to
	// the front, followed by those starting with a Latin letter, then the rest.
	private List<MagazineInfo> sortOrderByThai(List<MagazineInfo> listIn) {
		int count_TH = 0;
		int count_EN = 0;

		for (MagazineInfo info : listIn) {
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
		// With 4 names, 1 starting with a Thai letter and 3 with a Latin one, indexTHSelection is
		// 4 - 1 = 3 and indexENSelection is 4 - 4 = 0. The non-letter slice is then empty, and the
		// result is item 3 followed by items 0..2. Items are taken by position only, so the sorted
		// input must already hold other titles, then Latin, then Thai.
		int indexTHSelection = listIn.size() - count_TH;
		int indexENSelection = listIn.size() - (count_EN + count_TH);
		List<MagazineInfo> resultTH = listIn.subList(indexTHSelection,
				listIn.size());
		List<MagazineInfo> resultEN = listIn.subList(indexENSelection,
				indexTHSelection);
		List<MagazineInfo> resultNumber = listIn.subList(0, indexENSelection);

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
		// Closes the loading indicator and shows the result message as a toast, whether the
		// request succeeded or failed.
		ShopMainView._shopGroup.closeLoading();
		if (result.isSuccess()) {

			Toast.makeText(getBaseContext(), result.getMessage(),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getBaseContext(), result.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onDetachedFromWindow() {
		// Stops the domain's update when the window detaches; _shopIssueDomain is set by
		// loadShopList, which onCreate always runs.
		_shopIssueDomain.stopUpdate();
		super.onDetachedFromWindow();
	}

	@Override
	public void requestitemDidUpdate(List<MagazineInfo> listInfo,
			UpdateKind.Action action) {

		// The indicator closes for every action; only the full-result action re-sorts, regroups
		// and pushes the list to the grid.
		ShopMainView._shopGroup.closeLoading();

		if (action == UpdateKind.Action.UpDateResult) {
			Collections.sort(listInfo, _comparetor);
			if (!_categoryInfo.getCategoryCode().equals("_TopSellers")) {
				_listInfo = sortOrderByThai(listInfo);
			} else {
				_listInfo = listInfo;
			}
			_shopListView.setListInfo(_listInfo);

		}

		int count = listInfo.size();
		boolean dothis = true;
		if (dothis)
			return;

		if (action == UpdateKind.Action.Add) {
			for (int i = 0; i < count; i++) {
				MagazineInfo infoObj = listInfo.get(i);
				_listInfo.add(infoObj);
				_shopListView.addInfo(infoObj);
			}
		} else if (action == UpdateKind.Action.Update) {
			for (int i = 0; i < count; i++) {
				MagazineInfo infoObj = listInfo.get(i);
				int listCount = _listInfo.size();
				for (int k = 0; k < listCount; k++) {
					if (infoObj.getMagazineCode().equals(
							_listInfo.get(k).getMagazineCode())) {
						_listInfo.set(k, infoObj);
						break;
					}
				}
				_shopListView.replaceInfo(infoObj);
			}
		}
	}

	@Override
	public void updateProgressValue(int successPercent) {

	}

}

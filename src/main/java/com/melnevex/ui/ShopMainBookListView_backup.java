/*
 * Activity that lays out a book list from a layout resource and tracks one shop category's
 * magazines. onCreate binds the list view, registers itself for button clicks, reads the category
 * code from the launching intent and sets the shared loaded flag, which onBackPressed clears
 * again. loadShopList reads the cached snapshot for that category and can start a server update.
 * requestitemDidUpdate merges added or changed items into both the held list and the view. A
 * tapped item opens its shop detail page through ShopMainView._shopGroup.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnevex.R;
import com.melnevex.data.MagazineInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ShopIssueDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ShopBookListView;
import com.melnevex.ui.custom.ShopMagazineGridItem;

import java.util.ArrayList;
import java.util.List;

public class ShopMainBookListView_backup extends Activity implements
		ButtonEventListener,
		ObDomainUpdateRequestListener<List<MagazineInfo>> {
	/**
	 * Static, so every instance of this activity shares it, and it outlives each one.
	 */
	private static List<MagazineInfo> _listInfo = new ArrayList<MagazineInfo>();
	private ShopBookListView _shopListView;
	/**
	 * Static flag, true from onCreate until the back key is pressed.
	 */
	private static boolean _isloaded;
	private MagazineInfo _detailpageData;
	private String _categoryCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopbooklist);
		_shopListView = (ShopBookListView) this.findViewById(R.id.shopbooklist);
		_shopListView.setListener(this);
		// Null when the launching intent carries no categoryCode extra.
		_categoryCode = getIntent().getStringExtra("categoryCode");
		_isloaded = true;
	}

	@Override
	public void onBackPressed() {
		_isloaded = false;
		super.onBackPressed();

	}

	private void loadShopList(boolean isCacheOnly) {
		ShopIssueDomain shopDomain = ObClientRootContext.getServiceRoot()
				.getUserContext().getShopDomain(_categoryCode);

		ObDomainSnapshot<List<MagazineInfo>> snapShot = shopDomain
				.takeSnapShot();
		_listInfo = snapShot.getInfolist();

		// A cache-only load keeps the snapshot, starts no request and leaves the loading indicator
		// as it is.
		if (!isCacheOnly) {
			ShopMainView._shopGroup.showLoading();
			ObDomainRequestContext<List<MagazineInfo>> domainRequest = shopDomain
					.newUpdatingRequest(snapShot);
			domainRequest.setUpdateListener(this);
			domainRequest.start(getApplicationContext());
		}
	};

	@Override
	public void gotButtonClick(View v, View item) {
		// Opens detail for the info of the clicked item.
		_detailpageData = ((ShopMagazineGridItem) item).getInfo();
		ShopMainView._shopGroup.showShopDetail(_detailpageData);
	}

	public void gotButtonClick_backup(View v, View item) {
		_detailpageData = ((ShopMagazineGridItem) item).getInfo();
		// Opens the detail page as a separate activity, with the issue in the "info" extra, rather
		// than going through the shop group.
		Intent intent = new Intent(getApplicationContext(),
				ShopMagazineDetailMainView.class);
		intent.putExtra("info", _detailpageData);
		startActivity(intent);
	}

	@Override
	public void requestDidStart() {

	}

	@Override
	public void requestDidFinishedWithResult(
			ObRequestResult<List<MagazineInfo>> result) {
		// Only closes the loading indicator; neither outcome shows anything to the user.
		ShopMainView._shopGroup.closeLoading();
		if (result.isSuccess()) {

		} else {

		}

	}

	@Override
	public void requestitemDidUpdate(List<MagazineInfo> listInfo,
			UpdateKind.Action action) {

		int count = listInfo.size();

		// Add appends each new item to the held list and to the view, in the same order, so the
		// two stay matched.
		if (action == UpdateKind.Action.Add) {
			for (int i = 0; i < count; i++) {
				MagazineInfo infoObj = listInfo.get(i);
				_listInfo.add(infoObj);
				_shopListView.addInfo(infoObj);
			}
		} else if (action == UpdateKind.Action.Update) {
			// Update replaces the first held entry whose magazine code matches. An item with no
			// match leaves the held list unchanged but is still passed to replaceInfo. The scan is
			// linear, so n updates against m held items cost up to n times m comparisons.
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

/*
 * An Activity that shows a grid of magazines for the category code passed in the "categoryCode"
 * intent extra. onCreate binds the grid and sets the static _isloaded flag, which onBackPressed
 * clears; every instance shares that flag. loadShopList reads the cached magazine list from the
 * category's ShopIssueDomain and can start an update request. That request's listener merges added
 * or updated entries into the static _listInfo. Grid clicks reach gotButtonClick, which does
 * nothing, while gotButtonClick_backup opens the detail screen for the clicked item.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melnevex.R;
import com.melnevex.data.MagazineInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ShopIssueDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ShopBookGridView;
import com.melnevex.ui.custom.ShopMagazineGridItem;

import java.util.ArrayList;
import java.util.List;

public class ShopMainBookGridView_backup extends Activity implements ButtonEventListener, ObDomainUpdateRequestListener<List<MagazineInfo>> {

	private String _categoryCode;
	private ShopBookGridView _shopListView;
	private MagazineInfo _detailpageData;
	private static List<MagazineInfo> _listInfo = new ArrayList<MagazineInfo>();
	private ProgressDialog _loadingdialog;
	private static boolean _isloaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shopbookgrid);
		_shopListView = (ShopBookGridView) this.findViewById(R.id.shopgrid);
		_shopListView.setListener(this);
		String categoryName = getIntent().getStringExtra("categoryName");
		_categoryCode = getIntent().getStringExtra("categoryCode");
		_isloaded = true;

	}

	@Override
	public void onBackPressed() {
		_isloaded = false;
		super.onBackPressed();
	}

	/**
	 * _loadingdialog is dismissed on both paths, so it must be assigned before this is called.
	 */
	private void loadShopList(boolean isCacheOnly) {
		ShopIssueDomain shopDomain = ObClientRootContext.getServiceRoot().getUserContext().getShopDomain(_categoryCode);
		ObDomainSnapshot<List<MagazineInfo>> snapShot = shopDomain.takeSnapShot();
		_listInfo = snapShot.getInfolist();

		if (!isCacheOnly) {
			ObDomainRequestContext<List<MagazineInfo>> domainRequest = shopDomain.newUpdatingRequest(snapShot);
			domainRequest.setUpdateListener(this);
			domainRequest.start(this.getApplicationContext());
			_loadingdialog.dismiss();
		} else {
			if (_loadingdialog.isShowing()) {
				_loadingdialog.dismiss();
			}
		}

	}
	
	public void gotButtonClick(View v, View item) {
		
	}

	/**
	 * The clicked grid item's MagazineInfo is passed to ShopMagazineDetailMainView as the "info"
	 * extra.
	 */
	public void gotButtonClick_backup(View v, View item) {
		_detailpageData = ((ShopMagazineGridItem) item).getInfo();
		Intent intent = new Intent(this.getApplicationContext(), ShopMagazineDetailMainView.class);
		intent.putExtra("info", _detailpageData);
		this.startActivity(intent);

	}

	public void requestDidStart() {

	}

	/**
	 * Dismisses the loading dialog on any outcome; a failure also shows the message as a short
	 * toast.
	 */
	public void requestDidFinishedWithResult(ObRequestResult<List<MagazineInfo>> result) {
		_loadingdialog.dismiss();
		if (result.isSuccess()) {

		} else {
			Toast.makeText(getBaseContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Add appends every incoming entry. Update replaces the first entry with a matching magazine
	 * code and drops entries with no match. For example, with codes [A, B] held, an update of [B',
	 * C] yields [A, B']. Other actions leave the list unchanged.
	 */
	public void requestitemDidUpdate(List<MagazineInfo> listInfo, UpdateKind.Action action) {
		final int count = listInfo.size();
		if (action == UpdateKind.Action.Add) {
			for (int i = 0; i < count; i++) {
				MagazineInfo info = listInfo.get(i);
				_listInfo.add(info);
			}
		} else if (action == UpdateKind.Action.Update) {

			// replace entries that share a magazine code with the updated info
			for (int i = 0; i < count; i++) {
				MagazineInfo info = listInfo.get(i);
				int listCount = _listInfo.size();
				for (int j = 0; j < listCount; j++) {
					if (info.getMagazineCode().equals(_listInfo.get(j).getMagazineCode())) {
						_listInfo.set(j, info);
						break;
					}
				}

			}

		}
	}

	public void updateProgressValue(int successPercent) {

	}

}

/*
 * Lists top-selling magazines in a bordered list inside the shop, with a button that flips to
 * books and a "More" link to every top seller. startCoreService runs one load per process: it
 * shows the loading indicator, displays the cached snapshot of the "_TopSellers" shop domain
 * sorted by sort index, and starts an update request whose full result replaces the list. The
 * domain is kept in a field so that detaching the view from its window can stop its update. A tap
 * on a row's buy button opens the price dialog for the latest issue, and any other tap opens the
 * magazine's detail page.
 */
package com.melnevex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.data.UserSubscriptionInfo;
import com.melnevex.data.comparator.ShopComparetor;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ObUserContext;
import com.melnevex.service.ShopIssueDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.service.UserSubscriptionDomain;
import com.melnevex.ui.custom.ObListView;
import com.melnevex.ui.custom.ShopMagazineListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopChartMainMagazineListView extends BaseShopView implements
		ButtonEventListener, ObDomainUpdateRequestListener<List<MagazineInfo>>,
		ViewRequestListener<ShopMagazineListItem, MagazineInfo> {

	/**
	 * Public and static, so it is shared by every instance and can be set from outside; once it is
	 * true, startCoreService loads nothing.
	 */
	public static boolean _isloaded = false;
	
	private List<UserSubscriptionInfo> _listUserSubscripitonInfo;
	/**
	 * Static, so all instances share the last list shown.
	 */
	private static List<MagazineInfo> _listInfo = new ArrayList<MagazineInfo>();
	private ObListView<ShopMagazineListItem, MagazineInfo> _shopListView;
	private ProgressDialog _loadingdialog;
	/**
	 * Holds the last magazine opened in the detail page.
	 */
	private MagazineInfo _detailpageData;
	private ShopIssueDomain _shopIssueDomain;
	/**
	 * Domain key used by every load of this view.
	 */
	private String _categoryCode = "_TopSellers";
	private final ImageLoader _mImageLoader = new ImageLoader();
	private ObUserContext _userContext;
	private Handler _handler = new Handler();

	ShopComparetor _comparetor = new ShopComparetor();

	private OnFliperTopChart _fliperListener;
	public TopChartMainMagazineListView(Context context) {
		this(context,null);
		
	}

	public TopChartMainMagazineListView(Context context, OnFliperTopChart fliperlistner) {
		super(context);
		_userContext = ObClientRootContext.getServiceRoot().getUserContext();
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listborder, this, true);
		_fliperListener = fliperlistner;
		initComponent();

	}



	private void initComponent() {

		this._shopListView = new ObListView<ShopMagazineListItem, MagazineInfo>(
				getContext());
		_shopListView.setOnViewRequestListener(this);
		_shopListView.setDivider(null);
		LinearLayout layoutBody = (LinearLayout) this
				.findViewById(R.id.layoutBodyMainView);
		layoutBody.addView(this._shopListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		_shopListView.setOnViewRequestListener(this);
		

		TextView txtSwticher = (TextView) findViewById(R.id.txtSwitcher);
		txtSwticher.setText("Books");
		txtSwticher.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_fliperListener != null) {
					_fliperListener.flipToBook();
				}
			}
		});

		TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtLocation.setText("Magazines");
		TextView txtMore = (TextView) findViewById(R.id.txtMore);
		txtMore.setText("More");

		txtMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShopMainView._shopGroup
						.showAllMagazine(new CategoryInfo(
								CategoryInfo.Type.TopSeller, ""), false);

			}
		});

		_comparetor.setMode(ShopComparetor.MODE_SORTINDEX);
	}

	@Override
	public void onDetachedFromWindow() {
		// Stops any running update of the shop domain before the view is detached.
		stopAllService();
		super.onDetachedFromWindow();
	}

	@Override
	public void onAttachedToWindow() {
		_shopListView.notificateData();
		super.onAttachedToWindow();
	}

	private void stopAllService() {
		// Null until the first loadShopList, so a view detached before loading skips the stop.
		if (_shopIssueDomain != null) {
			this._shopIssueDomain.stopUpdate();
		}
	}

	/**
	 * Fills _listUserSubscripitonInfo from the cached snapshot, then starts an update request that
	 * replaces the list only on success; a failed request keeps the snapshot.
	 */
	private void initUserSubscription() {
		UserSubscriptionDomain userSubscriptionDomain = _userContext.getUserSubscriptionDomain();
		ObDomainSnapshot<List<UserSubscriptionInfo>> snapShot = userSubscriptionDomain
				.takeSnapShot();
		_listUserSubscripitonInfo = snapShot.getInfolist();
		ObDomainRequestContext<List<UserSubscriptionInfo>> requestUserSubscription = userSubscriptionDomain
				.newUpdatingRequest(snapShot);
		requestUserSubscription
				.setListener(new ObRequestListener<List<UserSubscriptionInfo>>() {

					@Override
					public void requestDidStart() {

					}

					@Override
					public void requestDidFinishedWithResult(
							ObRequestResult<List<UserSubscriptionInfo>> result) {
						if (result.isSuccess()) {
							_listUserSubscripitonInfo = result.getData();
						}
					}
				});
		requestUserSubscription.start(getContext());

	}

	private void loadShopList(boolean isCacheOnly) {
		// Looks up the domain again on every load and stores it so stopAllService stops the
		// current one.
		_shopIssueDomain = ObClientRootContext.getServiceRoot().getUserContext().getShopDomain(_categoryCode);
		ObDomainSnapshot<List<MagazineInfo>> snapShot = _shopIssueDomain.takeSnapShot();

		_listInfo = snapShot.getInfolist();

		// This method never shows the loading indicator itself and closes it only when the
		// snapshot has items, so on an empty snapshot the indicator stays as the caller left it.
		if (_listInfo.size() > 0) {
			ShopMainView._shopGroup.closeLoading();
			Collections.sort(_listInfo, _comparetor);
			this._shopListView.setListInfo(_listInfo);

		}
		if (!isCacheOnly) {
			ObDomainRequestContext<List<MagazineInfo>> domainRequest = _shopIssueDomain
					.newUpdatingRequest(snapShot);
			domainRequest.setUpdateListener(this);
			domainRequest.start(getContext());
		}

	}

	/**
	 * Searches the list in order by magazine code. Returns null when the list was never loaded or
	 * no entry matches; the code must not be null, because equals is called on it.
	 */
	private UserSubscriptionInfo findUserSubscription(String magazineCode) {
		if (_listUserSubscripitonInfo != null) {
			UserSubscriptionInfo userSubscription;
			int count = _listUserSubscripitonInfo.size();
			for (int i = 0; i < count; i++) {
				userSubscription = _listUserSubscripitonInfo.get(i);
				if (magazineCode.equals(userSubscription.getMagazineCode())) {
					return userSubscription;
				}
			}
		}
		return null;
	}

	@Override
	public void gotButtonClick(View v, View item) {
		ShopMagazineListItem shopItem = (ShopMagazineListItem) item;
		MagazineInfo info = shopItem.getInfo();
		// Passes the latest issue, the magazine's subscription offer and the user's current
		// subscription for that code to the price dialog.
		if (v.getId() == R.id.btnBuy) {
			List<SubscriptionInfo> infolist = (List) _userContext.getSubscriptionDomain(info.getMagazineCode())
					.takeSnapShot().getInfolist();
			ShopMainView._shopGroup.showPriceDialog(
					info.getLastedMagazineIssueInfo(),
					info.getSubscriptionInfo(),
					ObClientRootContext.getServiceRoot().getUserContext().getUserSubscription(info.getMagazineCode()),0);

		} else {
			// Every other tapped view in the row, not just one button, opens the detail page.
			_detailpageData = info;
			ShopMainView._shopGroup.showShopDetail(_detailpageData);
		}
	}

	@Override
	public void requestDidStart() {
	}

	@Override
	public void requestDidFinishedWithResult(
			ObRequestResult<List<MagazineInfo>> result) {
		// Closes the indicator whatever the outcome; no message is shown for a failed request.
		ShopMainView._shopGroup.closeLoading();
		result.isSuccess();
	}

	@Override
	public void requestitemDidUpdate(List<MagazineInfo> listInfo,
			UpdateKind.Action action) {
		// Only a full result is applied: the incoming list is sorted in place, the indicator
		// closed, and the list replaces the shared one.
		if (UpdateKind.Action.UpDateResult == action) {
			Collections.sort(listInfo, _comparetor);

			ShopMainView._shopGroup.closeLoading();
			_listInfo = listInfo;

			this._shopListView.setListInfo(_listInfo);
		}
		int count = listInfo.size();
		boolean dothis = true;
		if (!dothis) {
			int listCount;

			if (UpdateKind.Action.Add == action) {
				for (int i = 0; i < count; i++) {
					MagazineInfo info = listInfo.get(i);
					_listInfo.add(info);
					_shopListView.addInfo(info);
				}

			} else if (UpdateKind.Action.Update == action) {

				for (int i = 0; i < count; i++) {
					MagazineInfo info = listInfo.get(i);
					listCount = _listInfo.size();
					for (int k = 0; k < listCount; k++) {
						if (info.getMagazineCode().equals(
								_listInfo.get(k).getMagazineCode())) {

							_listInfo.set(k, info);
							break;
						}
					}

				}

			}

		}

	}

	@Override
	public ShopMagazineListItem requestView(ShopMagazineListItem view,
			MagazineInfo info, int position) {
		// Rows get the zero-based position plus one, so the first row is numbered 1.
		view.setInfo(info,_mImageLoader, position + 1,true);
		return view;
	}

	@Override
	public ShopMagazineListItem create() {
		ShopMagazineListItem viewItem = new ShopMagazineListItem(getContext());
		// Each new row sends its button taps to gotButtonClick.
		viewItem.setButtonEventListener(this);
		return viewItem;
	}

	@Override
	public void updateProgressValue(int successPercent) {
	}

	@Override
	protected void stopCoreService() {

	}

	@Override
	protected void startCoreService() {

		// Only the first start in the process loads; later starts do nothing and keep the list
		// from the earlier load.
		if (!_isloaded) {
			ShopMainView._shopGroup.showLoading();
			loadShopList(false);
			_isloaded = true;
		}

	}

	@Override
	protected void refreshCore() {
		_shopListView.notificateData();
	}

	@Override
	protected void refreshUserDataCore() {
		// Reloads with a network update only for a logged-in user; otherwise a change in user data
		// leaves the list alone.
		if (ObClientRootContext.getServiceRoot().getUserContext().isLogin()) {
			loadShopList(false);
		}

	}

	@Override
	protected void startCoreLocalService() {
		// Shows the cached snapshot without starting a network update.
		loadShopList(true);

	}

}

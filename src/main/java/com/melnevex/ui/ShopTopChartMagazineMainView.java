/*
 * Shows the top-selling magazine chart as a ranked list inside the shop. The list is loaded first
 * from the cached domain snapshot and then from a network update. startCoreService,
 * refreshUserDataCore and startCoreLocalService all call loadShopList, which fills the list from
 * the snapshot, refreshes the user's subscriptions and, unless cache-only, starts an update
 * request whose results return through requestitemDidUpdate and requestDidFinishedWithResult. The
 * list view gets its rows through create and requestView, and row buttons call back into
 * gotButtonClick. The loaded flag and the displayed list are static, so every instance shares
 * them.
 */
package com.melnevex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class ShopTopChartMagazineMainView extends BaseShopView implements ButtonEventListener,
		ObDomainUpdateRequestListener<List<MagazineInfo>>, ViewRequestListener<ShopMagazineListItem, MagazineInfo> {
	/**
	 * Static and public, so it gates the first full load across every instance; this class only
	 * ever sets it to true.
	 */
	public static boolean _isloaded = false;
	private ObListView<ShopMagazineListItem, MagazineInfo> _shopListView;
	/**
	 * Static, so the last loaded list is shared by all instances; it is replaced whole on each
	 * snapshot load and on each full update result.
	 */
	private static List<MagazineInfo> _listInfo = new ArrayList<MagazineInfo>();
	/**
	 * Category key passed to getShopDomain; nothing here changes it, so every load uses the
	 * top-sellers domain.
	 */
	private String _categoryCode = "_TopSellers";
	private ShopIssueDomain _shopIssueDomain;
	private final ImageLoader _mImageLoader = new ImageLoader();
	private ProgressDialog _loadingdialog;
	private MagazineInfo _detailpageData;
	/**
	 * Read once at construction and never reassigned, whereas loadShopList and refreshUserDataCore
	 * ask the root context again on each call.
	 */
	private ObUserContext _userContext = ObClientRootContext.getServiceRoot().getUserContext();
	private List<UserSubscriptionInfo> _listUserSubscripitonInfo;
	private OnFliperTopChart _fliperListener;
	public ShopTopChartMagazineMainView(Context context) {
		this(context, null);
	}
	/**
	 * Inflates the bordered list layout before initComponent runs, because initComponent looks up
	 * child views by id. Field initializers such as _comparetor have already run by then, since
	 * Java runs them right after super(context).
	 */
	public ShopTopChartMagazineMainView(Context context, OnFliperTopChart fliperlistner) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listborder, this, true);
		_fliperListener = fliperlistner;
		initComponent();
	}
	private Handler _handler = new Handler();

	private void initComponent() {
		_shopListView = new ObListView<ShopMagazineListItem, MagazineInfo>(getContext());
		_shopListView.setOnViewRequestListener(this);
		_shopListView.setDivider(null);
		LinearLayout layoutBody = (LinearLayout) findViewById(R.id.layoutBodyMainView);
		layoutBody.addView(_shopListView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		_shopListView.setOnViewRequestListener(this);
		TextView txtSwticher = (TextView) findViewById(R.id.txtSwitcher);
		txtSwticher.setText("Books");
		txtSwticher.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The one-argument constructor passes a null listener, so in that case the Books
				// switcher does nothing.
				if(_fliperListener != null)
					_fliperListener.flipToBook();				
			}
		});
		TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtLocation.setText("Magazine");
		TextView txtMore = (TextView) findViewById(R.id.txtMore);
		txtMore.setText("Top free");
		txtMore.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ShopMainView._shopGroup.getCurrentCategory();
				// Switches the shared shop group to its all-magazines view for the top-free
				// category.
				ShopMainView._shopGroup.showAllMagazine(new CategoryInfo(CategoryInfo.Type.All, "#topfree"), false);
				
			}			
		});
		// The mode must be set before any load, because both the snapshot path and the update path
		// sort with this comparator.
		_comparetor.setMode(ShopComparetor.MODE_SORTINDEX);

	}
	@Override
	public void onDetachedFromWindow() {
		// Stops updates on the most recent shop domain, if a load has created one, before the view
		// leaves the window.
		stopAllService();
		super.onDetachedFromWindow();
	}
	@Override
	public void onAttachedToWindow() {
		_shopListView.notificateData();
		super.onAttachedToWindow();
	}
	private void stopAllService() {
		if (_shopIssueDomain != null)
			_shopIssueDomain.stopUpdate();
	}

	/**
	 * Takes the cached subscription snapshot at once so findUserSubscription has data straight
	 * away. The list is replaced only if the update request succeeds; a failed request keeps the
	 * snapshot list.
	 */
	private void initUserSubscription() {
		UserSubscriptionDomain userSubscriptionDomain = _userContext.getUserSubscriptionDomain();
		ObDomainSnapshot<List<UserSubscriptionInfo>> snapShot = userSubscriptionDomain.takeSnapShot();
		_listUserSubscripitonInfo = snapShot.getInfolist();

		ObDomainRequestContext<List<UserSubscriptionInfo>> requestUserSubscription = userSubscriptionDomain
				.newUpdatingRequest(snapShot);
		requestUserSubscription.setListener(new ObRequestListener<List<UserSubscriptionInfo>>() {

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

	
	/**
	 * A non-empty snapshot is sorted by sort index and shown at once, and the loading overlay is
	 * closed. An empty snapshot leaves the overlay up until a result arrives. With isCacheOnly
	 * true the method stops after the subscription refresh and never starts a network request.
	 */
	private void loadShopList(boolean isCacheOnly) {
		_shopIssueDomain = ObClientRootContext.getServiceRoot().getUserContext().getShopDomain(_categoryCode);
		final ObDomainSnapshot<List<MagazineInfo>> snapShot = _shopIssueDomain.takeSnapShot();
		_listInfo = snapShot.getInfolist();
		if (_listInfo.size() > 0) {
			ShopMainView._shopGroup.closeLoading();
			Collections.sort(_listInfo, _comparetor);
			_shopListView.setListInfo(_listInfo);
		}
		initUserSubscription();
		if(isCacheOnly)
			return;
		// The request starts from the snapshot just taken, and this view is its update listener.
		ObDomainRequestContext<List<MagazineInfo>> domainRequest = _shopIssueDomain.newUpdatingRequest(snapShot);
		domainRequest.setUpdateListener(this);
		domainRequest.start(getContext());

	}

	/**
	 * Linear scan that returns the first subscription whose magazine code matches, or null when
	 * the list is null or has no match. magazineCode must not be null, since equals is called on
	 * it.
	 */
	private UserSubscriptionInfo findUserSubscription(String magazineCode) {
		UserSubscriptionInfo info;
		if (_listUserSubscripitonInfo != null) {
			int count = _listUserSubscripitonInfo.size();
			for (int i = 0; i < count; i++) {
				info = _listUserSubscripitonInfo.get(i);
				if (magazineCode.equals(info.getMagazineCode())) {
					return info;
				}
			}
		}
		return null;
	}

	@Override
	public void gotButtonClick(View v, View item) {
		ShopMagazineListItem shopItem = (ShopMagazineListItem) item;

		final MagazineInfo info = shopItem.getInfo();
		if (v.getId() == R.id.btnBuy) {
			ObDomainSnapshot<List<SubscriptionInfo>> snapshotSub = _userContext.getSubscriptionDomain(
					info.getMagazineCode()).takeSnapShot();
			List<SubscriptionInfo> listSubInfo = snapshotSub.getInfolist();
			ShopMainView._shopGroup.showPriceDialog(info.getLastedMagazineIssueInfo(), info.getSubscriptionInfo(),
					findUserSubscription(info.getMagazineCode()), 0);
		} else {
			_detailpageData = info;
			ShopMainView._shopGroup.showShopDetail(_detailpageData);
			
		}
	}

	@Override
	public void requestDidStart() {
	}

	@Override
	public void requestDidFinishedWithResult(ObRequestResult<List<MagazineInfo>> result) {
		ShopMainView._shopGroup.closeLoading();
		if (!result.isSuccess()) {
			Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void updateProgressValue(int successPercent) {
	}

	ShopComparetor _comparetor = new ShopComparetor();

	@Override
	public void requestitemDidUpdate(List<MagazineInfo> listInfo, UpdateKind.Action action) {
		int count;
		if (action == UpdateKind.Action.UpDateResult) {
			Collections.sort(listInfo, _comparetor);
			ShopMainView._shopGroup.closeLoading();
			_listInfo = listInfo;
			_shopListView.setListInfo(_listInfo);
		}
		count = listInfo.size();
		// Incremental add/update handling is switched off; only full results are applied.
		boolean dothis = true;
		if (!dothis) {
			if (action == UpdateKind.Action.Add) {
				for (int i = 0; i < count; i++) {
					MagazineInfo info = listInfo.get(i);
					_listInfo.add(info);
					_shopListView.addInfo(info);
				}
			} else if (action == UpdateKind.Action.Update) {
				int len;
				for (int i = 0; i < count; i++) {
					MagazineInfo info = listInfo.get(i);
					len = _listInfo.size();
					for (int k = 0; k < len; k++) {
						if (info.getMagazineCode().equals(_listInfo.get(k).getMagazineCode())) {
							_listInfo.set(k, info);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public ShopMagazineListItem requestView(ShopMagazineListItem view, MagazineInfo info, int position) {
		// Position is zero-based, so the first row shows rank 1 and the tenth shows rank 10.
		view.setInfo(info, _mImageLoader, position+1);
		return view;
	}

	@Override
	public ShopMagazineListItem create() {
		// Makes this view each row's button listener so that clicks reach gotButtonClick.
		ShopMagazineListItem viewItem = new ShopMagazineListItem(getContext());
		viewItem.setButtonEventListener(this);
		return viewItem;
	}

	@Override
	protected void stopCoreService() {
	}

	/**
	 * The first call shows the loading overlay and runs a full load; later calls do nothing while
	 * _isloaded stays true.
	 */
	@Override
	protected void startCoreService() {
		if(!_isloaded){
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
		// Reloads, network update included, only for a logged-in user.
		if(ObClientRootContext.getServiceRoot().getUserContext().isLogin()){
			loadShopList(false);
		}
	}
	@Override
	protected void startCoreLocalService() {
		// Shows the cached snapshot only, with no network request.
		loadShopList(true);
	}

}

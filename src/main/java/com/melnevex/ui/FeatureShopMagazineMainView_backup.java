/*
 * Builds the featured-magazines panel of the shop: a transparent banner web view on top and a
 * non-scrolling list of magazine items below it, with a "See All>" link to the full Feature
 * category. Construction inflates the layout and wires both views; data loads only on the first
 * startCoreService, which shows the shared loading indicator and calls loadData. loadData fills
 * the list from the domain's cached snapshot, then starts an updating request whose callbacks
 * close loading and replace the list. The list view pulls item views through create and
 * requestView, and item buttons report back through gotButtonClick. All dialogs, loading and
 * navigation go through the static ShopMainView._shopGroup, so it must exist before this view is
 * built.
 */
package com.melnevex.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.data.UserSubscriptionInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ShopIssueDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ObListViewNoScroll;
import com.melnevex.ui.custom.ShopMagazineListItem;

import java.util.ArrayList;
import java.util.List;

public class FeatureShopMagazineMainView_backup extends BaseShopFeature implements ViewRequestListener<ShopMagazineListItem, MagazineInfo>, ButtonEventListener,
		ObDomainUpdateRequestListener<List<MagazineInfo>> {
	/**
	 * Category key shared by the shop domain created in loadData and the user-context lookup
	 * there.
	 */
	private String _categoryCode = "_Features";
	private List<MagazineInfo> _listInfo = new ArrayList<MagazineInfo>();
	private ObListViewNoScroll<ShopMagazineListItem, MagazineInfo> _shopListView;
	private boolean _isloaded = false;
	private ShopIssueDomain _shopDomain;
	private WebView _webviewBanner;
	private LinearLayout _layoutBoday;
	private String _urlsample;

	ImageLoader _imageLoader = new ImageLoader();

	public FeatureShopMagazineMainView_backup(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.featureshopmainview, this, true);
		initComponent();

	}

	private void setLayoutWebViewBanner() {

		// Needs the static shop group's window manager, so ShopMainView._shopGroup must already be
		// set when the constructor runs.
		Display display = ShopMainView._shopGroup.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		int width = display.getWidth();
		display.getHeight();
		// The int cast applies to scaledDensity before the multiply, so density 2.0 gives 40 and
		// density 1.5 gives 1*20 = 20; with a 720-pixel display and density 2.0 the banner URL
		// asks for w=680.
		int widthSizeIcon = ((int) dm.scaledDensity * 10 * 2);

		// banner width is the screen width minus the side padding
		_urlsample = "https://www.shop.example/widget/getwidget.aspx?appid=YOUR_APP_ID&w=" + ((width - widthSizeIcon)) + "&h=150&op=p&str=1";

	}

	private void initComponent() {

		_layoutBoday = (LinearLayout) findViewById(R.id.layoutBodyMainView);
		_webviewBanner = (WebView) findViewById(R.id.webviewBanner);
		// Must run before loadUrl below, because it is what fills _urlsample; otherwise the web
		// view would be asked to load a null URL.
		setLayoutWebViewBanner();

		_webviewBanner.setBackgroundColor(0x00000000);
		WebSettings webSettings = _webviewBanner.getSettings();
		webSettings.setPluginsEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);

		webSettings.setUseWideViewPort(true);

		_webviewBanner.setScrollContainer(false);
		_webviewBanner.setVerticalScrollBarEnabled(false);
		_webviewBanner.setHorizontalScrollBarEnabled(false);
		_webviewBanner.loadUrl(_urlsample);

		// Passing this makes the list call back into create and requestView to build and fill its
		// rows.
		_shopListView = new ObListViewNoScroll<ShopMagazineListItem, MagazineInfo>(getContext(), this);
		_layoutBoday.addView(_shopListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView txtSwitcher = (TextView) findViewById(R.id.txtSwitcher);
		TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtLocation.setText("Featured & Popular");
		TextView txtMore = (TextView) findViewById(R.id.txtMore);
		txtMore.setText("See All>");
		txtMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the full magazine list for the Feature category rather than only the items
				// shown here.
				ShopMainView._shopGroup.showAllMagazine(new CategoryInfo(CategoryInfo.Type.Feature, "empty"), false);

			}
		});

	}

	@Override
	protected void startCoreLocalService() {

	}

	@Override
	protected void stopCoreService() {

	}

	@Override
	protected void startCoreService() {
		// _isloaded belongs to each instance. Once this instance has loaded, it neither shows
		// loading nor requests data again.
		if (!_isloaded) {
			ShopMainView._shopGroup.showLoading();
			loadData(false);
			_isloaded = true;
		}
	}

	@Override
	protected void refreshCore() {

	}

	@Override
	protected void refreshUserDataCore() {

	}

	/**
	 * With isCacheOnly true only the snapshot is shown; otherwise an updating request also starts,
	 * and its results arrive in requestitemDidUpdate.
	 */
	private void loadData(boolean isCacheOnly) {
		_shopDomain = new ShopIssueDomain(_categoryCode);
		ObClientRootContext.getServiceRoot().getUserContext().getShopDomain(_categoryCode);
		ObDomainSnapshot<List<MagazineInfo>> snapShot = _shopDomain.takeSnapShot();

		_listInfo = snapShot.getInfolist();

		// On an empty snapshot nothing is laid out and loading stays visible until a request
		// callback closes it.
		if (_listInfo.size() > 0) {
			
			// A throwaway item is built only to measure row height, since every row is assumed to
			// share it.
			ShopMagazineListItem sample = create();
			int height = sample.getItemHeight();

			ViewGroup.LayoutParams param = _shopListView.getLayoutParams();
		
			// Sizes the list to hold every row without its own scrolling: with rows 100 high and 3
			// items, 100*4 - 50 = 350.
			param.height = (height * (_listInfo.size() + 1)) - (height / 2);
			_shopListView.setLayoutParams(param);
			ShopMainView._shopGroup.closeLoading();

			_shopListView.setListInfo(_listInfo);

		}

		if (!isCacheOnly) {
			// The request is based on the snapshot just shown, so updates are applied relative to
			// that data.
			ObDomainRequestContext<List<MagazineInfo>> domainRequest = _shopDomain.newUpdatingRequest(snapShot);
			domainRequest.setUpdateListener(this);
			domainRequest.start(getContext());
		}

	}

	@Override
	public ShopMagazineListItem requestView(ShopMagazineListItem view, MagazineInfo info, int position) {
		view.setInfo(info, _imageLoader, position, false);
		return view;
	}

	@Override
	public ShopMagazineListItem create() {
		ShopMagazineListItem viewItem = new ShopMagazineListItem(getContext());
		viewItem.setButtonEventListener(this);

		return viewItem;
	}

	@Override
	public void gotButtonClick(View v, View item) {
		
		// The cast holds because create registers this listener only on ShopMagazineListItem rows.
		ShopMagazineListItem shopItem = (ShopMagazineListItem) item;
		MagazineInfo info = shopItem.getInfo();
		
		// The buy button opens the price dialog with the latest issue, its subscription options
		// and the user's current subscription; any other button opens the magazine's detail page.
		if(v.getId() == R.id.btnBuy){
			List<SubscriptionInfo> infolist = ObClientRootContext.getServiceRoot().getUserContext().getSubscriptionDomain(info.getMagazineCode()).takeSnapShot().getInfolist();
			ShopMainView._shopGroup.showPriceDialog(info.getLastedMagazineIssueInfo(), info.getSubscriptionInfo(), findUserSubscription(info.getMagazineCode()), 0);			
		}else{
			ShopMainView._shopGroup.showShopDetail(info);
		}
		

	}

	private UserSubscriptionInfo findUserSubscription(String magazineCode) {
		UserSubscriptionInfo userSubsciprioninfo = ObClientRootContext.getServiceRoot().getUserContext().getUserSubscription(magazineCode);
		return userSubsciprioninfo;
	}

	@Override
	public void requestDidStart() {

	}

	@Override
	public void requestDidFinishedWithResult(ObRequestResult<List<MagazineInfo>> result) {
		
		// Loading is closed whatever the outcome, so a failed request does not leave the indicator
		// showing.
		ShopMainView._shopGroup.closeLoading();
		result.isSuccess();

	}

	@Override
	public void requestitemDidUpdate(List<MagazineInfo> listInfo, UpdateKind.Action action) {

		// Only UpDateResult is handled; the list ignores every other update action.
		if (action == UpdateKind.Action.UpDateResult) {
			ShopMagazineListItem sample = create();
			int height = sample.getItemHeight();

			ViewGroup.LayoutParams param = _shopListView.getLayoutParams();
			// Same height rule as in loadData, recomputed for the new list size.
			param.height = (height * (listInfo.size() + 1)) - (height / 2);
			_shopListView.setLayoutParams(param);
			ShopMainView._shopGroup.closeLoading();

			_listInfo = listInfo;
			_shopListView.setListInfo(_listInfo);

		}

	}

	@Override
	public void updateProgressValue(int successPercent) {

	}

}

/*
 * Abstract base for feature pages in the shop. It inflates the feature layout, reserves bottom
 * padding for the shop widget, and loads a banner web view whose URL width is derived from the
 * screen. The web view client intercepts links: a "web:" link opens in the external browser when
 * the rest is http or https, and a shop link containing a magazine, category, issue or book
 * segment is resolved through an asynchronous service request that opens the matching screen on
 * the shop group. Any other link goes to default handling.
 */
package com.melnevex.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.melnevex.R;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.service.CategoryIssueDomain;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.WidgetShopCenter;

import java.util.ArrayList;
import java.util.List;

abstract class BaseShopFeature extends BaseShopView
{

	protected boolean _isloaded;
	protected String _categoryCode = "_Features";
	protected LinearLayout _layoutBoday;

	protected WebView _webviewBanner;
	private String _urlsample;

	public BaseShopFeature(Context context)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.featureshopmainview, this, true);
		// The bottom padding equals the widget height, so the bottom of the content sits above the
		// widget instead of under it.
		this.setPadding(0, 0, 0, WidgetShopCenter.WIDGET_HEIGHT);
		initComponent();
	}

	/**
	 * The width is in scaled units, minus a margin. On a 720-pixel display with scaledDensity 2.0,
	 * width is 360 and pading is 2*10*2 = 40, so w=320. The cast truncates density before
	 * multiplying, so 1.5 gives a margin of 1*10*2 = 20.
	 */
	private void setLayoutWebViewBanner()
	{
		Display display = ShopMainView._shopGroup.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = outMetrics.scaledDensity;

		int width = (int) (display.getWidth() / density);
		display.getHeight();
		int pading = ((int) density * 10) * 2;
		_urlsample = "http://widget.example/widget/getwidget.aspx?appid=YOUR_APP_ID&w=" + (width - pading) + "&h=150&op=p&str=1";

	}

	private void initComponent()
	{
		_layoutBoday = (LinearLayout) findViewById(R.id.layoutBodyMainView);

		_webviewBanner = (WebView) this.findViewById(R.id.webviewBanner);
		// Must run before loadUrl below, because it sets _urlsample.
		setLayoutWebViewBanner();
		// Color 0 is fully transparent, so the page shows the layout behind it.
		_webviewBanner.setBackgroundColor(0);
		WebSettings settings = _webviewBanner.getSettings();
		settings.setPluginsEnabled(false);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setSupportMultipleWindows(false);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		_webviewBanner.setScrollContainer(false);
		_webviewBanner.setVerticalScrollBarEnabled(false);
		_webviewBanner.setHorizontalScrollBarEnabled(false);
		_webviewBanner.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true stops the web view from loading the URL itself.
				boolean callSuper = false;
				String condition = "web:";
				String pageCondition = "melnevex.b2s://shop/";
				String typeMagazine = "magazine";
				String bookCode = "book";
				String cmd = "?id=";
				// The match ignores case, but the substring drops the first condition.length()
				// characters, which removes the prefix only when the URL begins with it.
				if (url.toLowerCase().contains(condition))
				{
					Uri uriUrl = Uri.parse(url.substring(condition.length()));
					if (isWebUri(uriUrl))
					{
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						launchBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
						getContext().startActivity(launchBrowser);
					}
					// Returns true even when the scheme is not http or https, so such a link is
					// neither opened nor loaded.
					callSuper = true;
				}
				else if (url.contains(pageCondition))
				{
					if (url.contains(typeMagazine))
					{
						// Takes the text after "magazine" plus one separator character. For
						// example, ".../magazine/category?id=ABC" gives info "category?id=ABC",
						// and the branch below extracts "ABC".
						String info = url.substring(url.indexOf(typeMagazine) + typeMagazine.length() + 1);

						if (info.contains("category"))
						{
							String categoryCode = info.substring(info.indexOf(cmd) + cmd.length());
							// Lowercased before the exact equals match in findByCategoryCode, so
							// only categories whose codes are stored in lowercase are found.
							showByCategoryCode(categoryCode.toLowerCase());
						}
						else if (info.contains("issue"))
						{
							String issueCode = info.substring(info.indexOf(cmd) + cmd.length());
							showByMagazineIssueCode(issueCode);
						}
						else
						{
							String magazineCode = info.substring(info.indexOf(cmd) + cmd.length());
							showByMagazineCode(magazineCode);
						}
					}
					else if (url.contains(bookCode))
					{
						String info = url.substring(url.indexOf(bookCode) + bookCode.length() + 1);
						String issueCode = info.substring(info.indexOf(cmd) + cmd.length());
						showByBookCode(issueCode);
					}
					callSuper = true;
				}
				else
				{
					// For any other URL the default handling decides; it normally returns false,
					// letting the web view load the page.
					callSuper = super.shouldOverrideUrlLoading(view, url);
				}
				return callSuper;
			}
		});
		_webviewBanner.loadUrl(_urlsample);

	}

	private static boolean isWebUri(Uri uri)
	{
		String scheme = uri.getScheme();
		// A URI with no scheme is not treated as web.
		return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}

	/**
	 * Returns the first category whose code equals the argument exactly, or null when none
	 * matches.
	 */
	private CategoryInfo findByCategoryCode(String categoryCode, List<CategoryInfo> listInfo)
	{
		for (CategoryInfo info : listInfo)
		{
			if (info.getCategoryCode().equals(categoryCode))
			{
				return info;
			}
		}
		return null;
	}

	private void showByCategoryCode(final String categoryCode)
	{
		CategoryIssueDomain categoryDomain = ObClientRootContext.getServiceRoot().getUserContext()
				.getCategoryDoamin(CategoryIssueDomain.CategoryType.Magazine, true);
		final List<CategoryInfo> listCategoryInfo = (List) categoryDomain.takeSnapShot().getInfolist();
		// The network update runs only when the cached list is empty, and the lookup then runs on
		// the result data. A non-empty cache is searched directly without refreshing.
		if (listCategoryInfo.size() == 0)
		{
			ObDomainRequestContext<List<CategoryInfo>> requestCategory = categoryDomain.newUpdatingRequest(categoryDomain
					.takeSnapShot());
			requestCategory.setUpdateListener(new ObDomainUpdateRequestListener<List<CategoryInfo>>()
			{
				@Override
				public void requestDidStart() {
				}

				@Override
				public void requestDidFinishedWithResult(ObRequestResult<List<CategoryInfo>> result) {
					List<CategoryInfo> listCategoryInfo = result.getData();
					CategoryInfo categoryInfo = findByCategoryCode(categoryCode, listCategoryInfo);
					// If no category matches, nothing is shown.
					if (categoryInfo != null)
					{
						ShopMainView._shopGroup.showAllMagazine(categoryInfo, false,true);
					}
				}

				@Override
				public void updateProgressValue(int successPercent) {

				}

				@Override
				public void requestitemDidUpdate(List<CategoryInfo> listInfo, UpdateKind.Action action) {
					
				}
			});
			requestCategory.start(getContext());
		}
		else
		{
			CategoryInfo categoryInfo = findByCategoryCode(categoryCode, listCategoryInfo);
			if (categoryInfo != null)
			{
				ShopMainView._shopGroup.showAllMagazine(categoryInfo, false,true);
			}
		}
	}

	private void showByMagazineCode(String magazineCode)
	{
		List<String> magazineCodeID = new ArrayList<String>();
		magazineCodeID.add(magazineCode);
		ObRequestContext<List<MagazineInfo>> requestContext = ObClientRootContext.getServiceRoot().getSession()
				.requestMagazineInfo(magazineCodeID);
		requestContext.setListener(new ObRequestListener<List<MagazineInfo>>()
		{

			@Override
			public void requestDidStart() {
				
			}

			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<MagazineInfo>> result) {
				List<MagazineInfo> listInfo = result.getData();
				// Only the first returned magazine is used; an empty result shows nothing.
				if (listInfo.size() > 0)
				{
					MagazineInfo info = listInfo.get(0);
					ShopMainView._shopGroup.showShopDetail(info);
				}
			}
		});
		requestContext.start(getContext());
	}

	private void showByMagazineIssueCode(String issueCode)
	{
		List<String> magazineIssueId = new ArrayList<String>();
		magazineIssueId.add(issueCode);
		ObRequestContext<List<MagazineIssueInfo>> requestContext = ObClientRootContext
				.getServiceRoot().getSession().requestMagazineIssues(magazineIssueId);
		requestContext.setListener(new ObRequestListener<List<MagazineIssueInfo>>()
		{

			@Override
			public void requestDidStart() {

			}

			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
				List<MagazineIssueInfo> listInfo = result.getData();
				if (listInfo.size() > 0)
				{
					MagazineIssueInfo info = listInfo.get(0);
					// Opens the price dialog without subscription info, but with the user's
					// subscription for the issue's head code.
					ShopMainView._shopGroup.showPriceDialog(info, null,
							ObClientRootContext.getServiceRoot().getUserContext().getUserSubscription(info.getHeadCode()), 0);
				}
			}
		});
		requestContext.start(getContext());
	}

	private void showByBookCode(String issueCode)
	{
		List<String> bookID = new ArrayList<String>();
		bookID.add(issueCode);
		ObRequestContext<List<MagazineIssueInfo>> requestContext = ObClientRootContext
				.getServiceRoot().getSession().requestBookInfo(bookID);
		requestContext.setListener(new ObRequestListener<List<MagazineIssueInfo>>()
		{
			@Override
			public void requestDidStart() {
				
			}

			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
				List<MagazineIssueInfo> listInfo = result.getData();
				if (listInfo.size() > 0)
				{
					MagazineIssueInfo info = listInfo.get(0);
					// Books pass neither subscription info nor a user subscription.
					ShopMainView._shopGroup.showPriceDialog(info, null,
							null, 1);
				}
			}
		});
		requestContext.start(getContext());
	}
}

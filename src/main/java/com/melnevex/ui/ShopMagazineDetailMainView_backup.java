/*
 * Shows the detail screen for one magazine, filled from the MagazineInfo that
 * ShopMainView._shopGroup.getShopDetail() returns when the activity is created. setInfo stores
 * that info in _info, which the click listeners and loaders read afterwards, so it has to run
 * before any of them. Buy, preview and back-issue taps hand off to ShopMainView._shopGroup, except
 * onClickViewBackIssue, which starts BackIssuesMainView itself. Each loader first reads a cached
 * snapshot from a domain of the service root's user context, then starts an update request whose
 * listener adjusts buttons or shows a toast when it finishes.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.R;
import com.melnevex.Utils;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.PageInfo;
import com.melnevex.data.PriceInfo;
import com.melnevex.data.PricesList;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.data.ui.ObPreviewInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.PreviewDomain;
import com.melnevex.service.ShopBackIssueDomain;
import com.melnevex.service.SubscriptionDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ObMagazineImageView;
import com.melnevex.ui.custom.PreviewMagazineIssueDialog;
import com.melnevex.ui.dialog.RadioPriceItem;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopMagazineDetailMainView_backup extends Activity {

	private MagazineInfo _info;
	private ObMagazineImageView _imgCover;
	private Button _btnBuy;
	private Button _btnPreview;
	private Bitmap _bm;
	private TextView _txtPrice;
	private ObRequestContext<List<PriceInfo>> _requestPrice;
	private static final int WayPay_DIALOG = 2;
	private static final int PREVIEW_DIALOG = 3;
	private boolean _isSubscriptionReady;
	private TextView _txtSubscription;
	/**
	 * setupPrices appends one row per issue price on each call, and nothing in this class clears
	 * the list.
	 */
	private List<RadioPriceItem> _issuePriceItemList = new ArrayList<RadioPriceItem>();
	private PreviewMagazineIssueDialog _previewDialog;
	/**
	 * Set by checkOrientation; true only when the display is wider than it is tall.
	 */
	private boolean _orient_land = false;
	private Button _btnBackIssue;
	private TextView _txtIssueName;
	private TextView _txtMagazineName;
	private ScrollView _scroller;
	/**
	 * Holds the cached snapshot pages first, then the pages from a successful preview request.
	 */
	private List<PageInfo> _previewPageList;

	/**
	 * The order is required: setLayout must inflate the layout before initComponent looks up
	 * views, and initComponent must bind _imgCover and the text views before setInfo writes into
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		initComponent();
		MagazineInfo info = ShopMainView._shopGroup.getShopDetail();
		setInfo(info);
	}

	private void postPrice() {

	}

	/**
	 * The preview listener is attached to both the preview button and the cover image, so tapping
	 * either opens the same preview.
	 */
	private void initComponent() {
		_btnBuy = (Button) findViewById(R.id.btnBuy);
		_btnBuy.setOnClickListener(_btnBuyListener);
		_btnPreview = (Button) findViewById(R.id.btnPreview);
		_btnPreview.setOnClickListener(_previewListener);
		_txtPrice = (TextView) findViewById(R.id.txtPrice);
		_scroller = (ScrollView) findViewById(R.id.scroller);
		_txtMagazineName = (TextView) findViewById(R.id.txtMagazineName);
		_txtIssueName = (TextView) findViewById(R.id.txtIssueName);
		_txtPrice = (TextView) findViewById(R.id.txtPrice);
		_btnBackIssue = (Button) findViewById(R.id.btnBackIssue);

		_btnBackIssue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShopMainView._shopGroup.showBackIssue();
			}
		});

		_imgCover = (ObMagazineImageView) findViewById(R.id.imageshopdetail);
		_imgCover.setPrice(_txtPrice);
		_imgCover.setOnClickListener(_previewListener);
	}

	/**
	 * Orientation is measured first so _orient_land is set, though both branches inflate
	 * R.layout.shopmagazinedetail.
	 */
	private void setLayout() {
		checkOrientation();
		if (_orient_land) {
			setContentView(R.layout.shopmagazinedetail);
		} else {
			setContentView(R.layout.shopmagazinedetail);
		}
	}

	/**
	 * A square display counts as portrait: 800x480 gives true, while 480x480 gives false.
	 */
	private void checkOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		_orient_land = (display.getWidth() > display.getHeight());
	}

	/**
	 * Opens the preview of _info's latest issue with its subscriptions and 0 as the last argument;
	 * an ArrayIndexOutOfBoundsException thrown while doing so is caught, and the tap then has no
	 * effect.
	 */
	private View.OnClickListener _previewListener = new View.OnClickListener() {

		public void onClick(View v) {

			try {
				ShopMainView._shopGroup.showPreviewPage(new ObPreviewInfo(_info, _info.getLastedMagazineIssueInfo(), _info.getSubscriptionInfo(), 0));

			} catch (ArrayIndexOutOfBoundsException ex) {

			}

		}
	};

	/**
	 * Adds one row per price of each subscription, labelled with method, issue count and price
	 * text. For example, a 12-issue subscription with two payment methods adds two rows of the
	 * form "<method>: 12 issue <price>". A subscription with no prices adds nothing.
	 */
	private void makeSubScriptionPriceItem(List<RadioPriceItem> listItem) {
		int count = _info.getSubscriptionInfo().size();
		for (int i = 0; i < count; i++) {
			SubscriptionInfo subScriptionInfo = _info.getSubscriptionInfo().get(i);
			List<PriceInfo> currentMethodPrice = subScriptionInfo.getPrices().getAllPriceByMethod();
			if (currentMethodPrice.size() > 0) {
				for (int j = 0; j < currentMethodPrice.size(); j++) {
					PriceInfo priceInfo = currentMethodPrice.get(j);
					String txt = "" + priceInfo.getMethod() + ": " + subScriptionInfo.getIssueAmount() + " issue " + priceInfo.getPriceText();
					RadioPriceItem item = new RadioPriceItem(this, priceInfo, txt, "save");
					listItem.add(item);
				}

			}

		}

	}

	/**
	 * Loads the newest back issue's cover and price rows, then the subscription list; each call
	 * starts its own request.
	 */
	private void detectPrice() {
		lastedInfo();
		loadSubscriptionInfo();
	}

	/**
	 * Runs only when _info has a latest issue, but the pages requested are those of
	 * onShowIssueInfo.
	 */
	private void loadPreviewPage(MagazineIssueInfo onShowIssueInfo) {
		if ((_info.getLastedMagazineIssueInfo() != null)) {
			PreviewDomain previewDomain = ObClientRootContext.getServiceRoot().getUserContext().getPreviewDomain(onShowIssueInfo.getMagazineIssueCode(), onShowIssueInfo.getHeadCode(), 0);
			ObDomainSnapshot<List<PageInfo>> snapshot = previewDomain.takeSnapShot();
			// The cached pages are kept at once, so a preview has something to show before the
			// request returns.
			_previewPageList = snapshot.getInfolist();

			ObDomainRequestContext<List<PageInfo>> requestPreviewPageInfo = previewDomain.newUpdatingRequest(snapshot);
			requestPreviewPageInfo.setUpdateListener(new ObDomainUpdateRequestListener<List<PageInfo>>() {

				public void requestDidStart() {

				}

				// Preview is enabled only when the refreshed list is non-empty; a failed request
				// leaves both the button and the cached list as they were.
				public void requestDidFinishedWithResult(ObRequestResult<List<PageInfo>> result) {
					if (result.isSuccess()) {
						boolean z = result.getData().size() > 0;
						_btnPreview.setEnabled(z);
						_previewPageList = result.getData();
					}
				}

				public void requestitemDidUpdate(List<PageInfo> listInfo, UpdateKind.Action action) {

				}

				public void updateProgressValue(int successPercent) {

				}
			});
			requestPreviewPageInfo.start(getApplicationContext());
		}

	}

	/**
	 * The first entry of the cached back-issue list is treated as the newest issue, which supplies
	 * the cover and the price rows. An empty cache leaves the cover set by setInfo. A failed
	 * last-issue request shows its message as a short toast.
	 */
	private void lastedInfo() {
		ShopBackIssueDomain magazineCategoryShopDomain = ObClientRootContext.getServiceRoot().getUserContext().getBackIssueDomain(_info.getMagazineCode());
		ObDomainSnapshot<List<MagazineIssueInfo>> magazineCategoryInfoSnapshot = magazineCategoryShopDomain.takeSnapShot();
		List<MagazineIssueInfo> backIssueListInfo = magazineCategoryInfoSnapshot.getInfolist();
		if (backIssueListInfo.size() > 0) {
			MagazineIssueInfo lastInfo = backIssueListInfo.get(0);

			_bm = loadImage(lastInfo.getCoverPath());
			_imgCover.setImageBitmap(_bm);
			setupPrices(lastInfo);

		}
		ObDomainRequestContext<List<MagazineIssueInfo>> requestLastIssue = magazineCategoryShopDomain.requestLastIssue(magazineCategoryShopDomain.takeSnapShot());
		requestLastIssue.setListener(new ObRequestListener<List<MagazineIssueInfo>>() {

			public void requestDidStart() {

			}

			public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
				if (result.isSuccess()) {
					MagazineIssueInfo lastIssueInfo = result.getData().get(0);
				} else {
					Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
				}

			}
		});
		requestLastIssue.start(this.getApplicationContext());
	}

	/**
	 * Each row shows how much its price saves against _info's real (cover) price; a null price
	 * list adds no rows.
	 */
	private void setupPrices(MagazineIssueInfo lastInfo) {
		PricesList priceList = lastInfo.getPrices();
		if (priceList != null) {
			List<PriceInfo> currentMethodPrice = priceList.getAllPriceByMethod();
			if (currentMethodPrice.size() > 0) {
				double realPrice = _info.getRealPrice();
				PriceInfo priceInfo;

				for (int i = 0; i < currentMethodPrice.size(); i++) {
					priceInfo = currentMethodPrice.get(i);
					String txt = "" + priceInfo.getMethod() + ":" + " IssueName " + priceInfo.getPriceText();
					String txtSave = calculateSaveTxtPrice(realPrice, priceInfo.getPrice());
					RadioPriceItem issuePriceItem = new RadioPriceItem(this, priceInfo, txt, txtSave);
					_issuePriceItemList.add(issuePriceItem);

				}

			}

		}
		postPrice();
	}

	private void loadUserSubScription() {

	}

	/**
	 * Worked example: realPrice 100 and priceing 80 give difPrice 20.0 and percent 20.0, producing
	 * "Save 20.0% (20.0 THB) off the Cover Price 100.0 THB". A zero realPrice gives 0%, and a
	 * price above the cover price gives negative values.
	 */
	private String calculateSaveTxtPrice(double realPrice, double priceing) {
		double difPrice = realPrice - priceing;
		// share of the cover price that is saved
		double percent = realPrice != 0 ? ((difPrice * 100) / realPrice) : 0;
		return "Save " + percent + "% (" + difPrice + " THB) off the Cover Price " + realPrice + " THB";

	}

	/**
	 * Returns null for every id, including WayPay_DIALOG and PREVIEW_DIALOG.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case WayPay_DIALOG: {
				break;

			}
			case PREVIEW_DIALOG: {
				break;

			}
		}
		return dialog;
	}

	/**
	 * Opens the price dialog for the latest issue with the magazine's subscription offers and the
	 * user's subscription for this magazine code. It passes 0 as the last argument, where the book
	 * grid passes 1.
	 */
	private View.OnClickListener _btnBuyListener = new View.OnClickListener() {

		public void onClick(View v) {
			ShopMainView._shopGroup.showPriceDialog(_info.getLastedMagazineIssueInfo(), _info.getSubscriptionInfo(), ObClientRootContext.getServiceRoot().getUserContext().getUserSubscription(_info.getMagazineCode()), 0);

		}
	};

	/**
	 * info must have a latest issue with a price list, since the issue name and the lowest price
	 * at index 0 are read from it. DecimalFormat "#,###" adds grouping and drops decimals by
	 * rounding, so 1499.75 shows as "THB 1,500".
	 */
	public void setInfo(MagazineInfo info) {
		_info = info;
		TextView txtdesc = (TextView) findViewById(R.id.txtDescription);
		txtdesc.setText(info.getSummary());
		_bm = loadImage(info.getCoverPath());
		_imgCover.setImageBitmap(_bm);

		postPrice();
		_txtMagazineName.setText(info.getMagazineName());
		_txtIssueName.setText("Latest Issue: " + info.getLastedMagazineIssueInfo().getIssueName());
		DecimalFormat _formatPrice = new DecimalFormat("#,###");
		_txtPrice.setText("THB " + _formatPrice.format(info.getLastedMagazineIssueInfo().getPrices().getLowestPrice(0).getPrice()));
	}

	/**
	 * Buy is enabled at once if cached subscriptions exist. When the refresh request finishes, Buy
	 * is enabled again whether or not it succeeded.
	 */
	private void loadSubscriptionInfo() {
		SubscriptionDomain subscriptionDomain = ObClientRootContext.getServiceRoot().getUserContext().getSubscriptionDomain(_info.getMagazineCode());
		ObDomainSnapshot<List<SubscriptionInfo>> subscriptionInfoListSnapshot = subscriptionDomain.takeSnapShot();
		if (subscriptionInfoListSnapshot.getInfolist().size() > 0) {
			_isSubscriptionReady = true;
			refreshBuyButton();
		}

		ObRequestContext<List<SubscriptionInfo>> requester = subscriptionDomain.newUpdatingRequest(subscriptionInfoListSnapshot);
		requester.setListener(new ObRequestListener<List<SubscriptionInfo>>() {

			public void requestDidStart() {

			}

			public void requestDidFinishedWithResult(ObRequestResult<List<SubscriptionInfo>> result) {
				result.isSuccess();
				refreshBuyButton();
			}
		});
		requester.start(getApplicationContext());
	}

	private void refreshBuyButton() {
		_btnBuy.setEnabled(true);
	}

	// Cover files are stored encrypted; falls back to the app icon when no cover can be read.
	private Bitmap loadImage(String path) {
		// An exception while opening, reading or decrypting leaves enData null (a null path fails
		// in the FileInputStream constructor), and that null selects the icon fallback below.
		byte[] enData = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(path);
			enData = Utils.readAllByte(fin);
			enData = Utils.decrypt(enData);

		} catch (Exception e) {
		} finally {
			// Closing happens in finally, so the stream is released on failure too.
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
				}
			}
		}

		Bitmap b = null;
		if (path == null || enData == null) {
			b = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
		} else {
			// BitmapFactory returns null when the decrypted bytes cannot be decoded, so the result
			// can still be null here.
			b = BitmapFactory.decodeByteArray(enData, 0, enData.length);
		}
		return b;
	}

	/**
	 * Takes the clicked view, as an XML onClick handler does, and passes _info to the back-issue
	 * screen as the "info" extra.
	 */
	public void onClickViewBackIssue(View target) {
		Intent page = new Intent(this, BackIssuesMainView.class);
		page.putExtra("info", _info);
		startActivity(page);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.menushop, menu);
		return super.onCreateOptionsMenu(menu);

	}

	private void refreshSubscription() {

	}

}

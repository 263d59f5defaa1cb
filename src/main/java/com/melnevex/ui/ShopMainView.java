/*
 * Hosts the whole store as one activity group that swaps full-screen views in and out with sliding
 * animations and keeps a back stack of them. The show methods set the current and previous view
 * names, then push a view through replaceView; back pops that stack and tells the static
 * ShopEventListener which screen is now active. Purchases start from showWayPay or
 * showPriceDialog. Their choices pass through managed dialogs and a server check to card or
 * counter web payment, free checkout, an SMS or a dial-out code. Selections made in one step are
 * kept in fields that later dialogs and callbacks read back.
 */
package com.melnevex.ui;

import android.Manifest;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.R;
import com.melnevex.data.BuyItemInfo;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.PageInfo;
import com.melnevex.data.PayItemInfo;
import com.melnevex.data.PaysbuyRequestInfo;
import com.melnevex.data.PriceInfo;
import com.melnevex.data.PricesList;
import com.melnevex.data.SmsIncommingResult;
import com.melnevex.data.SmsInfo;
import com.melnevex.data.SubscriptionInfo;
import com.melnevex.data.UserSubscriptionInfo;
import com.melnevex.data.ui.ObPreviewInfo;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ObVoidRequestResult;
import com.melnevex.ui.animation.DisplayNextView;
import com.melnevex.ui.animation.Flip3dAnimation;
import com.melnevex.ui.animation.SwapViewListener;
import com.melnevex.ui.custom.PreviewBookDialog;
import com.melnevex.ui.custom.PreviewMagazineIssueDialog;
import com.melnevex.ui.dialog.CheckBoxPriceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its screens as plain views owned by this group. The one backup path that starts an
 * embedded activity uses the local activity manager.
 */
public class ShopMainView extends ActivityGroup {

	/**
	 * Item being bought. showWayPay and getFree set it; the pay-way list, purchaseProduct, the
	 * confirm dialog and onActivityResult read it.
	 */
	private BuyItemInfo _buyItemChoose;
	/**
	 * Purchase label that the confirm dialog appends after the magazine name.
	 */
	private String _txtPurchaseItem;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog. Most of these dialogs call
	 * removeDialog when dismissed, so the next showDialog builds them again from the current
	 * fields instead of reusing a cached one.
	 */
	private final static int DIALOG_PRICE = 0;
	private final static int DIALOG_WAYPAY = 1;
	private final static int DIALOG_PREVIEWPAGE = 2;
	private final static int DIALOG_SHOWPRICE = 3;
	private final static int DIALOG_LOADING = 4;
	private final static int DIALOG_SENDSMS = 5;
	private final static int DIALOG_Confirm = 6;
	private final static int DIALOG_LOADINGSENDSMS = 7;
	private final static int DIALOG_ASKREDEEM = 8;

	private final static int DIALOG_LOADINGCHECKPURCHASEPRODUCT = 9;
	private final static int DIALOG_SEARCH = 10;
	private final static int DIALOG_PREVIEWBOOK = 11;
	/**
	 * Product type strings sent in each PayItemInfo: a single issue or book, or a subscription for
	 * several issues.
	 */
	private final static String PRODUCTTYPE_BOOK = "Book";
	private final static String PRODUCTTYPE_SUBSCIPTION = "Subscribe";

	/**
	 * Set in onCreate; onBackPressed and, through this static, other screens reach the running
	 * group.
	 */
	public static ShopMainView _shopGroup;
	/**
	 * Screen density from onCreate, for example 1.5 on a 240 dpi screen, published for code that
	 * scales sizes.
	 */
	public static float _sclase;

	private ShopCenterMainView _shopCenterMainView;
	private ShopMainMagazineListView _shopMainMagazineListView, _shopBrowseMagazineListView;
	private ShopMainBookListView _shopMainBookListView;
	private ShopMagazineDetailMainView _shopMagazineDetailMainView;
	private ShopMainMagazineGridView _shopMainMagazineGridView;
	private ShopMainBookGridView _shopMainBookGirdView, _shopBrowsBookGridView;
	private BackIssuesMainView _backIssueMainView;

	private ShopTopChartBookMainView _shopTopChartBookView;
	private ShopTopChartMagazineMainView _shopTopChartMagazineView;

	/**
	 * Stack of shown views owned by this instance; the last entry is always the view on screen,
	 * and every show method pushes through replaceView.
	 */
	private ArrayList<View> history = new ArrayList<View>();
	private UserSubscriptionInfo _userSubscriptionInfo;
	private MagazineInfo _instantMagazineInfo;
	/**
	 * Static receiver of view-change, refresh, login and redeem events. Several paths here call it
	 * without a null check (requestLogin, the sample and redeem buttons, free checkout), so it
	 * must be set before those run.
	 */
	public static ShopEventListener _shopChangeListener;
	/**
	 * Only one level of previous name is kept. back restores from it, and that is why each show
	 * method copies current into previous before it switches.
	 */
	private ShopViewName _currentViewName, _previousViewName;
	/**
	 * Set true while a slide-in animation runs; only the two incoming animations carry the
	 * listener that toggles it.
	 */
	public static boolean onMagazine = true;
	public static boolean _isAnmateing = false;
	private MagazineIssueInfo _infoBackIssueChoose;

	private CategoryInfo _currentCategoryInfo;

	private List<SubscriptionInfo> _shopDetailSubscriptionInfo;
	private ProgressDialog _loadingDialog, _loadingSendingDialog;
	/**
	 * Purchase codes already sent by SMS or dialed since the process started. A repeat is refused
	 * until the app quits, because the list is never cleared.
	 */
	public List<String> _listPurchased = new ArrayList<String>();

	private List<PriceInfo> _listShowingPrice;
	/**
	 * 0 means a magazine and anything else means a book. After a successful purchase it picks
	 * refreshLibrary or refreshBook.
	 */
	private int _magazineTypeShowingPrice;
	/**
	 * Row picked in the pay-way list for the "AIS" method: 0 sends an SMS, and any other row dials
	 * the code.
	 */
	private int _aiswayChoose;;

	private ObPreviewInfo _previewInfo;
	/**
	 * Code returned in an incoming SMS reply, shown in the redeem dialog and passed to
	 * requestRedeem.
	 */
	private String _promotionCode = "";

	private List<PageInfo> _previewList;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first so the window exists before the display metrics are read and a content
		// view is set.
		super.onCreate(savedInstanceState);

		// Published before any view is built, so views created in showShopCenter can already reach
		// the group.
		_shopGroup = this;

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		_sclase = metrics.density;

		// Not animated, and the history is empty at this point, so replaceView just sets the
		// content and pushes the first entry.
		showShopCenter(false);
	}

	private Animation.AnimationListener _animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			_isAnmateing = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			_isAnmateing = false;
		}
	};

	/**
	 * Pay ways for web payment. Their codes are null, and their order matters: purchaseProduct
	 * treats position 0 as credit card and every other row as counter service.
	 */
	final ItemWay[] _wayPayItemWebTh = { new ItemWay("Credit Card", R.drawable.ic_creditcard, null),
			new ItemWay("Counter Service", R.drawable.ic_counterservice, null) };

	/**
	 * One row of the pay-way list. ArrayAdapter shows it through toString, icon is a drawable
	 * resource id where 0 means no icon, and code carries the SMS target or dial string.
	 */
	public static class ItemWay {
		public final String text;
		public final int icon;
		public final String code;

		/**
		 * icon is unboxed into an int, so passing null throws NullPointerException.
		 */
		public ItemWay(String text, Integer icon, String code) {
			this.text = text;
			this.icon = icon;
			this.code = code;
		}

		@Override
		public String toString() {
			return text;
		}

		public String getCode() {
			return code;
		}
	}

	/**
	 * Slides the leaving view right by one full parent width in 250 ms; back uses it.
	 */
	private Animation outToRightAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(250);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Brings the revealed view in from the left in 250 ms and attaches the listener that raises
	 * _isAnmateing while it moves.
	 */
	private Animation inFromLeftAimation() {
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(250);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		inFromRight.setAnimationListener(_animationListener);
		return inFromRight;
	}

	/**
	 * Slides the old top view off to the left by one full parent width in 250 ms when a new view
	 * is pushed.
	 */
	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(250);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Brings a pushed view in from the right in 250 ms and attaches the listener that flags
	 * animation in progress.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(250);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		inFromRight.setAnimationListener(_animationListener);
		return inFromRight;
	}

	/**
	 * Callers set _currentViewName before calling, because both branches report that name to the
	 * listener after the view is pushed.
	 */
	public void replaceView(View v) {

		if (history.size() > 0) {
			// The outgoing view animates before setContentView detaches it. Only a non-empty stack
			// has a view to slide out.
			history.get(history.size() - 1).startAnimation(outToLeftAnimation());

			setContentView(v);
			v.startAnimation(inFromRightAnimation());
			history.add(v);

			if (_shopChangeListener != null)
				_shopChangeListener.changeTo(_currentViewName);

		} else {
			setContentView(v);
			history.add(v);
			if (_shopChangeListener != null)
				_shopChangeListener.changeTo(_currentViewName);

		}
	}

	/**
	 * Pops the top view and shows the one beneath it. The listener gets a name derived from the
	 * current and previous names, not one stored per stack entry.
	 */
	public void back() {
		if (history.size() > 0) {
			history.remove(history.size() - 1).startAnimation(outToRightAnimation());

			// Popping the last view leaves nothing to show, so the activity finishes and the
			// process exits.
			if (history.size() == 0) {
				finish();
				System.exit(0);
			} else {

				View curView = history.get(history.size() - 1);

				curView.startAnimation(inFromLeftAimation());
				setContentView(curView);

				if (_shopChangeListener != null) {
					// Back issues are only opened from the detail screen, so leaving them always
					// returns the name ShopDetail.
					if (_currentViewName == ShopViewName.BackIssue) {
						_shopChangeListener.changeTo(ShopViewName.ShopDetail);
						_currentViewName = ShopViewName.ShopDetail;
					} else if (_currentViewName == ShopViewName.ShopDetail) {
						// Leaving detail restores the previous name and resets previous one level
						// further. For example, grid magazines to detail to back gives current
						// ShopGridMagazineView and previous ShopCenter; from a book grid, previous
						// becomes ShopListBookView.
						_currentViewName = _previousViewName;
						if (_currentViewName == ShopViewName.ShopGridMagazineView)
							_previousViewName = ShopViewName.ShopCenter;
						else if (_currentViewName == ShopViewName.ShopGridBookView)
							_previousViewName = ShopViewName.ShopListBookView;

						// The listener gets the BackFromDetail event rather than the restored
						// name.
						_shopChangeListener.changeTo(ShopViewName.BackFromDetail);
					} else {
						// Any other screen swaps back to the previous name. Current and previous
						// are then equal until the next show call.
						_shopChangeListener.changeTo(_previousViewName);
						_currentViewName = _previousViewName;
					}
				}
			}

		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onBackPressed() {
		// Goes through the static instance, which is this object while only one group exists.
		_shopGroup.back();

	}

	public void showSearch() {
		showDialog(DIALOG_SEARCH);
	}

	/**
	 * Stores the item and label for the pay-way dialog. Its rows are built from this item's price
	 * method when the dialog is created.
	 */
	public void showWayPay(BuyItemInfo buyItemInfo, String txtPurchaseItem) {
		_buyItemChoose = buyItemInfo;
		_txtPurchaseItem = txtPurchaseItem;
		showDialog(DIALOG_WAYPAY);
	}

	/**
	 * The preview dialog reads _previewInfo when it is built and again when its buy button is
	 * pressed.
	 */
	public void showPreviewPage(ObPreviewInfo previewInfo) {
		_previewInfo = previewInfo;
		showDialog(DIALOG_PREVIEWPAGE);
	}

	public void showPreviewBook(ObPreviewInfo previewInfo) {
		_previewInfo = previewInfo;
		showDialog(DIALOG_PREVIEWBOOK);
	}

	/**
	 * Without a login it only asks for the login page and stores nothing. Otherwise it keeps every
	 * argument for the checkbox price dialog that DIALOG_SHOWPRICE builds.
	 */
	public void showPriceDialog(MagazineIssueInfo buyMagazineIssueInfo, List<SubscriptionInfo> subscriptionInfo, UserSubscriptionInfo userSubscriptionInfo,
			int magazineTypeShowingPrice) {

		if (!ObClientRootContext.getServiceRoot().getUserContext().isLogin())
			requestLogin();
		else {
			_infoBackIssueChoose = buyMagazineIssueInfo;
			_shopDetailSubscriptionInfo = subscriptionInfo;
			_userSubscriptionInfo = userSubscriptionInfo;
			_magazineTypeShowingPrice = magazineTypeShowingPrice;
			showDialog(DIALOG_SHOWPRICE);
		}
	}

	/**
	 * Builds the pay-way rows from the chosen price's method. For "AIS", a purchase code such as
	 * "1234567XYZ" splits into smsCode "1234567" (the first 7 characters) and smsNumber "XYZ", and
	 * the dial row uses "*1234567XYZ". "FREE" gives one row, and every other method gets the two
	 * web rows.
	 */
	private ItemWay[] geyWayPayItem() {

		ItemWay[] ways;

		if (_buyItemChoose.getPriceInfo().getMethod().equals("AIS")) {
			String purchaseCode = _buyItemChoose.getPriceInfo().getPurchaseCode();
			// A purchase code shorter than 7 characters makes substring throw
			// StringIndexOutOfBoundsException.
			String smsCode = purchaseCode.substring(0, 7);
			String smsNumber = purchaseCode.substring(7);
			String phoneCode = "*" + purchaseCode;

			ways = new ItemWay[] { new ItemWay("พิมพ์ Sms " + smsNumber + " ส่งไปที่ " + smsCode, R.drawable.ic_sms, smsCode), new ItemWay("กด " + phoneCode + " " + "แล้วโทรออก", R.drawable.ic_dialer, phoneCode) };
		} else if (_buyItemChoose.getPriceInfo().getMethod().equals("FREE")) {
			ways = new ItemWay[] { new ItemWay("Get Free", 0, _buyItemChoose.getPriceInfo().getPurchaseCode()) };
		} else {
			// The shared array is returned as is, not copied.
			ways = _wayPayItemWebTh;
		}

		return ways;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,

	Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reacts only when the returned result code is 64, and then expects an extras bundle
		// holding a "result" string.
		if (resultCode == 64) {

			Toast.makeText(this, data.getExtras().getString("result"), Toast.LENGTH_SHORT).show();

			String result = data.getExtras().getString("result");
			String pattner = "Melnevex Paymant Result: ";

			// Success needs both the result marker and the phrase "Payment Success" somewhere in
			// the string. Any other text just shows the toast.
			int index = result.indexOf(pattner);

			if (index > -1) {
				int indexOfSuccess = result.indexOf("Payment Success");
				if (indexOfSuccess > -1) {
					// A subscription purchase marks the user's subscriptions as not loaded, so
					// they are fetched again.
					if (this._buyItemChoose.getSubscription() != null) {
						ObClientRootContext.getServiceRoot().getUserContext().setUserSubscriptionLoaded(false);
					}
					if (_shopChangeListener != null) {
						// 0 was a magazine, so the library refreshes; any other value refreshes
						// books.
						if (this._magazineTypeShowingPrice == 0) {
							_shopChangeListener.refreshLibrary();
						} else {
							_shopChangeListener.refreshBook();
						}
					}
				}
			}

		}
	}

	/**
	 * Runs only after the server has accepted the purchase code. position is the row clicked in
	 * the pay-way dialog, and its meaning depends on the price method.
	 */
	private void purchaseProduct(final int position) {
		if (_buyItemChoose.getPriceInfo().getMethod().equals("WEB_TH")) {
			if (position == 0) {

				// A null subscription means a single issue is bought; otherwise the subscription's
				// issue count is sent as the amount.
				if (_buyItemChoose.getSubscription() == null)
					buyMagazine(_buyItemChoose.getPriceInfo(), PaysbuyRequestInfo.METHOD_CREDIT_CARD);
				else
					buySubscription(_buyItemChoose.getPriceInfo(), _buyItemChoose.getSubscription().getIssueAmount(), PaysbuyRequestInfo.METHOD_CREDIT_CARD);

			} else {

				if (_buyItemChoose.getSubscription() == null)
					buyMagazine(_buyItemChoose.getPriceInfo(), PaysbuyRequestInfo.METHOD_COUNTER_SERVICE);
				else
					buySubscription(_buyItemChoose.getPriceInfo(), _buyItemChoose.getSubscription().getIssueAmount(), PaysbuyRequestInfo.METHOD_COUNTER_SERVICE);

			}
		} else if (_buyItemChoose.getPriceInfo().getMethod().equals("AIS")) {
			// Saves the row, SMS or dial, because the confirm dialog's Buy button reads it later.
			_aiswayChoose = position;
			showDialog(DIALOG_Confirm);

		} else if (_buyItemChoose.getPriceInfo().getMethod().equals("FREE")) {

			// Free items go through the same buy helpers with no payment method. Those helpers
			// then pick the free checkout when the price is zero.
			if (_buyItemChoose.getSubscription() == null)
				buyMagazine(_buyItemChoose.getPriceInfo(), null);
			else
				buySubscription(_buyItemChoose.getPriceInfo(), _buyItemChoose.getSubscription().getIssueAmount(), null);
		}
	}

	/**
	 * Asks the server whether the chosen purchase code can be bought, behind a loading dialog that
	 * cannot be cancelled. It continues to purchaseProduct only when both the request and its
	 * returned result succeed.
	 */
	private void checkCanPurchase(final int position) {
		showLoading(DIALOG_LOADINGCHECKPURCHASEPRODUCT);

		ObRequestContext<ObVoidRequestResult> requestCheckPurchase = ObClientRootContext.getServiceRoot().getSession().
				requestCheckCanPurchaseProduct(_buyItemChoose.getPriceInfo().getPurchaseCode());
		requestCheckPurchase.setListener(new ObRequestListener<ObVoidRequestResult>() {

			@Override
			public void requestDidStart() {

			}

			@Override
			public void requestDidFinishedWithResult(ObRequestResult<ObVoidRequestResult> result) {
				// The loading dialog is closed first, so the following dialogs and toasts are not
				// covered by it.
				closeLoading(DIALOG_LOADINGCHECKPURCHASEPRODUCT);

				if (result.isSuccess()) {
					ObVoidRequestResult voidResult = result.getData();

					if (voidResult.isSuccess())
						purchaseProduct(position);
					else
						Toast.makeText(getApplicationContext(), voidResult.getMessage(), Toast.LENGTH_LONG).show();

				} else
					Toast.makeText(getApplicationContext(), "connection have problem, Please try agine ", Toast.LENGTH_LONG).show();
			}
		});
		// The listener is set before start so the result callback cannot be missed.
		requestCheckPurchase.start(this);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		AlertDialog alert;
		switch (id) {

		case DIALOG_PRICE:
			if (_infoBackIssueChoose != null) {
				final CharSequence[] items = makePriceList();
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Prices");

				builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						System.out.println("item position choose = 1");
						dismissDialog(DIALOG_PRICE);
					}
				});

				alert = builder.create();
				dialog = alert;

				alert.setOnDismissListener(new Dialog.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {

						removeDialog(DIALOG_PRICE);
					}
				});
			}
			break;
		case DIALOG_WAYPAY:

			// Rows are computed from _buyItemChoose when the dialog is built; the adapter below
			// reuses the same array for icons.
			final ItemWay[] items = geyWayPayItem();

			ListAdapter adapter = new ArrayAdapter<ItemWay>(this, android.R.layout.select_dialog_item, android.R.id.text1, items) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					TextView tv = (TextView) v.findViewById(android.R.id.text1);

					/*
					 * Put the image on the TextView
					 */
					tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);

					/*
					 * Add margin between image and text (support various screen densities)
					 */
					int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
					tv.setCompoundDrawablePadding(dp5);

					return v;
				}
			};

			builder = new AlertDialog.Builder(this);
			builder.setTitle("PayWith");

			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int position) {
					// A click does not buy directly; the server check comes first.
					checkCanPurchase(position);

				}
			});

			alert = builder.create();
			dialog = alert;

			alert.setOnDismissListener(new Dialog.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					removeDialog(DIALOG_WAYPAY);
				}
			});

			break;

		case DIALOG_PREVIEWPAGE:

			PreviewMagazineIssueDialog previewMagazineDialog = new PreviewMagazineIssueDialog(this, _previewInfo);

			previewMagazineDialog.setOnSubmitListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MagazineInfo mInfo = _previewInfo.getMagazineInfo();
					// A preview with magazine info is priced as a magazine (type 0) with the
					// user's subscription for that magazine code; without it, as a book (type 1)
					// with no subscription.
					if (mInfo != null)
						showPriceDialog(_previewInfo.getMagazineIssueInfo(), _previewInfo.getSubscriptionInfo(), ObClientRootContext.getServiceRoot().getUserContext()
								.getUserSubscription(mInfo.getMagazineCode()), 0);
					else
						showPriceDialog(_previewInfo.getMagazineIssueInfo(), _previewInfo.getSubscriptionInfo(), null, 1);
				}
			});

			previewMagazineDialog.setOnDismissListener(new Dialog.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					removeDialog(DIALOG_PREVIEWPAGE);
				}
			});
			dialog = previewMagazineDialog;

			break;
		case DIALOG_PREVIEWBOOK:

			PreviewBookDialog previewBookDialog = new PreviewBookDialog(this, _previewInfo);

			previewBookDialog.setOnSubmitListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MagazineInfo mInfo = _previewInfo.getMagazineInfo();

					// Book previews always open the price dialog as type 1 with no user
					// subscription.
					showPriceDialog(_previewInfo.getMagazineIssueInfo(), _previewInfo.getSubscriptionInfo(), null, 1);
				}
			});

			previewBookDialog.setOnGetSampleListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Samples need a logged-in user; otherwise the login page is requested
					// instead.
					if (!ObClientRootContext.getServiceRoot().getUserContext().isLogin())
						requestLogin();
					else
						_shopChangeListener.addSampleBook(_previewInfo.getMagazineIssueInfo());
				}
			});

			previewBookDialog.setOnDismissListener(new Dialog.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					removeDialog(DIALOG_PREVIEWBOOK);
				}
			});
			dialog = previewBookDialog;

			break;
		case DIALOG_SHOWPRICE:
			// The price dialog gets the selections stored by showPriceDialog at the moment it is
			// built.
			dialog = new CheckBoxPriceDialog(this, _infoBackIssueChoose, _shopDetailSubscriptionInfo, _userSubscriptionInfo, _magazineTypeShowingPrice);
			dialog.setOnDismissListener(new Dialog.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					removeDialog(DIALOG_SHOWPRICE);
				}
			});
			break;
		case DIALOG_LOADING:
			// Kept in a field so closeLoading can dismiss it directly.
			_loadingDialog = new ProgressDialog(this);
			_loadingDialog.setMessage("Loading, Please wait...");

			_loadingDialog.setOnDismissListener(new Dialog.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_LOADING);

				}
			});
			dialog = _loadingDialog;

			break;

		case DIALOG_LOADINGSENDSMS:

			_loadingSendingDialog = new ProgressDialog(this);
			_loadingSendingDialog.setMessage("Sending Sms...");

			_loadingSendingDialog.setOnDismissListener(new Dialog.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_LOADINGSENDSMS);

				}
			});

			dialog = _loadingSendingDialog;
			break;

		case DIALOG_Confirm:
			AlertDialog.Builder buildConfirm = new AlertDialog.Builder(this);
			// Not cancelable, so only Buy or Cancel closes it. The message uses the issue stored
			// by the last price dialog together with the purchase label.
			buildConfirm.setMessage("Do you want to buy " + _infoBackIssueChoose.getMagazineName() + " " + _txtPurchaseItem).setCancelable(false).setPositiveButton("Buy", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					if (_aiswayChoose == 0) {

						// Asks the package manager whether the package "com.melnevex" holds
						// SEND_SMS. Without it the user only sees a toast and nothing is sent.
						int result = getPackageManager().checkPermission(Manifest.permission.SEND_SMS, "com.melnevex");

						if (result == PackageManager.PERMISSION_GRANTED)
							sendObSms(_buyItemChoose.getPriceInfo().getPurchaseCode());
						else
							Toast.makeText(getBaseContext(), "Please use mobile for send message.", Toast.LENGTH_LONG).show();

					} else {
						// Every row other than 0 dials the purchase code instead of sending an
						// SMS.
						dialer(_buyItemChoose.getPriceInfo().getPurchaseCode());
					}
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			buildConfirm.setTitle("Confirm Your Purchase");
			AlertDialog alertConfirmDialog = buildConfirm.create();
			alertConfirmDialog.setOnDismissListener(new Dialog.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface d) {
					removeDialog(DIALOG_Confirm);
				}
			});

			dialog = alertConfirmDialog;

			break;
		case DIALOG_SENDSMS:
			AlertDialog.Builder builderAlertSms = new AlertDialog.Builder(this);
			builderAlertSms.setTitle("Message");

			AlertDialog aleartSendMessage = builderAlertSms.create();
			aleartSendMessage.setContentView(R.layout.smssender);

			aleartSendMessage.setOnDismissListener(new Dialog.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_SENDSMS);
				}
			});

			dialog = aleartSendMessage;

			break;

		case DIALOG_ASKREDEEM:

			AlertDialog.Builder buildRedeem = new AlertDialog.Builder(this);
			// Offers the code received in the SMS reply. Buy hands it to the listener's
			// requestRedeem.
			buildRedeem.setMessage("Do you want apply PromotionCode : " + _promotionCode).setCancelable(false).setPositiveButton("Buy", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					_shopChangeListener.requestRedeem(_promotionCode);
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			buildRedeem.setTitle("Auto apply promotionCode");
			AlertDialog alertRedeem = buildRedeem.create();
			alertRedeem.setOnDismissListener(new Dialog.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface d) {
					removeDialog(DIALOG_ASKREDEEM);
				}
			});

			dialog = alertRedeem;

			break;
		case DIALOG_LOADINGCHECKPURCHASEPRODUCT:

			ProgressDialog loadingProduct = new ProgressDialog(this);
			loadingProduct.setMessage("Checking, Please wait...");
			// Not cancelable, so it stays until the server check answers and closeLoading
			// dismisses it.
			loadingProduct.setCancelable(false);

			loadingProduct.setOnDismissListener(new Dialog.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_LOADINGCHECKPURCHASEPRODUCT);
				}
			});

			dialog = loadingProduct;
			break;

		case DIALOG_SEARCH:
			// The search dialog has no dismiss listener calling removeDialog, so the first
			// instance built is reused on later showSearch calls.
			Dialog dsearch = new Dialog(this, R.style.DialogTheme);
			dsearch.setContentView(R.layout.searchingmainview);

			dialog = dsearch;

			break;
		}

		return dialog;
	}

	public void showLoading() {
		showLoading(DIALOG_LOADING);
	}

	/**
	 * Unknown ids fall back to the general loading dialog.
	 */
	public void showLoading(int dialogID) {
		if (dialogID == DIALOG_LOADINGSENDSMS) {
			showDialog(DIALOG_LOADINGSENDSMS);
		} else if (dialogID == DIALOG_LOADINGCHECKPURCHASEPRODUCT) {
			showDialog(DIALOG_LOADINGCHECKPURCHASEPRODUCT);
		} else
			showDialog(DIALOG_LOADING);
	}

	public void closeLoading() {
		closeLoading(DIALOG_LOADING);
	}

	/**
	 * The SMS and general dialogs are dismissed only if they exist and are showing. The
	 * check-purchase dialog uses dismissDialog, which throws IllegalArgumentException unless
	 * showDialog created that id first.
	 */
	public void closeLoading(int dialogID) {
		if (dialogID == DIALOG_LOADINGSENDSMS) {
			if (_loadingSendingDialog != null && _loadingSendingDialog.isShowing())
				_loadingSendingDialog.dismiss();
		} else if (dialogID == DIALOG_LOADINGCHECKPURCHASEPRODUCT) {
			dismissDialog(DIALOG_LOADINGCHECKPURCHASEPRODUCT);
		} else {
			if (_loadingDialog != null && _loadingDialog.isShowing())
				_loadingDialog.dismiss();
		}

	}

	/**
	 * Sends one pay item with the total price as text, for example 35.0 becomes "35.0". The method
	 * string chooses card or counter service, and _payListener opens the payment page.
	 */
	private void buyIssue(PriceInfo priceChoose, int issueCount, String productType, String method_pay) {

		List<PayItemInfo> listpayItem = new ArrayList<PayItemInfo>();
		PayItemInfo item = new PayItemInfo(priceChoose.getPurchaseCode(), issueCount, productType);
		listpayItem.add(item);

		ObRequestContext<PaysbuyRequestInfo> requestPay = ObClientRootContext.getServiceRoot().getPaymentService()
				.requestPayWithPaysbuy(ObClientRootContext.getServiceRoot().getUserContext().getUserName(), Double.toString(priceChoose.getPrice()), listpayItem, method_pay);
		requestPay.setListener(_payListener);
		requestPay.start(getApplicationContext());

	}

	private void buyFree_backup(PriceInfo priceChoose) {

		List<PayItemInfo> listpayItem = new ArrayList<PayItemInfo>();
		PayItemInfo item = new PayItemInfo(priceChoose.getPurchaseCode(), 1, PRODUCTTYPE_BOOK);
		listpayItem.add(item);

		ObRequestContext<PaysbuyRequestInfo> requestPay = ObClientRootContext.getServiceRoot().getPaymentService()
				.requestFreeBook(ObClientRootContext.getServiceRoot().getUserContext().getUserName(), listpayItem);
		requestPay.setListener(_checkoutfreebookListener);
		requestPay.start(getApplicationContext());

	}

	/**
	 * Free checkout used from outside the price dialog. It builds a buy item with no subscription
	 * from the issue's "FREE" price and saves the issue so the listener can mark it purchased.
	 */
	public void getFree(MagazineIssueInfo infoBackIssueChoose, int magazineType) {
		_magazineTypeShowingPrice = magazineType;
		showLoading(DIALOG_LOADING);

		_buyItemChoose = new BuyItemInfo(null, infoBackIssueChoose.getPrices().getPriceByMethod("FREE"));
		_infoBackIssueChoose = infoBackIssueChoose;
		buyFree(_buyItemChoose.getPriceInfo(), 1, PRODUCTTYPE_BOOK);

	}

	/**
	 * Free checkout under the current user's name. Callers have already shown the general loading
	 * dialog, which _checkoutfreebookListener closes.
	 */
	private void buyFree(PriceInfo priceChoose, int issueCount, String productType) {

		List<PayItemInfo> listpayItem = new ArrayList<PayItemInfo>();
		PayItemInfo item = new PayItemInfo(priceChoose.getPurchaseCode(), issueCount, productType);
		listpayItem.add(item);

		ObRequestContext<PaysbuyRequestInfo> requestPay = ObClientRootContext.getServiceRoot().getPaymentService()
				.requestFreeBook(ObClientRootContext.getServiceRoot().getUserContext().getUserName(), listpayItem);
		requestPay.setListener(_checkoutfreebookListener);
		requestPay.start(getApplicationContext());

	}

	private CharSequence[] makePriceList() {

		PricesList prices = _infoBackIssueChoose.getPrices();

		_listShowingPrice = prices.getAllPriceByMethod();
		int count = _listShowingPrice.size();
		CharSequence[] items = new CharSequence[count];

		for (int i = 0; i < count; i++) {
			PriceInfo priceinfo = _listShowingPrice.get(i);
			CharSequence c = priceinfo.getMethod() + " " + priceinfo.getPriceText();
			items[i] = c;
		}

		return items;
	}

	private void sendSMS(String phoneNumber, String message) {
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, ShopMainView.class), 0);
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, pi, null);
	}

	/**
	 * Records the code before sending, so a second tap is refused while the loading dialog waits
	 * for the reply. For "1234567XYZ" the SMS goes to address "1234567" with body "XYZ".
	 */
	private void sendObSms(String purchaseCode) {
		if (_listPurchased.contains(purchaseCode)) {
			Toast
					.makeText(this,
							"You'd purchased this publication "
									+ "just a while ago. Please kindly wait for a confirmation message. If you are sure you want to repurchase, please quit the application once and try again. Thank you.",
							Toast.LENGTH_LONG).show();
		} else {
			_listPurchased.add(purchaseCode);
			showLoading(DIALOG_LOADINGSENDSMS);

			ObSms obSms = new ObSms(this);
			String address = purchaseCode.substring(0, 7);
			String message = purchaseCode.substring(7);

			obSms.setSmsListner(new SmsListener() {

				@Override
				public void onIncomingSms(SmsIncommingResult result) {
					// Any reply closes the loading dialog; only a successful reply offers to apply
					// its code.
					closeLoading(DIALOG_LOADINGSENDSMS);
					if (result.isSuccess())
						showAutoApplyPromotionCodeDialog(result.getCode());

				}
			});
			SmsInfo smsInfo = new SmsInfo(ObClientRootContext.getServiceRoot().getUserContext().getUserName(), purchaseCode, message, address);
			obSms.sendSMS(smsInfo);
		}
	}

	private void sendSms(String purchaseCode) {

		String textBody = purchaseCode.substring(0, 6);
		String address = purchaseCode.substring(7);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("address", address);
		intent.putExtra("sms_body", textBody);
		intent.setType("vnd.android-dir/mms-sms");

		startActivity(intent);
	}

	/**
	 * Opens the dialer prefilled with "*" plus the code, for example "tel:*1234567XYZ";
	 * ACTION_DIAL lets the user place the call. Repeats are refused through the same list as SMS.
	 */
	private void dialer(String purchaseCode) {
		if (_listPurchased.contains(purchaseCode)) {
			Toast
					.makeText(this,
							"You'd purchased this publication "
									+ "just a while ago. Please kindly wait for a confirmation message. If you are sure you want to repurchase, please quit the application once and try again. Thank you.",
							Toast.LENGTH_LONG).show();
		} else {
			_listPurchased.add(purchaseCode);
			String txtNumber = "*" + purchaseCode;
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txtNumber)));
		}
	}

	public CategoryInfo getCurrentCategory() {
		return _currentCategoryInfo;
	}

	/**
	 * With replaceData the view already on screen reloads and the listener is told the unchanged
	 * name; nothing is pushed. Otherwise the view is loaded and pushed as a new screen.
	 */
	public void showTopChartMagazine(CategoryInfo categoryInfo, boolean replaceData) {
		if (_shopTopChartMagazineView == null)
			_shopTopChartMagazineView = new ShopTopChartMagazineMainView(this);

		_currentCategoryInfo = categoryInfo;
		if (replaceData) {
			_shopTopChartMagazineView.startService();
			if (_shopChangeListener != null)
				_shopChangeListener.changeTo(_currentViewName);
		} else {
			// Refreshes the magazine grid only if showAllMagazine has created it before.
			if (_shopMainMagazineGridView != null)
				_shopMainMagazineGridView.refreshUserData();
			_shopTopChartMagazineView.startService();
			_previousViewName = _currentViewName;
			_currentViewName = ShopViewName.ShopTopChartMagazine;
			replaceView(_shopTopChartMagazineView);
		}
	}

	/**
	 * replaceData reloads the existing view for the new category and only changes the title. The
	 * view keeps the category it was first built with until load is called.
	 */
	public void showTopChartBook(CategoryInfo categoryInfo, boolean replaceData) {
		if (_shopTopChartBookView == null)
			_shopTopChartBookView = new ShopTopChartBookMainView(this, categoryInfo);

		_currentCategoryInfo = categoryInfo;
		if (replaceData) {
			_shopTopChartBookView.load(categoryInfo, false);
			if (_shopChangeListener != null)
				_shopChangeListener.changeTitleName(categoryInfo.getCategoryName());
		} else {
			_shopTopChartBookView.startService();
			_previousViewName = _currentViewName;
			_currentViewName = ShopViewName.ShopTopChartBook;
			replaceView(_shopTopChartBookView);
		}
	}

	public void showAllMagazine(CategoryInfo categoryInfo, boolean replaceData) {
		showAllMagazine(categoryInfo, replaceData, false);
	}

	/**
	 * The grid is built once. Its column count is the screen width divided by a per-item width,
	 * truncated, with spacing scaled by density.
	 */
	public void showAllMagazine(CategoryInfo categoryInfo, boolean replaceData, boolean loadnewInfo) {
		if (_shopMainMagazineGridView == null) {
			_shopMainMagazineGridView = new ShopMainMagazineGridView(this);
			Display display = this.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			int width = display.getWidth(); // deprecated
			int height = display.getHeight(); // deprecated

			float density = metrics.density;
			float horispace = 10 * density;
			float vericalspace = 5 * density;
			float itemWidth = (100 + vericalspace + horispace) * density;

			int num = (int) (width / itemWidth);
			_shopMainMagazineGridView.setNumberColumn(num);

			_shopMainMagazineGridView.setSpace((int) horispace, (int) vericalspace);
		}

		_currentCategoryInfo = categoryInfo;

		_shopMainMagazineGridView.setCategoryInfo(_currentCategoryInfo);

		// replaceData reloads the visible grid in place; otherwise loadnewInfo chooses a full
		// reload or just a refresh of user data before pushing.
		if (replaceData) {
			_shopMainMagazineGridView.startService();
			if (_shopChangeListener != null)
				_shopChangeListener.changeTo(_currentViewName);
		} else {
			if (loadnewInfo)
				_shopMainMagazineGridView.startService();
			else
				_shopMainMagazineGridView.refreshUserData();
			_previousViewName = _currentViewName;
			_currentViewName = ShopViewName.ShopGridMagazineView;
			replaceView(_shopMainMagazineGridView);
		}

	}

	/**
	 * replaceData pops the top entry so the new grid takes its place, which needs a non-empty
	 * history. The previous name is then left unchanged, so back still returns to the screen
	 * before.
	 */
	public void showAllBook(CategoryInfo categoryInfo, boolean replaceData) {

		_currentCategoryInfo = categoryInfo;
		if (replaceData)
			history.remove(history.size() - 1);
		else
			_previousViewName = _currentViewName;

		_currentViewName = ShopViewName.ShopGridBookView;
		if (_shopMainBookGirdView == null)
			_shopMainBookGirdView = new ShopMainBookGridView(this);

		// Loads before pushing so the grid fetches for the new category whether it is new or
		// reused.
		_shopMainBookGirdView.load(categoryInfo, false);

		View view = _shopMainBookGirdView;

		replaceView(view);
	}

	/**
	 * Same stack handling as showAllBook, but with a second grid instance so browsing keeps its
	 * own state apart from the all-books grid.
	 */
	public void showBrowseBook(CategoryInfo categoryInfo, boolean replaceData) {
		_currentCategoryInfo = categoryInfo;
		if (replaceData)
			history.remove(history.size() - 1);
		else
			_previousViewName = _currentViewName;
		_currentViewName = ShopViewName.ShopBroswseBook;
		if (_shopBrowsBookGridView == null)
			_shopBrowsBookGridView = new ShopMainBookGridView(this);

		_shopBrowsBookGridView.load(categoryInfo, false);

		View view = _shopBrowsBookGridView;

		replaceView(view);
	}

	public void showAllBook_backup() {

		Intent intent = new Intent().setClass(getApplicationContext(), ShopMainBookGridView.class);
		intent.putExtra("categoryName", "");
		intent.putExtra("categoryCode", "");
		_previousViewName = _currentViewName;
		_currentViewName = ShopViewName.ShopGridBookView;
		View view = getLocalActivityManager().startActivity(_currentViewName.name(), intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();

		replaceView(view);
	}

	public ShopCenterMainView getShopCenter() {
		return _shopCenterMainView;
	}

	/**
	 * Reuses one center view. With animate, the entry under the new top is removed after the push,
	 * so back skips the screen that was just left.
	 */
	public void showShopCenter(boolean animate) {
		if (_shopCenterMainView == null)
			_shopCenterMainView = new ShopCenterMainView(this);
		_previousViewName = _currentViewName;
		_currentViewName = ShopViewName.ShopCenter;

		if (animate) {
			replaceView(_shopCenterMainView);

			// Needs at least one view in history before the call, since the push makes the new
			// view the last entry.
			history.remove(history.size() - 2);

		} else
			replaceView(_shopCenterMainView);

	}

	/**
	 * The list starts loading only when it is first built; later calls show it as it is.
	 */
	public void showListMagazine(boolean animate) {
		if (_shopMainMagazineListView == null) {
			_shopMainMagazineListView = new ShopMainMagazineListView(this);
			_shopMainMagazineListView.startService();
		}

		// Without a chosen category, top sellers with an empty code are used as the default.
		if (_currentCategoryInfo == null)
			_currentCategoryInfo = new CategoryInfo(CategoryInfo.Type.TopSeller, "");

		_previousViewName = _currentViewName;
		_currentViewName = ShopViewName.ShopListMagaizneView;

		if (animate) {
			replaceView(_shopMainMagazineListView);
			history.remove(history.size() - 2);
		} else
			replaceView(_shopMainMagazineListView);

	}

	/**
	 * Built once with the "_TopSellers" key. animate again drops the entry under the new top.
	 */
	public void showListBook(boolean animate) {
		_previousViewName = _currentViewName;
		_currentViewName = ShopViewName.ShopListBookView;
		if (_shopMainBookListView == null)
			_shopMainBookListView = new ShopMainBookListView(this, "_TopSellers");
		View view = _shopMainBookListView;

		if (animate) {
			replaceView(view);

			history.remove(history.size() - 2);

		} else
			replaceView(view);
	}

	public MagazineInfo getShopDetail() {
		return _instantMagazineInfo;

	}

	/**
	 * One detail view is reused; setInfo fills it before it is pushed, and getShopDetail returns
	 * the same info.
	 */
	public void showShopDetail(MagazineInfo magazineInfo) {

		if (_shopMagazineDetailMainView == null)
			_shopMagazineDetailMainView = new ShopMagazineDetailMainView(this);

		_instantMagazineInfo = magazineInfo;

		_shopMagazineDetailMainView.setInfo(_instantMagazineInfo);

		_previousViewName = _currentViewName;
		_currentViewName = ShopViewName.ShopDetail;
		replaceView(_shopMagazineDetailMainView);

	}

	public void setonChangeViewListener(ShopEventListener shopChangeViewListener) {
		_shopChangeListener = shopChangeViewListener;
	}

	/**
	 * Pushes the back-issue view under the ShopBrosweMagazine name after storing the magazine it
	 * is about.
	 */
	public void showBackIssueByMagazineInfo(MagazineInfo magazineInfo) {
		if (_backIssueMainView == null)
			_backIssueMainView = new BackIssuesMainView(this);

		_instantMagazineInfo = magazineInfo;
		_backIssueMainView.startService();
		_previousViewName = _currentViewName;
		_currentViewName = ShopViewName.ShopBrosweMagazine;

		replaceView(_backIssueMainView);

	}

	/**
	 * Does not touch the previous name. back maps BackIssue to ShopDetail on its own, so the name
	 * saved before detail survives for the next back.
	 */
	public void showBackIssue() {
		if (_backIssueMainView == null)
			_backIssueMainView = new BackIssuesMainView(this);

		_backIssueMainView.startService();
		_currentViewName = ShopViewName.BackIssue;

		replaceView(_backIssueMainView);
	}

	/**
	 * BackFromDetail is only sent as an event from back and is never stored as the current name.
	 */
	public enum ShopViewName {
		ShopCenter, ShopListMagaizneView, ShopListBookView, ShopGridMagazineView, ShopGridBookView, ShopDetail, BackIssue, BackFromDetail, ShopTopChartMagazine, ShopTopChartBook, ShopBrosweMagazine, ShopBroswseBook
	}

	private void applyRotation(float start, float end, View startView, final View endView) {
		// Find the center of image
		float centerX = ConfiguationDevice._displayWidth / 2.0f;
		float centerY = ConfiguationDevice._displayWidth / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
		endView.setVisibility(View.INVISIBLE);
		rotation.setDuration(200);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		DisplayNextView dp = new DisplayNextView(-end, start, startView, endView);
		dp.setSwapViewListener(new SwapViewListener() {

			@Override
			public void AnimationEnd() {
			}
		});
		rotation.setAnimationListener(dp);

		startView.startAnimation(rotation);
	}

	/**
	 * Exact comparison with 0, so only a price of exactly 0.0 (or -0.0) counts as free.
	 */
	private boolean isFreeBook(double price) {
		return (price == 0);
	}

	/**
	 * Shows the general loading dialog first; both the free and paid listeners close it when the
	 * request ends.
	 */
	private void buySubscription(PriceInfo buyPriceInfo, int amount, String method_pay) {
		showLoading();
		if (isFreeBook(buyPriceInfo.getPrice())) {
			buyFree(buyPriceInfo, amount, PRODUCTTYPE_SUBSCIPTION);
		} else
			buyIssue(buyPriceInfo, amount, PRODUCTTYPE_SUBSCIPTION, method_pay);

	}

	/**
	 * Single-issue purchase: the count is always 1 and the product type is book.
	 */
	private void buyMagazine(PriceInfo buyPriceInfo, String method_pay) {
		showLoading();

		if (isFreeBook(buyPriceInfo.getPrice())) {
			buyFree(buyPriceInfo, 1, PRODUCTTYPE_BOOK);
		} else
			buyIssue(buyPriceInfo, 1, PRODUCTTYPE_BOOK, method_pay);

	}

	public ShopViewName getCurrentViewName() {
		return _currentViewName;
	}

	public List<SubscriptionInfo> getMagazineSubscription() {
		return _shopDetailSubscriptionInfo;
	}

	private void showAutoApplyPromotionCodeDialog(String promotionCode) {
		_promotionCode = promotionCode;
		showDialog(DIALOG_ASKREDEEM);
	}

	private ObRequestListener<PaysbuyRequestInfo> _payListener = new ObRequestListener<PaysbuyRequestInfo>() {

		@Override
		public void requestDidStart() {

		}

		// On success the Paysbuy reference opens the payment page in BuyWebMaineView under request
		// code 64. A refused payment shows the server's message; on failure only the loading
		// dialog is closed.
		@Override
		public void requestDidFinishedWithResult(ObRequestResult<PaysbuyRequestInfo> result) {
			closeLoading(DIALOG_LOADING);

			if (result.isSuccess() && result.getData().isIssucess()) {
				PaysbuyRequestInfo info = result.getData();
				String url = "https://www.paysbuy.com/api_payment/paynow.aspx?refid=" + info.getRefString();
				Intent intent = new Intent(getApplicationContext(), BuyWebMaineView.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, 64);
			} else if (result.isSuccess())
				Toast.makeText(getApplicationContext(), result.getData().getErrorMessage(), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Request code 67 returns through onActivityResult, which acts only on result code 64.
	 */
	public void browInternet(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivityForResult(i, 67);

	}

	/**
	 * Delegates to the listener without a null check.
	 */
	public void requestLogin() {
		_shopChangeListener.requestLoginPage();
	}

	private ObRequestListener<PaysbuyRequestInfo> _checkoutfreebookListener = new ObRequestListener<PaysbuyRequestInfo>() {

		@Override
		public void requestDidStart() {

		}

		@Override
		public void requestDidFinishedWithResult(ObRequestResult<PaysbuyRequestInfo> result) {
			closeLoading(DIALOG_LOADING);

			if (result.isSuccess()) {

				if (result.getData().isIssucess()) {

					_infoBackIssueChoose.setIsPurchase(true);
					if (_magazineTypeShowingPrice == 0) {

						_shopChangeListener.refreshLibrary();
					} else {

						_shopChangeListener.refreshBook();
					}
				} else {
					Toast.makeText(getApplicationContext(), "false becoz =" + result.getData().getErrorMessage(), Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(getApplicationContext(), "Buy fail Please try agine later" + result.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Refreshes the top view when it is a BaseShopView and silently ignores other view types. An
	 * empty history makes get throw IndexOutOfBoundsException, which is not caught.
	 */
	public void refreshCurrentShopView() {

		try {
			View v = history.get(history.size() - 1);
			BaseShopView shopview = (BaseShopView) v;

			shopview.refresh();

		} catch (ClassCastException e) {
		}

	}

	/**
	 * Unlike refreshCurrentShopView, a top view that is not a BaseShopView throws
	 * ClassCastException here.
	 */
	public void refreshCurrentShopUserData() {
		View v = history.get(history.size() - 1);
		BaseShopView shopview = (BaseShopView) v;

		shopview.refreshUserData();
	}
}

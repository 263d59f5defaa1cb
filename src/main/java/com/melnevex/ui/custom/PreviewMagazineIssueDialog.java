/*
 * Shows a dialog that previews one magazine issue: its cover, a full-size cover overlay, price and
 * saving text, and a paged strip of preview page spreads. The constructor finds the views, fills
 * the price area, then takes a snapshot of the issue's pages from a preview domain and starts an
 * update request. That request's listener either redraws spreads near the current one or resets
 * the strip when the whole list is replaced. The scroll controller calls back into pageStateChange
 * to build or tear down each spread from _listPageInfo. The large cover is decoded on a background
 * thread and handed to the main thread, and every close path stops the domain updates and recycles
 * that bitmap.
 */
package com.melnevex.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevex.ImageLoader;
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
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.PreviewDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.ScrollPageRequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the page listener of its own ScrollPageController, so the dialog decides which
 * PageInfo entries each spread shows.
 */
public class PreviewMagazineIssueDialog extends Dialog implements ScrollPageRequestListener {
	private Button _btnSubscription;
	private Button _btnClose;
	private ObMagazineImageView _image;
	private ObMagazineImageView _largeImage;
	private LinearLayout _groupSubscription;
	private TextView _txtMagazineName;
	private TextView _txtAuthorName;
	private TextView _txtMelnevexPrice;
	private TextView _txtPrintListPrice;
	private TextView _txtSavePrice;
	private TextView _txtSingleIssue;
	private TextView _txtYouSave;
	
	private ScrollPageController _scrollView;
	/**
	 * Starts as the snapshot list and is swapped wholesale on an Add update; the spread indexes in
	 * pageStateChange assume entry 0 is the cover and the rest follow in order.
	 */
	private List<PageInfo> _listPageInfo = new ArrayList<PageInfo>();
	/**
	 * One loader shared by every spread view this dialog builds, so their cache lookups and loads
	 * go through the same instance.
	 */
	private ImageLoader _mImageLoader = new ImageLoader();
	private ObPreviewInfo _previewInfo;
	/**
	 * Grouping with no decimal places, so 1234.6 prints as "1,235".
	 */
	private DecimalFormat _priceFormat = new DecimalFormat("#,###");
	/**
	 * May stay null; it is only called after the dialog has been dismissed through the
	 * subscription button.
	 */
	private View.OnClickListener _enterListener;

	private int _magazineIssueType;

	/**
	 * Assigned in loadPreviewPageData, which the constructor reaches, so the button handlers and
	 * onStop can call stopUpdate on it.
	 */
	private PreviewDomain _obPreviewPageDomain;

	private ProgressBar _loading;

	private RelativeLayout _root; // root dialog

	/**
	 * Built on the first cover tap and kept for later taps.
	 */
	private ScaleAnimation _scaleAnimation;

	/**
	 * Owned by the dialog: set only on the main thread, and recycled and nulled on each close
	 * path.
	 */
	private Bitmap _bmLarger;

	/**
	 * Set in onStop and read by the main-thread post in setLargerCover, so a bitmap decoded after
	 * the dialog stopped is recycled instead of being shown.
	 */
	private boolean _closed;

	/**
	 * Order matters: _previewInfo must be set before initComponent reads the parent code, and
	 * initShopItemComponent both fills the texts and starts the page loading.
	 */
	public PreviewMagazineIssueDialog(Context context, ObPreviewInfo previewInfo) {
		super(context,R.style.DialogTheme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.previewdialog);
		_previewInfo = previewInfo;
		initComponent();
		initShopItemComponent();
	}

	public void setOnSubmitListener(View.OnClickListener listener) {
		_enterListener = listener;
	}

	private void initComponent() {
		_btnSubscription = (Button) findViewById(R.id.button1);
		// Stops updates and frees the large cover before dismissing, then hands the click on to
		// the submit listener if one was set.
		_btnSubscription.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_obPreviewPageDomain.stopUpdate();
				if(_bmLarger != null)
					_bmLarger.recycle();
				_bmLarger = null;
				dismiss();
				if (_enterListener != null)
					_enterListener.onClick(v);
			}
		});
		// The button shows only when the parent code is empty or the literal text "null"; a real
		// null here would throw on equals.
		String parentCode = _previewInfo.getMagazineIssueInfo().getParentCode();
		if (parentCode.equals("") || parentCode.equals("null"))
			_btnSubscription.setVisibility(View.VISIBLE);
		else
			_btnSubscription.setVisibility(View.INVISIBLE);

		_btnClose = (Button) findViewById(R.id.button2);
		_btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ClickClose", "i want dissmiss");
				_obPreviewPageDomain.stopUpdate();
				if(_bmLarger != null)
					_bmLarger.recycle();
				_bmLarger = null;
				dismiss();
			}
		});

		_scrollView = (ScrollPageController) findViewById(R.id.list);
		// The controller asks this dialog for spread views through pageStateChange.
		_scrollView.setViewerListener(this);
		_scrollView.setLongClickable(false);

	}

	private void initShopItemComponent() {
		_root = (RelativeLayout) findViewById(R.id.rootDialog);
		_image = (ObMagazineImageView) findViewById(R.id.img);
		// Tapping the cover lays the large image over the whole root, minus its padding, and
		// brings it to the front; the shrink animation only plays later, when the large image
		// itself is tapped.
		_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_largeImage.setVisibility(View.VISIBLE);
				_largeImage.layout(0 + _largeImage.getPaddingLeft(), 0 + _largeImage.getPaddingTop(),
						_root.getWidth() - _largeImage.getPaddingRight(), _root.getHeight() - _largeImage.getPaddingBottom());
				_largeImage.bringToFront();
				if (_scaleAnimation == null) {

					Rect r = new Rect(_image.getLeft(), _image.getTop(), _image.getRight(), _image.getBottom());

					float scaleWidth = r.width() / _largeImage.getWidth();
					float scaleHigh = r.height() / _largeImage.getHeight();

					// Shrinks from full size to 40% in both axes around the top-left corner over
					// 250 ms; the end listener then hides the large image.
					_scaleAnimation = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, 0.0f, 0.0f);
					_scaleAnimation.setDuration(250);

					_scaleAnimation.setDetachWallpaper(false);
					_scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							_largeImage.clearAnimation();
							_largeImage.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		});
		_largeImage = (ObMagazineImageView) findViewById(R.id.imageViewLargeImage);
		_largeImage.setCenter();
		_largeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_largeImage.startAnimation(_scaleAnimation);
			}
		});
		_txtMagazineName = (TextView) findViewById(R.id.txtIssueName);
		_txtMelnevexPrice = (TextView) findViewById(R.id.txtMelnevexPrice);
		_txtAuthorName = (TextView) findViewById(R.id.txtAuthor);
		_txtSavePrice = (TextView) findViewById(R.id.txtSaveSubscription);
		_txtPrintListPrice = (TextView) findViewById(R.id.txtPrintListPrice);
		_txtSingleIssue = (TextView) findViewById(R.id.txtSingleIssue);
		_groupSubscription = (LinearLayout) findViewById(R.id.groupSubscription);
		_txtYouSave = (TextView) findViewById(R.id.txtYouSave);
		_loading = (ProgressBar) findViewById(R.id.loading);
		// Both calls need the views found above, so they come last.
		setShopItemData();
		loadPreviewPageData();
	}

	private void setShopItemData_backup() {

	}

	private void loadPreviewPageData() {
		MagazineIssueInfo issueInfo = _previewInfo.getMagazineIssueInfo();

		// One domain per issue code, head code and magazine type.
		_obPreviewPageDomain = ObClientRootContext.getServiceRoot().getUserContext()
				.getPreviewDomain(issueInfo.getMagazineIssueCode(), issueInfo.getHeadCode(), _previewInfo.getMagazineType());
		// The snapshot holds the pages known now; the request built from it reports later changes
		// through the listener below.
		ObDomainSnapshot<List<PageInfo>> snapShot = _obPreviewPageDomain.takeSnapShot();
		_listPageInfo = snapShot.getInfolist();
		ObDomainRequestContext<List<PageInfo>> request = _obPreviewPageDomain.newUpdatingRequest(snapShot);
		request.setUpdateListener(new ObDomainUpdateRequestListener<List<PageInfo>>() {
			@Override
			public void requestDidStart() {

			}

			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<PageInfo>> result) {
				result.isSuccess();
			}

			@Override
			public void updateProgressValue(int successPercent) {

			}

			@Override
			public void requestitemDidUpdate(List<PageInfo> listInfo, UpdateKind.Action action) {
				if (action == UpdateKind.Action.Update) {
					PageInfo pageInfo = listInfo.get(0);
					// The cover is alone, then two pages per spread, so page 5 maps to spread 3. indexOf depends on
					// PageInfo equality, and a missing page (-1) maps to spread 0. Only the
					// selected spread and its direct neighbours are redrawn; the others show the
					// change when they are built again.
					int index = _listPageInfo.indexOf(pageInfo);
					int dataIndex = (index + 1) / 2;

					int currentIndex = _scrollView.getSelectedItemPosition();
					if (dataIndex >= currentIndex - 1 && dataIndex <= currentIndex + 1) {
						_scrollView.refreshView(dataIndex);
					}

				} else if (action == UpdateKind.Action.Add) {
					// An Add replaces the whole list, so the strip is reset with the new page
					// count rather than refreshed spread by spread.
					_listPageInfo = listInfo;
					_scrollView.setDataList(null, true, _listPageInfo.size(), true);
				}

			}
		});
		request.start(getContext());
		// Cached pages are shown at once; an empty snapshot leaves the strip unset until an Add
		// arrives.
		if (_listPageInfo.size() > 0) {
			_scrollView.setDataList(null, true, _listPageInfo.size(), true);
		}
	}

	private void setShopItemData() {
		MagazineInfo info = _previewInfo.getMagazineInfo();
		MagazineIssueInfo lastInfo = _previewInfo.getMagazineIssueInfo();
		List<SubscriptionInfo> subscriptionInfoList = _previewInfo.getSubscriptionInfo();
		ImageLoader mImageLoader = new ImageLoader();

		String coverPath = lastInfo.getCoverPath();
		// A cache hit shows the cover and hides the spinner; a miss keeps the spinner up and, if
		// the path is not null, asks the loader for an image at the cover view's layout size.
		Bitmap bm = mImageLoader.getCache(coverPath);
		if (bm != null) {
			_loading.setVisibility(View.GONE);
			_image.setImageBitmap(bm);

		} else {
			_image.setImageBitmap(null);
			_loading.setVisibility(View.VISIBLE);

			if (coverPath != null) {
				mImageLoader.load(coverPath, _image, _image.getLayoutParams().width, _image.getLayoutParams().height,
						true);
			}
		}
		// The full-size cover is decoded from the same path whether or not the small one was
		// cached.
		setLargerCover(coverPath);

		// With magazine info, prices come from the subscription with the most issues, if there is
		// one; without it, the author line is shown and the single-issue price is used.
		if (info != null) {
			_txtMagazineName.setText(lastInfo.getIssueName());
			_groupSubscription.setVisibility(View.VISIBLE);
			if (subscriptionInfoList != null) {
				SubscriptionInfo hightAmountSubscription = findHigherAmount(subscriptionInfoList);
				if (hightAmountSubscription == null) {
					setPrice(lastInfo.getPrices(), 1, lastInfo.getPrintListPrice());
					_txtSingleIssue.setVisibility(View.INVISIBLE);
				} else {
					// The comparison price scales with the issue count, so 12 issues at a real
					// price of 50 compare against 600.
					int amount = hightAmountSubscription.getIssueAmount();
					setPrice(hightAmountSubscription.getPrices(), amount, amount * info.getRealPrice());

					PriceInfo lowPrice = lastInfo.getPrices().getLowestPrice(0);
					if (lowPrice != null) {
						_txtSingleIssue.setText("Or Buy Single Issue : THB "
								+ _priceFormat.format(lastInfo.getPrices().getLowestPrice(0).getPrice()));
					} else {
						_txtSingleIssue.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				setPrice(lastInfo.getPrices(), 1, lastInfo.getPrintListPrice());
				_txtSingleIssue.setVisibility(View.INVISIBLE);
			}
			_txtAuthorName.setVisibility(View.GONE);
		} else {
			_txtMagazineName.setText(lastInfo.getIssueName());
			_txtAuthorName.setVisibility(View.VISIBLE);
			_txtSingleIssue.setVisibility(View.GONE);
			_txtAuthorName.setText(lastInfo.getAuthor());
			setPrice(lastInfo.getPrices(), 1, lastInfo.getPrintListPrice());
		}

	}

	/**
	 * The file is read, decrypted and decoded off the main thread. Any exception, including a null
	 * path making File throw, is printed and leaves data null, so nothing is posted and the large
	 * image keeps whatever it had.
	 */
	private void setLargerCover(final String filePath) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				 byte[] data = null;
				 try
				 {
				    data = Utils.readAllByte(new File(filePath));
					data = Utils.decrypt(data);
				 }
				 catch ( FileNotFoundException e )
				 {
				     e.printStackTrace();
				 }
				 catch ( Exception e )
				 {
				    
				    e.printStackTrace();
				 }
				 
			    if (data != null)
				{
					final Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							// Runs on the main thread after onStop may already have run, so the
							// flag decides between keeping and recycling the new bitmap.
							if (_closed) {
								if (bm != null)
									bm.recycle();
								return;
							}
							_bmLarger = bm;
							_largeImage.setImageBitmap(_bmLarger);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Returns the first subscription with the strictly largest issue amount, or null for an empty
	 * list; for amounts 3, 12, 12 it returns the first 12.
	 */
	private SubscriptionInfo findHigherAmount(List<SubscriptionInfo> listSubscriptionInfo) {
		SubscriptionInfo result = null;
		int count = listSubscriptionInfo.size();
		for (int i = 0; i < count; i++) {
			SubscriptionInfo subScriptionInfo = listSubscriptionInfo.get(i);
			if (result == null) {
				result = listSubscriptionInfo.get(i);
			} else {
				int amount = result.getIssueAmount();
				if (subScriptionInfo.getIssueAmount() > amount) {
					result = subScriptionInfo;
				}
			}
		}
		return result;
	}

	/**
	 * Prefers the price found under the key "WEB_TH", then the lowest price. If neither exists it
	 * hides the whole subscription group and returns null without touching the price texts.
	 */
	private PriceInfo setPrice(PricesList priceInfo, int amount, double printListPrice) {

		PriceInfo priceChoose = priceInfo.getPriceByMethod("WEB_TH");
		if (priceChoose == null) {
			priceChoose = priceInfo.getLowestPrice(0);

			if (priceChoose == null) {
				_groupSubscription.setVisibility(View.INVISIBLE);
				return null;
			}
		}

		if (amount == 1)
			_txtMelnevexPrice.setText("Single Issue: THB " + _priceFormat.format(priceChoose.getPrice()));
		else
			_txtMelnevexPrice.setText(amount + " Issues: THB " + _priceFormat.format(priceChoose.getPrice()));
		_txtPrintListPrice.setText("Paperback Price: THB " + _priceFormat.format(printListPrice));
		// The saving is hidden when the list price is 0, which also keeps calculateSavePrice from
		// dividing by zero, or when it is below the chosen price; equal prices show "0% Saved".
		if (printListPrice == 0 || printListPrice < priceChoose.getPrice()) {
			_txtSavePrice.setVisibility(View.INVISIBLE);
		} else {

			calculateSavePrice(priceChoose.getPrice(), printListPrice);
		}

		return priceChoose;
	}

	/**
	 * The percent is truncated by the int cast: a price of 67 against a list price of 100 gives a
	 * difference of 33 and shows "(33% Saved)".
	 */
	private void calculateSavePrice(double price, double printListPrice) {
		double diffPrice = printListPrice - price;
		int percent = (int) ((100 * diffPrice) / printListPrice);
		_txtSavePrice.setText("(" + percent + "% Saved)");
		_txtYouSave.setText("You Save : THB " + _priceFormat.format(diffPrice));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag is set before the bitmap is freed, so a decode that finishes later sees it and
		// recycles its own bitmap.
		_closed = true;
		_obPreviewPageDomain.stopUpdate();
		if(_bmLarger != null)
			_bmLarger.recycle();
		_bmLarger = null;
	}

	@Override
	public View pageStateChange(PageViewInfo pageViewInfo) {
		PreviewMagazineIssueItemView view;
		if (pageViewInfo.getState() == ScrollPageRequestListener.State.OutOfStage) {
			view = null;
			PreviewMagazineIssueItemView pageInfo = (PreviewMagazineIssueItemView) pageViewInfo.getView();
			if (pageInfo != null)
				pageInfo.destoryView();
		} else {
			view = new PreviewMagazineIssueItemView(getContext());
			int index = pageViewInfo.getPageIndex();
			if (index == 0) {
				view.setInfo(null, _listPageInfo.get(index), _mImageLoader, true);

			} else if (index == _listPageInfo.size()) {
				view.setInfo(_listPageInfo.get(index - 1), null, _mImageLoader, false);

			} else {
				view.setInfo(_listPageInfo.get(index - 1), _listPageInfo.get(index), _mImageLoader, false);
			}
		}
		return view;

	}

	@Override
	public void renderActive() {

	}

}

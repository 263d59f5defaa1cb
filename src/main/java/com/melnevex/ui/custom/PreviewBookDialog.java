/*
 * Shows a preview dialog for one magazine issue or book built from an ObPreviewInfo: the
 * constructor inflates the layout, wires the buttons, then fills the cover, text and price fields.
 * The cover thumbnail comes from the ImageLoader cache or an asynchronous load. The full-size
 * cover is read from a file, decrypted and decoded on a worker thread, then posted to the main
 * thread into the large image view. Tapping the thumbnail overlays the large image on the dialog,
 * and tapping that image shrinks and hides it. As a ScrollPageRequestListener it also creates and
 * destroys paged preview views over _listPageInfo.
 */
package com.melnevex.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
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
import com.melnevex.ui.ScrollPageRequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PreviewBookDialog extends Dialog implements ScrollPageRequestListener {
	private Button _btnSubscription, _btnClose, _btnGetSample;

	/**
	 * Pages shown by pageStateChange, two neighbouring entries per view, so a list of n pages
	 * gives view indices 0 to n.
	 */
	private List<PageInfo> _listPageInfo = new ArrayList<PageInfo>();
	private View.OnClickListener _enterListener, _getSampleListener;

	private RelativeLayout _root;
	private ImageLoader _mImageLoader = new ImageLoader();
	/**
	 * Groups thousands and prints no fraction digits, so 12500 shows as "12,500" and 1234.4 as
	 * "1,234".
	 */
	private DecimalFormat _priceFormat = new DecimalFormat("#,###");

	/* Shop Item Properties */
	private ObPreviewInfo _previewInfo;

	private ObMagazineImageView _image, _largeImage;
	private TextView _txtMagazineName, _txtAuthorName, _txtMelnevexPrice,
			_txtSavePrice, _txtPrintListPrice, _txtCategory, _txtPublisher,
			_txtDescription, _txtPrintLength;
	private LinearLayout _groupSubscription;
	private ScaleAnimation _scaleAnimation;
	/**
	 * Assigned only on the main thread after a decode, and recycled then nulled by each of the
	 * three buttons before the dialog is dismissed.
	 */
	private Bitmap _bmLarger;
	private ProgressBar _loading;

	/**
	 * setContentView must run before the init methods because they look up views, and _previewInfo
	 * must be set first because initComponent reads the issue's parent code.
	 */
	public PreviewBookDialog(Context context, ObPreviewInfo previewInfo) {
		super(context, R.style.DialogTheme);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.previewbookdialog);
		_previewInfo = previewInfo;
		initComponent();
		initShopItemComponent();
	}

	/**
	 * The listener runs after the dialog is dismissed and the large bitmap is recycled, so it must
	 * not expect the dialog's views to still be on screen.
	 */
	public void setOnSubmitListener(View.OnClickListener listener) {
		_enterListener = listener;
	}

	public void setOnGetSampleListener(View.OnClickListener listener) {
		_getSampleListener = listener;
	}

	private void initComponent() {
		_btnSubscription = (Button) findViewById(R.id.button1);
		_btnSubscription.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_bmLarger != null) {
					_bmLarger.recycle();
				}
				_bmLarger = null;

				PreviewBookDialog.this.dismiss();
				if (_enterListener != null) {
					_enterListener.onClick(v);
				}
			}
		});

		// The subscription button is shown only when the parent code is empty or the literal text
		// "null". INVISIBLE keeps its space in the layout, and a null parent code would throw
		// here.
		String parentCode = _previewInfo.getMagazineIssueInfo().getParentCode();
		if (parentCode.equals("") || parentCode.equals("null")) {
			_btnSubscription.setVisibility(View.VISIBLE);
		} else {
			_btnSubscription.setVisibility(View.INVISIBLE);
		}

		_btnClose = (Button) findViewById(R.id.button2);
		_btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_bmLarger != null) {
					_bmLarger.recycle();
				}
				_bmLarger = null;
				PreviewBookDialog.this.dismiss();
			}
		});

		_btnGetSample = (Button) findViewById(R.id.btnGetSample);
		_btnGetSample.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_bmLarger != null) {
					_bmLarger.recycle();
				}
				_bmLarger = null;

				PreviewBookDialog.this.dismiss();
				if (_getSampleListener != null) {
					_getSampleListener.onClick(v);
				}
			}
		});

		// Runs after the parent-code check, so an iOS issue hides both buttons whatever the parent
		// code is, leaving only Close.
		if (_previewInfo.getMagazineIssueInfo().isIOS()) {
			_btnSubscription.setVisibility(View.INVISIBLE);
			_btnGetSample.setVisibility(View.INVISIBLE);
		}

	}

	private void initShopItemComponent() {
		_root = (RelativeLayout) findViewById(R.id.rootDialog);
		_image = (ObMagazineImageView) findViewById(R.id.img);
		_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_largeImage.setVisibility(View.VISIBLE);
				// Lays the large image out to the root's full size minus its own padding before
				// bringToFront, so it covers the whole dialog on top of the other views.
				_largeImage.layout(0 + _largeImage.getPaddingLeft(),
						0 + _largeImage.getPaddingTop(),
						_root.getWidth() - _largeImage.getPaddingRight(),
						_root.getHeight() - _largeImage.getPaddingBottom());

				_largeImage.bringToFront();

				// Built on the first thumbnail tap and reused afterwards. It scales both axes from
				// 100% to 40% in 250 ms, pivoting on the view's top-left pixel (0,0).
				if (_scaleAnimation == null) {
					Rect rectLarger = new Rect(_image.getLeft(),
							_image.getTop(), _image.getRight(),
							_image.getBottom());
					float horizontalRatio = rectLarger.width()
							/ _largeImage.getWidth();
					float verticalRatio = rectLarger.height()
							/ _largeImage.getHeight();
					_scaleAnimation = new ScaleAnimation(1f, 0.4f, 1f, 0.4f,
							0f, 0f);

					_scaleAnimation.setDuration(250);
					_scaleAnimation.setDetachWallpaper(false);
					_scaleAnimation
							.setAnimationListener(new Animation.AnimationListener() {

								public void onAnimationStart(Animation animation) {
								}

								public void onAnimationRepeat(Animation animation) {
								}

								// Clearing and hiding at the end returns the large image to its
								// hidden state until the thumbnail is tapped again.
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
			public void onClick(View v) {
				// Plays the shrink animation that the thumbnail's click handler creates on its
				// first tap.
				_largeImage.startAnimation(_scaleAnimation);
			}
		});
		_txtMagazineName = (TextView) findViewById(R.id.txtIssueName);
		_txtMelnevexPrice = (TextView) findViewById(R.id.txtMelnevexPrice);
		_txtAuthorName = (TextView) findViewById(R.id.txtAuthor);
		_txtSavePrice = (TextView) findViewById(R.id.txtSaveSubscription);
		_txtPrintListPrice = (TextView) findViewById(R.id.txtPrintListPrice);
		_groupSubscription = (LinearLayout) findViewById(R.id.groupSubscription);

		_txtPrintLength = (TextView) findViewById(R.id.txtPrintLength);
		_txtPublisher = (TextView) findViewById(R.id.txtPublisher);
		_txtDescription = (TextView) findViewById(R.id.txtDescription);
		_txtCategory = (TextView) findViewById(R.id.txtCategory);

		_loading = (ProgressBar) findViewById(R.id.loading);
		setShopItemData();
	}

	private void setShopItemData_backup() {
	}

	/**
	 * Chooses between two layouts: with MagazineInfo it prices the subscription that has the most
	 * issues, and without it shows book details (author, publisher, summary, page count) and a
	 * single-copy price. Both paths take the cover path and issue name from the MagazineIssueInfo.
	 */
	private void setShopItemData() {
		MagazineInfo info = _previewInfo.getMagazineInfo();
		MagazineIssueInfo lastInfo = _previewInfo.getMagazineIssueInfo();
		List<SubscriptionInfo> subscriptionInfoList = _previewInfo
				.getSubscriptionInfo();

		// A local loader, separate from the _mImageLoader field used for the page views.
		ImageLoader mImageLoader = new ImageLoader();
		String coverPath = lastInfo.getCoverPath();
		// A cached cover is shown at once with the spinner hidden. Otherwise the view is cleared,
		// the spinner is shown, and an asynchronous load at the view's layout size is requested
		// when a path exists.
		Bitmap bm = mImageLoader.getCache(coverPath);
		if (bm != null) {
			_loading.setVisibility(View.GONE);
			_image.setImageBitmap(bm);
		} else {
			_image.setImageBitmap(null);
			_loading.setVisibility(View.VISIBLE);

			if(coverPath != null)
			mImageLoader.load(coverPath, _image, _image.getLayoutParams().width,
					_image.getLayoutParams().height, true);
		}
		// The full-size cover is loaded from the same path whether or not the thumbnail was
		// cached.
		setLargerCover(coverPath);
		if (info != null) {
			_txtMagazineName.setText(lastInfo.getIssueName());
			_groupSubscription.setVisibility(View.VISIBLE);
			_txtCategory.setText("Category : " + lastInfo.getCategory());
			if (subscriptionInfoList != null) {
				SubscriptionInfo hightAmountSubscription = findHigherAmount(subscriptionInfoList);
				if (hightAmountSubscription == null) {
					setPrice(lastInfo.getPrices(), 1,
							lastInfo.getPrintListPrice());
					_txtPublisher.setVisibility(View.INVISIBLE);
				} else {

					int amount = hightAmountSubscription.getIssueAmount();

					// The list price is the issue count times the single real price. For example,
					// 12 issues at 100 give 1200, and a chosen price of 900 then shows "(25%
					// Saved)".
					setPrice(hightAmountSubscription.getPrices(), amount,
							amount * info.getRealPrice());

					// When this issue has no lowest price, the publisher line is hidden instead of
					// showing a single-issue price.
					PriceInfo lowPrice = lastInfo.getPrices().getLowestPrice(0);
					if (lowPrice != null) {
						_txtPublisher
								.setText("Or Buy Single Issue : THB "
										+ _priceFormat.format(lastInfo
												.getPrices().getLowestPrice(0)
												.getPrice()));
					} else {
						_txtPublisher.setVisibility(View.INVISIBLE);
					}

				}
			} else {
				setPrice(lastInfo.getPrices(), 1, lastInfo.getPrintListPrice());
			}

			_txtAuthorName.setVisibility(View.GONE);
		} else {
			_txtMagazineName.setText(lastInfo.getIssueName());
			_txtAuthorName.setVisibility(View.VISIBLE);
			_txtCategory.setText("Category : " + lastInfo.getCategory());
			_txtAuthorName.setText(lastInfo.getAuthor());
			_txtPublisher.setText("Publisher :" + lastInfo.getPublisher());
			_txtDescription.setText(lastInfo.getSummary());
			_txtPrintLength.setText("Print Length : "
					+ lastInfo.getPrintlength() + " Pages");
			setPrice(lastInfo.getPrices(), 1, lastInfo.getPrintListPrice());
		}
	}

	/**
	 * Reads the whole file and decrypts it off the main thread, printing any exception. When
	 * reading fails, data stays null and nothing is posted. Decoding also runs on the worker, and
	 * only the assignment and setImageBitmap are posted to the main looper, because views must be
	 * touched there.
	 */
	private void setLargerCover(final String filePath) {
		new Thread(new Runnable() {
			public void run() {
				byte[] data = null;
				try {
					data = Utils.readAllByte(new File(filePath));
					data = Utils.decrypt(data);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (data != null) {
					final Bitmap decoded = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							_bmLarger = decoded;
							_largeImage.setImageBitmap(_bmLarger);
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Returns the entry with the largest issue amount. Ties keep the earlier one because the
	 * comparison is strict, so amounts [3, 12, 12] pick index 1. An empty list returns null, and
	 * the caller then falls back to single-issue pricing.
	 */
	private SubscriptionInfo findHigherAmount(
			List<SubscriptionInfo> listSubscriptionInfo) {
		int count = listSubscriptionInfo.size();
		SubscriptionInfo result = null;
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
	 * Prefers the price whose method is "WEB_TH", then the lowest price. With neither, it hides
	 * the subscription group and returns null without touching the text fields. A positive amount
	 * other than 1 is prefixed to the price label.
	 */
	private PriceInfo setPrice(PricesList priceInfo, int amount,
			double printListPrice) {
		PriceInfo priceChoose = priceInfo.getPriceByMethod("WEB_TH");
		if (priceChoose == null) {
			priceChoose = priceInfo.getLowestPrice(0);
			if (priceChoose == null) {
				_groupSubscription.setVisibility(View.INVISIBLE);
				return null;
			}
		}

		if (amount == 1) {
			_txtMelnevexPrice.setText("Our Price : THB "
					+ _priceFormat.format(priceChoose.getPrice()));
		} else {
			_txtMelnevexPrice.setText(amount + " Our Price : THB "
					+ _priceFormat.format(priceChoose.getPrice()));
		}
		_txtPrintListPrice.setText("Print List Price: THB "
				+ _priceFormat.format(printListPrice));
		// The saving label is hidden when the list price is zero, which avoids dividing by zero in
		// calculateSavePrice, or when the list price is below the chosen price. An equal price
		// shows "(0% Saved)".
		if (printListPrice == 0 || printListPrice < priceChoose.getPrice()) {
			_txtSavePrice.setVisibility(View.INVISIBLE);
		} else {
			_txtSavePrice.setText(calculateSavePrice(priceChoose.getPrice(),
					printListPrice));

		}

		return priceChoose;
	}

	/**
	 * The percentage is truncated toward zero by the int cast. A price of 999 against a list price
	 * of 1200 gives 201*100/1200 = 16.75, shown as "(16% Saved)".
	 */
	private String calculateSavePrice(double price, double printListPrice) {
		double diffPrice = printListPrice - price;

		int percent = (int) (diffPrice * 100 / printListPrice);
		return "(" + percent + "% Saved)";
	}

	@Override
	public void renderActive() {

	}

	@Override
	public View pageStateChange(PageViewInfo pageViewInfo) {
		PreviewMagazineIssueItemView previewPage = null;
		if (pageViewInfo.getState() == ScrollPageRequestListener.State.OutOfStage) {
			previewPage = (PreviewMagazineIssueItemView) pageViewInfo.getView();
			if (previewPage != null) {
				previewPage.destoryView();
			}
			previewPage = null;
		} else {
			previewPage = new PreviewMagazineIssueItemView(this.getContext());
			int index = pageViewInfo.getPageIndex();

			if (index == 0) {
				previewPage.setInfo(null, _listPageInfo.get(index),
						_mImageLoader, true);
			} else if (index == _listPageInfo.size()) {
				previewPage.setInfo(_listPageInfo.get(index - 1), null,
						_mImageLoader, false);
			} else {
				previewPage.setInfo(_listPageInfo.get(index - 1),
						_listPageInfo.get(index), _mImageLoader, false);
			}
		}

		return previewPage;
	}
}

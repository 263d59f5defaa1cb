/*
 * Search screen with two tabs, magazines and books, each backed by an ObListView whose rows are
 * built and filled through ViewRequestListener callbacks. The selected tab is encoded by which
 * toggle text view is disabled: switchEnabled disables the chosen one, and the search button reads
 * that to pick searchMagazine or searchBook. Each search clears its list, shows loading on
 * ShopMainView._shopGroup, sends the typed text over the shared service session, then closes
 * loading and either fills the list or shows a toast. Row button clicks go to
 * ShopMainView._shopGroup for price dialogs, details, free items or previews.
 */
package com.melnevex.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.ui.ObPreviewInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObClientServiceSession;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ObRequestSearchBook;
import com.melnevex.service.ObRequestSearchMagazine;
import com.melnevex.ui.custom.ObListView;
import com.melnevex.ui.custom.ObTextView;
import com.melnevex.ui.custom.ObTextViewWithBorder;
import com.melnevex.ui.custom.ShopBookListItem;
import com.melnevex.ui.custom.ShopMagazineListItem;
import com.melnevex.ui.custom.WidgetShopCenter;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchMainView extends LinearLayout {
	/**
	 * Static, so results are shared by all instances; a search replaces the reference with the
	 * returned list, and clearSearchHistory empties whichever lists are current.
	 */
	private static List<MagazineInfo> _listMagazineSearch = new ArrayList<MagazineInfo>();
	private static List<MagazineIssueInfo> _listBookSearch = new ArrayList<MagazineIssueInfo>();

	/**
	 * One image loader serves the rows of both lists.
	 */
	private ImageLoader mImageLoader = new ImageLoader();

	private ObListView<ShopMagazineListItem, MagazineInfo> _listViewMagazine;
	private ObListView<ShopBookListItem, MagazineIssueInfo> _listViewBook;

	/**
	 * The list calls create for each new row, which attaches the magazine click handler once, and
	 * requestView to bind a new or reused row to the item at position.
	 */
	private ViewRequestListener<ShopMagazineListItem, MagazineInfo> _requestViewMagazineListener = new ViewRequestListener<ShopMagazineListItem, MagazineInfo>() {
		@Override
		public ShopMagazineListItem requestView(ShopMagazineListItem view,
				MagazineInfo info, int position) {
			view.setInfo(info, mImageLoader, position);
			return view;
		}

		@Override
		public ShopMagazineListItem create() {
			// _context is set in the constructor, which runs before the list can ask for rows.
			ShopMagazineListItem view = new ShopMagazineListItem(_context);
			view.setButtonEventListener(_eventViewMagazine);
			return view;
		}
	};

	private ViewRequestListener<ShopBookListItem, MagazineIssueInfo> _requestViewBookListener = new ViewRequestListener<ShopBookListItem, MagazineIssueInfo>() {
		@Override
		public ShopBookListItem requestView(ShopBookListItem view,
				MagazineIssueInfo info, int position) {
			view.setInfo(info, mImageLoader, position, false);
			return view;
		}

		@Override
		public ShopBookListItem create() {
			ShopBookListItem view = new ShopBookListItem(_context);
			view.setButtonEventListener(_eventViewBook);
			return view;
		}
	};

	/**
	 * Buy opens the price dialog for the magazine's latest issue, passing its subscription info,
	 * the user's subscription for that magazine code and a last argument of 0 (books pass 1); any
	 * other button opens the magazine's detail.
	 */
	private ButtonEventListener _eventViewMagazine = new ButtonEventListener() {
		@Override
		public void gotButtonClick(View v, View item) {
			ShopMagazineListItem shopItem = (ShopMagazineListItem) item;
			MagazineInfo info = shopItem.getInfo();
			if (v.getId() == R.id.btnBuy)
				ShopMainView._shopGroup.showPriceDialog(
						info.getLastedMagazineIssueInfo(),
						info.getSubscriptionInfo(),
						ObClientRootContext.getServiceRoot().getUserContext()
								.getUserSubscription(
										info.getMagazineCode()), 0);
			else
				ShopMainView._shopGroup.showShopDetail(info);
		}
	};

	/**
	 * Buy fetches the issue for free only when its price is free and the user is logged in;
	 * otherwise it opens the price dialog with no subscription data. The preview button or cover
	 * image opens a preview only for an issue not yet purchased; other clicks do nothing.
	 */
	private ButtonEventListener _eventViewBook = new ButtonEventListener() {
		@Override
		public void gotButtonClick(View v, View item) {
			int id = v.getId();
			MagazineIssueInfo info = ((ShopBookListItem) item).getInfo();
			if (id == R.id.btnBuy) {
				if (info.getPrices().isFree() && ObClientRootContext.getServiceRoot().getUserContext().isLogin())
					ShopMainView._shopGroup.getFree(info, 1);
				else
					ShopMainView._shopGroup.showPriceDialog(info, null, null,
						1);
			} else if ((id == R.id.btnPreview || id == R.id.img) && !info.isPurchased())
				ShopMainView._shopGroup.showPreviewBook(new ObPreviewInfo(null,
						info, null, 1));
		}
	};

	private Button _btnClearText;
	private ImageButton _imgSearch;
	private EditText _etxtSearch;
	private ImageView _imgCurrentIcon;

	private ObTextView _txtMagazine;
	private ObTextViewWithBorder _txtBook;

	private LinearLayout _layoutBody;

	private Context _context;

	public ShopSearchMainView(Context context) {
		super(context);
		_context = context;

		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.searchingmainview, this, true);

		// Bottom padding of WidgetShopCenter.WIDGET_HEIGHT keeps the content clear of that widget.
		setPadding(0, 0, 0, WidgetShopCenter.WIDGET_HEIGHT);

		initComponent();
	}

	/**
	 * txtOn becomes the selected tab: disabled, so clicking it again does nothing, in black with
	 * the medium font; txtOff is enabled again in grey with the thin font.
	 */
	private void switchEnabled(TextView txtOn, TextView txtOff) {
		txtOn.setEnabled(false);
		txtOn.setTextColor(Color.BLACK);
		txtOn.setTypeface(ObTextView.GetFontMedium(_context));

		txtOff.setEnabled(true);
		txtOff.setTextColor(_context.getResources().getColor(R.color.TxtGayColor));
		txtOff.setTypeface(ObTextView.getFontThin(_context));
	}

	public void clearSearchHistory() {
		_listMagazineSearch.clear();
		_listBookSearch.clear();
	}

	/**
	 * Both lists are built up front and swapped in and out of _layoutBody when tabs change. The
	 * toggle handlers use _imgCurrentIcon and _layoutBody, which are assigned further down; this
	 * works because the handlers only run after this method returns.
	 */
	private void initComponent() {
		_listViewMagazine = new ObListView<ShopMagazineListItem, MagazineInfo>(_context);
		_listViewMagazine.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_listViewMagazine.setOnViewRequestListener(_requestViewMagazineListener);

		_listViewBook = new ObListView<ShopBookListItem, MagazineIssueInfo>(_context);
		_listViewBook.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_listViewBook.setOnViewRequestListener(_requestViewBookListener);

		_txtMagazine = (ObTextView) this.findViewById(R.id.txtToggle1);
		_txtMagazine.setText("Magazines");
		_txtMagazine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_imgCurrentIcon.setImageResource(R.drawable.ic_shopmagazine);
				switchEnabled(_txtMagazine, _txtBook);
				// Removing the other list first keeps exactly one list in the body.
				_layoutBody.removeView(_listViewBook);
				_layoutBody.addView(_listViewMagazine);
			}
		});

		_txtBook = (ObTextViewWithBorder) this.findViewById(R.id.txtToggle2);
		_txtBook.setText("Books");
		_txtBook.setBorder(ObTextViewWithBorder.Border.Left);
		_txtBook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_imgCurrentIcon.setImageResource(R.drawable.ic_shopbook);
				switchEnabled(_txtBook, _txtMagazine);
				_layoutBody.removeView(_listViewMagazine);
				_layoutBody.addView(_listViewBook);
			}
		});

		_imgCurrentIcon = (ImageView) this.findViewById(R.id.imSearchIcon);
		_imgSearch = (ImageButton) this.findViewById(R.id.imbSearch);
		_imgSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected tab is the disabled one
				if (!_txtMagazine.isEnabled()) {
					ShopMainView._shopGroup.showLoading();
					searchMagazine();
				} else {
					ShopMainView._shopGroup.showLoading();
					searchBook();
				}
			}
		});

		_etxtSearch = (EditText) this.findViewById(R.id.etxtSearch);
		_btnClearText = (Button) this.findViewById(R.id.btnClearText);
		_btnClearText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_etxtSearch.setText("");
			}
		});

		// Magazines starts selected, matching the magazine list added to the body just below.
		switchEnabled(_txtMagazine, _txtBook);

		_layoutBody = (LinearLayout) this.findViewById(R.id.layoutBody);
		_layoutBody.addView(_listViewMagazine);
	}

	/**
	 * The visible list is cleared before sending, so old results never show while loading; the
	 * query is the raw text of the search field.
	 */
	private void searchBook() {
				_listViewBook.clear();
				ObClientServiceSession session = ObClientRootContext
						.getServiceRoot().getSession();
				ObRequestContext<List<MagazineIssueInfo>> serviceRequest = new ObRequestSearchBook(
						session, _etxtSearch.getText().toString());
				serviceRequest
						.setListener(new ObRequestListener<List<MagazineIssueInfo>>() {
							@Override
							public void requestDidStart() {
							}

							@Override
							public void requestDidFinishedWithResult(
									ObRequestResult<List<MagazineIssueInfo>> result) {
								// Loading is closed in both outcomes, matching the showLoading
								// call the search button makes before calling this method.
								ShopMainView._shopGroup.closeLoading();
								if (result.isSuccess()) {
									// Replaces the static list reference with the returned data
									// instead of copying into the old list.
									_listBookSearch = result.getData();
									_listViewBook.setListInfo(_listBookSearch);
								} else {
									// On failure the request's message shows briefly and the list
									// stays empty, since it was cleared before sending.
									Toast.makeText(_context,
											result.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				serviceRequest.start(_context);

			}

	/**
	 * Same flow as searchBook, using the magazine search request and the magazine list.
	 */
	private void searchMagazine() {
		_listViewMagazine.clear();
		ObClientServiceSession session = ObClientRootContext.getServiceRoot().getSession();
		ObRequestContext<List<MagazineInfo>> serviceRequest = new ObRequestSearchMagazine(session, _etxtSearch.getText().toString());
		serviceRequest.setListener(new ObRequestListener<List<MagazineInfo>>() {
			@Override
			public void requestDidStart() {
			}

			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<MagazineInfo>> result) {
					ShopMainView._shopGroup.closeLoading();
					if (result.isSuccess()) {
						_listMagazineSearch = result.getData();
						_listViewMagazine.setListInfo(_listMagazineSearch);
					} else {
						Toast.makeText(_context, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
			}
		});
		serviceRequest.start(_context);
	}
}

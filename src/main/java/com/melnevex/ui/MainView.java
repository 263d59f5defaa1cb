/*
 * Runs the app's main screen as a TabActivity with three tabs: magazine library (index 0), book
 * library (index 1) and a shop tab hosting the ShopMainView activity. On first launch onCreate
 * starts SplashScreen and builds nothing; onActivityResult then calls initUI, which reads the
 * display, creates or reuses the views and rebuilds the tabs. State is shared through static
 * fields here and in other classes, such as _isloaded, ShopMainView._shopGroup and
 * BaseMainViewLibrary._editMode. Dialogs are created lazily by id in onCreateDialog. Long file
 * work runs on plain threads and posts its UI updates back through _handler.
 */
package com.melnevex.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.data.AccountInfo;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.CategoryInfo.Type;
import com.melnevex.data.FileInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.RedeemInfo;
import com.melnevex.data.ui.ObPreviewInfo;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.CategoryIssueDomain.CategoryType;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObClientServiceSession;
import com.melnevex.service.ObClientServiceSession.State;
import com.melnevex.service.ObClientServiceSessionFactory;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ObUserContext;
import com.melnevex.service.ObVoidRequestResult;
import com.melnevex.service.UserChangeListener;
import com.melnevex.ui.ShopMainView.ShopViewName;
import com.melnevex.ui.custom.ObTextView;
import com.melnevex.ui.custom.ObTextViewWithBorder;
import com.melnevex.ui.custom.ObTextViewWithBorder.Border;
import com.melnevex.ui.dialog.ActionItem;
import com.melnevex.ui.dialog.QuickAction;
import com.melnevex.ui.dialog.SubscriptionDialog;
import com.melnevex.ui.dialog.The1CardDetailDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Besides its own tabs, the activity receives callbacks from the library views (LibraryListener),
 * the shop tab (ShopEventListener), server requests (ObRequestListener) and user switches
 * (UserChangeListener).
 */
public class MainView extends TabActivity implements OnTabChangeListener,
		TabContentFactory, LibraryListener,
		ObRequestListener, ShopEventListener, UserChangeListener {

	/**
	 * Some MODE values also serve as tab indices: MODE_SHOP - 1 is 0, the magazine tab, and
	 * MODE_LIBRARY (2), when passed on to setCurrentTab, selects the shop tab.
	 */
	private static final int MODE_SHOP = 1;
	private static final int MODE_LIBRARY = 2;
	private static final int MODE_READING = 3;
	private static final int MODE_SORT = 4;
	private static final int MODE_SEARCH = 5;
	private static final int MODE_GROUP = 6;
	/**
	 * Tab tags that onTabChanged and createTabContent switch on. LOGIN replaces both library tags
	 * when the user name is "d", so both tabs then show the login page.
	 */
	private static final String LIBRARY = "library";
	private static final String BOOK = "book";
	private static final String SHOP = "shop";
	private static final String LOGIN = "login";
	/**
	 * Ids for showDialog. The literal ids 31 to 34 (forgot password, choose month, loading, login
	 * page) are also used and must not clash with these.
	 */
	private static final int DIALOG_TERMS = 52;
	private static final int DIALOG_SUBSCRIPTION = 53;
	private static final int DIALOG_PROMOTIONCODE = 54;
	private static final int DIALOG_ABOUT = 55;
	private static final int DIALOG_ASKDELETEISSUEINFO = 56;
	private static final int DIALOG_ASKFORMATFACTORY = 57;
	private static final int DIALOG_THE1CARD_REGISTER = 58;
	private static final int DIALOG_THE1CARD_DETAIL = 59;
	private static final int DIALOG_PICKDATE = 60;
	private static final int DIALOG_CONFIRMAISCODE = 62;

	/**
	 * Static, so it outlives the activity instance. onCreate skips the splash screen when it is
	 * true, initUI sets it, and onBackPressed clears it before the process exits.
	 */
	private static boolean _isloaded = false;
	/**
	 * Read by the loading dialog (id 33) when it is built. showLoading sets it just before
	 * showing, and because that dialog is removed on dismiss, each show picks up the current
	 * value.
	 */
	private static boolean _loadingCancelable = true;
	/**
	 * Rebuilt on every onClickOption. signOut dismisses it, so signOut expects the popup to have
	 * been created at least once.
	 */
	private QuickAction _optionPopUp;
	private TabHost _tab;

	private LibraryMagazineMainView _libraryView;
	private LibraryBookMainView _bookView;
	private LoginPage _loginPage;
	private ObClientServiceSessionFactory _factory;
	private TabSpec _libraryTab;
	private TabSpec _bookTab;
	private TabSpec _shopTab;
	ImageView _imbMagazine;
	ImageView _imbBook;
	ImageView _imbShop;
	private RelativeLayout _groupEdit;
	private TextView _btnDate;
	private TextView _btnTitle;
	private Button _btnRestore;
	private Button _btnClose;
	private RelativeLayout _groupTitleBar;
	private LinearLayout _groupFilter;
	private RelativeLayout _groupBack;
	private RelativeLayout _groupLibrary;
	private LinearLayout _groupShop;

	private RelativeLayout _groupShopTitleBar;
	private ShopCategoryMainView _categoryMainView;
	private TextView _txtShopName;
	private TextView _txtShopMagazineViewingName;
	private ObTextViewWithBorder _txtMode;
	private ObTextViewWithBorder _txtLocation;
	private AlphaAnimation _alphaSetting;
	private AlphaAnimation _alphaShop;
	private AlphaAnimation _alphaBook;
	private AlphaAnimation _alphaMagazine;
	private ImageButton _btnSetting;
	private TextView _txtLibraryLocation;
	private Button _btnBack;
	/**
	 * A redeem request held back while DIALOG_CONFIRMAISCODE asks the user to confirm it. It is
	 * set to null when that dialog is cancelled or when the request finishes.
	 */
	private ObRequestContext<RedeemInfo> _instantBuyPromotionCode;
	/**
	 * Text placed into the promotion code field when that dialog is built. requestRedeem sets it,
	 * and dismissing the dialog resets it to empty.
	 */
	private String _promotionCode;
	/**
	 * Static hand-off from alertDeleteIssue to the confirm dialog and to deleteIssueInfo, which
	 * reads it on a worker thread.
	 */
	private static MagazineIssueInfo _instantDeleteIssueInfo;
	/**
	 * The sample issue last opened by openViewer. It is previewed in the shop when a result code
	 * of 68 comes back.
	 */
	private static MagazineIssueInfo _instantSamplebookViewing;

	/**
	 * Index order matches Calendar months 0 to 11. The chosen index is passed straight to
	 * setFilterPoint.
	 */
	private CharSequence[] _month = new CharSequence[] { "January", "February",
			"March", "April", "May", "June", "July", "August", "September",
			"October", "November", "December" };
	private int _stateLibrary = 1;
	/**
	 * Set by checkOrientation and read by checkScreenSize, so the orientation must be checked
	 * first.
	 */
	private boolean _orient_land;

	/**
	 * Created with the activity on the UI thread. Worker threads post view updates through it.
	 */
	private Handler _handler = new Handler();
	private ProgressDialog _loadingDialog;
	/**
	 * Captured once when the activity is built. It is replaced on result code 12 and in signOut,
	 * so it can differ from getServiceRoot().getUserContext() between those points.
	 */
	private ObUserContext _userContext = ObClientRootContext.getServiceRoot()
			.getUserContext();
	/**
	 * true selects the numeric code with a phone number (redeem type "AIS_CDG"); false selects a
	 * free-text code (type "Redeem"). Every fresh build of DIALOG_PROMOTIONCODE starts it at true.
	 */
	private boolean isAISCode;
	private boolean isFirstImage;
	/**
	 * Shared by the register dialog and the date picker dialog: the picker writes the chosen date
	 * into this field.
	 */
	private EditText _etxtBirthOfDate;

	void testSaveEncrypImage() {
		Bitmap bm = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();

		MessageDigest sha256 = null;
		try {
			sha256 = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		byte[] bhash = sha256.digest(b);

		File root = Environment.getExternalStorageDirectory();
		File gpxfile = new File(root, "readmark/c1.jpg");

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(gpxfile);
			try {
				fos.write(bhash);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new FileOutputStream truncates the file, so each call replaces the whole log. The text is
	 * encoded with the platform default charset, and a missing folder ends in a printed
	 * FileNotFoundException.
	 */
	void writeLog(String txt) {
		File root = Environment.getExternalStorageDirectory();
		File gpxfile = new File(root, "readmark/logTime.txt");

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(gpxfile);
			try {
				fos.write(txt.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subtracts the minute and second fields separately and takes absolute values, with the hour
	 * always 0. For example, 10:59:50 and 11:00:10 give 00:59:40.
	 */
	private Time differentTime(Date d1, Date d2) {
		long l = d1.getTime() - d2.getTime();
		int min = Math.abs(d1.getMinutes() - d2.getMinutes());
		int sec = Math.abs(d1.getSeconds() - d2.getSeconds());
		Time t = new Time(0, min, sec);
		return t;
	}

	/**
	 * Returns d2 - d1, so pass the start time first to get a positive elapsed time.
	 */
	private long difMilisec(long d1, long d2) {
		long time = d2 - d1;
		return time;
	}

	/**
	 * Times a JPEG compression of the ic_cc drawable at quality 100 with currentTimeMillis and
	 * writes the report via writeLog, which overwrites any earlier report.
	 */
	private void writeLogTestEnDETime() {
		Bitmap bm = BitmapFactory
				.decodeResource(getResources(), R.drawable.ic_cc);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		long lstart = System.currentTimeMillis();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		long lend = System.currentTimeMillis();
		byte[] b = baos.toByteArray();
		String txt = "Compress JPEG ";
		long time = difMilisec(lstart, lend);
		txt = txt + " time = " + time + " Minlisec";

		lstart = System.currentTimeMillis();
		lend = System.currentTimeMillis();
		txt = txt + "\n" + " Encryp time = " + difMilisec(lstart, lend)
				+ " Minlisec";

		lstart = System.currentTimeMillis();
		lend = System.currentTimeMillis();
		txt = txt + "\n" + " Decrypt time = " + difMilisec(lstart, lend)
				+ " Minlisec";
		writeLog(txt);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ANDROID_ID is read only while the static is unset, so within a process it is fetched
		// once and then reused.
		if (ConfiguationDevice._machineID == null) {
			String id = Secure.getString(getContentResolver(),
					Secure.ANDROID_ID);
			ConfiguationDevice._machineID = id;
		}
		setContentView(R.layout.main);
		// Registered before the UI exists. changeUserTo returns early while _tab is still null.
		ObClientRootContext.getServiceRoot().setOnUserChangeListener(this);
		// The splash screen's result comes back through onActivityResult, which switches on the
		// result code. Code 9 there fixes portrait orientation and builds the UI.
		if (!_isloaded) {
			Intent splashScreen = new Intent(this, SplashScreen.class);
			startActivityForResult(splashScreen, 9);
		}

		else {
			this.initUI(MODE_LIBRARY);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	private void testcallXml() {
		ObClientServiceSession session = ObClientRootContext.getServiceRoot()
				.getSession();
		String magazineCode = "99199c8f-f068-4130-913a-9afa1a4624bc";
		ObRequestContext<List<FileInfo>> requestxml = session
				.requestAssetFile(magazineCode, new ArrayList<String>(), "XML",
						"XML", 0, 0, 1);
		requestxml.setListener(new ObRequestListener<List<FileInfo>>() {

			@Override
			public void requestDidStart() {

			}

			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<List<FileInfo>> result) {
				if (result.isSuccess()) {

				}
			}
		});
		requestxml.start(getApplicationContext());
	}

	/**
	 * The mode argument is not read. The starting tab comes from login state: a logged-in user
	 * stays on the current tab index, and otherwise currentState is MODE_LIBRARY (2), which
	 * setupTab selects as the shop tab.
	 */
	private void initUI(int mode) {
		// Orientation must be known before the screen size, and the views must exist before
		// setupTab, because createTabContent returns them.
		this.checkOrientation();
		this.checkScreenSize();
		this.initComponent();
		int currentState;
		_tab = getTabHost();
		if (ObClientRootContext.getServiceRoot().getUserContext().isLogin())
			currentState = _tab.getCurrentTab();
		else
			currentState = MODE_LIBRARY;
		// The previous index is already saved in currentState, so the host moves to the first tab
		// before every tab is removed and added back.
		_tab.setCurrentTab(0);

		_tab.clearAllTabs();
		_tab.setup();
		_tab.setOnTabChangedListener(this);

		this.setupTab(currentState);

		// Marks the UI as built, so a later onCreate in the same process builds directly without
		// the splash screen.
		_isloaded = true;
	}

	/**
	 * Hides the edit bar. The filter comes back only on tab 0 and only while the magazine view is
	 * in mode 0 or 1. Both library views leave edit mode whatever tab is shown.
	 */
	private void closeEditFunction() {
		this._groupEdit.setVisibility(View.INVISIBLE);
		int curTab = _tab.getCurrentTab();
		if (curTab == MODE_SHOP - 1) {
			if (LibraryMagazineMainView._mode == 0
					|| LibraryMagazineMainView._mode == 1)
				this._groupFilter.setVisibility(View.VISIBLE);
		}
		_libraryView.closeEditMode();
		_bookView.closeEditMode();
	}

	/**
	 * The null checks make the first block safe to run on every initUI, without creating views or
	 * stacking listeners twice. The shop title controls, settings button and back button further
	 * down are looked up and given new listeners on every call.
	 */
	private void initComponent() {
		if (this._libraryView == null) {
			this._libraryView = new LibraryMagazineMainView(this, _factory);
			this._libraryView.setMainListener(this);
			// Long presses on the magazine view go to the same listener as the tab host, which
			// starts edit mode.
			this._libraryView.setOnLongClickListener(_longClickListener);
		}
		if (this._bookView == null) {
			this._bookView = new LibraryBookMainView(this, _factory);
			this._bookView.setMainListener(this);
		}
		if (this._loginPage == null) {
			this._loginPage = new LoginPage(this);
			// The terms link on the login page opens DIALOG_TERMS.
			TextView txtTerms = (TextView) _loginPage
					.findViewById(R.id.txtTerms);
			txtTerms.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickTermOfService(v);

				}
			});
		}

		if (_btnDate == null) {
			_btnDate = (TextView) findViewById(R.id.btnDate);
			_btnDate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The date and title buttons act as a pair: the active grouping's button is
					// disabled and bold and the other is enabled, so one press can't re-apply the
					// current grouping.
					_libraryView.makeGroupByDate();
					_btnDate.setEnabled(false);
					_btnTitle.setEnabled(true);
					Context context = getApplicationContext();
					_btnDate.setTypeface(ObTextView.GetFontBold(context));
					_btnTitle.setTypeface(ObTextView.GetFontMedium(context));

				}
			});
		}
		this._groupTitleBar = (RelativeLayout) findViewById(R.id.titlebar);
		if (_btnTitle == null) {
			_btnTitle = (TextView) findViewById(R.id.btnTitle);

			_btnTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					_libraryView.makeGroupByTitle();
					_btnTitle.setEnabled(false);
					_btnDate.setEnabled(true);
					Context context = getApplicationContext();
					_btnTitle.setTypeface(ObTextView.GetFontBold(context));
					_btnDate.setTypeface(ObTextView.getFontThin(context));

				}
			});
			// Grouping starts by title, so the title button starts disabled.
			_btnTitle.setEnabled(false);
		}
		if (_btnRestore == null) {
			_btnRestore = (Button) this.findViewById(R.id.btnRestore);
			_btnRestore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Acts only on tab 0 or 1 and does nothing on the shop tab. The label shows
					// the action the next press will take: after switching to restore view it
					// reads "Remove".
					int curTab = _tab.getCurrentTab();
					if (curTab == 0) {
						if (BaseMainViewLibrary._editMode == 2) {
							_btnRestore.setText("Remove");
							_libraryView.makeEditRestore();
						} else {
							_btnRestore.setText("Restore");
							_libraryView.makeEditRemove();
						}

					} else if (curTab == 1) {
						if (BaseMainViewLibrary._editMode == 2) {
							_btnRestore.setText("Remove");
							_bookView.makeEditRestore();
						} else {
							_btnRestore.setText("Restore");
							_bookView.makeEditRemove();
						}

					}
				}
			});
		}
		if (_btnClose == null) {
			_btnClose = (Button) this.findViewById(R.id.btnClose);
			_btnClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeEditFunction();
					// Reset because edit mode always starts in remove view (the long-click
					// listener calls makeEditRemove), where the button offers Restore.
					_btnRestore.setText("Restore");
				}
			});
		}
		if (_groupFilter == null) {
			_groupFilter = (LinearLayout) findViewById(R.id.groupFilter);
		}
		if (this._groupEdit == null)
			this._groupEdit = (RelativeLayout) findViewById(R.id.groupEdit);
		if (this._groupBack == null) {
			this._groupBack = (RelativeLayout) findViewById(R.id.groupBack);
		}
		// Unlike the null-guarded fields above, these references are looked up again on every
		// initUI.
		this._groupLibrary = (RelativeLayout) findViewById(R.id.groupLibrary);
		this._groupShop = (LinearLayout) findViewById(R.id.groupShop);
		this._groupShopTitleBar = (RelativeLayout) findViewById(R.id.groupShopTitleBar);
		this._categoryMainView = (ShopCategoryMainView) findViewById(R.id.layoutCategory);

		_txtShopName = (TextView) findViewById(R.id.txtShopTitle);
		_txtShopMagazineViewingName = (TextView) findViewById(R.id.txtShopMagazineViewingName);
		_txtMode = (ObTextViewWithBorder) findViewById(R.id.txtMode);
		_txtMode.setBorder(Border.Left);
		_txtMode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the two list views "More" opens every top seller of that kind. In any other
				// view it toggles the category panel: grid or top-chart magazines show magazine
				// categories, a book grid shows book categories with true, and a book top chart
				// shows them with false.
				ShopViewName viewName = ShopMainView._shopGroup.getCurrentViewName();
				if (viewName == ShopViewName.ShopListMagaizneView) {
					ShopMainView._shopGroup.showAllMagazine(new CategoryInfo(
							Type.TopSeller, ""), false);
				} else if (viewName == ShopViewName.ShopListBookView) {
					ShopMainView._shopGroup.showAllBook(new CategoryInfo(
							Type.TopSeller, ""), false);
				} else {
					boolean visible = _categoryMainView.getVisibility() == View.VISIBLE;
					_categoryMainView.setVisibility(visible ? View.GONE
							: View.VISIBLE);
					if (visible) {
						_categoryMainView.close();
					} else {
						if (viewName == ShopViewName.ShopGridMagazineView
								|| viewName == ShopViewName.ShopTopChartMagazine) {
							_categoryMainView.show(CategoryType.Magazine, true);
						} else if (viewName == ShopViewName.ShopGridBookView) {
							_categoryMainView.show(CategoryType.Book, true);
						} else if (viewName == ShopViewName.ShopTopChartBook) {
							_categoryMainView.show(CategoryType.Book, false);
						}
					}
				}
			}
		});

		_txtLocation = (ObTextViewWithBorder) findViewById(R.id.txtLocation);
		_txtLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ignores taps while the shop is animating, so a second view change can't start
				// mid-transition.
				if (ShopMainView._isAnmateing) {
					return;
				}
				// Closes an open category panel first, so it does not stay over the next view.
				boolean visible = _categoryMainView.getVisibility() == View.VISIBLE;
				if (visible) {
					_categoryMainView.close();
				}

				ShopViewName viewName = ShopMainView._shopGroup
						.getCurrentViewName();
				// The two list views swap with each other, and every other view steps back.
				if (viewName == ShopViewName.ShopListMagaizneView) {
					ShopMainView._shopGroup.showListBook(true);
				} else if (viewName == ShopViewName.ShopListBookView) {
					ShopMainView._shopGroup.showListMagazine(true);
				} else {
					ShopMainView._shopGroup.back();
				}
			}
		});
		_txtLocation.setBorder(Border.Right);

		_btnSetting = (ImageButton) findViewById(R.id.btnSetting);
		// Rests at alpha 128 of 255. A touch sets full alpha, and release or cancel starts a fade
		// from 1.0 to 0.5 over 800 ms that is held by fill-after, returning the button to its
		// resting look.
		_btnSetting.setAlpha(128);
		_btnSetting.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				((ImageButton) v).setAlpha(255);
				int action = event.getAction();
				if (action == MotionEvent.ACTION_CANCEL
						|| action == MotionEvent.ACTION_UP) {
					if (_alphaSetting == null) {
						_alphaSetting = new AlphaAnimation(1f, 0.5f);
						_alphaSetting.setDuration(800);

						// Make animation instead of hiding the view
						_alphaSetting.setFillEnabled(true);
						_alphaSetting.setFillAfter(true);
					}
					v.startAnimation(_alphaSetting);
					// The options popup opens on release or cancel, anchored to this button.
					MainView.this.onClickOption(v);
				}
				// When this returns false, the view's own touch handling still runs.
				return MainView.this.onTouchEvent(event);
			}
		});

		this._txtLibraryLocation = (TextView) findViewById(R.id.txtLibraryLocation);
		this._btnBack = (Button) findViewById(R.id.btnBack);
		_btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				libraryBack();
			}
		});
	}

	/**
	 * The reverse of changeLocationName: restores the "Magazines" label and filter, hides the back
	 * button and moves the magazine view up one level.
	 */
	private void libraryBack() {
		_txtLibraryLocation.setText("Magazines");
		_groupFilter.setVisibility(View.VISIBLE);
		_btnBack.setVisibility(View.INVISIBLE);
		_libraryView.back();
	}

	private void checkOrientation() {
		Display display = this.getWindowManager().getDefaultDisplay();
		int oriean = display.getOrientation();
		// Rotation 90 or 270 is treated as landscape, and landscape stores true through
		// setVertical.
		if (oriean == Surface.ROTATION_90 || oriean == Surface.ROTATION_270) {// Landscape
			_orient_land = true;
			ConfiguationDevice.setVertical(true);
		} else {
			_orient_land = false;
			ConfiguationDevice.setVertical(false);
		}
	}

	private void checkScreenSize() {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Keeps the stored size in the same order in either orientation. For example, landscape
		// metrics of 800 by 480 are stored as (480, 800), the same as in portrait.
		if (_orient_land) {
			ConfiguationDevice.setDisplaySize(dm.heightPixels, dm.widthPixels);
		} else {
			ConfiguationDevice.setDisplaySize(dm.widthPixels, dm.heightPixels);
		}

	}

	/**
	 * Builds the three indicators and specs. The library tabs use this activity as their content
	 * factory, and the shop tab starts ShopMainView from an Intent.
	 */
	private void setupTab(int currentTab) {
		_tab.setOnTabChangedListener(this);

		this._imbMagazine = new ImageView(this);
		_imbMagazine.setImageResource(R.drawable.ic_magazine);
		_imbMagazine.setScaleType(ScaleType.CENTER);
		// Each tab icon gets the same press-and-fade behaviour as the settings button, with its
		// own lazily created animation.
		_imbMagazine.setAlpha(128);
		_imbMagazine.setBackgroundColor(Color.TRANSPARENT);
		_imbMagazine.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((ImageView) v).setAlpha(255);
				int action = event.getAction();
				if (action == MotionEvent.ACTION_CANCEL
						|| action == MotionEvent.ACTION_UP) {

					if (_alphaMagazine == null) {
						_alphaMagazine = new AlphaAnimation(1f, 0.5f);
						_alphaMagazine.setDuration(800);

						// Make animation instead of hiding the view
						_alphaMagazine.setFillEnabled(true);
						_alphaMagazine.setFillAfter(true);
					}
					v.startAnimation(_alphaMagazine);
				}

				return MainView.this.onTouchEvent(event);
			}
		});
		String user = ObClientRootContext.getServiceRoot().getUserContext()
				.getUserName();
		// "d" is the same name signOut gives to newUserContext. With it, both library tabs take
		// the LOGIN tag and show the login page.
		if (user.equals("d")) {
			_libraryTab = _tab.newTabSpec(LOGIN).setIndicator(_imbMagazine)
					.setContent(this);
		} else {
			_libraryTab = _tab.newTabSpec(LIBRARY).setIndicator(_imbMagazine)
					.setContent(this);
		}
		_imbBook = new ImageView(this);
		_imbBook.setImageResource(R.drawable.ic_book);
		_imbBook.setScaleType(ScaleType.CENTER);
		_imbBook.setAlpha(128);
		_imbBook.setBackgroundColor(Color.TRANSPARENT);
		_imbBook.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((ImageView) v).setAlpha(255);
				int action = event.getAction();
				if (action == MotionEvent.ACTION_CANCEL
						|| action == MotionEvent.ACTION_UP) {

					if (_alphaBook == null) {
						_alphaBook = new AlphaAnimation(1f, 0.5f);
						_alphaBook.setDuration(800);

						// Make animation instead of hiding the view
						_alphaBook.setFillEnabled(true);
						_alphaBook.setFillAfter(true);
					}
					v.startAnimation(_alphaBook);
				}

				return MainView.this.onTouchEvent(event);
			}
		});
		if (user.equals("d")) {
			_bookTab = _tab.newTabSpec(LOGIN).setIndicator(_imbBook)
					.setContent(this);
		} else {
			_bookTab = _tab.newTabSpec(BOOK).setIndicator(_imbBook)
					.setContent(this);
		}
		Intent intent = new Intent().setClass(this, ShopMainView.class);
		// Assigned before the shop tab is added, so the shop activity can report view changes back
		// through changeTo.
		ShopMainView._shopChangeListener = this;
		
		_imbShop = new ImageView(this);
		_imbShop.setImageResource(R.drawable.ic_shop);
		_imbShop.setAlpha(128);
		_imbShop.setBackgroundColor(Color.TRANSPARENT);
		_imbShop.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((ImageView) v).setAlpha(255);
				int action = event.getAction();
				if (action == MotionEvent.ACTION_CANCEL
						|| action == MotionEvent.ACTION_UP) {

					if (_alphaShop == null) {
						_alphaShop = new AlphaAnimation(1f, 0.5f);
						_alphaShop.setDuration(800);

						// Make animation instead of hiding the view
						_alphaShop.setFillEnabled(true);
						_alphaShop.setFillAfter(true);
					}
					v.startAnimation(_alphaShop);
				}

				return MainView.this.onTouchEvent(event);
			}
		});
		_shopTab = _tab.newTabSpec(SHOP).setIndicator(_imbShop)
				.setContent(intent);

		// The adding order fixes the indices used all through this class: 0 magazines, 1 books, 2
		// shop.
		_tab.addTab(_libraryTab);
		_tab.addTab(_bookTab);
		_tab.addTab(_shopTab);
		_tab.setCurrentTab(currentTab);
		_tab.setOnLongClickListener(_longClickListener);

	}

	/**
	 * Switches on the tag, not the index. Because of this, login tabs at index 0 or 1 hide every
	 * group instead of showing a library.
	 */
	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals(LIBRARY)) {
			_groupTitleBar.setVisibility(View.VISIBLE);
			this._groupShop.setVisibility(View.GONE);
			this._groupLibrary.setVisibility(View.VISIBLE);
			this._groupBack.setVisibility(View.VISIBLE);
			_txtLibraryLocation.setText("Magazines");
			// Cached images are released on every switch, so each tab loads its own images again.
			ImageLoader.destroyAllImage();
			// Re-applies the shared edit state, so edit mode persists when moving between library
			// tabs.
			if (BaseMainViewLibrary._isEdite) {
				if (BaseMainViewLibrary._editMode == 2)
					_libraryView.makeEditRemove();
				else
					_libraryView.makeEditRestore();
				this._groupFilter.setVisibility(View.INVISIBLE);
			} else {
				int mode = LibraryMagazineMainView._mode;
				if (mode == 0)
					this._groupFilter.setVisibility(View.VISIBLE);
				else if (mode == 1)
					this._groupFilter.setVisibility(View.VISIBLE);
			}

			_libraryView.notificateData();
			// The loaded flag lives in the user context, so each context triggers one full load.
			// Later visits only call notificateData.
			if (!_userContext.isLibraryMagazineLoaded()) {
				_libraryView.loadData(false);
				_userContext.libraryMagazineLoaded();
			}

		} else if (tabId.equals(BOOK)) {
			_groupTitleBar.setVisibility(View.VISIBLE);
			this._groupShop.setVisibility(View.GONE);
			this._groupLibrary.setVisibility(View.VISIBLE);
			this._groupFilter.setVisibility(View.INVISIBLE);
			_txtLibraryLocation.setText("Books");
			ImageLoader.destroyAllImage();
			if (BaseMainViewLibrary._isEdite) {
				if (BaseMainViewLibrary._editMode == 2)
					_bookView.makeEditRemove();
				else
					_bookView.makeEditRestore();

			}
			_bookView.notificateData();
			if (!_userContext.isLibraryBookLoaded()) {
				_bookView.loadData(false);
				_userContext.libraryBookLoaded();
			}
			// The book tab has no folder levels, so its back group stays hidden.
			_groupBack.setVisibility(View.GONE);
		} else if (tabId.equals(LOGIN)) {

			// The login page is the tab content itself, so every group around it is hidden.
			this._groupShop.setVisibility(View.GONE);
			this._groupLibrary.setVisibility(View.GONE);
			this._groupTitleBar.setVisibility(View.GONE);
		} else {
			
			ObUserContext userContext = ObClientRootContext.getServiceRoot()
					.getUserContext();
			// Subscriptions are requested once per user context with no listener, before the shop
			// view is refreshed.
			if (userContext.isLoadedSubscription() == false) {
				userContext.requestUserSubscription(getApplication(), null);
			}
			_groupTitleBar.setVisibility(View.VISIBLE);
			this._groupShop.setVisibility(View.VISIBLE);
			this._groupLibrary.setVisibility(View.GONE);
			ImageLoader.destroyAllImage();
			ShopMainView._shopGroup.refreshCurrentShopView();
		}

	}

	@Override
	protected void onResume() {
		// _tab is null until initUI has run, for example while the splash screen is still showing.
		// On return from another activity, only the visible library tab refreshes.
		if (_tab != null) {
			if (_tab.getCurrentTab() == 0) {
				_libraryView.notificateData();
			} else if (_tab.getCurrentTab() == 1) {
				_bookView.notificateData();
			}

		}
		super.onResume();
	}

	/**
	 * Called only for the two library tabs, because the shop tab's content is an Intent. Any other
	 * tag gets null.
	 */
	public View createTabContent(String tag) {
		if (tag.equals(LIBRARY))
			return this._libraryView;
		else if (tag.equals(BOOK))
			return this._bookView;
		else if (tag.equals(LOGIN))
			return this._loginPage;
		return null;
	}

	public void onClickTermOfService(View target) {
		this.showDialog(DIALOG_TERMS);
	}

	public void onClickRegister(View target) {
		Intent registerpage = new Intent(this, RegisterPage.class);
		this.startActivityForResult(registerpage, 11);
	}

	public void onClickSignin(View target) {
		Intent signinpage = new Intent(this, SigninPage.class);
		this.startActivityForResult(signinpage, 1);
	}

	/**
	 * Clearing the field first means switching modes always drops typed text. A numeric keyboard
	 * is used in isAISCode mode and a text keyboard otherwise.
	 */
	private void fixPromotionType(final EditText txt) {
		txt.setText("");
		if (isAISCode) {
			txt.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			txt.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	/**
	 * The framework builds each id once and caches it until removeDialog. Cases that remove
	 * themselves on dismiss are rebuilt on every show, so they pick up current fields such as
	 * _instantDeleteIssueInfo; the others, such as terms, about, month and date picker, are
	 * reused.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 31:// Forget password
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Reset your password");
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.forgetpassword, null);
			Button btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
			final EditText userName = (EditText) v.findViewById(R.id.etxtData);
			btnSubmit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog stays open here and closes only when requestPassword gets a
					// successful reply.
					requestPassword(userName.getText().toString());
				}
			});
			builder.setView(v);
			AlertDialog alert = builder.create();
			dialog = alert;
			break;
		}
		case 32:// Choose Month
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Choose Month");
			builder.setItems(_month, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					Toast.makeText(getApplicationContext(), _month[item],
							Toast.LENGTH_SHORT).show();
					// The item index 0 to 11 becomes the month filter, and the library regroups by
					// date right away.
					_libraryView.setFilterPoint(item);
					_libraryView.makeGroupByDate();
				}
			});
			AlertDialog alert = builder.create();
			dialog = alert;
			break;
		}
		case 33:// show loading
		{
			// The single ProgressDialog is reused, but since dismissal removes id 33, this case
			// runs again on each show and applies the current cancelable flag.
			if (_loadingDialog == null)
				_loadingDialog = new ProgressDialog(this);
			_loadingDialog.setCancelable(_loadingCancelable);
			_loadingDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							removeDialog(33);
						}
					});
			dialog = _loadingDialog;
			break;
		}
		case 34:// Login page
		{
			dialog = new Dialog(this, R.style.Dialog_Fullscreen);
			if (_loginPage == null)
				_loginPage = new LoginPage(this);
			dialog.setContentView(_loginPage);
			break;

		}
		case DIALOG_TERMS: {

			AlertDialog.Builder termsBuilder = new AlertDialog.Builder(this);

			termsBuilder
					.setTitle("READMARK License Agreement and Terms of Service");
			ScrollView sv = new ScrollView(this);
			TextView tv = new TextView(this);

			// Reads the raw terms resource one byte at a time into memory. toString decodes it
			// with the platform default charset. An IOException leaves whatever text was read so
			// far.
			InputStream termFile = this.getResources().openRawResource(
					R.raw.term);
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			int i;
			try {
				i = termFile.read();
				while (i != -1) {
					byteArray.write(i);
					i = termFile.read();
				}
				termFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			tv.setText(byteArray.toString());
			tv.setTextColor(Color.WHITE);
			tv.setPadding(10, 10, 10, 10);
			sv.addView(tv);
			termsBuilder.setView(sv);
			AlertDialog alertTemrs = termsBuilder.create();
			dialog = alertTemrs;
			break;
		}
		case DIALOG_SUBSCRIPTION: {
			dialog = new SubscriptionDialog(this);
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_SUBSCRIPTION);
				}
			});
			break;
		}
		case DIALOG_PROMOTIONCODE: {
			// Each build starts in isAISCode mode. Since dismissal removes the dialog, every
			// opening starts there too.
			isAISCode = true;
			dialog = new Dialog(this, R.style.DialogTheme);
			dialog.setContentView(R.layout.promotion_dialog);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					removeDialog(DIALOG_PROMOTIONCODE);
					// Cleared so that a later opening from the options menu starts empty unless
					// requestRedeem sets a code again.
					_promotionCode = "";
				}
			});
			final EditText etxtPhoneNumber = (EditText) dialog
					.findViewById(R.id.etxtPhoneNumber);
			final EditText etxtPromotionCode = (EditText) dialog
					.findViewById(R.id.etxtPromotionCode);
			final TextView txtTitle = (TextView) dialog
					.findViewById(R.id.txtTitle);
			final TextView txtSwitchCode = (TextView) dialog
					.findViewById(R.id.txtToggle);
			// fixPromotionType empties the field, so the code from _promotionCode has to be filled
			// in after this call.
			fixPromotionType(etxtPromotionCode);
			txtSwitchCode.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles between the two modes. The phone field is enabled only in isAISCode
					// mode, and the code field is cleared and given the matching keyboard.
					if (isAISCode) {
						isAISCode = false;
						txtTitle.setText(R.string.title_Promotion_Code_Dialog);
						txtSwitchCode.setText("back");
						etxtPhoneNumber.setEnabled(isAISCode);
					} else {
						isAISCode = true;
						txtTitle.setText(R.string.title_AIS_Code_Dialog);
						txtSwitchCode.setText("other code");
						etxtPhoneNumber.setEnabled(isAISCode);
					}
					fixPromotionType(etxtPromotionCode);
				}
			});
			etxtPromotionCode.setText(_promotionCode);
			Button submit = (Button) dialog.findViewById(R.id.btnSubmit);
			Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
			submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// isAISCode mode sends phone and code with type "AIS_CDG". The other mode
					// sends an empty phone and type "Redeem".
					if (isAISCode) {
						buyPromotionCode(etxtPhoneNumber.getText().toString(),
								etxtPromotionCode.getText().toString(), "AIS_CDG");
					} else {
						buyPromotionCode(
								"",
								etxtPromotionCode.getText().toString(),
								"Redeem");
					}
				}
			});
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MainView.this.dismissDialog(DIALOG_PROMOTIONCODE);
				}
			});

			break;
		}
		case DIALOG_ABOUT: {
			Dialog aboutDialog = new Dialog(this);

			aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			aboutDialog.setContentView(R.layout.aboutdialog);
			OnClickListener clickLinkMelnevex = new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.readmark.example"));
					startActivity(i);
				}
			};
			TextView linkMelnevex = (TextView) aboutDialog
					.findViewById(R.id.txtLinkMelnevexWeb);
			ImageView logoMelnevex = (ImageView) aboutDialog
					.findViewById(R.id.logo_melnevex);
			TextView tvID = (TextView) aboutDialog.findViewById(R.id.txtID);
			// Shows the ANDROID_ID cached in onCreate.
			tvID.setText("ID : " + ConfiguationDevice._machineID);
			linkMelnevex.setOnClickListener(clickLinkMelnevex);
			logoMelnevex.setOnClickListener(clickLinkMelnevex);
			dialog = aboutDialog;
			break;
		}
		case DIALOG_ASKDELETEISSUEINFO: {

			AlertDialog.Builder askdeletebuilder = new AlertDialog.Builder(this);
			askdeletebuilder
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The loading dialog is not cancelable and the deletion runs
									// off the UI thread. deleteIssueInfo closes the loading dialog
									// itself through _handler.
									showLoading("Please wait deleteing...",
											false);
									new Thread(new Runnable() {

										@Override
										public void run() {
											deleteIssueInfo();
										}
									}).start();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			// The prompt is built from _instantDeleteIssueInfo, which must be set before
			// showDialog. On the magazine tab the magazine name is included.
			if (_tab.getCurrentTab() == 0) {
				askdeletebuilder.setMessage("Do you want to delete "
						+ _instantDeleteIssueInfo.getMagazineName() + " "
						+ _instantDeleteIssueInfo.getIssueName());
			} else {
				askdeletebuilder.setMessage("Do you want to delete "
						+ _instantDeleteIssueInfo.getIssueName());
			}
			askdeletebuilder.setTitle("Confirm Delete");
			AlertDialog askdelete = askdeletebuilder.create();
			askdelete.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					removeDialog(DIALOG_ASKDELETEISSUEINFO);
				}
			});
			dialog = askdelete;
			break;
		}
		case DIALOG_ASKFORMATFACTORY: {
			AlertDialog.Builder askformatBuilder = new AlertDialog.Builder(this);

			LayoutInflater factory = LayoutInflater.from(this);

			final View textEntryView = factory.inflate(R.layout.formatdata,
					null);
			TextView warringMessage = (TextView) textEntryView
					.findViewById(R.id.txtMessage);
			final EditText txtData = (EditText) textEntryView
					.findViewById(R.id.etxtData);

			askformatBuilder
					.setCancelable(false)
					.setPositiveButton("Delete",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									String _txtData = txtData.getText()
											.toString();
									// Only the exact, case-sensitive text "Yes" starts the wipe.
									// Any other input just closes the dialog.
									if (_txtData.equals("Yes")) {
										showLoading("Please wait formating...",
												false);
										new Thread(new Runnable() {

											@Override
											public void run() {
												formatSDCard();
											}
										}).start();
									}

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			// Character 34 is the double quote, used to put quotes around the word Yes in the
			// message.
			char doubleclod = (char) 34;
			warringMessage
					.setText("ข้อมูลของ readmark จะถูกลบทิ้งทั้งหมด\nคำแนะนำ : ใช้สำหรับการล้างข้อมูลหลัง update firmware\nหากคุณต้องการจะดำเนินการต่อ กรุณาพิมคำว่า  "
							+ doubleclod
							+ "Yes"
							+ doubleclod
							+ " ในช่องด้านล่างและกดปุ่ม Delete");
			askformatBuilder.setView(textEntryView);
			askformatBuilder.setTitle("ยืนยันการลบข้อมูล");
			AlertDialog askformat = askformatBuilder.create();
			askformat.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					removeDialog(DIALOG_ASKFORMATFACTORY);
				}
			});
			dialog = askformat;
			break;
		}

		case DIALOG_THE1CARD_REGISTER: {
			Dialog the1cardRegisterDialog = new Dialog(this);
			the1cardRegisterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			the1cardRegisterDialog.setContentView(R.layout.the1cardregister);
			the1cardRegisterDialog
					.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							removeDialog(DIALOG_THE1CARD_REGISTER);
						}
					});
			final EditText etxtThe1Card = (EditText) the1cardRegisterDialog
					.findViewById(R.id.etxtThe1CardNumber);
			final EditText etxtIDCardNumber = (EditText) the1cardRegisterDialog
					.findViewById(R.id.etxtIDCardNumber);
			_etxtBirthOfDate = (EditText) the1cardRegisterDialog
					.findViewById(R.id.etxtDateOfBirth);
			// Focusing the birth date field opens the picker. The picker clears focus on dismiss,
			// so the next focus opens it again.
			_etxtBirthOfDate.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						showDialog(DIALOG_PICKDATE);
				}
			});
			final Button register1CardComfirm = (Button) the1cardRegisterDialog
					.findViewById(R.id.btnRegister);
			Button register1CardCancel = (Button) the1cardRegisterDialog
					.findViewById(R.id.btnCancel);
			register1CardComfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String the1cardNumber = etxtThe1Card.getText().toString();
					// Fields are checked in order, and focus moves to the first empty one.
					// Whitespace-only text counts as filled.
					if (invalidField(the1cardNumber)) {
						Toast.makeText(getApplicationContext(),
								"Please enter your The 1 Card Number",
								Toast.LENGTH_SHORT).show();
						etxtThe1Card.requestFocus();
						return;
					}
					String idcardnumber = etxtIDCardNumber.getText()
							.toString();
					if (invalidField(idcardnumber)) {
						Toast.makeText(getApplicationContext(),
								"Please enter your ID Card Number",
								Toast.LENGTH_SHORT).show();
						etxtIDCardNumber.requestFocus();
						return;
					}
					String dateOfBirth = _etxtBirthOfDate.getText().toString();
					if (invalidField(dateOfBirth)) {
						Toast.makeText(getApplicationContext(),
								"Please choose your birht date",
								Toast.LENGTH_SHORT).show();
						_etxtBirthOfDate.requestFocus();
						return;
					}
					Date today = new Date();
					// Uses the same "dd MMM yyyy" pattern the date picker writes, such as "05 Mar
					// 1990", so picked dates always parse.
					SimpleDateFormat formater = new SimpleDateFormat(
							"dd MMM yyyy");
					Date chooseDate = null;
					try {
						chooseDate = formater.parse(dateOfBirth);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					// Both unparseable text and a date after now are rejected with the same
					// message.
					if (chooseDate == null || chooseDate.after(today)) {
						Toast.makeText(getApplicationContext(),
								"Please choose your birht date",
								Toast.LENGTH_SHORT).show();
						_etxtBirthOfDate.requestFocus();
						return;
					}// validate checked
					// For a three-letter year, SimpleDateFormat prints the full year, so 5 Mar
					// 1990 becomes "1990/03/05" for the request.
					formater.applyPattern("yyy/MM/dd");
					ObRequestContext<ObVoidRequestResult> requestRegisterThe1Card = ObClientRootContext
							.getServiceRoot()
							.getSession()
							.requestBindThe1Card(
									the1cardNumber,
									formater.format(chooseDate),
									idcardnumber);
					requestRegisterThe1Card
							.setListener(new ObRequestListener<ObVoidRequestResult>() {

								@Override
								public void requestDidStart() {
								}

								@Override
								public void requestDidFinishedWithResult(
										ObRequestResult<ObVoidRequestResult> result) {
									// The loading dialog closes first. The transport result and
									// then the service result are checked: full success swaps to
									// the detail dialog, a service refusal shows the server's
									// message, and a transport failure shows a generic toast with
									// the form still open.
									closeLoading();
									if (result.isSuccess()) {
										ObVoidRequestResult dataInfo = result
												.getData();
										if (dataInfo.isSuccess()) {
											dismissDialog(DIALOG_THE1CARD_REGISTER);
											showDialog(DIALOG_THE1CARD_DETAIL);
										} else {
											Toast.makeText(
													getApplicationContext(),
													dataInfo.getMessage(),
													Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(
												getApplicationContext(),
												"connection internet problem",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					// Shown before start, so the finishing callback has a loading dialog to close.
					showLoading("Please, waiting...");
					requestRegisterThe1Card
							.start(getApplicationContext());
				}
			});
			register1CardCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MainView.this.dismissDialog(DIALOG_THE1CARD_REGISTER);
				}
			});
			dialog = the1cardRegisterDialog;
			break;
		}
		case DIALOG_THE1CARD_DETAIL: {
			dialog = new The1CardDetailDialog(this);
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_THE1CARD_DETAIL);
				}
			});
			break;
		}

		case DIALOG_PICKDATE: {
			// Process to get Current Date
			final Calendar c = Calendar.getInstance();
			// The picker opens on today's date.
			int cyear = c.get(Calendar.YEAR);
			int cmonth = c.get(Calendar.MONTH);
			int cday = c.get(Calendar.DAY_OF_MONTH);
			// Launch Date Picker Dialog
			DatePickerDialog _datepicker = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Display Selected date in textbox
                            Date chooseDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                            SimpleDateFormat formater = new SimpleDateFormat("dd MMM yyyy");
							_etxtBirthOfDate.setText(formater.format(chooseDate));
						}
					}, cyear, cmonth, cday);
			// Focus is cleared on dismiss so the birth date field can trigger the picker again.
			_datepicker
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							_etxtBirthOfDate.clearFocus();
						}
					});

			// Not removed on dismiss, so later openings reuse this same picker instance.
			dialog = _datepicker;
			break;
		}
		case DIALOG_CONFIRMAISCODE: {
			AlertDialog.Builder builderConfirmAIS = new AlertDialog.Builder(this);
			AlertDialog alertConfirmAIS = builderConfirmAIS
					.setTitle(R.string.title_alertConfirmAIS)
					.setMessage(R.string.message_alertConfirmAIS)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Starts the held request. Its listener closes the loading
									// dialog and clears _instantBuyPromotionCode.
									showLoading("Sending...");
									_instantBuyPromotionCode
											.start(getApplicationContext());

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel drops the held request without ever starting it.
									_instantBuyPromotionCode = null;// discard
																	// forever
								}
							}).create();

			dialog = alertConfirmAIS;
			break;
		}
		default:
			dialog = null;
		}
		return dialog;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code. 12, 9 and 11 rebuild the UI, 31
		// reopens forgot password, 66 marks subscriptions stale and shows them, and 68 previews
		// the sample issue in the shop. Other codes do nothing.
		if (resultCode == 12) {
			_userContext = ObClientRootContext.getServiceRoot()
					.getUserContext();

			initUI(MODE_LIBRARY);
		} else if (resultCode == 31) {
			// The result code is used directly as the dialog id, which is 31, the forgot-password
			// dialog.
			showDialog(resultCode);
		} else if (resultCode == 9) {
			// The splash screen finished, so the screen is fixed to portrait before the display is
			// measured in initUI.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			initUI(MODE_LIBRARY);
		} else if (resultCode == 11) {
			initUI(MODE_LIBRARY);
		} else if (resultCode == 66) {
			// Marked stale first, so the subscription list reloads after a mobile activation.
			ObClientRootContext.getServiceRoot().getUserContext().setUserSubscriptionLoaded(false);
			showDialog(DIALOG_SUBSCRIPTION);
		} else if (resultCode == 68) {
			// Switches to the shop tab first when the shop group does not exist yet, because the
			// preview call below goes through ShopMainView._shopGroup.
			if (ShopMainView._shopGroup == null) {
				_tab.setCurrentTab(2);
			}
			ShopMainView._shopGroup.showPreviewBook(new ObPreviewInfo(null,
					_instantSamplebookViewing, null, 1));
		}
	}

	/**
	 * The loading dialog can be cancelled. On failure it simply closes with no message and the
	 * reset dialog stays open for another try.
	 */
	private void requestPassword(String userName) {
		showLoading("Loading, Please wait...");
		ObRequestContext<ObVoidRequestResult> request = ObClientRootContext
				.getServiceRoot().getSession()
				.requestPasswordResetEmail(userName);
		request.setListener(new ObRequestListener<ObVoidRequestResult>() {
			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<ObVoidRequestResult> result) {
				closeLoading();
				// The dialog closes only when both the transport and the service report success.
				if (result.isSuccess() && result.getData().isSuccess()) {
					Toast.makeText(getApplicationContext(),
							"Please check your email for get new password.",
							Toast.LENGTH_SHORT).show();
					dismissDialog(31);
				}
			}

			@Override
			public void requestDidStart() {

			}
		});
		request.start(this.getApplicationContext());
	}

	@Override
	public void diableFilterMenu() {
	}

	@Override
	public void alertDeleteIssue(MagazineIssueInfo deleteInfo) {
		// Stored before showDialog because onCreateDialog reads it to build the prompt.
		_instantDeleteIssueInfo = deleteInfo;
		showDialog(DIALOG_ASKDELETEISSUEINFO);

	}

	/**
	 * Runs on a worker thread. Tab 0 deletes magazine data and any other tab deletes books. For
	 * user u1, head H1 and issue I1 on tab 0 it removes appRoot/u1/magazine/I1 and then clears
	 * root/magazine/H1/I1, keeping its cover.
	 */
	private void deleteIssueInfo() {
		// Reads the tab index from the worker thread, so the folder choice depends on the tab
		// shown when the thread runs.
		if (_tab.getCurrentTab() == 0) {
			File issueInfomation = new File(
					ConfiguationDevice.getAppRootFile(), ObClientRootContext
							.getServiceRoot().getUserContext().getUserName()
							+ "/magazine/"
							+ _instantDeleteIssueInfo.getMagazineIssueCode());
			if (issueInfomation.exists()) {
				deleteRecursive(issueInfomation);
			}
			File targetFolder = new File(ConfiguationDevice.getRootFile(),
					"magazine/" + _instantDeleteIssueInfo.getHeadCode() + "/"
							+ _instantDeleteIssueInfo.getMagazineIssueCode());
			deleteOnSdCard(targetFolder);
			// List and dialog changes are posted to the UI thread because this method runs on a
			// worker thread.
			_handler.post(new Runnable() {

				@Override
				public void run() {
					_libraryView.removeInstantMagazineIssueInfo();
				}
			});

		} else {
			File issueInfomation = new File(
					ConfiguationDevice.getAppRootFile(), ObClientRootContext
							.getServiceRoot().getUserContext().getUserName()
							+ "/books/"
							+ _instantDeleteIssueInfo
									.getMagazineIssueCode());
			if (issueInfomation.exists()) {
				deleteRecursive(issueInfomation);
			}
			File targetFolder = new File(ConfiguationDevice.getRootFile(),
					"books/" + _instantDeleteIssueInfo.getHeadCode() + "/"
							+ _instantDeleteIssueInfo.getMagazineIssueCode());
			deleteOnSdCard(targetFolder);
			_handler.post(new Runnable() {

				@Override
				public void run() {
					_bookView.removeInstantMagazineIssueInfo();
				}
			});

		}
		_loadingCancelable = true;
		_handler.post(new Runnable() {

			@Override
			public void run() {
				closeLoading();
			}
		});
	}

	/**
	 * Keeps only Cover.JPEG: it is copied to root/temp, the folder is deleted and recreated empty,
	 * and the cover is copied back. The copy in temp stays there and is overwritten by the next
	 * call.
	 */
	private void deleteOnSdCard(File targetFolder) {
		File cover = new File(targetFolder, "Cover.JPEG");
		File tempCover = null;
		try {
			if (cover.exists()) {
				File temp = new File(ConfiguationDevice.getRootFile(), "temp");
				if (!temp.exists()) {
					temp.mkdir();
				}

				tempCover = new File(temp, "Cover.JPEG");
				copyFile(cover, tempCover);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// If copying the cover out fails, tempCover becomes null and the folder ends up empty
			// with no cover.
			tempCover = null;
		}
		try {
			deleteRecursive(targetFolder);
			targetFolder.mkdir();

			if (tempCover != null) {
				copyFile(tempCover, cover);
			}

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies src over dst, closing both files whether or not the copy succeeds.
	 */
	private void copyFile(File src, File dst) throws IOException {
		FileInputStream in = new FileInputStream(src);
		try {
			FileOutputStream out = new FileOutputStream(dst);
			try {
				copyFile(in, out);
				out.flush();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies in 1024-byte chunks and writes only the bytes read, so a short final chunk is written
	 * correctly. Neither stream is closed here.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	@Override
	public void openViewer(MagazineIssueInfo info, String issueDate,
			int magazineType) {
		// Background library work is stopped and the library cleared before the viewer starts.
		ObClientRootContext.getServiceRoot().getUserContext()
				.getLibraryIssueDomain().stopService();
		// Samples open in the sample viewer with request code 68, and their info is kept in
		// _instantSamplebookViewing. Full issues open with no result expected.
		if (info.isSample()) {
			Intent t = new Intent(this, MagazineSampleViewerMainView.class);
			t.putExtra("id", info.getMagazineIssueCode());
			t.putExtra("headCode", info.getHeadCode());
			t.putExtra("magazineName", info.getMagazineName());
			t.putExtra("issueDate", issueDate);
			t.putExtra("magazineType", magazineType);
			_instantSamplebookViewing = info;
			ObClientRootContext.getServiceRoot().getUserContext()
					.clearLibrary();
			this.startActivityForResult(t, 68);
		} else {
			Intent t = new Intent(this, MagazineViewerMainView.class);
			t.putExtra("id", info.getMagazineIssueCode());
			t.putExtra("headCode", info.getHeadCode());
			t.putExtra("magazineName", info.getMagazineName());
			t.putExtra("issueDate", issueDate);
			t.putExtra("magazineType", magazineType);
			ObClientRootContext.getServiceRoot().getUserContext()
					.clearLibrary();
			this.startActivity(t);
		}
	}

	private boolean invalidField(String data) {
		// Only null or "" count as invalid.
		if (data == null || data.equals(""))
			return true;
		return false;
	}

	@Override
	public void changeLocationName(String name) {
		// Entering a folder hides the filter and shows the back button. libraryBack undoes this.
		this._txtLibraryLocation.setText(name);
		this._groupFilter.setVisibility(View.INVISIBLE);
		this._btnBack.setVisibility(View.VISIBLE);
	}

	private OnLongClickListener _longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Enters edit mode only when not already editing, only for a logged-in user and only
			// on tab 0 or 1. It starts in remove view and returns true to consume the press. Every
			// other case returns false.
			if (!BaseMainViewLibrary._isEdite) {
				int currentTab = _tab.getCurrentTab();
				if (!ObClientRootContext.getServiceRoot().getUserContext()
						.isLogin())
					return false;
				if (currentTab != 2) {
					if (currentTab == 0)
						_libraryView.makeEditRemove();
					else
						_bookView.makeEditRemove();
					_groupFilter.setVisibility(View.INVISIBLE);
					_btnClose.setVisibility(View.VISIBLE);
					_groupEdit.setVisibility(View.VISIBLE);
					_btnRestore.setVisibility(View.VISIBLE);
					return true;
				}
			}
			return false;
		}
	};

	@Override
	public void libraryLongClickListener(View v) {
		// The library views forward item long presses here, so they follow the same rules as the
		// tab host.
		this._longClickListener.onLongClick(v);
	}

	@Override
	public void requestDidStart() {

	}

	@Override
	public void requestDidFinishedWithResult(ObRequestResult result) {
		if (result.getMessage().equals("session")) {
		}
	}

	@Override
	public void requestLibrary() {

	}

	@Override
	public void onBackPressed() {
		// On the magazine tab with a folder open, Back moves up one folder level instead of
		// leaving.
		if (_tab.getCurrentTabTag().equals(LIBRARY)
				&& _btnBack.getVisibility() == View.VISIBLE) {
			this.libraryBack();
		} else {
			// _isloaded is cleared and the library services stopped before the activity finishes.
			// System.exit then ends the process, so all static state starts fresh on the next
			// launch.
			_isloaded = false;
			if (_libraryView != null)
				_libraryView.stopService();
			if (_bookView != null)
				_bookView.stopService();
			super.onBackPressed();
			System.exit(0);
		}
	}

	private void signOut() {
		// The logout request is started without waiting. Local state is cleared right away
		// whatever the server replies.
		ObRequestContext<String> requestLogout = ObClientRootContext
				.getServiceRoot().getSession().requestAccountLogout();
		requestLogout.setListener(new ObRequestListener<String>() {

			@Override
			public void requestDidStart() {
			}

			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<String> result) {
			}
		});
		requestLogout.start(this.getApplicationContext());
		_optionPopUp.dismiss();
		_libraryView.clear();
		_libraryView.setDefualtState();
		_bookView.clear();
		_libraryView.stopService();
		_bookView.stopService();
		ObClientRootContext.getServiceRoot().getUserContext()
				.clearUserSubscription();
		// Posted to the UI thread because formatSDCard reaches signOut through a posted runnable,
		// and because initUI rebuilds the tabs.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (ShopMainView._shopGroup != null) {
					ShopMainView._shopGroup.refreshCurrentShopUserData();
				}
				_tab.setCurrentTab(0);
				// The new context named "d" is not logged in, so the rebuilt tabs use the LOGIN
				// tag.
				_userContext = ObClientRootContext.getServiceRoot()
						.newUserContext("d");
				ObClientRootContext.getServiceRoot().getSession()
						.setSessionState(State.Empty);
				ConfiguationDevice.setLogon(false);
				// Deleting user.txt and token.txt means the saved account is gone on the next
				// start.
				File fileUser = new File(ConfiguationDevice.getAppRootFile(),
						"user.txt");
				fileUser.delete();
				File tk = new File(ConfiguationDevice.getAppRootFile(),
						"token.txt");
				tk.delete();
				// With a logged-out context, initUI selects index 2, the shop tab.
				initUI(MODE_LIBRARY);
			}
		});
	}

	/**
	 * Builds a new popup each time, with items that depend on login state. Everyone gets sign in
	 * or out and forgot password. Logged-out users also get register, while logged-in users get
	 * refresh, subscriptions, activation and promotion code. Data wipe and about always come last.
	 */
	public void onClickOption(View v) {
		ActionItem sign = new ActionItem();
		boolean isLogin = ObClientRootContext.getServiceRoot().getUserContext()
				.isLogin();
		if (isLogin) {
			sign.setTitle("Sign out");
			sign.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					signOut();
				}
			});
		} else {
			sign.setTitle("Sign in");
			sign.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					_optionPopUp.dismiss();
					// Tab 0 shows the login page while the user context is logged out.
					_tab.setCurrentTab(0);
				}
			});
		}
		ActionItem forgetPassword = new ActionItem();
		forgetPassword.setTitle("Forgot Password?");
		forgetPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_optionPopUp.dismiss();
				showDialog(31);
			}
		});
		ActionItem changePassword = new ActionItem();
		changePassword.setTitle("Change Password");
		changePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_optionPopUp.dismiss();
			}
		});
		ActionItem register = new ActionItem();
		register.setTitle("Create an account");
		register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_optionPopUp.dismiss();
				_tab.setCurrentTab(0);
				onClickRegister(v);
			}
		});
		ActionItem refresh = new ActionItem();
		refresh.setTitle("Update Library");
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_optionPopUp.dismiss();
				// Posted so the reload starts after the popup has been dismissed. Only the library
				// tab currently shown reloads.
				_handler.post(new Runnable() {

					@Override
					public void run() {
						if (_tab.getCurrentTab() == 0)
							_libraryView.loadData(false);
						else if (_tab.getCurrentTab() == 1) {
							_bookView.loadData(false);
						}
					}
				});

			}
		});
		ActionItem subscription = new ActionItem();
		subscription.setTitle("Your Subscriptions");
		subscription.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_optionPopUp.dismiss();
				showDialog(DIALOG_SUBSCRIPTION);
			}
		});
		ActionItem testActivate = new ActionItem();
		testActivate.setTitle("Activate AIS 3G/WiFi");
		testActivate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_optionPopUp.dismiss();
				Intent intent = new Intent(getApplicationContext(),
						EnterMobileMainView.class);
				// Request code 66, matching the result code that marks subscriptions stale and
				// opens the subscription dialog.
				startActivityForResult(intent, 66);
			}
		});
		ActionItem promotionCode = new ActionItem();
		promotionCode.setTitle("Promotion Code");
		promotionCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_optionPopUp.dismiss();
				MainView.this.showDialog(DIALOG_PROMOTIONCODE);
			}
		});
		ActionItem about = new ActionItem();
		about.setTitle("About");
		about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_optionPopUp.dismiss();
				showDialog(DIALOG_ABOUT);
			}
		});
		ActionItem formatFactory = new ActionItem();
		formatFactory.setTitle("Data Wipe");
		formatFactory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_optionPopUp.dismiss();
				showDialog(DIALOG_ASKFORMATFACTORY);
			}
		});

		_optionPopUp = new QuickAction(v);
		_optionPopUp.addActionItem(sign);
		_optionPopUp.addActionItem(forgetPassword);

		// The user label shows "-" in gray when logged out and the account name in green when
		// logged in.
		if (!isLogin) {
			_optionPopUp.addActionItem(register);
			_optionPopUp.setUserID("-", Color.GRAY);
		} else {
			_optionPopUp.addActionItem(refresh);
			_optionPopUp.addActionItem(subscription);
			_optionPopUp.addActionItem(testActivate);
			_optionPopUp.setUserID(ObClientRootContext.getServiceRoot()
					.getUserContext().getUserName(), Color.GREEN);
			_optionPopUp.addActionItem(promotionCode);
		}
		_optionPopUp.addActionItem(formatFactory);
		_optionPopUp.addActionItem(about);

		_optionPopUp.show();

	}

	/**
	 * A user without the card is sent to registration, and one with it sees the details.
	 */
	private void showAccountInfo(AccountInfo accountInfo) {
		if (accountInfo.isThe1CardUser() == false) {
			showDialog(DIALOG_THE1CARD_REGISTER);
		} else {
			showDialog(DIALOG_THE1CARD_DETAIL);
		}
	}

	@Override
	protected void onDestroy() {
		ImageLoader.destroyAllImage();
		super.onDestroy();
	}

	@Override
	public void changeTo(ShopViewName viewName) {
		// Sets up the shop title bar for each view name. Names not listed below only show a Back
		// location button.
		if (viewName == ShopViewName.ShopCenter) {
			ShopMainView._shopGroup.getShopCenter().changeLocationName();
			_txtLocation.setVisibility(View.GONE);
			_txtMode.setVisibility(View.GONE);
		} else if (viewName == ShopViewName.ShopListMagaizneView) {
			this._txtShopName.setText("Magazine Shop");
			_txtLocation.setText("Books");
			_txtMode.setText("More");
			_groupShopTitleBar.setVisibility(View.VISIBLE);
		} else if (viewName == ShopViewName.ShopListBookView) {
			this._txtShopName.setText("Book Shop");
			_txtLocation.setText("Magazines");
			_txtMode.setText("More");
			_groupShopTitleBar.setVisibility(View.VISIBLE);
		} else if (viewName == ShopViewName.ShopGridMagazineView) {
			ShopViewName currentViewName = ShopMainView._shopGroup
					.getCurrentViewName();
			this._txtShopName.setText(ShopMainView._shopGroup
					.getCurrentCategory().getCategoryName());
			_txtLocation.setText("Back");
			_txtMode.setText("Categories");
			_groupShopTitleBar.setVisibility(View.VISIBLE);
			_txtLocation.setVisibility(View.VISIBLE);
			_txtMode.setVisibility(View.VISIBLE);
		} else if (viewName == ShopViewName.ShopGridBookView) {
			this._txtShopName.setText(ShopMainView._shopGroup
					.getCurrentCategory().getCategoryName());
			_txtLocation.setText("Back");
			_txtMode.setText("Categories");
			_groupShopTitleBar.setVisibility(View.VISIBLE);
			_txtLocation.setVisibility(View.VISIBLE);
			_txtMode.setVisibility(View.VISIBLE);
		} else if (viewName == ShopViewName.ShopDetail) {
			_txtLocation.setText("Back");
			_txtShopName.setVisibility(View.GONE);
			_txtShopMagazineViewingName.setVisibility(View.VISIBLE);
			_txtShopMagazineViewingName.setText(ShopMainView._shopGroup
					.getShopDetail().getMagazineName());
			_txtLocation.setVisibility(View.VISIBLE);
			_txtMode.setVisibility(View.GONE);
		} else if (viewName == ShopViewName.BackFromDetail) {
			ShopViewName currentName = ShopMainView._shopGroup.getCurrentViewName();
			if (currentName == ShopViewName.ShopCenter) {
				_txtShopName.setVisibility(View.VISIBLE);
				_txtLocation.setVisibility(View.GONE);
				_txtMode.setVisibility(View.GONE);
			} else {
				_txtShopName.setVisibility(View.VISIBLE);
				_txtLocation.setVisibility(View.VISIBLE);
				_txtMode.setVisibility(View.VISIBLE);
			}

			_txtShopMagazineViewingName.setVisibility(View.GONE);

		} else if (viewName == ShopViewName.ShopTopChartBook) {
			_txtLocation.setText("Back");
			_txtMode.setText("Categories");
			_groupShopTitleBar.setVisibility(View.VISIBLE);
			_txtLocation.setVisibility(View.VISIBLE);
			_txtMode.setVisibility(View.VISIBLE);
		} else if (viewName == ShopViewName.ShopBroswseBook) {
			_txtLocation.setText("Back");
			String keyword = ShopMainView._shopGroup.getCurrentCategory()
					.getKeyWord();
			// Takes the text after the last "author:" (7 characters): "author:ABC" gives "ABC".
			// Without that marker, lastIndexOf returns -1 and the cut starts at index 6.
			String nameAuthor = keyword.substring(keyword
					.lastIndexOf("author:") + 7);
			this._txtShopName.setText(nameAuthor);
			_txtLocation.setVisibility(View.VISIBLE);
		} else if (viewName == ShopViewName.ShopBrosweMagazine) {
			_txtLocation.setText("Back");
			this._txtShopName.setText(ShopMainView._shopGroup.getShopDetail()
					.getMagazineName());
			_txtLocation.setVisibility(View.VISIBLE);
		} else {
			_txtLocation.setText("Back");
			_txtLocation.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void requestLoginPage() {
		// Tab 0 shows the login page for a logged-out user.
		_tab.setCurrentTab(0);
	}

	@Override
	public void refreshBook() {
		// Switching tab first lets onTabChanged lay out the book view before the reload is
		// requested.
		_tab.setCurrentTab(1);
		_bookView.loadData(false);
	}

	@Override
	public void refreshLibrary() {
		_tab.setCurrentTab(0);
		_libraryView.loadData(false);
	}

	@Override
	public void addSampleBook(MagazineIssueInfo sampleBookInfo) {
		// Marked as a sample before it is added, so openViewer later sends it to the sample
		// viewer.
		_tab.setCurrentTab(1);
		sampleBookInfo.setSample(true);
		_bookView.addSampleBookInfo(sampleBookInfo);
	}

	/**
	 * Checks the input, builds a receipt such as "1.0;123;ABCDEFG" (version, phone, code) and
	 * either sends it at once or holds it for confirmation. In "Redeem" mode the phone part is
	 * empty, giving "1.0;;ABCDEFG".
	 */
	private void buyPromotionCode(String phoneNumber, String promotionCode,
			String redeemType) {
		// Validate Input
		boolean invalidFormatAIS = false;
		if (redeemType.equals("AIS_CDG")) {
			if (phoneNumber == null || phoneNumber.equals("")) {
				Toast.makeText(this, "Invalid Phone Number", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (promotionCode == null || promotionCode.equals("")) {
				Toast.makeText(this, "Invalid promotionCode",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A code other than 7 characters is still sent, but only after the user confirms it,
			// for example "12345".
			if (promotionCode.length() != 7)
				invalidFormatAIS = true;
		} else {
			if (phoneNumber == null)
				phoneNumber = "";
			if (promotionCode == null || promotionCode.equals("")) {
				Toast.makeText(this, "Invalid promotionCode",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Null values were checked above, so the receipt never contains the text "null".
		String transactionReceipt = "1.0;";
		transactionReceipt = transactionReceipt + phoneNumber + ";"
				+ promotionCode;
		ObRequestContext<RedeemInfo> requestBuyPromotionCode = ObClientRootContext
				.getServiceRoot()
				.getSession()
				.requestRedeemProduct(transactionReceipt, "", redeemType);

		requestBuyPromotionCode
				.setListener(new ObRequestListener<RedeemInfo>() {

					@Override
					public void requestDidStart() {
					}

					@Override
					public void requestDidFinishedWithResult(
							ObRequestResult<RedeemInfo> result) {
						closeLoading();

						// On success, subscriptions are marked stale and the magazine tab reloads.
						// Any failure only shows the server or transport message.
						if (result.isSuccess()) {
							RedeemInfo info = result.getData();
							if (info.isSuccess()) {
								ObClientRootContext.getServiceRoot().getUserContext().setUserSubscriptionLoaded(false);
								MainView.this.refreshLibrary();
								Toast.makeText(getApplicationContext(),
										info.getMessage(), Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(getApplicationContext(),
										info.getMessage(), Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									result.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
						// Cleared whichever way the request ended, so a held request is never
						// started twice.
						_instantBuyPromotionCode = null;
					}
				});
		// A held request waits for the confirm dialog's OK. Otherwise the loading dialog is shown
		// before starting so the callback can close it.
		if (invalidFormatAIS) {
			_instantBuyPromotionCode = requestBuyPromotionCode;
			showDialog(DIALOG_CONFIRMAISCODE);
		} else {
			showLoading("Sending...");
			requestBuyPromotionCode.start(getApplicationContext());
		}
	}

	private void showLoading(String message) {
		showLoading(message, true);
	}

	private void showLoading(String message, boolean cancelable) {
		// Must be set before showDialog, because building dialog 33 reads it.
		_loadingCancelable = cancelable;

		MainView.this.showDialog(33);
		// The message is set after showDialog because the first show is what creates
		// _loadingDialog.
		_loadingDialog.setMessage(message);
	}

	private void closeLoading() {
		// The guard avoids calling dismissDialog on a dialog never shown through showDialog, which
		// throws.
		if (_loadingDialog != null && _loadingDialog.isShowing())
			MainView.this.dismissDialog(33);
	}

	@Override
	public void requestRedeem(String promotionCode) {
		// Stored before showing because the dialog fills its code field from _promotionCode when
		// built.
		this._promotionCode = promotionCode;
		showDialog(DIALOG_PROMOTIONCODE);
	}

	@Override
	public void changeTitleName(String titleName) {
		this._txtShopName.setText(titleName);
	}

	@Override
	public void changeUserTo(String userName) {
		// Ignored until the tabs exist. After that, only the shop data refreshes for the new user.
		if (this._tab == null) {
			return;
		} else {
			if (ShopMainView._shopGroup != null) {
				// Resetting this static makes the magazine list reload for the new user.
				ShopMainMagazineListView._isloaded = false;
				ShopMainView._shopGroup.refreshCurrentShopUserData();
			}

		}
	}

	/**
	 * Runs on a worker thread started from the data-wipe confirmation. It removes the whole root
	 * folder, then closes the loading dialog and signs out on the UI thread.
	 */
	private void formatSDCard() {
		File target = ConfiguationDevice.getRootFile();
		// Deletes the app's entire root folder, covering every user's content in it, not just the
		// current issue.
		deleteRecursive(target);
		target = null;
		_loadingCancelable = true;
		this._handler.post(new Runnable() {
			@Override
			public void run() {
				closeLoading();
				signOut();
			}
		});

	}

	/**
	 * Depth-first: children go before their folder, since File.delete does not remove a non-empty
	 * directory. Failed deletes are ignored.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);
		fileOrDirectory.delete();
	}
}

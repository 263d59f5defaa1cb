package com.melnevex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.Utils;
import com.melnevex.data.PageInfo;
import com.melnevex.data.ui.DrawableInfo;
import com.melnevex.data.ui.ViewerInfo;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.BookDomain;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObDrawableRequestContext;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.BlockView;
import com.melnevex.ui.custom.MagazineIssuePageView;
import com.melnevex.ui.custom.ObPageImageViewThumbnail;
import com.melnevex.ui.custom.PageViewInfo;
import com.melnevex.ui.custom.ScrollViewerController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the controller's page provider, its touch listener and the listener of the domain update
 * request that delivers page-list changes.
 */
public class MagazineViewerMainView extends Activity implements
		ScrollPageRequestListener, OnTouchListener,
		ObDomainUpdateRequestListener<List<PageInfo>> {

	/**
	 * Outlives each Activity instance; onCreate compares its issue code with the incoming id to
	 * decide whether the running update request belongs to the same issue.
	 */
	private static BookDomain _bookDomain;
	/**
	 * Page list shared by every instance; loadData, requestitemDidUpdate and the sample builders
	 * swap in a new list rather than editing this one. Its indexes are the page indexes used by
	 * the seek bar, the thumbnails and the portrait pager.
	 */
	private static List<PageInfo> _listPageInfo = new ArrayList<PageInfo>();
	/**
	 * Set once a load has begun for the current issue; while it is true, onCreate shows no loading
	 * dialog and starts no new load. onBackPressed clears it so the next open loads again.
	 */
	private static boolean _loaded = false;
	/**
	 * One-shot flag: the saved reading position is applied only by the first onCreate after a back
	 * press, not by the recreations that follow a rotation.
	 */
	private static boolean _willCheckPosition = true;
	/**
	 * Keyed by source page index and written by genarateCacheThumbnail, which can run on the main
	 * thread or on the looper thread, so the map is synchronized; loadThumbnailData reads it by
	 * seek-bar progress.
	 */
	private static Map<Integer, Bitmap> _imageThumbnailStore = Collections
			.synchronizedMap(new HashMap<Integer, Bitmap>());
	/**
	 * Static so that a recreated instance can attach itself with setUpdateListener and
	 * initComponent can show the loading layout while the request is still running.
	 */
	private static ObDomainRequestContext<List<PageInfo>> _requestContext;

	private ObPageImageViewThumbnail _imgThumbnailLeft;
	private ObPageImageViewThumbnail _imgThumbnailRight;
	private SeekBar _seekThumbnail;
	private RelativeLayout _thumbnail;
	private TextView _txtPosition;
	private TextView _txtMaxPosition;
	private TextView _txtProgressValue;
	private ProgressBar _progressDownloadIng;
	private LinearLayout _layoutLoading;
	private ScrollViewerController _scrollPageController;
	private RelativeLayout _mask;
	private RelativeLayout _layoutFunction;

	/**
	 * The BlockView of the selected slot; renderActive loads full-quality images into it.
	 * onSaveInstanceState clears it.
	 */
	private BlockView _activeBlock;
	/**
	 * True while a mask fade started by a single tap is running; onTouch drops every event while
	 * it is set.
	 */
	private boolean isAnimate;
	private int _indexOfView = 0;
	private long _lastTouchTime = -1;
	private int _touchID = -1;

	/**
	 * Set by checkOrientation when the display is wider than tall; chooses two-page spread mode
	 * across the class.
	 */
	public static boolean _orient_land;
	/**
	 * Bundle keys written by onSaveInstanceState and read back by initOldState.
	 */
	private static final String KEY_SHOWLOADINGDIALOG = "loading";
	private static final String KEY_PROGRESSVISIBLE = "progressVisible";
	private static final String KEY_PROGRESSDOWNLOADS = "progressDownloads";
	private static final String KEY_TXTPROGRESSDOWNLOADS = "txtProgressDownloads";
	/**
	 * Created with the Activity on the main thread, so work posted to it (as updateProgressValue
	 * does) runs on the UI thread.
	 */
	private Handler _handler = new Handler();
	private ImageLoader _imageLoader = new ImageLoader();

	private ProgressDialog _loadingdialog;
	private GestureDetector _gestureScanner;

	private ImageView _alphaBlingIcon;

	private AlphaAnimation _alphaAnimationIn;
	private AlphaAnimation _alphaAnimationOut;

	/**
	 * Background thread whose handler runs thumbnail generation posted by requestitemDidUpdate;
	 * onCreate starts it and onDestroy quits its looper.
	 */
	private LooperThread _myLooper = new LooperThread();

	private ViewingBookInfo _viewingBookInfo = new ViewingBookInfo();

	/**
	 * Copies the issue identity from the intent extras. A missing magazineType reads as 0, which
	 * selects the black background and the magazine folder for the saved position.
	 */
	private void initViewingMagazineInfo(Bundle bundle) {
		_viewingBookInfo.id = bundle.getString("id");
		_viewingBookInfo.headCode = bundle.getString("headCode");
		_viewingBookInfo.magazineName = bundle.getString("magazineName");
		_viewingBookInfo.magazineType = bundle.getInt("magazineType");
	}

	/**
	 * Plain holder for the issue identity, filled once per onCreate.
	 */
	private class ViewingBookInfo {
		String id;
		String headCode;
		String magazineName;
		int magazineType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoader.destroyAllImage();
		// Android requires window features to be requested before setContentView, so this and the
		// fullscreen flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.viewermain);

		// Starts the looper thread used for thumbnail decoding.
		_myLooper.start();

		// The launching intent has to carry the extras id, headCode, magazineName, magazineType
		// and issueDate.
		Bundle bundle = getIntent().getExtras();
		String issueDate = bundle.getString("issueDate");
		initViewingMagazineInfo(bundle);

		final TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText(_viewingBookInfo.magazineName + " | " + issueDate);

		// A domain left by an earlier instance for the same issue, for example after a rotation,
		// means its request is still running: this instance takes over as listener and marks the
		// data loaded so no second load starts. For a different issue the old thumbnails are
		// dropped and the old domain stops updating.
		if (_bookDomain != null) {
			if (_bookDomain.getMagazineIssueCode().equals(
					_viewingBookInfo.id)) {
				_requestContext.setUpdateListener(this);
				_loaded = true;
			} else {
				_imageThumbnailStore.clear();
				_bookDomain.stopUpdate();
			}
		}
		// A new BookDomain is built in both cases; when the issue matched, the request kept in
		// _requestContext keeps reporting to this instance.
		_bookDomain = new BookDomain(_viewingBookInfo.id,
				_viewingBookInfo.headCode, _viewingBookInfo.magazineType);

		initComponent();

		// Type 0 gets a black page background; any other type gets white.
		if (_viewingBookInfo.magazineType == 0) {
			_scrollPageController.setBackgroundColor(Color.BLACK);
		} else {
			_scrollPageController.setBackgroundColor(Color.WHITE);
		}
		_scrollPageController.setLongClickable(false);
		_scrollPageController.setEnableTwoPosition(true);
		// Has to run before setDataList, because _orient_land decides whether the controller lays
		// out single pages or spreads.
		checkOrientation();

		_scrollPageController.setViewerListener(this);
		_scrollPageController.setOnTouchListener(this);
		_scrollPageController.setMaskLayout(_mask);
		// Binds the controller with the current static list size: zero on a fresh open, the kept
		// size after a recreation.
		_scrollPageController
				.setDataList(new PageInfo(), _orient_land, _listPageInfo.size(),
						_orient_land);

		// With no pages yet the seek bar maximum becomes -1 until a later setupSeekBar call.
		setupSeekBar();
		if (savedInstanceState != null) {
			initOldState(savedInstanceState);
		}

		// Starts loading only when no load is active. One particular headCode value sends the id
		// to maketwo, which builds a list from local files; every other value loads through the
		// domain.
		if (_loaded == false) {
			_loadingdialog = new ProgressDialog(this);
			_loadingdialog.setMessage("Loading. Please wait...");
			_loadingdialog.show();
			if (_viewingBookInfo.headCode.equals(" sample")) {
				txtTitle.setText(_viewingBookInfo.headCode);
				maketwo(_viewingBookInfo.id);
			} else {
				loadData(_viewingBookInfo.id, _viewingBookInfo.headCode, false);
			}
		}

		// The saved position is applied only when pages are already present; read errors are
		// printed and the viewer starts at the controller's default selection.
		if (_willCheckPosition) {
			if (_listPageInfo.size() > 0) {
				try {
					checkLatestPosition();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			_willCheckPosition = false;
		}

		// Set up last; onTouch feeds events to this detector.
		setUpGSScanner();
	}

	/**
	 * Loads the platform fade-out animation, starts it on the target and returns it so the caller
	 * can attach a listener.
	 */
	private Animation runFadeOutAnimationOn(View target) {
		Animation fadeOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		target.startAnimation(fadeOut);
		return fadeOut;
	}

	/**
	 * Same as runFadeOutAnimationOn but with the platform fade-in animation.
	 */
	private Animation runFadeInAnimationOn(View target) {
		Animation fadeOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		target.startAnimation(fadeOut);
		return fadeOut;
	}

	/**
	 * The basic gesture listener consumes nothing; the only reaction is in onSingleTapConfirmed,
	 * which fires only after the double-tap timeout has passed with no second tap.
	 */
	private void setUpGSScanner() {
		_gestureScanner = new GestureDetector(
				new OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {

						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {

						return false;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
				});
		_gestureScanner.setOnDoubleTapListener(new OnDoubleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A single tap toggles the function mask
				if (_mask != null) {
					// The current visibility chooses the direction: a visible mask fades out, a
					// hidden one fades in.
					boolean visible = _mask.getVisibility() == View.VISIBLE;
					Animation animation;
					if (visible) {

						_txtProgressValue
								.setTextColor(getResources().getColor(R.color.GayColor));

						animation = runFadeOutAnimationOn(_mask);
						animation.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								// Raising isAnimate makes onTouch ignore input until the fade
								// ends.
								isAnimate = true;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								isAnimate = false;

							}
						});
					} else {

						_txtProgressValue
								.setTextColor(getResources().getColor(R.color.TxtGayColor));

						animation = runFadeInAnimationOn(_mask);
						animation.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								isAnimate = true;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								isAnimate = false;

							}
						});
					}
					animation.start();
					// Visibility switches at once while the fade plays over it.
					_mask.setVisibility(visible ? View.GONE : View.VISIBLE);
					SeekBar see = (SeekBar) _mask
							.findViewById(R.id.seekthumbnail);
					// The seek bar counts pages while a landscape selection counts spreads, so
					// landscape doubles it: spread 4 becomes progress 8. In portrait the selection
					// is already a page index.
					if (_orient_land) {
						see.setProgress(_scrollPageController
								.getSelectedItemPosition() * 2);
					} else {
						see.setProgress(_scrollPageController
								.getSelectedItemPosition());
					}
				}

				// Returning false reports the tap as not consumed.
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {

				return false;
			}

		});
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Rebinds the controller when pages exist so it repopulates its views after the Activity
	 * returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (_listPageInfo.isEmpty() == false) {
			_scrollPageController
					.setDataList(new PageInfo(), _orient_land,
							_listPageInfo.size(), _orient_land);
		}
	}

	/**
	 * Called from onCreate with the saved bundle, after initComponent and setupSeekBar, so every
	 * view field is already set.
	 */
	private void initOldState(Bundle savedInstanceState) {
		_scrollPageController
				.setDataList(new PageInfo(), _orient_land,
						_listPageInfo.size(), _orient_land);
		// Tells the controller that this bind follows a rotation.
		_scrollPageController.setOnRotation(true);
		// A missing key reads as false, so a bundle saved with no pages restores an INVISIBLE
		// mask.
		boolean maskVisible = savedInstanceState.getBoolean("maskVisible");
		_mask.setVisibility(maskVisible == true ? View.VISIBLE : View.INVISIBLE);
		// First sets the progress from the selection the controller now has; the branch below can
		// overwrite it.
		_seekThumbnail.setProgress(_scrollPageController
				.getSelectedItemPosition());
		int oldPosition = savedInstanceState.getInt("AdapterPosition");
		boolean oldOrient_land = savedInstanceState.getBoolean("orient_land");
		// XOR is true only when the orientation differs between the save and now.
		boolean haschange = oldOrient_land ^ _orient_land;
		if (haschange) {
			if (maskVisible) {
				// The saved index is in the old orientation's units, so the seek progress is
				// converted. A landscape spread k becomes progress 2k (spread 3 gives 6), and a
				// portrait page p stays progress p (page 7 gives 7).
				if (oldOrient_land == true)
					_seekThumbnail.setProgress(oldPosition * 2);
				else
					_seekThumbnail.setProgress(oldPosition);
			}
			// After a flip the old index, still in the old orientation's units, is handed to the
			// controller as a backup position; without a flip it is selected directly.
			_scrollPageController.setBackupPosition(oldPosition);

		} else {
			_scrollPageController.setSelection(oldPosition);
		}
		// Restores the download percentage text, progress bar state and loading layout visibility;
		// the saved visibility is a View constant, so it goes straight to setVisibility.
		_txtProgressValue.setText(savedInstanceState
				.getString(KEY_TXTPROGRESSDOWNLOADS));
		_progressDownloadIng.onRestoreInstanceState(savedInstanceState
				.getParcelable(KEY_PROGRESSDOWNLOADS));
		_layoutLoading.setVisibility(savedInstanceState
				.getInt(KEY_PROGRESSVISIBLE));
		boolean isShowLoadingDialog = savedInstanceState
				.getBoolean(KEY_SHOWLOADINGDIALOG);
		// onSaveInstanceState dismissed the previous dialog, so a fresh one is shown when that
		// dialog was still on screen.
		if (isShowLoadingDialog == true) {
			_loadingdialog = new ProgressDialog(this);
			_loadingdialog.setMessage("Loading. Please wait...");
			_loadingdialog.show();
		}
	}

	/**
	 * Saves the position and UI state, then tears down: the controller stops activating views and
	 * drops its data, the free block pool is emptied, the dialog is dismissed and cleanUpMemory
	 * cancels tracked requests and recycles bitmaps.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		_scrollPageController.StopCallActivateView();
		if (_listPageInfo.size() > 0) {
			// Position keys are written only when pages exist; the stored index is in controller
			// units, a spread index in landscape.
			outState.putInt("AdapterPosition",
					_scrollPageController.getSelectedItemPosition());
			outState.putBoolean("orient_land", _orient_land);
			outState.putBoolean("maskVisible", _mask.getVisibility() == View.VISIBLE);
			ImageLoader.destroyAllImage();
		}
		outState.putString(KEY_TXTPROGRESSDOWNLOADS, _txtProgressValue
				.getText().toString());
		outState.putParcelable(KEY_PROGRESSDOWNLOADS, _progressDownloadIng
				.onSaveInstanceState());
		outState.putInt(KEY_PROGRESSVISIBLE, _layoutLoading.getVisibility());
		_activeBlock = null;

		_scrollPageController.destroyAllData();
		_listBlockFree.clear();
		// The dialog key is written only when a dialog exists; otherwise initOldState reads the
		// default false.
		if (_loadingdialog != null) {
			outState.putBoolean(KEY_SHOWLOADINGDIALOG,
					_loadingdialog.isShowing());
			_loadingdialog.dismiss();
		}
		cleanUpMemory();
		super.onSaveInstanceState(outState);
	}

	/**
	 * Looks up the views; the three function buttons share one touch listener for the highlight
	 * effect and one click listener that dispatches by id.
	 */
	private void initComponent() {
		_scrollPageController = (ScrollViewerController) findViewById(R.id.controllerviewer);
		_scrollPageController.setEnableZoomMode(true);

		_mask = (RelativeLayout) findViewById(R.id.mask);
		_mask.setLongClickable(false);

		_layoutFunction = (RelativeLayout) _mask
				.findViewById(R.id.layoutFunction);

		ImageButton imbCover = (ImageButton) _layoutFunction
				.findViewById(R.id.imbCover);
		ImageButton imbTOC = (ImageButton) _layoutFunction
				.findViewById(R.id.imbToc);
		ImageButton imbThumbnail = (ImageButton) _layoutFunction
				.findViewById(R.id.imbThumbnail);

		imbCover.setOnTouchListener(_onTouchIconListener);
		imbTOC.setOnTouchListener(_onTouchIconListener);
		imbThumbnail.setOnTouchListener(_onTouchIconListener);

		imbCover.setOnClickListener(_onClickFuctionListener);
		imbTOC.setOnClickListener(_onClickFuctionListener);
		imbThumbnail.setOnClickListener(_onClickFuctionListener);

		_imgThumbnailLeft = (ObPageImageViewThumbnail) findViewById(R.id.imageL);
		// The left preview is aligned to its right edge and the right preview to its left edge, so
		// the pair sits together.
		_imgThumbnailLeft.setAlign(ObPageImageViewThumbnail.Align.RIGHT);
		_imgThumbnailRight = (ObPageImageViewThumbnail) findViewById(R.id.imageR);
		_imgThumbnailRight.setAlign(ObPageImageViewThumbnail.Align.LEFT);
		_seekThumbnail = (SeekBar) findViewById(R.id.seekthumbnail);
		_seekThumbnail.setOnSeekBarChangeListener(_seekBarListener);
		_thumbnail = (RelativeLayout) findViewById(R.id.popupThumbnail);
		_txtPosition = (TextView) findViewById(R.id.txtPosition);
		// Both position labels start at "0" until setupSeekBar and loadThumbnailData fill them.
		_txtPosition.setText("0");
		_txtMaxPosition = (TextView) findViewById(R.id.txtMaxPosition);
		_txtMaxPosition.setText("0");

		_layoutLoading = (LinearLayout) _mask.findViewById(R.id.layoutLoading);
		_progressDownloadIng = (ProgressBar) _layoutLoading
				.findViewById(R.id.progressDownloading);
		// A maximum of 100 matches the percentage passed to updateProgressValue.
		_progressDownloadIng.setMax(100);

		_txtProgressValue = (TextView) _layoutLoading
				.findViewById(R.id.txtProgressValue);

		// A request still running from an earlier instance shows the loading layout at once.
		if (_requestContext != null && _requestContext.isRequesting()) {
			_layoutLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Quits the looper thread's loop when its handler exists, then lets the controller drop its
	 * data.
	 */
	@Override
	protected void onDestroy() {
		ImageLoader.destroyAllImage();
		if (_myLooper.mHandler != null) {
			_myLooper.mHandler.getLooper().quit();
		}

		_scrollPageController.destroyAllData();
		super.onDestroy();
	}

	/**
	 * Drives page selection and the preview popup from the thumbnail seek bar, whose progress is
	 * always a page index.
	 */
	private SeekBar.OnSeekBarChangeListener _seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		private int startPosition = 0;
		private int lastchangePosition = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int position = seekBar.getProgress();
			if (_orient_land) {
				// In landscape two pages share one spread
				int offset = position % 2;
				_scrollPageController.setSelection((position / 2) + offset);
			} else {
				_scrollPageController.setSelection(position);
			}
			// Refreshes the previews for the final progress after the selection moves.
			loadThumbnailData(seekBar, false);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// The preview popup appears as soon as the thumb is touched.
			_thumbnail.setVisibility(View.VISIBLE);
			startPosition = seekBar.getProgress();
			loadThumbnailData(seekBar, false);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (progress - lastchangePosition <= 10
					&& progress - lastchangePosition >= -10) {

			}
			// Every progress change, from the user or from code, redraws the previews.
			loadThumbnailData(seekBar, true);
			lastchangePosition = progress;
		}
	};

	/**
	 * Shows the pair of thumbnails that share a spread with the progress page: even progress p
	 * shows p-1 and p, odd progress p shows p and p+1. Progress 4 gives 3 and 4, progress 5 gives
	 * 5 and 6; progress 0 fills only the right side and an odd last index fills only the left.
	 * Does nothing when the list is empty.
	 */
	private void loadThumbnailData(SeekBar seekbar, boolean isHightSpeed) {
		int progress = seekbar.getProgress();
		if ((_listPageInfo.size() > 0)) {
			// The label is one-based: progress 0 shows "1".
			_txtPosition.setText(Integer.toString(progress + 1));
			boolean invert = progress % 2 == 0;
			if (invert == true) {

				if (progress == 0) {
					_imgThumbnailLeft.setImageBitmap(null);
					String filePathRight = _listPageInfo.get(progress)
							.getFilePath();
					if (filePathRight != null) {
						// Pages with a file path take their bitmap from the thumbnail cache; a
						// page not cached yet gives null, which leaves that preview blank.
						Bitmap bm = _imageThumbnailStore.get(progress);
						_imgThumbnailRight.setImageBitmap(bm);
					} else {
						_imgThumbnailRight.setImageBitmap(null);
					}

				} else {
					String filePathLeft = _listPageInfo.get(
							progress - 1).getFilePath();
					if (filePathLeft != null) {
						Bitmap bm = _imageThumbnailStore
								.get(progress - 1);
						_imgThumbnailLeft.setImageBitmap(bm);
					} else {
						_imgThumbnailLeft.setImageBitmap(null);
					}
					String filePathRight = _listPageInfo.get(progress)
							.getFilePath();
					if (filePathRight != null) {
						Bitmap bm = _imageThumbnailStore.get(progress);
						_imgThumbnailRight.setImageBitmap(bm);
					} else {
						_imgThumbnailRight.setImageBitmap(null);
					}
				}
			} else {
				if (progress == _listPageInfo.size() - 1) {
					String filePathLeft = _listPageInfo.get(progress)
							.getFilePath();
					if (filePathLeft != null) {
						Bitmap bm = _imageThumbnailStore.get(progress);
						_imgThumbnailLeft.setImageBitmap(bm);
					} else {
						_imgThumbnailLeft.setImageBitmap(null);
					}
					_imgThumbnailRight.setImageBitmap(null);
				} else {
					String filePathLeft = _listPageInfo.get(progress)
							.getFilePath();
					if (filePathLeft != null) {
						Bitmap bm = _imageThumbnailStore.get(progress);
						_imgThumbnailLeft.setImageBitmap(bm);
					} else {
						_imgThumbnailLeft.setImageBitmap(null);
					}
					String filePathRight = _listPageInfo.get(
							progress + 1).getFilePath();
					if (filePathRight != null) {
						Bitmap bm = _imageThumbnailStore
								.get(progress + 1);
						_imgThumbnailRight.setImageBitmap(bm);
					} else {
						_imgThumbnailRight.setImageBitmap(null);
					}
				}
			}
		}
	}

	/**
	 * Stops view activation, resets both static flags so the next open loads again and restores
	 * the position, then saves the current position before the Activity finishes.
	 */
	@Override
	public void onBackPressed() {
		_scrollPageController.StopCallActivateView();
		_loaded = false;
		_willCheckPosition = true;
		try {
			saveLatestPosition();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	/**
	 * Builds a four-entry page list from local files in one of two folders picked by the argument;
	 * any other argument leaves the list empty. Needs _loadingdialog to be set, as onCreate does
	 * before calling it.
	 */
	private void maketwo(String headCode) {
		List<PageInfo> listPageInfo = new ArrayList<PageInfo>();
		File path = null;
		if (headCode.equals("1080")) {
			path = new File("/mnt/sdcard", "test/1080");
			for (int i = 0; i < 4; i++) {
				PageInfo info = new PageInfo();
				File target = null;
				if (i == 0) {
					target = new File(path, "MX_077_Page031" + ".jpg");
				} else if (i == 1) {
					target = new File(path, "MX_077_Page032" + ".jpg");
				} else if (i == 2) {
					target = new File(path, "MX_077_Page033" + ".jpg");
				} else if (i == 3) {
					target = new File(path, "MX_077_Page034" + ".jpg");
				}
				info.setFilePath(target.getPath());
				listPageInfo.add(info);

			}
		} else if (headCode.equals("768")) {
			path = new File("/mnt/sdcard", "test/768");
			for (int i = 0; i < 4; i++) {
				PageInfo info = new PageInfo();
				File target = null;
				if (i == 0) {
					target = new File(path, "MX_077_Page031" + ".jpg");
				} else if (i == 1) {
					target = new File(path, "MX_077_Page032" + ".jpg");
				} else if (i == 2) {
					target = new File(path, "MX_077_Page033" + ".jpg");
				} else if (i == 3) {
					target = new File(path, "MX_077_Page034" + ".jpg");
				}
				info.setFilePath(target.getPath());
				listPageInfo.add(info);

			}
		}

		final PageInfo anyPageInfo = new PageInfo();
		_loadingdialog.dismiss();
		_listPageInfo = listPageInfo;
		_scrollPageController.setDataList(anyPageInfo, _orient_land,
				_listPageInfo.size(), _orient_land);

	}

	/**
	 * Builds four entries that all point to the same local file and installs them the same way as
	 * maketwo.
	 */
	private void makeone(String headCode) {
		List<PageInfo> listPageInfo = new ArrayList<PageInfo>();
		File path = null;

		path = new File("/sdcard/", "test");
		for (int i = 0; i < 4; i++) {
			PageInfo info = new PageInfo();
			File target = new File(path, "p1.png");
			info.setFilePath(target.getPath());
			listPageInfo.add(info);

		}
		final PageInfo anyPageInfo = new PageInfo();
		_loadingdialog.dismiss();
		_listPageInfo = listPageInfo;
		_scrollPageController.setDataList(anyPageInfo, _orient_land,
				_listPageInfo.size(), _orient_land);

	}

	/**
	 * Builds sixteen entries from four groups of four local files and installs them the same way
	 * as maketwo.
	 */
	@SuppressWarnings("unused")
	private void makeSampleTest(String headCode) {
		List<PageInfo> listPageInfo = new ArrayList<PageInfo>();
		File path = null;
		path = new File("/mnt/sdcard/", "test");
		for (int i = 0; i < 4; i++) {
			PageInfo info = new PageInfo();
			File target;
			if (i == 0) {
				target = new File(path, "page_1_240" + ".jpg");
			} else if (i == 1) {
				target = new File(path, "page_1_480" + ".jpg");
			} else if (i == 2) {
				target = new File(path, "page_1_768" + ".jpg");
			} else if (i == 3) {
				target = new File(path, "page_1_1080" + ".jpg");
			} else {
				break;
			}
			info.setFilePath(target.getPath());
			listPageInfo.add(info);
		}
		for (int i = 0; i < 4; i++) {
			PageInfo info = new PageInfo();
			File target;
			if (i == 0) {
				target = new File(path, "page_4_240" + ".jpg");
			} else if (i == 1) {
				target = new File(path, "page_4_480" + ".jpg");
			} else if (i == 2) {
				target = new File(path, "page_4_768" + ".jpg");
			} else if (i == 3) {
				target = new File(path, "page_4_1080" + ".jpg");
			} else {
				break;
			}
			info.setFilePath(target.getPath());
			listPageInfo.add(info);
		}
		for (int i = 0; i < 4; i++) {
			PageInfo info = new PageInfo();
			File target;
			if (i == 0) {
				target = new File(path, "page_7_240" + ".jpg");
			} else if (i == 1) {
				target = new File(path, "page_7_480" + ".jpg");
			} else if (i == 2) {
				target = new File(path, "page_7_768" + ".jpg");
			} else if (i == 3) {
				target = new File(path, "page_7_1080" + ".jpg");
			} else {
				break;
			}
			info.setFilePath(target.getPath());
			listPageInfo.add(info);
		}
		for (int i = 0; i < 4; i++) {
			PageInfo info = new PageInfo();
			File target;
			if (i == 0) {
				target = new File(path, "page_88_240" + ".jpg");
			} else if (i == 1) {
				target = new File(path, "page_88_480" + ".jpg");
			} else if (i == 2) {
				target = new File(path, "page_88_768" + ".jpg");
			} else if (i == 3) {
				target = new File(path, "page_88_1080" + ".jpg");
			} else {
				break;
			}
			info.setFilePath(target.getPath());
			listPageInfo.add(info);

		}
		final PageInfo anyPageInfo = new PageInfo();
		_loadingdialog.dismiss();
		_listPageInfo = listPageInfo;
		_scrollPageController.setDataList(anyPageInfo, _orient_land,
				_listPageInfo.size(), _orient_land);

	}

	/**
	 * The maximum is the last page index, so the progress range matches list indexes: 10 pages
	 * give maximum 9 and the label "10".
	 */
	private void setupSeekBar() {
		int pageCount = _listPageInfo.size();
		_seekThumbnail.setMax(pageCount - 1);
		_txtMaxPosition.setText(Integer.toString(pageCount));
	}

	/**
	 * For each page missing from the cache, reads the encrypted thumbnail file in a thumbnail
	 * folder next to the page file, named after the source page index, decrypts it with Utils and
	 * stores the decoded bitmap. A page at <dir>/p.jpg with source index 3 reads
	 * <dir>/thumbnail/page_3.ob.
	 */
	private void genarateCacheThumbnail(List<PageInfo> listPageInfo) {
		System.out.println("thumbnail size : " + listPageInfo.size());
		Iterator<PageInfo> iterator = listPageInfo.iterator();
		while (iterator.hasNext()) {

			PageInfo pageInfo = iterator.next();
			// Pages already cached are skipped, so repeated updates decode each thumbnail once.
			if (_imageThumbnailStore.containsKey(pageInfo.getSourcePageIndex()) == true) {
				continue;
			}
			String path = pageInfo.getFilePath();
			if (path == null) {
				// Stops at the first page with no file yet, so the pages after it wait for a later
				// update.
				break;
			}
			File bookTemp = new File(path).getParentFile();
			byte[] data = null;
			File thumbnailFile = new File(bookTemp, "thumbnail/page_"
					+ pageInfo.getSourcePageIndex() + ".ob");
			try {
				data = Utils.readAllByte(thumbnailFile);
				data = Utils.decrypt(data);

			} catch (FileNotFoundException e) {
				// Read or decrypt failures are printed and that page is left out of the cache.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (data != null) {
				// decodeByteArray returns null for data it cannot decode, so a null bitmap may be
				// stored.
				Bitmap bm = decodeThumbnail(data);
				_imageThumbnailStore.put(pageInfo.getSourcePageIndex(), bm);
			}
		}
	}

	/**
	 * Stores the current page as decimal text in savePoint.ob under the user's folder, in magazine
	 * or books by type. Landscape spreads are doubled first: spread 6 writes "12". A missing
	 * folder makes the FileOutputStream throw, which the caller prints.
	 */
	private void saveLatestPosition() throws IOException {
		int position = _scrollPageController.getSelectedItemPosition();

		if (_orient_land) {
			position = position * 2;
		}

		String userName = ObClientRootContext.getServiceRoot()
				.getUserContext().getUserName();

		File savePoint = null;
		if (_viewingBookInfo.magazineType == 0) {
			savePoint = new File(
					ConfiguationDevice.getAppRootFile(), userName + "/magazine" + "/" + _viewingBookInfo.id
							+ "/" + "savePoint" + ".ob");
		} else {
			savePoint = new File(
					ConfiguationDevice.getAppRootFile(), userName + "/books" + "/" + _viewingBookInfo.id
							+ "/" + "savePoint" + ".ob");
		}

		FileOutputStream fos = new FileOutputStream(savePoint);
		fos.write(Integer.toString(position).getBytes());
		fos.close();

	}

	/**
	 * Reads the file written by saveLatestPosition and selects it: unparseable text leaves 0; in
	 * landscape the page is halved, so "12" and "13" both select spread 6, while portrait uses the
	 * page as is.
	 */
	private void checkLatestPosition() throws IOException {

		String userName = ObClientRootContext.getServiceRoot()
				.getUserContext().getUserName();

		File savePoint = null;
		if (_viewingBookInfo.magazineType == 0) {
			savePoint = new File(
					ConfiguationDevice.getAppRootFile(), userName + "/magazine" + "/" + _viewingBookInfo.id
							+ "/" + "savePoint" + ".ob");
		} else {
			savePoint = new File(
					ConfiguationDevice.getAppRootFile(), userName + "/books" + "/" + _viewingBookInfo.id
							+ "/" + "savePoint" + ".ob");
		}

		if (savePoint.exists()) {
			byte[] result = Utils.readAllByte(savePoint);
			String latestPosition = new String(result);
			int position = 0;
			try {
				position = Integer.parseInt(latestPosition);
			} catch (NumberFormatException e) {

			}
			if (_orient_land) {
				_scrollPageController.setSelection(position / 2);
			} else {
				_scrollPageController.setSelection(position);
			}
		}
	}

	/**
	 * Fills the list from a domain snapshot, binds the controller, builds the thumbnail cache on
	 * the calling thread and resets the seek bar. Unless isCacheOnly is set, it shows the progress
	 * layout and starts an update request that reports to this Activity; otherwise it only
	 * dismisses the dialog, which must be set.
	 */
	public void loadData(String id, String headCode, boolean isCacheOnly) {

		_listPageInfo = _bookDomain.takeSnapShot().getInfolist();

		_scrollPageController.setDataList(new PageInfo(), _orient_land,
				_listPageInfo.size(), _orient_land);

		genarateCacheThumbnail(_listPageInfo);

		setupSeekBar();
		if (!isCacheOnly) {
			_layoutLoading.setVisibility(View.VISIBLE);

			_requestContext = _bookDomain.newUpdatingRequest(_bookDomain
					.takeSnapShot());
			_requestContext.setUpdateListener(this);
			_requestContext.start(getApplicationContext());
		} else {
			_loadingdialog.dismiss();
		}
		_loaded = true;

	}

	/**
	 * Called by the controller for each slot whose state changes; returns the view to show, or
	 * null once a slot is released. Active and standby slots reuse the given view or take one from
	 * the free pool or create one, and start preview-quality loads; an active slot also becomes
	 * _activeBlock.
	 */
	@Override
	public View pageStateChange(PageViewInfo pageViewInfo) {
		int position;
		State state;
		View v;
		position = pageViewInfo.getPageIndex();
		state = pageViewInfo.getState();
		v = pageViewInfo.getView();
		if (_orient_land) {
			// Landscape positions run up to the list size inclusive, because spreads pair page i-1
			// with page i: with 8 pages, position 0 shows only page 0 on the right, position 8
			// only page 7 on the left, and position 3 shows pages 2 and 3.
			if (position <= _listPageInfo.size()) {
				String pathL = null;
				String pathR = null;
				if (position == 0) {
					pathR = _listPageInfo.get(position).getFilePath();
				} else if (position == _listPageInfo.size()) {
					pathL = _listPageInfo.get(position - 1)
							.getFilePath();
				} else {
					pathL = _listPageInfo.get(position - 1)
							.getFilePath();
					pathR = _listPageInfo.get(position).getFilePath();
				}
				if (state == State.Active) {
					if (v == null) {
						BlockView view;
						if (_listBlockFree.size() > 0) {
							view = _listBlockFree.remove(0);
							v = view;
						} else {
							view = new BlockView(this, new Zoom2View(this, 0.0));
							v = view;
						}

						// Loads at preview quality; renderActive later reloads the selected spread
						// at full quality.
						load2ViewBitmap(position - 1, position, pathL, pathR,
								view, false);
						_activeBlock = view;

					} else {
						_activeBlock = (BlockView) v;
					}
				} else if (state == State.Standby) {
					if (v == null) {
						BlockView view;
						if (_listBlockFree.size() > 0) {
							view = _listBlockFree.remove(0);
							v = view;
						} else {
							view = new BlockView(this, new Zoom2View(this, 0.0));
							v = view;
						}
						load2ViewBitmap(position - 1, position, pathL, pathR,
								view, false);
					}
				} else {
					// On release, both halves are cleared, their pending requests cancelled and
					// their bitmaps recycled; the view is detached before recycling so it never
					// draws a recycled bitmap.
					if (v != null) {
						BlockView freeBlock = (BlockView) v;

						Zoom2View free2View = (Zoom2View) freeBlock
								.getZoomView();
						free2View.setImage(null, null);

						ViewerInfo infoL = free2View
								.getViewerInfoIDL();
						if (infoL != null) {
							if (_listRunner.containsKey(infoL)) {
								_listRunner.remove(infoL).cancel();
							}
							if (_bitmapStore.containsKey(infoL)) {
								_bitmapStore.remove(infoL).recycle();
							}
						}

						infoL = free2View.getViewerInfoIDR();
						if (infoL != null) {
							if (_listRunner.containsKey(infoL)) {
								_listRunner.remove(infoL).cancel();
							}
							if (_bitmapStore.containsKey(infoL)) {
								_bitmapStore.remove(infoL).recycle();
							}
						}
						v = null;
					}
				}
			} else {
				// A position past the list end gets a blank block with no loads.
				v = new BlockView(this, new Zoom2View(this, 0.0));
			}
		} else {
			double ratio = 0;
			String path;
			int sourcePageIndex = pageViewInfo.getPageIndex();
			path = _listPageInfo.get(sourcePageIndex).getFilePath();
			if (path != null) {
				if (state == State.Active) {
					if (v == null) {

						BlockView blockFree;
						if (_listBlockFree.size() > 0) {
							blockFree = _listBlockFree.remove(0);
						} else {
							blockFree = new BlockView(this,
									new ZoomView(this, 0, 0.0));
						}

						if (!_bitmapStore.containsKey(sourcePageIndex)) {
							loadBitmap(path, sourcePageIndex,
									blockFree.getZoomView(), false);
						}
						_activeBlock = blockFree;
						v = blockFree;
					} else {
						_activeBlock = (BlockView) v;
					}
				} else if (state == State.Standby) {
					if (v == null) {
						BlockView view;
						if (_listBlockFree.size() > 0) {
							view = _listBlockFree.remove(0);
							v = view;
						} else {
							view = new BlockView(this, new ZoomView(this, 0, 0.0));
							v = view;
						}
						if (!_bitmapStore.containsKey(sourcePageIndex)) {
							loadBitmap(path, sourcePageIndex,
									view.getZoomView(), false);
						}
					}
				} else {

					if (v != null) {
						BlockView freeBlock = (BlockView) v;

						ZoomView freeView = (ZoomView) freeBlock.getZoomView();
						freeView.setImage(null, _handler);
						// A released portrait block goes back into the pool for later
						// pageStateChange calls, after its image is cleared and before its bitmap
						// is recycled.
						_listBlockFree.add(freeBlock);
						ViewerInfo freeInfo = freeView.getViewerInfo();
						if (_bitmapStore.containsKey(freeInfo)) {
							_bitmapStore.remove(freeInfo).recycle();
						}
						v = null;
					}
				}
			} else {
				// A page with no file yet gets a blank block.
				v = new BlockView(this, new ZoomView(this, 0, ratio));
			}
		}
		return v;
	}

	/**
	 * Pending drawable requests keyed by ViewerInfo; a new load into the same view cancels the
	 * previous one, and a request removes its own entry when it succeeds.
	 */
	private Map<ViewerInfo, ObRequestContext<DrawableInfo>> _listRunner = new HashMap<ViewerInfo, ObRequestContext<DrawableInfo>>();
	/**
	 * Bitmaps currently shown, keyed by ViewerInfo; each is recycled when its view gets a
	 * replacement or is released.
	 */
	private Map<ViewerInfo, Bitmap> _bitmapStore = new HashMap<ViewerInfo, Bitmap>();
	/**
	 * Released BlockViews waiting for reuse; cleared in onSaveInstanceState.
	 */
	private List<BlockView> _listBlockFree = new ArrayList<BlockView>();

	/**
	 * Loads both halves of a spread into a Zoom2View. Earlier requests for either half are
	 * cancelled first, then a request starts for each non-null path. A missing left half at
	 * positionL -1 and a missing right half at positionR equal to the list size turn that side's
	 * loading indicator off.
	 */
	private void load2ViewBitmap(final int positionL, final int positionR,
			String pathL, String pathR, final BlockView blockView,
			final boolean isFull) {
		try {
			final Zoom2View view = (Zoom2View) blockView.getZoomView();

			ViewerInfo olderViewerInfo = view.getViewerInfoIDL();

			if (_listRunner.containsKey(olderViewerInfo)) {
				_listRunner.remove(olderViewerInfo).cancel();
			}

			ViewerInfo olderViewerInfo2 = view.getViewerInfoIDR();
			if (_listRunner.containsKey(olderViewerInfo2)) {
				_listRunner.remove(olderViewerInfo2).cancel();
			}

			if (pathL != null) {
				final ViewerInfo viewerInfoL = new ViewerInfo(positionL, isFull);
				view.setViewerInfoIDL(viewerInfoL);

				ObRequestContext<DrawableInfo> requestLImage = new ObDrawableRequestContext(
						pathL, isFull);
				requestLImage
						.setListener(new ObRequestListener<DrawableInfo>() {
							@Override
							public void requestDidStart() {
							}

							@Override
							public void requestDidFinishedWithResult(
									ObRequestResult<DrawableInfo> result) {
								// Any failed half cancels every tracked request, recycles every
								// stored bitmap and asks the controller to notify its data again.
								if (result.isSuccess() == false) {
									cleanUpMemory();
									_scrollPageController.notificateData();
								} else {
									DrawableInfo info = result
											.getData();

									// The aspect ratio comes from the decoded size: 600 by 800
									// gives 0.75.
									double ratio = (double) info.getWidth()
											/ (double) info.getHeight();

									view.setRatio(ratio);
									view.setImageL(info.getDrawable(), null);
									_bitmapStore.put(viewerInfoL,
											info.getBitmap());
									// The previous bitmap for this half is recycled only after the
									// new drawable is set, so the view never draws a recycled
									// bitmap.
									if (_bitmapStore.containsKey(olderViewerInfo)) {
										_bitmapStore
												.remove(olderViewerInfo)
												.recycle();
									}
									_listRunner.remove(viewerInfoL);
								}
							}
						});
				_listRunner.put(viewerInfoL, requestLImage);
				requestLImage.start(getApplicationContext());
			} else if (positionL == -1) {
				blockView.setLoading(false, BlockView.BlockViewLoading.Left);
			}
			if (pathR != null) {
				final ViewerInfo viewerInfoR = new ViewerInfo(positionR, isFull);
				view.setViewerInfoIDR(viewerInfoR);
				ObRequestContext<DrawableInfo> requestRImage = new ObDrawableRequestContext(
						pathR, isFull);
				requestRImage
						.setListener(new ObRequestListener<DrawableInfo>() {

							@Override
							public void requestDidStart() {
							}

							@Override
							public void requestDidFinishedWithResult(
									ObRequestResult<DrawableInfo> result) {
								if (result.isSuccess() == false) {
									cleanUpMemory();
									_scrollPageController.notificateData();
								} else {
									DrawableInfo info = result
											.getData();

									double ratio = (double) info.getWidth()
											/ (double) info.getHeight();
									view.setRatio(ratio);
									view.setImageR(info.getDrawable(), null);
									_bitmapStore.put(viewerInfoR,
											info.getBitmap());
									if (_bitmapStore.containsKey(olderViewerInfo2)) {
										_bitmapStore
												.remove(olderViewerInfo2)
												.recycle();
									}
									_listRunner.remove(viewerInfoR);
								}
							}
						});
				_listRunner.put(viewerInfoR, requestRImage);
				requestRImage.start(getApplicationContext());
			} else if (_listPageInfo.size() == positionR) {
				blockView.setLoading(false, BlockView.BlockViewLoading.Right);
			}
		} catch (NullPointerException e) {
			// A NullPointerException anywhere in the setup abandons the load without a report.
			return;
		}
	}

	/**
	 * Cancels every tracked request, recycles every non-null stored bitmap and empties both maps;
	 * used on any load failure and in onSaveInstanceState.
	 */
	private void cleanUpMemory() {
		Iterator<ObRequestContext<DrawableInfo>> iteratorList = _listRunner
				.values().iterator();
		while (iteratorList.hasNext()) {
			ObRequestContext<DrawableInfo> requestInfo = iteratorList.next();
			requestInfo.cancel();
		}
		Iterator<Bitmap> iteratorBitmap = _bitmapStore.values().iterator();
		while (iteratorBitmap.hasNext()) {
			Bitmap bm = iteratorBitmap.next();
			if (bm != null) {
				bm.recycle();
			}
		}
		_listRunner.clear();
		_bitmapStore.clear();
	}

	/**
	 * Single-page version of load2ViewBitmap for a ZoomView. It cancels the view's previous
	 * request, and with a null path does nothing more.
	 */
	private void loadBitmap(String filePath, final int sourcePageIndex,
			final View view, final boolean isFull) {
		final ZoomView zoomView = (ZoomView) view;
		final ViewerInfo olderViewerInfo = zoomView.getViewerInfo();
		if (_listRunner.containsKey(olderViewerInfo)) {
			_listRunner.remove(olderViewerInfo).cancel();
		}

		if (filePath != null) {
			final ViewerInfo viewerInfo = new ViewerInfo(sourcePageIndex, isFull);
			zoomView.setViewerInfoID(viewerInfo);
			ObRequestContext<DrawableInfo> requestLImage = new ObDrawableRequestContext(
					filePath, isFull);
			requestLImage.setListener(new ObRequestListener<DrawableInfo>() {
				@Override
				public void requestDidStart() {
				}

				@Override
				public void requestDidFinishedWithResult(
						ObRequestResult<DrawableInfo> result) {
					if (result.isSuccess() == false) {
						cleanUpMemory();
						_scrollPageController.notificateData();
					} else {
						DrawableInfo info = result.getData();
						zoomView.setImage(info.getDrawable(), null);
						// The bitmap under the view's previous ViewerInfo is recycled after the
						// new drawable is set, and put returns any bitmap already stored under the
						// new key so it can be recycled as well.
						if (_bitmapStore.containsKey(olderViewerInfo)) {
							_bitmapStore.remove(olderViewerInfo).recycle();
						}
						Bitmap bmold = _bitmapStore.put(viewerInfo,
								info.getBitmap());
						if (bmold != null) {
							bmold.recycle();
						}
						_listRunner.remove(viewerInfo);
					}
				}
			});
			_listRunner.put(viewerInfo, requestLImage);
			requestLImage.start(getApplicationContext());
		}
	}

	/**
	 * Decodes pages on the calling thread into image1 and image2 of a MagazineIssuePageView; the
	 * second image is set only when a following page exists.
	 */
	private void setPage(MagazineIssuePageView component, int position) {
		ImageView image1 = (ImageView) component.findViewById(R.id.image1);

		image1.setImageBitmap(BitmapFactory.decodeFile(_listPageInfo.get(
				position).getFilePath()));
		if (position + 1 < _listPageInfo.size()) {
			ImageView image2 = (ImageView) component.findViewById(R.id.image2);
			image2.setImageBitmap(BitmapFactory.decodeFile(_listPageInfo.get(
					position + 1).getFilePath()));

			BitmapFactory.decodeFile("1");
			BitmapFactory.decodeFile("2");
		}
	}

	/**
	 * A display wider than tall counts as landscape; a square display counts as portrait.
	 */
	private void checkOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if (width > height) {
			_orient_land = true;
		} else {
			_orient_land = false;
		}
	}

	/**
	 * Routes the function buttons by id: cover, contents, and any other id opens the thumbnail
	 * page.
	 */
	private OnClickListener _onClickFuctionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imbCover) {
				onClickGotoCover(v);
			} else if (v.getId() == R.id.imbToc) {
				onClickGotoToc(v);
			} else {
				onClickOpenThumbnailPage(v);
			}
		}
	};

	/**
	 * While a fade is running every event is dropped. A touch on the pager while the mask is
	 * visible only hides the mask and is not passed to the gesture detector, so that tap cannot
	 * toggle the mask straight back; other touches feed the detector and then
	 * Activity.onTouchEvent.
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean returnValue = false;
		if (isAnimate == false) {
			if (v.equals(_scrollPageController)) {
				if (_mask.getVisibility() == View.VISIBLE) {
					Animation animation = runFadeOutAnimationOn(_mask);
					animation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(final Animation animation) {
						}
					});
					animation.start();
					_mask.setVisibility(View.GONE);
					return false;
				}
			}
			_gestureScanner.onTouchEvent(event);
			returnValue = super.onTouchEvent(event);
		}
		return returnValue;
	}

	/**
	 * Opens the thumbnail Activity with the page list as a parcelable ArrayList, so the static
	 * list has to be an ArrayList of Parcelable PageInfo. The position extra is the selection as
	 * is in landscape and half of it in portrait; the result returns through onActivityResult.
	 */
	public void onClickOpenThumbnailPage(View v) {
		Intent thumbnailpage = new Intent(getBaseContext(),
				ThumbnailMainView.class);
		thumbnailpage.putParcelableArrayListExtra("listInfo",
				(ArrayList<? extends Parcelable>) _listPageInfo);
		if (_orient_land) {
			thumbnailpage.putExtra("position",
					_scrollPageController.getSelectedItemPosition());
		} else {
			thumbnailpage.putExtra("position",
					((_scrollPageController.getSelectedItemPosition()) / 2));
		}
		startActivityForResult(thumbnailpage, 0);
	}

	public void onClickGotoToc(View v) {
		int i = _listPageInfo.size();
	}

	/**
	 * Jumps to the first slot only when pages exist.
	 */
	public void onClickGotoCover(View v) {
		if (_listPageInfo.size() > 0) {
			_scrollPageController.setSelection(0);
		}
	}

	/**
	 * The orientation may have changed while the other Activity was in front, so it is checked
	 * again before the controller is rebound. Result code 13 carries a page position: landscape
	 * halves it (7 selects spread 3) and portrait subtracts one (7 selects index 6).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		checkOrientation();
		_scrollPageController.setDataList(null, _orient_land,
				_listPageInfo.size(), _orient_land);
		_mask.setVisibility(View.GONE);
		if (resultCode == 13 && data != null) {
			int position = data.getIntExtra("position", 0);
			if (_orient_land) {
				_scrollPageController.setSelection(position / 2);
			} else {
				_scrollPageController.setSelection(position - 1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void requestDidStart() {

	}

	/**
	 * End of the issue update request: hides the progress layout and dismisses any loading dialog;
	 * a failure shows the request's message as a short toast.
	 */
	@Override
	public void requestDidFinishedWithResult(
			ObRequestResult<List<PageInfo>> result) {
		_layoutLoading.setVisibility(View.GONE);
		if (_loadingdialog != null && _loadingdialog.isShowing()) {
			_loadingdialog.dismiss();
			_loadingdialog = null;
		}
		if (result.isSuccess() == false) {
			Toast.makeText(getApplicationContext(), result.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Add replaces the page list and rebinds the controller and seek bar. Update rebuilds missing
	 * thumbnails on the looper thread and refreshes only the views near the selection, since the
	 * others are rebuilt when they become active.
	 */
	@Override
	public void requestitemDidUpdate(final List<PageInfo> listInfo,
			UpdateKind.Action action) {

		if (action == UpdateKind.Action.Add) {
			if (_loadingdialog != null && _loadingdialog.isShowing()) {
				_loadingdialog.dismiss();
				_loadingdialog = null;
			}
			_listPageInfo = listInfo;
			_scrollPageController.setDataList(new PageInfo(), _orient_land,
					_listPageInfo.size(), _orient_land);
			setupSeekBar();
		} else if (action == UpdateKind.Action.Update) {
			// Thumbnail decoding is posted to the background looper so file reads and decrypting
			// stay off the calling thread.
			_myLooper.mHandler.post(new Runnable() {

				@Override
				public void run() {
					genarateCacheThumbnail(listInfo);
				}
			});

			if (_orient_land) {
				int selectionPosition = _scrollPageController
						.getSelectedItemPosition();
				for (PageInfo pageInfo : listInfo) {
					// indexOf returns -1 for a page not in the current list, which maps to spread
					// 0. Only the spread at the selection and the one before it are refreshed.
					// For example, selection 3 refreshes list indexes 3 to 6.
					int positionDataBack = ((_listPageInfo.indexOf(pageInfo) + 1) / 2);
					if (positionDataBack >= selectionPosition - 1
							&& positionDataBack <= selectionPosition) {
						_scrollPageController.refreshView(positionDataBack);
					}
				}
			} else {
				// In portrait the page before and after the selection are refreshed too: selection
				// 5 refreshes pages 4, 5 and 6.
				int selectionPosition = _scrollPageController
						.getSelectedItemPosition();

				for (PageInfo pageInfo : listInfo) {
					int positionDataBack = _listPageInfo.indexOf(pageInfo);
					if (positionDataBack >= selectionPosition - 1
							&& positionDataBack <= selectionPosition + 1) {
						_scrollPageController.refreshView(positionDataBack);
					}
				}
			}
		}
	}

	/**
	 * Thread with its own Looper; messages given to mHandler carry a source page index in arg1 and
	 * a Bitmap in obj, which are put into the thumbnail cache.
	 */
	class LooperThread extends Thread {
		public Handler mHandler;

		@Override
		public void run() {
			// Looper.prepare has to come before the Handler so the Handler binds to this thread's
			// queue; loop then blocks until onDestroy quits it.
			Looper.prepare();

			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					int sourceIndex = msg.arg1;
					Bitmap bitmap = (Bitmap) msg.obj;
					_imageThumbnailStore.put(sourceIndex, bitmap);
				}
			};
			Looper.loop();
		}
	}

	/**
	 * inPurgeable lets the platform drop the decoded pixels under memory pressure and decode them
	 * again from the data when needed.
	 */
	private Bitmap decodeThumbnail(byte[] data) {
		Bitmap bitmap;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return bitmap;
	}

	/**
	 * May be called from a worker thread, so the update is posted to the main-thread handler; 42
	 * shows as "42%".
	 */
	@Override
	public void updateProgressValue(final int successPercent) {
		_handler.post(new Runnable() {

			@Override
			public void run() {
				_progressDownloadIng.setProgress(successPercent);
				_txtProgressValue.setText(new StringBuilder().append(
						successPercent).append("%").toString());
			}
		});
	}

	/**
	 * Shows a highlight behind the function buttons: on the first press an overlay image sized to
	 * that button is added to the function layout, then each press places it over the touched
	 * button and fades it in over 250 ms; release or cancel fades it out and leaves it at alpha 0.
	 */
	private OnTouchListener _onTouchIconListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				if (_alphaBlingIcon == null) {
					_alphaBlingIcon = new ImageView(getApplicationContext());
					_alphaBlingIcon.setLayoutParams(new ViewGroup.LayoutParams(
							v.getWidth(), v.getHeight()));
					_alphaBlingIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_bling));
					_alphaBlingIcon.setScaleType(ScaleType.FIT_CENTER);
					_layoutFunction.addView(_alphaBlingIcon);
				}

				if (_alphaAnimationIn == null) {
					_alphaAnimationIn = new AlphaAnimation(0, 1);
					_alphaAnimationIn.setDuration(250);
				}
				_alphaBlingIcon.setAlpha(255);
				_alphaBlingIcon.layout(v.getLeft(), v.getTop(), v.getRight(),
						v.getBottom());
				_alphaBlingIcon.setAnimation(_alphaAnimationIn);
			} else if (action == MotionEvent.ACTION_CANCEL
					|| action == MotionEvent.ACTION_UP) {

				if (_alphaAnimationOut == null) {
					_alphaAnimationOut = new AlphaAnimation(1, 0);
					_alphaAnimationOut.setDuration(250);
					_alphaAnimationOut
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									_alphaBlingIcon.setAlpha(0);
								}
							});
				}
				_alphaBlingIcon.startAnimation(_alphaAnimationOut);
			}
			// Returning false leaves the event unconsumed, so the button's click listener still
			// runs.
			return false;
		}
	};

	/**
	 * Reloads the selected slot at full quality into _activeBlock once the controller settles.
	 * Returns early when the controller or page list is empty, or when the view at the selection
	 * is of a different class from _activeBlock.
	 */
	@Override
	public void renderActive() {
		if (_scrollPageController.getCount() == 0) {
			return;
		}
		if (_listPageInfo.size() == 0) {
			return;
		}
		try {
			if (_orient_land) {
				// The spread is converted to its right-hand page: selection 2 loads pages 3 and 4,
				// selection 0 loads only page 0 on the right.
				int position = _scrollPageController
						.getSelectedItemPosition() * 2;
				View currentView = (View) _scrollPageController
						.getItemAtPosition(position / 2);
				if (currentView != null) {
					if (_activeBlock != null
							&& !currentView.getClass().equals(
									_activeBlock.getClass())) {
						return;
					}
					if (!currentView.equals(_activeBlock)) {
						_activeBlock = (BlockView) currentView;
					}
				}
				if (position >= 0) {
					String pathL = null;
					String pathR = null;
					if (position == 0) {
						pathR = _listPageInfo.get(position)
								.getFilePath();
					} else if (position == _listPageInfo.size()) {
						pathL = _listPageInfo.get(position - 1)
								.getFilePath();
					} else {
						pathL = _listPageInfo.get(position - 1)
								.getFilePath();
						pathR = _listPageInfo.get(position)
								.getFilePath();
					}
					load2ViewBitmap(position - 1, position, pathL, pathR,
							_activeBlock, true);
				}
			} else {
				int sourcePageIndex = _scrollPageController
						.getSelectedItemPosition();

				View currentView = (View) _scrollPageController
						.getItemAtPosition(sourcePageIndex);
				if (currentView != null) {
					if (_activeBlock != null
							&& !currentView.getClass().equals(
									_activeBlock.getClass())) {
						return;
					}
					if (!currentView.equals(_activeBlock)) {
						_activeBlock = (BlockView) currentView;
					}
				}
				if (sourcePageIndex >= 0) {
					if (_activeBlock != null) {
						String path = _listPageInfo
								.get(sourcePageIndex).getFilePath();
						loadBitmap(path, sourcePageIndex,
								_activeBlock.getZoomView(), true);
					}
				}
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			// An out-of-range array index ends the reload quietly.
			return;
		}
	}
}

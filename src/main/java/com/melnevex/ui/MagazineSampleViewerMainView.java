/*
 * Shows the pages of one magazine or book issue full-screen in a ScrollViewerController, with one
 * page per item in portrait and two-page spreads in landscape, where the cover stands alone. The
 * page list comes from a BookSampleDomain snapshot, and then a background update request adds or
 * refreshes pages through the listener callbacks. The controller asks pageStateChange for each
 * item's view; that method reuses BlockViews and starts image requests, which are tracked in
 * _listRunner and _bitmapStore. renderActive later reloads the selected item with the isFull flag
 * set. Static fields keep the list, the domain and the running request across activity recreation,
 * so reopening the same issue does not start a new load. A tap toggles an overlay that holds the
 * function buttons, a seek bar with a thumbnail preview, and the download progress; the reading
 * position is written to a per-user savePoint.ob file.
 */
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.ImageLoader;
import com.melnevex.R;
import com.melnevex.Utils;
import com.melnevex.data.PageInfo;
import com.melnevex.data.ui.DrawableInfo;
import com.melnevex.data.ui.ViewerInfo;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.BookSampleDomain;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObDrawableRequestContext;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.BlockView;
import com.melnevex.ui.custom.BlockView.BlockViewLoading;
import com.melnevex.ui.custom.MagazineIssuePageView;
import com.melnevex.ui.custom.ObPageImageViewThumbnail;
import com.melnevex.ui.custom.ObPageImageViewThumbnail.Align;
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
 * As a ScrollPageRequestListener it supplies views and full renders to the controller, as an
 * OnTouchListener it receives the controller's touches, and as a domain update listener it
 * receives the page list, its changes and the download progress.
 */
public class MagazineSampleViewerMainView extends Activity implements ScrollPageRequestListener, OnTouchListener,
		ObDomainUpdateRequestListener<List<PageInfo>> {
	
	/**
	 * Set only by checkOrientation: true when the display is wider than it is tall. Every
	 * page-to-item mapping in this class depends on it: landscape items are spreads and portrait
	 * items are single pages.
	 */
	public static boolean _orient_land = false;
	
	private ScrollViewerController _scrollPageController;
	/**
	 * Overlay holding the function bar, the thumbnail seek bar and the loading progress. Its
	 * visibility is toggled by a confirmed single tap, and it is hidden by any touch on the
	 * controller while it is shown.
	 */
	private RelativeLayout _mask;
	
	/**
	 * Parent of the cover, TOC and thumbnail buttons; the touch highlight image is added to it.
	 */
	private RelativeLayout _layoutFunction;
		
	/**
	 * Highlight image and its two fades, created lazily on the first button press and then reused
	 * for every button.
	 */
	private ImageView _alphaBlingIcon;
	private AlphaAnimation _alphaAnimationIn;
	private AlphaAnimation _alphaAnimationOut;
	
	/**
	 * Preview pair shown above the seek bar; the left image aligns right and the right image
	 * aligns left so the two pages meet at the spine.
	 */
	private ObPageImageViewThumbnail _imgThumbnailLeft;
	private ObPageImageViewThumbnail _imgThumbnailRight;
	/**
	 * Progress is always read as a page index from 0 to pageCount-1, in landscape too; landscape
	 * callers convert with spread*2 and back.
	 */
	private SeekBar _seekThumbnail;
	private RelativeLayout _thumbnail;
	
	private TextView _txtPosition;
	private TextView _txtMaxPosition;
	
	/**
	 * Loading row inside the mask; visible while an update request is running, and its visibility
	 * is saved across recreation.
	 */
	private LinearLayout _layoutLoading;
	
	/**
	 * Percentage label and bar (max 100) fed by updateProgressValue.
	 */
	private TextView _txtProgressValue;
	private ProgressBar _progressDownloadIng;
	/**
	 * Modal dialog shown until the first page data arrives. It is dismissed and nulled by the
	 * update callbacks, and dismissed again in onSaveInstanceState.
	 */
	private ProgressDialog _loadingdialog;
	/**
	 * Block for the currently selected item. It is set when pageStateChange reports the Active
	 * state, corrected in renderActive, and cleared when state is saved; renderActive loads the
	 * full image into it.
	 */
	private BlockView _activeBlock;
	
	@SuppressWarnings("unused")
	private int _indexOfView = 0;
	
	/**
	 * Bundle keys for the progress UI and the dialog state; the position, orientation and mask
	 * keys are written as literals in onSaveInstanceState.
	 */
	private static final String KEY_PROGRESSDOWNLOADS = "progressDownloads";
	private static final String KEY_TXTPROGRESSDOWNLOADS = "txtProgressDownloads";
	private static final String KEY_PROGRESSVISIBLE = "progressVisible";
	private static final String KEY_SHOWLOADINGDIALOG = "loading";
	
	/**
	 * Static, so it survives activity recreation. It is replaced wholesale by loadData, the make*
	 * builders and the Add update, and is read by index throughout.
	 */
	private static List<PageInfo> _listPageInfo = new ArrayList<PageInfo>();
	/**
	 * The domain of the issue last opened. onCreate compares its issue code with the new id to
	 * decide between reusing the running request and stopping it.
	 */
	private static BookSampleDomain _bookSampleDomain;
	/**
	 * Running update request, kept static so a recreated activity can take over its callbacks.
	 */
	private static ObDomainRequestContext<List<PageInfo>> _requestContext;
	
	/**
	 * True once page data is loaded or a request is running; it skips the loading dialog and the
	 * reload in onCreate, and onBackPressed resets it.
	 */
	private static boolean _loaded = false;
	/**
	 * Lets the saved reading position be applied only on the first create of a viewing session;
	 * onBackPressed sets it again.
	 */
	private static boolean _willCheckPosition = true;
	
	
	@SuppressWarnings("unused")
	private long _lastTouchTime = -1;
	@SuppressWarnings("unused")
	private int _touchID = -1;
	
	private GestureDetector _gestureScanner;
	
	/**
	 * Bound to the thread that builds the activity; updateProgressValue posts its UI changes here.
	 */
	private Handler _handler = new Handler();
	private ImageLoader _imageLoader = new ImageLoader();
	/**
	 * Decoded thumbnails keyed by integer page index. It is written from the looper thread and
	 * read on the UI thread, hence the synchronized wrapper. It is static and cleared when a
	 * different issue is opened.
	 */
	private static Map<Integer,Bitmap> _imageThumbnailStore = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	
	/**
	 * Background thread on which thumbnail generation runs during page updates.
	 */
	private LooperThread _myLooper = new LooperThread();
	
	private ViewingBookInfo _viewingBookInfo = new ViewingBookInfo();

	/**
	 * mHandler is assigned only inside run after Looper.prepare, so it stays null until the thread
	 * has actually started running; onDestroy checks for null before quitting.
	 */
	class LooperThread extends Thread {
	    /**
	     * Handles both messages (stored as thumbnails) and Runnables posted by
	     * requestitemDidUpdate, all on this thread.
	     */
	    public Handler mHandler;

	    public void run() {
	        Looper.prepare();

	        mHandler = new Handler() {
	            public void handleMessage(Message msg) {
 	            	
	            	// Message contract: arg1 carries the page index used as the store key, and obj
	            	// carries the decoded Bitmap.
	            	int sourceIndex = msg.arg1;
	            	Bitmap bitmap = (Bitmap) msg.obj;
	            	
	            	_imageThumbnailStore.put(sourceIndex, bitmap);
	            }
	        };

	        // Blocks, processing queued work, until onDestroy calls quit on this looper.
	        Looper.loop();
	    }
	}
	
	/**
	 * Identity of the issue being viewed, copied from the launching intent's extras.
	 */
	private class ViewingBookInfo{
		String id;
		String headCode;
		String magazineName;
		int magazineType;
	}
		
	/**
	 * getInt returns 0 when "magazineType" is absent, and 0 selects the black background and the
	 * "magazine" save folder; any other value selects white and "books".
	 */
	private void initViewingMagazineInfo(Bundle bundle){
		_viewingBookInfo.id = bundle.getString("id");
		_viewingBookInfo.headCode = bundle.getString("headCode");
		_viewingBookInfo.magazineName = bundle.getString("magazineName");
		_viewingBookInfo.magazineType = bundle.getInt("magazineType");
	}
	
	/**
	 * Order matters here: the window features come before setContentView, views must exist before
	 * the controller is configured, orientation is read before the first setDataList, and saved
	 * state is applied before any load is started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Drops images held by ImageLoader before the new views are built.
		ImageLoader.destroyAllImage();
		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.viewermain);
		
		// Starts the thumbnail thread; its handler exists only after run has prepared the looper.
		_myLooper.start();
		
		Bundle bundle = getIntent().getExtras();
		String issueDate = bundle.getString("issueDate");
		
		initViewingMagazineInfo(bundle);
		
		TextView txtTitle = (TextView)findViewById(R.id.title);
		txtTitle.setText(_viewingBookInfo.magazineName + " | " + issueDate);
		
		
		// A domain left from an earlier instance means either another issue, whose thumbnails are
		// dropped and whose update is stopped, or the same issue, whose running request is
		// redirected to this new activity and counted as loaded.
		if(_bookSampleDomain != null)
		{
			if(!_bookSampleDomain.getMagazineIssueCode().equals(_viewingBookInfo.id))
			{
				_imageThumbnailStore.clear();
				_bookSampleDomain.stopUpdate();
			}
			else
			{
				// Redirects the callbacks of the request started by an earlier instance to this
				// activity, so progress and page updates keep arriving after recreation.
				_requestContext.setUpdateListener(this);
				_loaded = true;
			}
		}
		
		// A fresh domain is built on every create; in the same-issue case the listener stays on
		// the request context started from the earlier domain.
		_bookSampleDomain = new BookSampleDomain(_viewingBookInfo.id, _viewingBookInfo.headCode, _viewingBookInfo.magazineType);
		
		
		initComponent();
		
		// magazineType 0 gets a black background and every other type gets white.
		if(_viewingBookInfo.magazineType == 0){
			_scrollPageController.setBackgroundColor(Color.BLACK);
		}else{
			_scrollPageController.setBackgroundColor(Color.WHITE);
		}
		

		_scrollPageController.setLongClickable(false);
		_scrollPageController.setEnableTwoPosition(true);
		// Must run before setDataList so the controller is built in the right mode for the current
		// screen shape.
		checkOrientation();
		_scrollPageController.setViewerListener(this);

		_scrollPageController.setOnTouchListener(this);
		_scrollPageController.setMaskLayout(_mask);
		
		// On a first open the static list is empty, so the controller starts with 0 items until
		// data arrives.
		_scrollPageController.setDataList(new PageInfo(), _orient_land, _listPageInfo.size(), _orient_land);
		
		// With an empty list this sets max to -1 and the total label to "0"; later page callbacks
		// call it again.
		setupSeekBar();
		
		if (savedInstanceState != null) {
			initOldState(savedInstanceState);
		}
		
		// With nothing loaded, the dialog is shown and pages are loaded: a headCode of exactly "
		// sample", with its leading space, builds a fixed list through maketwo with the issue id,
		// and any other code goes to loadData, which starts a network update.
		if(!_loaded)
		{
			_loadingdialog = new ProgressDialog(this);
			_loadingdialog.setMessage("Loading. Please wait...");
			_loadingdialog.show();
			
			if (_viewingBookInfo.headCode.equals(" sample"))
			{
				txtTitle.setText(_viewingBookInfo.headCode);
				maketwo(_viewingBookInfo.id);
			}else{
				loadData(_viewingBookInfo.id,_viewingBookInfo.headCode,false);
			}
		}
		
		// The saved position is applied only when pages are already present, and the flag is
		// cleared either way, so a recreation later in the same session keeps the current page.
		if(_willCheckPosition)
		{
			if(_listPageInfo.size() > 0){
				try {
					checkLatestPosition();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			_willCheckPosition = false;
		}

		// Built last; onTouch feeds events to it only when the mask is hidden.
		setUpGSScanner();
	}
	
	/**
	 * Loads the platform fade, starts it on the target and returns it so the caller can attach a
	 * listener.
	 */
	private Animation runFadeOutAnimationOn(View target){
		Animation animation = null;
		animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		target.startAnimation(animation);
		return animation;
	}
	
	private Animation runFadeInAnimationOn(View target){
		Animation animation = null;
		animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		target.startAnimation(animation);
		return animation;
	}
	
	/**
	 * Only onSingleTapConfirmed does work; every other callback returns false, so scrolling and
	 * flinging stay with the controller.
	 */
	private void setUpGSScanner(){
		this._gestureScanner = new GestureDetector(new OnGestureListener() {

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

		this._gestureScanner.setOnDoubleTapListener(new OnDoubleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Toggles the mask with a fade. isAnimate is true while the fade runs, so onTouch
				// ignores touches in that window, and the label colour is switched to suit the new
				// state.
				if (_mask != null) {
					boolean isMaskVisible = _mask.getVisibility() == View.VISIBLE;
					
					Animation animation;
					if (isMaskVisible) {
						_txtProgressValue.setTextColor(getResources().getColor(R.color.GayColor));
						animation = runFadeOutAnimationOn(_mask);
						animation.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								isAnimate = true;
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation arg0) {
								isAnimate = false;
							}
						});
						
					} else {
						_txtProgressValue.setTextColor(getResources().getColor(R.color.TxtGayColor));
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
					
					// The visibility flips at once; the fade only changes how the change looks.
					_mask.setVisibility(isMaskVisible? View.GONE: View.VISIBLE);
					SeekBar see = (SeekBar)_mask.findViewById(R.id.seekthumbnail);
					// Syncs the seek bar to the current item in page units: spread 3 in landscape
					// becomes progress 6, and item 3 in portrait stays 3.
					if(_orient_land)
					{
						see.setProgress(_scrollPageController.getSelectedItemPosition() * 2);
					}
					else
					{
						see.setProgress(_scrollPageController.getSelectedItemPosition());
					}

				}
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
	 * Rebinds the controller whenever pages exist, so it lays out with the current list size after
	 * a pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(!_listPageInfo.isEmpty())
		{
			_scrollPageController.setDataList(new PageInfo(), _orient_land, _listPageInfo.size(), _orient_land);
		}
		
	}
	
	/**
	 * Restores the UI after recreation. AdapterPosition, orient_land and maskVisible are written
	 * only when pages existed, so on an empty list they read back as 0 and false.
	 */
	private void initOldState(Bundle savedInstanceState){
		_scrollPageController.setDataList(new PageInfo(), _orient_land, _listPageInfo.size(), _orient_land);
		_scrollPageController.setOnRotation(true);
		boolean maskVisible = savedInstanceState.getBoolean("maskVisible");
		_mask.setVisibility(maskVisible ?  View.VISIBLE: View.INVISIBLE);
		// Provisional value from the controller's current selection; it is overwritten below when
		// the orientation changed and the mask is shown.
		_seekThumbnail.setProgress(_scrollPageController.getSelectedItemPosition());
		
		int oldPosition = savedInstanceState.getInt("AdapterPosition");
		boolean oldOrient_land = savedInstanceState.getBoolean("orient_land");
		// XOR is true only when the saved orientation differs from the current one, for example a
		// save in landscape restored in portrait.
		boolean haschange = oldOrient_land ^ _orient_land; 
		
		if(haschange){
			// The seek bar is restored in page units: an old landscape spread becomes spread*2,
			// and an old portrait page is kept. For example, spread 3 becomes 6 and page 7
			// stays 7.
			if(maskVisible){
				if(oldOrient_land)
					_seekThumbnail.setProgress(oldPosition * 2);
				else
					_seekThumbnail.setProgress(oldPosition);
			}
				
			// A position saved in the other orientation is in the other unit (spread or page), so
			// it goes to setBackupPosition instead of being selected directly.
			_scrollPageController.setBackupPosition(oldPosition);
		}else
			_scrollPageController.setSelection(oldPosition);
		
		_txtProgressValue.setText(savedInstanceState.getString(KEY_TXTPROGRESSDOWNLOADS));
		_progressDownloadIng.onRestoreInstanceState(savedInstanceState.getParcelable(KEY_PROGRESSDOWNLOADS));
		// The saved int is one of the View visibility constants, written by onSaveInstanceState.
		_layoutLoading.setVisibility(savedInstanceState.getInt(KEY_PROGRESSVISIBLE));
		
		// Missing key reads as false, so no dialog is reopened when none existed at save time.
		boolean isShowLoadingDialog = savedInstanceState.getBoolean(KEY_SHOWLOADINGDIALOG);
		
		if(isShowLoadingDialog)
		{
			_loadingdialog = new ProgressDialog(this);
			_loadingdialog.setMessage("Loading. Please wait...");
			_loadingdialog.show();
		}
	}
	
	/**
	 * Saves the position, then releases everything image-related: the controller's data, the free
	 * block pool, the dialog (dismissed so it does not outlive the window) and, through
	 * cleanUpMemory, every request and bitmap.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Stops the controller from activating views before its data is torn down below.
		_scrollPageController.StopCallActivateView();
		
		// The selected position is stored in the controller's own unit, a spread in landscape and
		// a page in portrait; initOldState converts it when the orientation changed.
		if(_listPageInfo.size() > 0){
			int position = _scrollPageController.getSelectedItemPosition();
			outState.putInt("AdapterPosition", position);
			outState.putBoolean("orient_land", _orient_land);
			outState.putBoolean("maskVisible",_mask.getVisibility() == View.VISIBLE);
			
			ImageLoader.destroyAllImage();
		}
		
		outState.putString(KEY_TXTPROGRESSDOWNLOADS, _txtProgressValue.getText().toString());
		outState.putParcelable(KEY_PROGRESSDOWNLOADS, _progressDownloadIng.onSaveInstanceState());
		outState.putInt(KEY_PROGRESSVISIBLE, _layoutLoading.getVisibility());
		
		_activeBlock = null;
		_scrollPageController.destroyAllData();
		
		_listBlockFree.clear();
		
		// Saves whether the dialog is showing, then dismisses it.
		if(_loadingdialog != null){
			outState.putBoolean(KEY_SHOWLOADINGDIALOG, _loadingdialog.isShowing());
			_loadingdialog.dismiss();
		}
		
		cleanUpMemory();
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Looks up the views and wires the button, touch and seek bar listeners. It must run before
	 * anything touches the fields it assigns.
	 */
	private void initComponent() {
		_scrollPageController = (ScrollViewerController) findViewById(R.id.controllerviewer);
		_scrollPageController.setEnableZoomMode(true);

		_mask = (RelativeLayout) findViewById(R.id.mask);
		_mask.setLongClickable(false);
		
		_layoutFunction = (RelativeLayout) _mask.findViewById(R.id.layoutFunction);
		ImageButton imbCover = (ImageButton) _layoutFunction.findViewById(R.id.imbCover);
		ImageButton imbTOC = (ImageButton) _layoutFunction.findViewById(R.id.imbToc);
		ImageButton imbThumbnail = (ImageButton) _layoutFunction.findViewById(R.id.imbThumbnail);
		
		imbCover.setOnTouchListener(_onTouchIconListener);
		imbTOC.setOnTouchListener(_onTouchIconListener);
		imbThumbnail.setOnTouchListener(_onTouchIconListener);
		
		imbCover.setOnClickListener(_onClickFuctionListener);
		imbTOC.setOnClickListener(_onClickFuctionListener);
		imbThumbnail.setOnClickListener(_onClickFuctionListener);

		_imgThumbnailLeft = (ObPageImageViewThumbnail) findViewById(R.id.imageL);
		_imgThumbnailLeft.setAlign(Align.RIGHT);
		_imgThumbnailRight = (ObPageImageViewThumbnail) findViewById(R.id.imageR);
		_imgThumbnailRight.setAlign(Align.LEFT);
		_seekThumbnail = (SeekBar) findViewById(R.id.seekthumbnail);
		_seekThumbnail.setOnSeekBarChangeListener(_seekBarListener);
		_thumbnail = (RelativeLayout) findViewById(R.id.popupThumbnail);
		_txtPosition = (TextView) findViewById(R.id.txtPosition);
		_txtPosition.setText("0");
		_txtMaxPosition = (TextView) findViewById(R.id.txtMaxPosition);
		_txtMaxPosition.setText("0");
		_layoutLoading = (LinearLayout) _mask.findViewById(R.id.layoutLoading);
		_progressDownloadIng = (ProgressBar) _layoutLoading.findViewById(R.id.progressDownloading);
		_progressDownloadIng.setMax(100);
		_txtProgressValue = (TextView) _layoutLoading.findViewById(R.id.txtProgressValue);
		
		// When a request from an earlier instance is still running, the loading row is shown
		// straight away instead of waiting for the next progress callback.
		if(_requestContext != null && _requestContext.isRequesting())
		{
			_layoutLoading.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Frees images and the controller's data, then stops the thumbnail looper; if its handler was
	 * never created, the thread is left as it is.
	 */
	@Override
	protected void onDestroy() {
		ImageLoader.destroyAllImage();
		_scrollPageController.destroyAllData();
		if(_myLooper.mHandler != null){
			_myLooper.mHandler.getLooper().quit();
		}
		super.onDestroy();
	}
	
	/**
	 * Fills the two preview images for seek bar page p. Even p shows p-1 on the left and p on the
	 * right (0 shows the cover alone on the right); odd p shows p on the left and p+1 on the right
	 * (the last page alone on the left). For example, 4 gives pages 3 and 4, and 5 gives pages 5
	 * and 6. Each side is filled only when that page has a file path, and it is read from the
	 * store by list position.
	 */
	private void loadThumbnailData(SeekBar seekBar,boolean isHightSpeed) {
		int progress = seekBar.getProgress();
		if(_listPageInfo.size() > 0){
			// The label is 1-based: progress 0 reads "1".
			_txtPosition.setText(Integer.toString(progress + 1));
			// Even progress is the right-hand page of its spread, so its partner page is one
			// before it.
			boolean invert =  (progress % 2) == 0; 
			if(invert){
				if(progress == 0){
					_imgThumbnailLeft.setImageBitmap(null);
					String filePathRight = _listPageInfo.get(progress).getFilePath();
					if(filePathRight != null){
						Bitmap bm = _imageThumbnailStore.get(progress);
						_imgThumbnailRight.setImageBitmap(bm);
					}else{
						_imgThumbnailRight.setImageBitmap(null);
					}
				}else{
					String filePathLeft = _listPageInfo.get(progress - 1).getFilePath();
					if(filePathLeft != null){
						Bitmap bm = _imageThumbnailStore.get(progress - 1);
						_imgThumbnailLeft.setImageBitmap(bm);
					}else{
						_imgThumbnailLeft.setImageBitmap(null);
					}
					
					String filePathRight = _listPageInfo.get(progress).getFilePath();
					if(filePathRight != null){
						Bitmap bm = _imageThumbnailStore.get(progress);
						_imgThumbnailRight.setImageBitmap(bm);
					}else{
						_imgThumbnailRight.setImageBitmap(null);
					}
				}	
			}else{
				// Odd progress on the last index has no partner, so only the left image is set.
				if(progress == _listPageInfo.size() - 1){
					String filePathLeft = _listPageInfo.get(progress).getFilePath();
					if(filePathLeft != null){
						Bitmap bm = _imageThumbnailStore.get(progress);
						_imgThumbnailLeft.setImageBitmap(bm);
					}else{
						_imgThumbnailLeft.setImageBitmap(null);
					}
					
					_imgThumbnailRight.setImageBitmap(null);
				}else{
					String filePathLeft = _listPageInfo.get(progress).getFilePath();
					if(filePathLeft != null){
						Bitmap bm = _imageThumbnailStore.get(progress);
						_imgThumbnailLeft.setImageBitmap(bm);
					}else{
						_imgThumbnailLeft.setImageBitmap(null);
					}
					
					String filePathRight = _listPageInfo.get(progress + 1).getFilePath();
					if(filePathRight != null){
						Bitmap bm = _imageThumbnailStore.get(progress + 1);
						_imgThumbnailRight.setImageBitmap(bm);
					}else{
						_imgThumbnailRight.setImageBitmap(null);
					}
				}
			}
		}
	}
	
	/**
	 * Ends the session: activation stops, the static flags are reset so the next open reloads and
	 * restores the position again, and the position is saved before the activity finishes with
	 * result code 68.
	 */
	@Override
	public void onBackPressed() {
		_scrollPageController.StopCallActivateView();
		_loaded = false;
		_willCheckPosition = true;
		
		try {
			// A failed write is only printed; the activity still closes.
			saveLatestPosition();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		setResult(68);
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Builds four PageInfo entries whose file paths are in a folder named after the code, "1080"
	 * or "768", under /mnt/sdcard/test; any other code leaves the list empty. It then dismisses
	 * the dialog and binds the list; the seek bar and thumbnails are not updated here.
	 */
	private void maketwo(String headCode){
		List<PageInfo> listPageInfo = new ArrayList<PageInfo>();
		if(headCode.equals("1080")){
			File path = new File("/mnt/sdcard","test/1080");
			for (int i = 0; i < 4; i++) {
				PageInfo info = new PageInfo();
				File target = null;
				if(i == 0){
					target = new File(path, "MX_077_Page031.jpg");
				}else if(i == 1){
					target = new File(path, "MX_077_Page032.jpg");
				}else if(i == 2){
					target = new File(path, "MX_077_Page033.jpg");
				}else if(i == 3){
					target = new File(path, "MX_077_Page034.jpg");
				}
				info.setFilePath(target.getPath());
				listPageInfo.add(info);
			}

		}else if(headCode.equals("768")){
			File path = new File("/mnt/sdcard","test/768");
			for (int i = 0; i < 4; i++) {
				PageInfo info = new PageInfo();
				File target = null;
				if(i == 0){
					target = new File(path, "MX_077_Page031.jpg");
				}else if(i == 1){
					target = new File(path, "MX_077_Page032.jpg");
				}else if(i == 2){
					target = new File(path, "MX_077_Page033.jpg");
				}else if(i == 3){
					target = new File(path, "MX_077_Page034.jpg");
				}
				info.setFilePath(target.getPath());
				listPageInfo.add(info);
			}
		}
		_loadingdialog.dismiss();
		_listPageInfo = listPageInfo;
		_scrollPageController.setDataList(new PageInfo(), _orient_land, _listPageInfo.size(), _orient_land);
	}
	
	/**
	 * Builds four entries that all point at the same p1.png, then dismisses the dialog and binds
	 * the list.
	 */
	private void makeone(String headCode){
		List<PageInfo> listPageInfo = new ArrayList<PageInfo>();
		File path = new File("/sdcard/","test");
		for (int i = 0; i < 4; i++) {
			PageInfo info = new PageInfo();
			File target = new File(path, "p1.png");
			info.setFilePath(target.getPath());
			listPageInfo.add(info);
		}
		_loadingdialog.dismiss();
		_listPageInfo = listPageInfo;
		_scrollPageController.setDataList(new PageInfo(), _orient_land, _listPageInfo.size(), _orient_land);
	}
	
	/**
	 * Builds 16 entries: four page groups, each in four file variants suffixed 240, 480, 768 and
	 * 1080, in that order.
	 */
	private void makeSampleTest(String headCode)
	{
		List<PageInfo> listPageInfo = new ArrayList<PageInfo>();
		File path = new File("/mnt/sdcard/","test");
		int i;
		
		for (i = 0; i < 4; i++) {
			PageInfo info = new PageInfo();
			File target = null;
			if(i == 0){
				target = new File(path, "page_1_240.jpg");
			}else if(i == 1){
				target = new File(path, "page_1_480.jpg");
			}else if(i == 2){
				target = new File(path, "page_1_768.jpg");
			}else if(i == 3){
				target = new File(path, "page_1_1080.jpg");
			}else{
				break;
			}
			info.setFilePath(target.getPath());
			listPageInfo.add(info);
		}
	
		for (i = 0; i < 4; i++) {
			PageInfo info = new PageInfo();
			File target = null;
			if(i == 0){
				target = new File(path, "page_4_240.jpg");
			}else if(i == 1){
				target = new File(path, "page_4_480.jpg");
			}else if(i == 2){
				target = new File(path, "page_4_768.jpg");
			}else if(i == 3){
				target = new File(path, "page_4_1080.jpg");
			}else{
				break;
			}
			info.setFilePath(target.getPath());
			listPageInfo.add(info);
		}	
		
		for (i = 0; i < 4; i++) {
			PageInfo info = new PageInfo();
			File target = null;
			if(i == 0){
				target = new File(path, "page_7_240.jpg");
			}else if(i == 1){
				target = new File(path, "page_7_480.jpg");
			}else if(i == 2){
				target = new File(path, "page_7_768.jpg");
			}else if(i == 3){
				target = new File(path, "page_7_1080.jpg");
			}else{
				break;
			}
			info.setFilePath(target.getPath());
			listPageInfo.add(info);
		}	
		
		for (i = 0; i < 4; i++) {
			PageInfo info = new PageInfo();
			File target = null;
			if(i == 0){
				target = new File(path, "page_88_240.jpg");
			}else if(i == 1){
				target = new File(path, "page_88_480.jpg");
			}else if(i == 2){
				target = new File(path, "page_88_768.jpg");
			}else if(i == 3){
				target = new File(path, "page_88_1080.jpg");
			}else{
				break;
			}
			info.setFilePath(target.getPath());
			listPageInfo.add(info);
		}	
		
		_loadingdialog.dismiss();
		_listPageInfo = listPageInfo;
		_scrollPageController.setDataList(new PageInfo(), _orient_land, _listPageInfo.size(), _orient_land);
	}
	
	/**
	 * The maximum is the last page index and the label is the total: 20 pages give max 19 and the
	 * label "20".
	 */
	private void setupSeekBar(){
		int pageCount = _listPageInfo.size();
		_seekThumbnail.setMax(pageCount -1);
		_txtMaxPosition.setText(Integer.toString(pageCount));
	}

	// Reads and decrypts the cached thumbnail of each page not yet in the store
	private void genarateCacheThumbnail(List<PageInfo> listPageInfo) {
		// Runs on the UI thread from loadData and on the looper thread for updates. Pages already
		// in the store are skipped, and a page without a file path ends the loop, so later pages
		// are not examined in that pass.
		System.out.println("thumbnail size : " + listPageInfo.size());

		for (PageInfo data : listPageInfo) {
			if(_imageThumbnailStore.containsKey(data.getSourcePageIndex())){
				continue;
			}
			
			String path = data.getFilePath();
			if(path == null){
				break;
			}
			File thumbnailDir = new File(path).getParentFile();
			// The thumbnail sits beside the page image: a page file in dir gives
			// dir/thumbnail/page_<sourcePageIndex>.ob.
			File thumbnailFile = new File(thumbnailDir,"thumbnail/page_" + data.getSourcePageIndex() + ".ob");
			byte[] data2 = null;
			try {
				data2 = Utils.readAllByte(thumbnailFile);
				data2 = Utils.decrypt(data2);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A read or decrypt failure leaves data2 null, so the page stays out of the store and
			// is retried on a later call.
			if(data2 != null){
				Bitmap bm = decodeThumbnail(data2);
				_imageThumbnailStore.put(data.getSourcePageIndex(),bm);
			}
		}
	}

	/**
	 * Writes the current position as decimal text in page units, so both orientations share one
	 * format. The file lives at the app root under <user>/magazine or <user>/books, then the issue
	 * id, then savePoint.ob; a missing directory makes the FileOutputStream constructor throw.
	 */
	private void saveLatestPosition() throws IOException{
		int position = _scrollPageController.getSelectedItemPosition();
		// A landscape spread is converted to its right-hand page: spread 5 is stored as "10".
		if(_orient_land)
			position *= 2; 
		
		String userName = ObClientRootContext.getServiceRoot().getUserContext().getUserName();
		
		File savePoint;
		if(_viewingBookInfo.magazineType == 0){
			savePoint = new File(ConfiguationDevice.getAppRootFile(),userName + "/magazine" + "/" + _viewingBookInfo.id + "/" + "savePoint.ob");	
		}else{
			savePoint = new File(ConfiguationDevice.getAppRootFile(),userName + "/books" + "/" + _viewingBookInfo.id + "/" + "savePoint.ob");	
		}
		FileOutputStream fos = new FileOutputStream(savePoint);
		fos.write(Integer.toString(position).getBytes());
		fos.close();
	}
	
	/**
	 * Reads the position written by saveLatestPosition and converts it back: stored "10" selects
	 * spread 5 in landscape or item 10 in portrait. Text that does not parse selects item 0, the
	 * cover.
	 */
	private void checkLatestPosition() throws IOException{
		String userName = ObClientRootContext.getServiceRoot().getUserContext().getUserName();
		File savePoint;
		if(_viewingBookInfo.magazineType == 0){
			savePoint = new File(ConfiguationDevice.getAppRootFile(),userName + "/magazine" + "/" + _viewingBookInfo.id + "/" + "savePoint.ob");	
		}else{
			savePoint = new File(ConfiguationDevice.getAppRootFile(),userName + "/books" + "/" + _viewingBookInfo.id + "/" + "savePoint.ob");	
		}
		
		if(savePoint.exists())
		{
			byte[] result = Utils.readAllByte(savePoint);
			String latestPosition = new String(result);
			int position = 0;
			
			try {
				position = Integer.parseInt(latestPosition);
			} catch (NumberFormatException e) {
			}
			
			if(_orient_land)
				_scrollPageController.setSelection(position / 2);
			else
				_scrollPageController.setSelection(position);	
		}
	}
	
	public void loadData(String id,String headCode,boolean isCacheOnly){	
		// Starts from the domain's current snapshot, so pages already on the device show before
		// any download.
		_listPageInfo = _bookSampleDomain.takeSnapShot().getInfolist();
		_scrollPageController.setDataList(new PageInfo(), _orient_land, _listPageInfo.size(), _orient_land);
		
		// Thumbnails for those pages are decoded synchronously here, before the seek bar is set
		// up.
		genarateCacheThumbnail(_listPageInfo);
		setupSeekBar();
		
		// With a network update, the progress row is shown, and this activity receives the
		// updates, progress and completion through the listener methods below; a cache-only load
		// just closes the dialog.
		if(!isCacheOnly)
		{
			_layoutLoading.setVisibility(View.VISIBLE);
			_requestContext = _bookSampleDomain.newUpdatingRequest(_bookSampleDomain.takeSnapShot());
			_requestContext.setUpdateListener(this);
			_requestContext.start(getApplicationContext());
		}else{
			_loadingdialog.dismiss();
		}
		
		_loaded = true;
	}
	
	/**
	 * Pool of released portrait blocks, reused by pageStateChange before new ones are built.
	 */
	private List<BlockView> _listBlockFree = new ArrayList<BlockView>();
	/**
	 * In-flight image requests keyed by ViewerInfo. Each entry is cancelled before its view is
	 * reused and removed when its result has been applied.
	 */
	private Map<ViewerInfo,ObRequestContext<DrawableInfo>> _listRunner = new HashMap<ViewerInfo, ObRequestContext<DrawableInfo>>();
	/**
	 * Bitmaps currently shown, keyed by ViewerInfo; each is recycled when its view side is
	 * reloaded or released, or by cleanUpMemory.
	 */
	private Map<ViewerInfo,Bitmap> _bitmapStore = new HashMap<ViewerInfo, Bitmap>();
	
	/**
	 * Controller callback for each item's state. Active and Standby items get a block (the given
	 * one, a pooled one or a new one) and start loading its image if it is new; Active also
	 * records it as _activeBlock. Any other state with a view releases that view's images and
	 * returns null. In landscape the index is used as the right-hand page with the left page one
	 * before it: 0 is the cover on the right, the list size is the last page alone on the left,
	 * and 4 is pages 3 and 4.
	 */
	@Override
	public View pageStateChange(PageViewInfo pageViewInfo) {
		
		BlockView blockView;
		View view = null;

		int position = pageViewInfo.getPageIndex();
		ScrollPageRequestListener.State state = pageViewInfo.getState();
		view = pageViewInfo.getView();

		if (_orient_land) {
			// Indexes past the list size get an empty placeholder block with no image.
			if (position <= _listPageInfo.size()) {

				String pathL = null;
				String pathR = null;
				
				if (position == 0) {
					pathR = _listPageInfo.get(position).getFilePath();
				} else if (position == _listPageInfo.size()) {
					pathL = _listPageInfo.get(position - 1).getFilePath();
				} else {
					pathL = _listPageInfo.get(position - 1).getFilePath();
					pathR = _listPageInfo.get(position).getFilePath();
				}

				// An Active item that already has a view only becomes _activeBlock, without a
				// reload.
				if (state == State.Active) {
					if (view == null) {
						if (_listBlockFree.size() > 0) {
							view = blockView = _listBlockFree.remove(0);
						} else {
							view = blockView = new BlockView(this, new Zoom2View(this, 0D));
						}
						load2ViewBitmap(position - 1,position,pathL, pathR, blockView,false);
						_activeBlock = blockView;
					} else {
						_activeBlock = (BlockView) view;
					}

				} else if (state == State.Standby) {
					if (view == null) {
						if (_listBlockFree.size() > 0) {
							view = blockView = _listBlockFree.remove(0);
						} else {
							view = blockView = new BlockView(this, new Zoom2View(this, 0D));
						}
						load2ViewBitmap(position - 1,position,pathL, pathR, blockView,false);
					}
				} else if (view != null) {
					// Releasing a spread clears both sides, cancels their pending requests and
					// recycles their bitmaps, so no late result can land on a block that is being
					// reused.
					blockView = (BlockView) view;
					Zoom2View free2View = (Zoom2View) blockView.getZoomView();
					
					free2View.setImage(null, null);
					
					ViewerInfo viewerInfo = free2View.getViewerInfoIDL();
					
					if(viewerInfo != null){
						if(_listRunner.containsKey(viewerInfo)){
							_listRunner.remove(viewerInfo).cancel();
						}
						if(_bitmapStore.containsKey(viewerInfo)){
							_bitmapStore.remove(viewerInfo).recycle();
						}
					}
					
					viewerInfo = free2View.getViewerInfoIDR();
					
					if(viewerInfo != null){
						if(_listRunner.containsKey(viewerInfo)){
							_listRunner.remove(viewerInfo).cancel();
						}
						if(_bitmapStore.containsKey(viewerInfo)){
							_bitmapStore.remove(viewerInfo).recycle();
						}
					}
					
					view = null;
				}
			}else{
				view = new BlockView(this, new Zoom2View(this,0D));
			}

		} else {

			// Portrait: the index is the page itself, and a page without a file path gets an empty
			// placeholder block.
			int sourcePageIndex = pageViewInfo.getPageIndex();
			String path = _listPageInfo.get(sourcePageIndex).getFilePath();

			if (path != null) {
				if (state == State.Active) {
					if (view == null) {
						if (_listBlockFree.size() > 0) {
							blockView = _listBlockFree.remove(0);
						} else {
							blockView = new BlockView(this, new ZoomView(this, 0, 0D));
						}
						if(!_bitmapStore.containsKey(sourcePageIndex)){
							loadBitmap(path,sourcePageIndex, blockView.getZoomView(),false);
						}
						_activeBlock = blockView;
						view = blockView;
					} else {
						_activeBlock = (BlockView) view;
					}
				} else if (state == State.Standby) {
					if (view == null) {
						if (_listBlockFree.size() > 0) {
							view = blockView = _listBlockFree.remove(0);
						} else {
							view = blockView = new BlockView(this, new ZoomView(this, 0, 0D));
						}
						
						if(!_bitmapStore.containsKey(sourcePageIndex)){
							loadBitmap(path,sourcePageIndex, blockView.getZoomView(),false);
						}
					}
				} else if (view != null) {
					// Releasing a portrait page clears its image, returns the block to the pool,
					// and recycles the bitmap of its ViewerInfo.
					blockView = (BlockView) view;
					ZoomView freeView = (ZoomView) blockView.getZoomView();
					freeView.setImage(null,_handler);
					_listBlockFree.add(blockView);
					
					ViewerInfo freeViewerInfo = freeView.getViewerInfo();
					if(_bitmapStore.containsKey(freeViewerInfo)){
						_bitmapStore.remove(freeViewerInfo).recycle();
					}
		
					view = null;
				}
			} else {
				view = new BlockView(this, new ZoomView(this, 0, 0D));
			}
		}

		// Null signals a released item; otherwise this is the view to show at the position.
		return view;
	}
	
	/**
	 * Loads the left and right pages of a spread into the block's Zoom2View. Requests still
	 * running for the block's earlier left and right ViewerInfo are cancelled first. Each non-null
	 * path gets its own ViewerInfo(position, isFull) and request. A NullPointerException anywhere
	 * ends the method quietly, leaving whatever was already started.
	 */
	private void load2ViewBitmap(final int positionL,final int positionR,final String pathL,final String pathR,final BlockView blockView,final boolean isFull){
		try{
			final Zoom2View view = (Zoom2View) blockView.getZoomView();
			final ViewerInfo olderViewerInfo = view.getViewerInfoIDL();
			if(_listRunner.containsKey(olderViewerInfo)){
				_listRunner.remove(olderViewerInfo).cancel();
			}
			final ViewerInfo olderViewerInfo2 = view.getViewerInfoIDR();
			if(_listRunner.containsKey(olderViewerInfo2)){
				_listRunner.remove(olderViewerInfo2).cancel();
			}
			if(pathL != null){
				
				final ViewerInfo viewerInfoL = new ViewerInfo(positionL, isFull);
				view.setViewerInfoIDL(viewerInfoL);
	
				ObRequestContext<DrawableInfo> requestLImage = new ObDrawableRequestContext(pathL, isFull);
				requestLImage.setListener(new ObRequestListener<DrawableInfo>() {
					@Override
					public void requestDidStart() {
					}
	
					@Override
					public void requestDidFinishedWithResult(ObRequestResult<DrawableInfo> result) {
						
						// Any failure cancels every request and recycles every bitmap through
						// cleanUpMemory, then asks the controller to refresh, which starts the
						// loads again through pageStateChange.
						if(!result.isSuccess()){
							cleanUpMemory();
							_scrollPageController.notificateData();
						}else{
							DrawableInfo info = result.getData();
							// Aspect ratio width over height: an 800 by 1200 page gives about
							// 0.667. Each side sets it, so the later result wins.
							double ratio = ((double)info.getWidth() / (double)info.getHeight());
							view.setRatio(ratio);
							view.setImageL(info.getDrawable(),null);
							
							_bitmapStore.put(viewerInfoL, info.getBitmap());
							
							// The new bitmap is stored before the previous one for this side is
							// recycled, so the view never points at a recycled image.
							if(_bitmapStore.containsKey(olderViewerInfo)){
								_bitmapStore.remove(olderViewerInfo).recycle();
							}
							_listRunner.remove(viewerInfoL);
						}	
					}
				});
				
				_listRunner.put(viewerInfoL, requestLImage);
				requestLImage.start(getApplicationContext());
			}else{
				// A null left path at position -1 is the cover spread, which has no left page, so
				// the left loading indicator is turned off.
				if(positionL == -1)
					blockView.setLoading(false, BlockViewLoading.Left);
			}
			if(pathR != null){
				final ViewerInfo viewerInfoR = new ViewerInfo(positionR, isFull);
				view.setViewerInfoIDR(viewerInfoR);
				
				ObRequestContext<DrawableInfo> requestRImage = new ObDrawableRequestContext(pathR, isFull);
				requestRImage.setListener(new ObRequestListener<DrawableInfo>() {
					
					@Override
					public void requestDidStart() {
					}
					
					@Override
					public void requestDidFinishedWithResult(ObRequestResult<DrawableInfo> result) {
						
						if(!result.isSuccess()){
							cleanUpMemory();
							_scrollPageController.notificateData();
						}else{
							DrawableInfo info = result.getData();
							double ratio = ((double)info.getWidth() / (double)info.getHeight());
							view.setRatio(ratio);
							view.setImageR(info.getDrawable(),null);
							
							_bitmapStore.put(viewerInfoR, info.getBitmap());
							
							if(_bitmapStore.containsKey(olderViewerInfo2)){
								_bitmapStore.remove(olderViewerInfo2).recycle();
							}
							_listRunner.remove(viewerInfoR);
						}
					}
				});
				
				_listRunner.put(viewerInfoR, requestRImage);
				requestRImage.start(getApplicationContext());
			}else{
				// A null right path when the right index equals the list size is the final spread,
				// so the right loading indicator is turned off.
				if(_listPageInfo.size()  == positionR)
					blockView.setLoading(false, BlockViewLoading.Right);
			}
		}catch (NullPointerException e) {
		}
		
	}
	
	/**
	 * Cancels every pending request and recycles every stored bitmap, then empties both maps.
	 * Views may still hold drawables of these bitmaps until they are reloaded.
	 */
	private void cleanUpMemory(){
		Iterator<ObRequestContext<DrawableInfo>> iteratorList = _listRunner.values().iterator();
		while(iteratorList.hasNext()){
			iteratorList.next().cancel();
		}
		for(Bitmap bm : _bitmapStore.values()){
			if(bm != null)
				bm.recycle();
		}
		_listRunner.clear();
		_bitmapStore.clear();
	} 
	
	/**
	 * Single-page counterpart of load2ViewBitmap: it cancels the view's earlier request, tags the
	 * view with a new ViewerInfo and starts a request. A null path only cancels.
	 */
	private void loadBitmap(final String filePath,final int sourcePageIndex,final View view,final boolean isFull){
		final ZoomView zoomView = (ZoomView) view;
		final ViewerInfo olderViewerInfo = zoomView.getViewerInfo();
		if(_listRunner.containsKey(olderViewerInfo)){
			_listRunner.remove(olderViewerInfo).cancel();
		}
		if (filePath != null) {
			final ViewerInfo viewerInfo = new ViewerInfo(sourcePageIndex, isFull);
			zoomView.setViewerInfoID(viewerInfo);
			ObRequestContext<DrawableInfo> requestLImage = new ObDrawableRequestContext(filePath, isFull);
			requestLImage.setListener(new ObRequestListener<DrawableInfo>() {

				@Override
				public void requestDidStart() {
				}

				@Override
				public void requestDidFinishedWithResult(ObRequestResult<DrawableInfo> result) {
					if(!result.isSuccess()){
						cleanUpMemory();
						_scrollPageController.notificateData();
					}else{
						DrawableInfo info = result.getData();
						zoomView.setImage(info.getDrawable(),null);
						// put returns the bitmap stored under the same key, for example when page
						// 3 is reloaded with the same flag; that bitmap is recycled once it is
						// replaced.
						Bitmap bmold = _bitmapStore.put(viewerInfo, info.getBitmap());
						if(bmold != null){
							bmold.recycle();
						}
						// A different older key, such as page 3 loaded with isFull false when it
						// is now reloaded with isFull true, has its bitmap recycled once the new
						// one is shown.
						if(olderViewerInfo != null && !olderViewerInfo.equals(viewerInfo) && _bitmapStore.containsKey(olderViewerInfo)){
							_bitmapStore.remove(olderViewerInfo).recycle();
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
	 * Decodes the page at position into image1 and, when a next page exists, that page into
	 * image2.
	 */
	@SuppressWarnings("unused")
	private void setPage(MagazineIssuePageView component, int position) {
		ImageView image1 = (ImageView) component.findViewById(R.id.image1);
		image1.setImageBitmap(BitmapFactory.decodeFile(_listPageInfo.get(position).getFilePath()));
		if ((position + 1) < _listPageInfo.size()) {
			ImageView image2 = (ImageView) component.findViewById(R.id.image2);
			image2.setImageBitmap(BitmapFactory.decodeFile(_listPageInfo.get(position + 1)
					.getFilePath()));
			BitmapFactory.decodeFile("1");
			BitmapFactory.decodeFile("2");
		}
	}

	private void checkOrientation() {
		Display display = getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();

		// A square display counts as portrait.
		if (width > height) {
			_orient_land = true;
		} else {
			_orient_land = false;
		}
	}

	/**
	 * True while a mask fade started by the single-tap toggle runs; onTouch ignores every touch
	 * meanwhile.
	 */
	private boolean isAnimate;
	
	/**
	 * While the mask is shown, a touch on the controller only fades the mask out and returns
	 * false, so the controller still handles the event. Otherwise the event goes to the gesture
	 * detector, whose single tap shows the mask, and the result of Activity.onTouchEvent is
	 * returned.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean isHandling = false;
		if (!isAnimate)
		{
			if (v.equals(_scrollPageController) && _mask.getVisibility() == View.VISIBLE)
			{
				Animation animation = runFadeOutAnimationOn(_mask);
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
					}
				});
				animation.start(); 
				_mask.setVisibility(View.GONE);
			}else{
				this._gestureScanner.onTouchEvent(event);
				isHandling = super.onTouchEvent(event);
			}
			
			
		}

		return isHandling;
	}
	
	/**
	 * Opens the thumbnail screen with the whole page list; the list must really be an ArrayList
	 * for the cast. Its result arrives in onActivityResult with request code 0.
	 */
	public void onClickOpenThumbnailPage(View v) {
		Intent thumbnailpage = new Intent(getBaseContext(),ThumbnailMainView.class);
		thumbnailpage.putParcelableArrayListExtra("listInfo", (ArrayList<PageInfo>) _listPageInfo);
		
		// Landscape passes the selected spread and portrait passes the selected item divided by 2:
		// item 7 becomes 3.
		if(_orient_land)
			thumbnailpage.putExtra("position", _scrollPageController.getSelectedItemPosition());
		else
			thumbnailpage.putExtra("position", _scrollPageController.getSelectedItemPosition() / 2);
		
		startActivityForResult(thumbnailpage, 0);
	}
	public void onClickGotoToc(View v) {
		_listPageInfo.size();
	}

	/**
	 * Item 0 is the cover in both orientations.
	 */
	public void onClickGotoCover(View v) {
		if(_listPageInfo.size() > 0){
			_scrollPageController.setSelection(0);
		}
	}

	/**
	 * Any id other than cover or TOC opens the thumbnail page.
	 */
	private OnClickListener _onClickFuctionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.imbCover){
				onClickGotoCover(v);
			}else if(v.getId() == R.id.imbToc){
				onClickGotoToc(v);
			}else{
				onClickOpenThumbnailPage(v);
			}
		}
	};
	
	// Shows a highlight over the touched function icon and fades it out on release
	private OnTouchListener _onTouchIconListener = new OnTouchListener() {

		// Returns false, so the button's click listener still fires after the highlight is shown.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				// Built once, sized to the first button pressed, and then reused for the others.
				if(_alphaBlingIcon == null){
					_alphaBlingIcon = new ImageView(getApplicationContext());
					_alphaBlingIcon.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));
					_alphaBlingIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bling));
					_alphaBlingIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
					_layoutFunction.addView(_alphaBlingIcon);
				}
				if(_alphaAnimationIn == null){
					_alphaAnimationIn = new AlphaAnimation(0.0f, 1.0f);
					_alphaAnimationIn.setDuration(250);
				}
				_alphaBlingIcon.setAlpha(255);
				// An explicit layout call places the highlight over the pressed button without new
				// layout params.
				_alphaBlingIcon.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				_alphaBlingIcon.setAnimation(_alphaAnimationIn);
			}else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
				if(_alphaAnimationOut == null){
					_alphaAnimationOut = new AlphaAnimation(1.0f, 0.0f);
					_alphaAnimationOut.setDuration(250);
					_alphaAnimationOut.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}
						@Override
						public void onAnimationRepeat(Animation arg0) {
						}
						@Override
						public void onAnimationEnd(Animation arg0) {
							// Keeps the highlight invisible after the fade, because the animation
							// does not change the view's own alpha.
							_alphaBlingIcon.setAlpha(0);
						}
					});
				}
				_alphaBlingIcon.startAnimation(_alphaAnimationOut);
			}
			return false;
		}
	};
	
	/**
	 * Drives the controller and the preview from the seek bar, whose progress is a page index.
	 */
	private OnSeekBarChangeListener _seekBarListener = new OnSeekBarChangeListener() {

		private int startPosition = 0;
		private int lastchangePosition = 0;
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Landscape maps page p to spread p/2 + p%2, which is (p+1)/2: page 5 goes to spread 3
			// and page 4 to spread 2. Portrait selects the page directly.
			int position = seekBar.getProgress();
			if(_orient_land){
				int e = position % 2;
				_scrollPageController.setSelection((position / 2) + e);
			}else{
				_scrollPageController.setSelection(position);
			}
			
			loadThumbnailData(seekBar, false);
		}

		// Shows the preview popup and fills it for the starting page.
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			_thumbnail.setVisibility(View.VISIBLE);
			startPosition = seekBar.getProgress();
			loadThumbnailData(seekBar, false);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			if(progress - lastchangePosition <= 10 && progress - lastchangePosition >= -10)
			{
				
			}
			
			
			// Runs on every change, including setProgress calls made by code, so the preview
			// always matches the bar.
			loadThumbnailData(seekBar,true);
			lastchangePosition = progress;
		}
	};
	
	/**
	 * The orientation is read again because it may have changed while the other screen was open,
	 * and the controller is rebound before any selection is made.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		checkOrientation();
		_scrollPageController.setDataList(null, _orient_land, _listPageInfo.size(), _orient_land);

		_mask.setVisibility(View.GONE);
		
		// Only result code 13 with data moves the view: a returned 8 selects spread 4 in landscape
		// or item 7 in portrait; a missing extra reads as 0.
		if (resultCode == 13 && data != null) {
			int position = data.getIntExtra("position", 0);
			if (_orient_land){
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
	 * The end of the update request: the loading row and the dialog are closed whether it
	 * succeeded or not, and a failure only shows its message; the list is left as it is.
	 */
	@Override
	public void requestDidFinishedWithResult(ObRequestResult<List<PageInfo>> result) {
		
		_layoutLoading.setVisibility(View.GONE);
		if(_loadingdialog != null && _loadingdialog.isShowing()){
			_loadingdialog.dismiss();
			_loadingdialog = null;
		}
		
		if(!result.isSuccess()){
			Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Add replaces the list with the one delivered and rebinds the controller and seek bar. Update
	 * generates thumbnails on the looper thread and refreshes only the items near the selection.
	 */
	@Override
	public void requestitemDidUpdate(final List<PageInfo> listInfo, UpdateKind.Action action) {
	
		if(action == UpdateKind.Action.Add){
			if(_loadingdialog != null && _loadingdialog.isShowing()){
				_loadingdialog.dismiss();
				_loadingdialog = null;
			}
			
			// Later indexOf lookups in the Update branch run against this list.
			_listPageInfo = listInfo;
		
			_scrollPageController.setDataList(new PageInfo(), _orient_land, _listPageInfo.size(), _orient_land);
			setupSeekBar();
		}else if(action == UpdateKind.Action.Update){

			// Thumbnail decoding is moved off the UI thread here, unlike in loadData.
			_myLooper.mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					genarateCacheThumbnail(listInfo);
				}
			});
			
			if(_orient_land){
				int selectionPosition = _scrollPageController.getSelectedItemPosition();
				for (PageInfo pageInfo : listInfo) {
					// In landscape page p sits in spread (p+1)/2, the cover alone, so only spreads from one
					// before the selected one up to the selected one are refreshed. In portrait
					// (below) the window is the selected page plus or minus one. Pages outside the
					// window pick up new data when they are next laid out. The lookup uses
					// indexOf, so it depends on PageInfo equality.
					int positionDataBack = (_listPageInfo.indexOf(pageInfo) + 1) / 2;
					// Selected spread 3 refreshes spreads 2 and 3: page 4 maps to 2 and is
					// refreshed, while page 7 maps to 4 and is not.
					if(positionDataBack >= selectionPosition - 1 && positionDataBack <= selectionPosition){
						_scrollPageController.refreshView(positionDataBack);
					}
				}		
			}else{
				int selectionPosition = _scrollPageController.getSelectedItemPosition();
				for (PageInfo pageInfo : listInfo) {
					int positionDataBack = _listPageInfo.indexOf(pageInfo);
					// Selected page 5 refreshes pages 4, 5 and 6; a page not found in the list
					// gives -1 and is refreshed only when the selection is 0.
					if(positionDataBack >= (selectionPosition - 1) && positionDataBack <= (selectionPosition + 1)){
						_scrollPageController.refreshView(positionDataBack);
					}
				}
			}
		}
	}
	
	private Bitmap decodeThumbnail(byte[] data) {
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inPurgeable=true; //Tell to gc that whether it needs free memory, the Bitmap can be cleared

		// Returns null when the bytes are not a decodable image, and the null is then stored in
		// the thumbnail map.
		return BitmapFactory.decodeByteArray(data, 0, data.length,o2);
	}
	
	@Override
	public void updateProgressValue(final int successPercent) {
		
		// The UI change is posted to _handler, which belongs to the thread that created the
		// activity.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_progressDownloadIng.setProgress(successPercent);
				_txtProgressValue.setText("" + successPercent + "%");
			}
		});
	}

	/**
	 * Reloads the selected item with the isFull flag set. It does nothing when the controller or
	 * the list is empty, and it stops when the item's view is of a different class than
	 * _activeBlock; an out-of-range index ends it quietly.
	 */
	@Override
	public void renderActive() {
		if(_scrollPageController.getCount() == 0 || _listPageInfo.size() == 0)
		{
			
		}else{
			try{
				if (_orient_land) {
					
					// Landscape turns the selected spread into its right-hand page: spread 2 gives
					// page 4, and the spread is loaded as pages 3 and 4.
					int position = _scrollPageController.getSelectedItemPosition() * 2;
					
					View currentView = (View) _scrollPageController.getItemAtPosition(position / 2);
					if(currentView != null){
						// A differing class means the view at this item is not the kind of block
						// being rendered, so nothing is reloaded.
						if(_activeBlock != null && !currentView.getClass().equals(_activeBlock.getClass())){
							return;
						}else if(!currentView.equals(_activeBlock)){
							_activeBlock = (BlockView)currentView;
						}
					}
					
					if(position >= 0){
						
						String pathL = null;
						String pathR = null;
						
						// Same side rules as pageStateChange: page 0 is the cover alone on the
						// right, and the list size is the last page alone on the left.
						if (position == 0) {
							pathR = _listPageInfo.get(position).getFilePath();
						} else if (position == _listPageInfo.size()) {
							pathL = _listPageInfo.get(position - 1).getFilePath();
						} else {
							pathL = _listPageInfo.get(position - 1).getFilePath();
							pathR = _listPageInfo.get(position).getFilePath();
						}
						
						load2ViewBitmap(position - 1, position, pathL, pathR, _activeBlock,true);
					}
				} else {
					int sourcePageIndex = _scrollPageController.getSelectedItemPosition();
					
					View currentView = (View) _scrollPageController.getItemAtPosition(sourcePageIndex);
					if(currentView != null){
						if(_activeBlock != null && !currentView.getClass().equals(_activeBlock.getClass())){
							return;
						}else if(!currentView.equals(_activeBlock)){
							_activeBlock = (BlockView)currentView;
						}
					}
					
					if(sourcePageIndex >= 0){
						if(_activeBlock != null){
							String path = _listPageInfo.get(sourcePageIndex).getFilePath();
							// Portrait loads the selected page into the active block; loadBitmap
							// cancels the block's earlier request first.
							loadBitmap(path, sourcePageIndex, _activeBlock.getZoomView(),true);
						}
					}
				}
			}catch (ArrayIndexOutOfBoundsException e) {
			}
			
		}
		
	}

}

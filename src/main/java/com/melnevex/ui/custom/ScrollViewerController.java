/*
 * Pages through a document as a horizontal gallery, one slot per page or per pair of pages. The
 * slots live in a list of views that holds null where no view exists yet. The adapter asks the
 * listener for the selected slot's view as Active, fills empty neighbours as Standby, and releases
 * slots two steps away as OutOfStage. Touch events are offered to the selected page view before
 * the gallery scrolls. Each selection change restarts a delayed renderActive call, and after a
 * rotation in zoom mode it restores a saved position.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.melnevex.data.PageInfo;
import com.melnevex.ui.ScrollPageRequestListener;
import com.melnevex.ui.ScrollPageRequestListener.State;
import com.melnevex.ui.Zoom2View;
import com.melnevex.ui.custom.BlockView.BlockViewLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as its own item-selected listener, so each selection change runs
 * onItemSelected.
 */
public class ScrollViewerController extends Gallery implements OnItemSelectedListener {
	
	private enum ViewState {
		Zoom, Normal, OneFinger, READYZOOM
	};

	/**
	 * One entry per gallery position, and the adapter's count is its size; null means the slot has
	 * no view yet or was released.
	 */
	private List<View> _listView = new ArrayList<View>();
	private float _startXFrom = 0.0f;
	private int _currentpoint = 0;
	private float _velocityDistance = 0.0f;
	private long _velocityTime = 0;
	private boolean _scrollingMode = false;
	private boolean _downed = false;
	private BaseAdapter _adapter = null;
	private Context _context;
	private boolean _enableZoomMode = false;
	private boolean _enable2position = false;
	/**
	 * Static, so this flag and the backup position below are shared by every instance of the
	 * controller.
	 */
	private static boolean _onChangeRotation = false;

	private ScrollPageRequestListener _listener;
	private static int _backupPositon;

	private boolean isAnimate = false;

	private RelativeLayout _mask;
	private boolean _ori;

	public ScrollViewerController(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;
		this.setLongClickable(false);

		this.setHorizontalFadingEdgeEnabled(false);
		this.setUnselectedAlpha(1.0f);
		this.setSpacing(0);
		this.setOnItemSelectedListener(this);

		_adapter = new BaseAdapter() {

			public long getItemId(int position) {
				return position;
			}

			public View getItem(int position) {
				View v = null;
				try {
					// An index out of range yields null because the exception is swallowed.
					v = _listView.get(position);
				} catch (Exception e) {
				}
				return v;
			}

			public int getCount() {
				return _listView.size();
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				View z = null;
				// With three or fewer slots the listener is never asked; each position gets a
				// fresh, empty BlockView.
				if (_listView.size() > 3) {

					// keep the neighbouring pages ready and release the ones two steps away
					if (_enable2position) {
						getItem(position);

						if (position > 1) {
							// In two-position mode page numbers are doubled; for example, at
							// position 3 slot 1 goes OutOfStage as page 2 and is nulled, empty
							// slots 2 and 4 load as Standby (pages 4 and 8), slot 3 is Active as
							// page 6, and slot 5, if present, goes OutOfStage as page 10.
							_listener.pageStateChange(new PageViewInfo(this.getItem(position - 2), (position - 2) * 2,
									State.OutOfStage, true));
							_listView.set((position - 2), null);
						}

						if ((position - 1) < 0) {

						} else if (_listView.get((position - 1)) == null) {
							View v = _listener.pageStateChange(new PageViewInfo(this.getItem(position - 1),
									(position - 1) * 2, State.Standby, true));

							_listView.set((position - 1), v);
						}

						// The Active view is handed straight to the gallery and is not stored in
						// the list.
						z = _listener.pageStateChange(new PageViewInfo(this.getItem((position)), (position) * 2,
								State.Active, true));

						if ((position + 1) >= (_listView.size())) {

						} else if (_listView.get(position + 1) == null) {
							View v = _listener.pageStateChange(new PageViewInfo(this.getItem(position + 1),
									(position + 1) * 2, State.Standby, true));
							_listView.set((position + 1), v);
						}

						if ((position + 2) >= _listView.size()) {

						} else {
							_listener.pageStateChange(new PageViewInfo(this.getItem(position + 2), (position + 2) * 2,
									State.OutOfStage, true));
							_listView.set((position + 2), null);
						}

					} else {
						getItem(position);

						if (position > 1) {
							_listener.pageStateChange(new PageViewInfo(this.getItem(position - 2), (position - 2),
									State.OutOfStage, true));
							_listView.set((position - 2), null);
						}

						if ((position - 1) >= 0) {
							if (_listView.get((position - 1)) == null) {
								View v = _listener.pageStateChange(new PageViewInfo(this.getItem(position - 1),
										(position - 1), State.Standby, true));
								_listView.set((position - 1), v);
							}
						}

						z = _listener.pageStateChange(new PageViewInfo(this.getItem((position)), (position),
								State.Active, true));

						if ((position + 1) < _listView.size()) {
							if (_listView.get(position + 1) == null) {
								View v = _listener.pageStateChange(new PageViewInfo(this.getItem(position + 1),
										(position + 1), State.Standby, true));

								_listView.set((position + 1), v);
							}
						}

						if ((position + 2) < _listView.size()) {
							_listener.pageStateChange(new PageViewInfo(this.getItem(position + 2), (position + 2),
									State.OutOfStage, true));
							_listView.set((position + 2), null);
						}
					}
				}

				else {
					BlockView v = new BlockView(ScrollViewerController.this.getContext(), new Zoom2View(ScrollViewerController.this.getContext(), 0d));
					// Both side loading indicators are switched off on the placeholder.
					v.setLoading(false, BlockViewLoading.Left);
					v.setLoading(false, BlockViewLoading.Right);
					z = v;
				}

				return z;

			}
		};
		this.setAdapter(_adapter);

	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		getSelectedItemPosition();

		// The gap between the last two historical samples is stored as _velocityTime, and the last
		// sample's x is stored in _velocityDistance.
		int currentPos = e2.getHistorySize() - 1;
		if (currentPos > 0) {
			_velocityDistance = e2.getHistoricalX(currentPos);
			_velocityTime = e2.getHistoricalEventTime(currentPos) - e2.getHistoricalEventTime(currentPos - 1);
			System.out.println("timeeeeee = " + _velocityTime);
		}

		// Moves half the view width in the swipe direction, then passes zero x velocity to the
		// gallery; with width 800, a leftward swipe (e1.x greater than e2.x) scrolls 400 px
		// forward.
		if (e1.getX() > e2.getX()) {
			this.onScroll(e1, e2, this.getWidth() / 2, 0);
		} else {
			this.onScroll(e1, e2, -this.getWidth() / 2, 0);
		}
		return super.onFling(e1, e2, 0, velocityY);
	}

	public void setDataList(PageInfo pageinfo, boolean ori, int size, boolean doubleposition) {
		_listView.clear();
		_ori = ori;
		_enable2position = doubleposition;

		// Pairs need size/2+1 slots; size 5 gives 3 and size 4 gives 3.
		if (doubleposition) {
			int i = size / 2;
			i++;

			for (int i1 = 0; i1 < i; i1++) {
				_listView.add(null);
			}
		}

		else {
			for (int i = 0; i < (size); i++) {
				_listView.add(null);
			}
		}

		// The list only holds nulls here, so the gallery's next getView calls fill the views
		// through the listener.
		_adapter.notifyDataSetChanged();

	}

	public void addItemList() {
		if (_enable2position) {
			// Both modes append a single empty slot.
			_listView.add(null);

		} else {
			_listView.add(null);
		}

		_adapter.notifyDataSetChanged();
	}

	public void onLongPress(MotionEvent e) {

	}

	public void setViewerListener(ScrollPageRequestListener listener) {
		this._listener = listener;
	}

	private Handler _handler = new Handler();
	/**
	 * Asks the listener to render the active page; it is posted from onItemSelected.
	 */
	private Runnable mRenderActiveView = new Runnable() {
		public void run() {
			_listener.renderActive();
		}
	};

	public void StopCallActivateView() {
		_handler.removeCallbacks(mRenderActiveView);
	}

	public void setOnRotation(boolean isRotationed) {
		_onChangeRotation = isRotationed;
	}

	public void setBackupPosition(int backupPostion) {
		_backupPositon = backupPostion;
	}

	public void onItemSelected(AdapterView<?> adap, View arg1, int position, long arg3) {
		Log.d("onItemSelected : ", position + "");

		// delay request active view for 2 second from last page slide;
		_handler.removeCallbacks(mRenderActiveView);
		_handler.postDelayed(mRenderActiveView, 2000);

		if (_enableZoomMode) {
			if (_onChangeRotation) {

				// Example: a backup of 5 with two-position mode and _ori set selects (5+1)/2 = 3;
				// otherwise it selects 5*2-1 = 9.
				if (_backupPositon > 0) {
					if (_enable2position && _ori) {
						setSelection(((_backupPositon + 1) / 2));
					} else
						setSelection(_backupPositon * 2 - 1);

					// A negative value marks the backup as used, so the greater-than-zero check
					// fails until a new one is set.
					_backupPositon = -10;
				}

				// The rotation flag is cleared even when no backup was pending, so the restore
				// runs once per rotation.
				_onChangeRotation = false;
			}
		}

	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean z = super.onScroll(e1, e2, distanceX, distanceY);

		return z;
	}

	private String getActionName(int action) {
		String actionname = "";

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			actionname = "Down";
			break;

		case MotionEvent.ACTION_UP:
			actionname = "Up";
			break;

		case MotionEvent.ACTION_MOVE:
			actionname = "Move";
			break;

		case 261:
			actionname = "Point 2 Down";
			break;

		case 262:
			actionname = "Point 2 Up";
			break;

		case MotionEvent.ACTION_CANCEL:
			actionname = "Cancel";
			break;

		case 6:
			actionname = "Point 1 Up";
			break;

		default:
			actionname = "Orther Case";
			break;
		}
		return actionname;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean z;

		int s = _listView.size();

		// Only an empty list makes the gallery handle every event on its own.
		if (s <= 0 && s < 3) {
			z = super.onTouchEvent(event);
			
		}  else if (s <= 0 && s < 3) {
			z = super.onTouchEvent(event);
			
		}

		else {

			View vd = this.getSelectedView();

			int action = event.getAction();

			if ((action == MotionEvent.ACTION_DOWN)) {
				// ACTION_DOWN always reaches the gallery so it can start tracking the gesture.
				z = super.onTouchEvent(event);
			}

			else {

				// let the selected page consume the gesture first
				if (vd.onTouchEvent(event)) {
					// When the page consumes the event, the gallery does not scroll and false is
					// returned.
					z = false;
				} else {
					z = super.onTouchEvent(event);
				}
			}
		}

		return z;

	}
	
	/**
	 * _scrollingMode is never set to true in this class, so this returns its initial false unless
	 * some other path changes it.
	 */
	public boolean isScrolling()
	{
		return _scrollingMode;
	}

	private boolean isDowned() {

		return _downed;
	}

	public void setEnableZoomMode(boolean enableZoomMode) {
		_enableZoomMode = enableZoomMode;
	}

	public void setEnableTwoPosition(boolean enabletwoposition) {
		_enable2position = enabletwoposition;

	}

	public void setMaskLayout(RelativeLayout mask) {
		this._mask = mask;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return super.onSingleTapUp(e);
	}

	/**
	 * Nulling the slot makes the next getView ask the listener for a new view; position must lie
	 * within the list.
	 */
	public void refreshView(int position) {
		if (_listView.size() > 0) {
			_listView.set(position, null);
			_adapter.notifyDataSetChanged();
		}
	}

	public void setHaveingRotate(boolean _requestRotate) {
		_onChangeRotation = _requestRotate;

	}
	
	public void notificateData()
	{
		_adapter.notifyDataSetChanged();
	}
	
	public void notificateInvalidate()
	{
		// Invalidation tells the gallery the data is no longer valid, unlike notificateData, which
		// reports a change.
		_adapter.notifyDataSetInvalidated();
	}
	
	public void destroyAllData()
	{
		// The adapter is not notified here, though getCount already reads the empty list.
		_listView.clear();
	}

}

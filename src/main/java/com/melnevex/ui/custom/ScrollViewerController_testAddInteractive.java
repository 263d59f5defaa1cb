/*
 * A horizontal Gallery pages through a list of page slots, each holding a view supplied by the
 * listener or null. The adapter's getView asks the listener for the requested page as Active. It
 * also fills empty neighbouring slots as Standby and releases slots two steps away as OutOfStage.
 * When zoom mode is on, touches pass through a small state machine that sends pinch and move
 * events to the selected page view instead of scrolling. Selecting an item schedules the
 * listener's renderActive, and static rotation state lets a saved position be restored on the next
 * selection.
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
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.melnevex.data.PageInfo;
import com.melnevex.ui.BaseZoomView;
import com.melnevex.ui.ScrollPageRequestListener;
import com.melnevex.ui.Zoom2View;

import java.util.ArrayList;
import java.util.List;

public class ScrollViewerController_testAddInteractive extends Gallery implements AdapterView.OnItemSelectedListener {
	/**
	 * Normal waits for a press, OneFinger covers a single-finger gesture, and Zoom covers a
	 * gesture after a second pointer goes down.
	 */
	private enum ViewState {
		Zoom, Normal, OneFinger,READYZOOM
	}

	private Context _context;
	private boolean _ori;
	private BaseAdapter _adapter;
	/**
	 * One slot per gallery item; null means no view is held for that slot, and the list size is
	 * the adapter count.
	 */
	private List<View> _listView = new ArrayList<View>();
	private float _startXFrom = 0;
	private int _currentpoint = 0;
	private float _velocityDistance = 0;
	private long _velocityTime = 0;
	private boolean _scrollingMode = false;
	private boolean _downed = false;

	private boolean _enableZoomMode = false;
	private boolean _enable2position = false;
	private ScrollPageRequestListener _listener;
	/**
	 * Static, so the rotation flag and the backup position below are shared by every instance and
	 * survive recreation within the process.
	 */
	private static boolean _onChangeRotation = false;
	private Handler _handler = new Handler();
	private boolean isAnimate = false;
	/**
	 * Posted by onItemSelected; it calls the listener with no null check, so setViewerListener
	 * must come before any selection.
	 */
	private Runnable mRenderActiveView = new Runnable() {
		@Override
		public void run() {
			_listener.renderActive();
		}
	};

	private static int _backupPositon;
	private ViewState _state = ViewState.Normal;

	public ScrollViewerController_testAddInteractive(Context context, AttributeSet att) {
		super(context, att);
		_context = context;
		setLongClickable(false);
		setHorizontalFadingEdgeEnabled(false);
		setUnselectedAlpha(1);
		setSpacing(0);
		setOnItemSelectedListener(this);

		_adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertview, ViewGroup arg2) {
				View contentview = null;
				// The listener path runs only with more than three slots; smaller lists get a
				// placeholder BlockView with loading turned off on both sides.
				if (_listView.size() > 3) {
					if (_enable2position) {
						getItem(position);
						if (position > 1) {
							// In two-position mode each slot holds two pages, so page numbers are
							// doubled. At position 5: slot 3 is released as page 6, slot 4 is
							// filled as page 8 if empty, page 10 is Active, slot 6 is filled as
							// page 12 and slot 7 is released as page 14.
							_listener.pageStateChange(new PageViewInfo(getItem(position - 2), (position - 2) * 2, ScrollPageRequestListener.State.OutOfStage, true));
							_listView.set(position - 2, null);
						}
						if ((position > 0) && (_listView.get(position - 1) == null)) {
							View v = _listener.pageStateChange(new PageViewInfo(getItem(position - 1), (position - 1) * 2, ScrollPageRequestListener.State.Standby, true));
							_listView.set(position - 1, v);
						}
						// The Active view is returned to the gallery but not stored, so the slot
						// keeps its earlier content.
						contentview = _listener.pageStateChange(new PageViewInfo(getItem(position), position * 2, ScrollPageRequestListener.State.Active, true));
						if (((position + 1) < _listView.size()) && (_listView.get(position + 1) == null)) {
							View v = _listener.pageStateChange(new PageViewInfo(getItem(position + 1), (position + 1) * 2, ScrollPageRequestListener.State.Standby, true));
							_listView.set(position + 1, v);
						}
						if ((position + 2) < _listView.size()) {
							_listener.pageStateChange(new PageViewInfo(getItem(position + 2), (position + 2) * 2, ScrollPageRequestListener.State.OutOfStage, true));
							_listView.set(position + 2, null);
						}
					} else {
						getItem(position);
						if (position > 1) {
							// Single-position mode uses the same window, with the slot index
							// passed straight through as the page number.
							_listener.pageStateChange(new PageViewInfo(getItem(position - 2), position - 2, ScrollPageRequestListener.State.OutOfStage, true));
							_listView.set(position - 2, null);
						}
						if ((position > 0) && (_listView.get(position - 1) == null)) {
							View v = _listener.pageStateChange(new PageViewInfo(getItem(position - 1), position - 1, ScrollPageRequestListener.State.Standby, true));
							_listView.set(position - 1, v);
						}
						contentview = _listener.pageStateChange(new PageViewInfo(getItem(position), position, ScrollPageRequestListener.State.Active, true));
						if (((position + 1) < _listView.size()) && (_listView.get(position + 1) == null)) {
							View v = _listener.pageStateChange(new PageViewInfo(getItem(position + 1), position + 1, ScrollPageRequestListener.State.Standby, true));
							_listView.set(position + 1, v);
						}
						if ((position + 2) < _listView.size()) {
							_listener.pageStateChange(new PageViewInfo(getItem(position + 2), position + 2, ScrollPageRequestListener.State.OutOfStage, true));
							_listView.set(position + 2, null);
						}
					}
				} else {
					BlockView newBlockView = new BlockView(getContext(), new Zoom2View(getContext(), 0.0));
					contentview = newBlockView;
					newBlockView.setLoading(false, BlockView.BlockViewLoading.Left);
					newBlockView.setLoading(false, BlockView.BlockViewLoading.Right);
				}

				return contentview;
			}

			@Override
			public long getItemId(int position) {

				return position;
			}

			@Override
			public View getItem(int index) {
				View view = null;
				// An out-of-range index is swallowed, so getItem returns null instead of throwing.
				try {
					view = _listView.get(index);
				} catch (Exception e) {

				}
				return view;
			}

			@Override
			public int getCount() {
				return _listView.size();
			}
		};
		this.setAdapter(_adapter);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		getSelectedItemPosition();
		// Index of the last historical sample; the block needs at least two samples because it
		// also reads the one before.
		int ss = e2.getHistorySize() - 1;
		if (ss > 0) {
			_velocityDistance = e2.getHistoricalX(ss);
			_velocityTime = e2.getHistoricalEventTime(ss) - e2.getHistoricalEventTime(ss - 1);
			System.out.println("timeeeeee = " + _velocityTime);
			@SuppressWarnings("unused")
			float velocity = _velocityDistance / _velocityTime;
		}

		// Fling moves exactly one page by scrolling half the width
		if (e1.getX() > e2.getX()) {
			onScroll(e1, e2, getWidth() / 2, 0);
		} else {
			onScroll(e1, e2, -(getWidth() / 2), 0);
		}
		// The X velocity is passed as zero so the Gallery adds no fling of its own to the
		// half-width scroll above.
		return super.onFling(e1, e2, 0, velocityY);
	}

	public void setDataList(PageInfo pageinfo, boolean ori, int size, boolean doubleposition) {
		_listView.clear();
		_ori = ori;
		_enable2position = doubleposition;
		if (doubleposition) {
			// Two pages share a slot, plus one extra: size 7 gives 4 slots and size 8 gives 5.
			int count = (size / 2) + 1;
			for (int i = 0; i < count; i++) {
				_listView.add(null);
			}
		} else {
			for (int i = 0; i < size; i++) {
				_listView.add(null);
			}
		}
		_adapter.notifyDataSetChanged();
	}

	public void addItemList() {
		if (_enable2position) {
			// Both branches append a single empty slot.
			_listView.add(null);
		} else {
			_listView.add(null);
		}
		_adapter.notifyDataSetChanged();
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	public void setViewerListener(ScrollPageRequestListener listener) {
		_listener = listener;
	}

	public void StopCallActivateView() {
		_handler.removeCallbacks(mRenderActiveView);
	}

	public void setOnRotation(boolean isRotationed) {
		_onChangeRotation = isRotationed;
	}

	public void setBackupPosition(int backupPostion) {
		_backupPositon = backupPostion;
	}

	@Override
	public void onItemSelected(AdapterView<?> adap, View view, int position, long id) {
		Log.d("onItemSelected : ", position + "");
		// Removing before posting leaves one pending render, 3000 ms after the latest selection.
		_handler.removeCallbacks(mRenderActiveView);
		_handler.postDelayed(mRenderActiveView, 3000);
		if (_enableZoomMode && _onChangeRotation) {
			if (_backupPositon > 0) {
				if (_enable2position && _ori) {
					// Two-position and orientation set: backup 5 becomes slot (5 + 1) / 2 = 3;
					// otherwise backup 3 becomes 3 * 2 - 1 = 5.
					setSelection((_backupPositon + 1) / 2);
				} else {
					setSelection(_backupPositon * 2 - 1);
				}
				// The negative marker fails the greater-than-zero check, so the backup is applied
				// once.
				_backupPositon = -10;
			}
			// The rotation flag is cleared even when no positive backup was stored.
			_onChangeRotation = false;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * Maps a touch action code to a log label; any code not listed gets the default label.
	 */
	private String getActionName(int actionCode) {
		String action;
		switch (actionCode) {
		case MotionEvent.ACTION_POINTER_1_UP:
			action = "Point 1 Up";
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			action = "Point 2 Down";
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			action = "Point 2 Up";
			break;
		case MotionEvent.ACTION_DOWN:
			action = "Down";
			break;
		case MotionEvent.ACTION_UP:
			action = "Up";
			break;
		case MotionEvent.ACTION_MOVE:
			action = "Move";
			break;
		case MotionEvent.ACTION_CANCEL:
			action = "Cancel";
			break;
		default:
			action = "Orther Case";
		}
		return action;
	}

	private boolean isMoved = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int size = _listView.size();
		// The condition holds only for an empty list, which goes straight to the plain Gallery
		// handling.
		if ((size <= 0) && (size < 3)) {
			return super.onTouchEvent(event);
		} else {
			// With zoom mode off, every event reaches the Gallery unchanged.
			if (_enableZoomMode) { // case zoom mode = true;
				int action = event.getAction();
				View v = null;
				BaseZoomView currentzoomview = null;
				switch (_state) {
					case Zoom: {
						if (action == MotionEvent.ACTION_MOVE) {
							v = getSelectedView();
							// Moves during a pinch go only to the page view; returning false keeps
							// the gallery from scrolling.
							v.onTouchEvent(event);
							return false;
						} else if (action == MotionEvent.ACTION_POINTER_2_UP || action == MotionEvent.ACTION_UP) {
							_state = ViewState.OneFinger;
							v = getSelectedView();
							v.onTouchEvent(event);
						}
						break;
					}
					case Normal: {
						v = getSelectedView();
						// Assumes the selected view is a BlockView; any other view type throws on
						// the cast.
						currentzoomview = ((BlockView) v).getZoomView();
						if (currentzoomview.isAnimate()) {
							return false;
						} else if (action == MotionEvent.ACTION_DOWN) {
							// A press while the previous gesture is still marked as moved is
							// dropped.
							if (isMoved) {
								return false;
							} else {
								_state = ViewState.OneFinger;
							}
						}
						break;
					}
					case OneFinger: {
						System.out.println("OneFinger : " + action);
						if (action == MotionEvent.ACTION_POINTER_2_DOWN) {
							// A second finger starts a zoom only if the gallery is not already
							// scrolling.
							if (!isScrolling()) {
								_state = ViewState.Zoom;
								v = getSelectedView();
								v.onTouchEvent(event);
								return false;
							}
						} else if (action == MotionEvent.ACTION_MOVE) {
							isMoved = true;
							v = getSelectedView();
							currentzoomview = ((BlockView) v).getZoomView();
							boolean onZooming = currentzoomview.isZooming();
							if (onZooming) {
								// While the page is zooming, the move is forwarded and isMoved is
								// reset, so a later lift still counts as a tap.
								isMoved = false;
								v.onTouchEvent(event);
								return false;
							}
							if (currentzoomview.isAnimate()) {
								return false;
							} else {
								_scrollingMode = true;

							}
						} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_2_UP || action == MotionEvent.ACTION_CANCEL) {
							_state = ViewState.Normal;
							_scrollingMode = false;
							// Only a lift without movement is forwarded, so the page view sees
							// taps but not the ends of drags.
							if (!isMoved) {
								v = getSelectedView();
								v.onTouchEvent(event);
							}
							isMoved = false;
						}
						break;
					}
					default:
						break;
				}
			}
			// Every branch that does not return early falls through to normal Gallery scrolling.
			return super.onTouchEvent(event);
		}
	}

	public boolean isScrolling() {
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
		_mask = mask;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return super.onSingleTapUp(e);
	}

	public void refreshView(int position) {
		// Position must be within the list, or set throws; a null slot is rebuilt the next time it
		// is requested.
		if (_listView.size() > 0) {
			_listView.set(position, null);
			_adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Writes the same static flag as setOnRotation.
	 */
	public void setHaveingRotate(boolean _requestRotate) {
		_onChangeRotation = _requestRotate;
	}

	private RelativeLayout _mask;

	private boolean _maskAnimateing = false;

	public void notificateData() {
		_adapter.notifyDataSetChanged();
	}

	public void notificateInvalidate() {
		// Unlike notificateData, this tells the gallery the current data is no longer valid.
		_adapter.notifyDataSetInvalidated();
	}

	public void destroyAllData() {
		// The adapter is not notified here, so the gallery sees the empty count only after
		// notificateData or notificateInvalidate.
		_listView.clear();
	}
}

/*
 * A horizontal Gallery that pages through views supplied by a ScrollPageRequestListener, keeping
 * only a sliding window of them alive. Each adapter slot in _listView starts as null. When the
 * gallery asks for a position, the listener is told which pages become Active, Standby or
 * OutOfStage, and the slots are filled or cleared to match. Selection changes schedule a delayed
 * renderActive call and can restore a saved position after rotation. With zoom mode on, touch
 * events are routed through a small state machine so pinch and drag go to the selected page
 * instead of scrolling the gallery.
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
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.ui.BaseZoomView;
import com.melnevex.ui.ScrollPageRequestListener;
import com.melnevex.ui.ScrollPageRequestListener.State;

import java.util.ArrayList;
import java.util.List;

public class ScrollViewerController_backupBeforeAddLoading extends Gallery implements AdapterView.OnItemSelectedListener
{
	/**
	 * One slot per gallery item; a slot holds the listener's view for that item, or null when it
	 * is not built or has been recycled.
	 */
	private List<View> _listView = new ArrayList<View>();
	private ScrollPageRequestListener _listener;
	private float _startXFrom = 0;
	private int _currentpoint = 0;
	private float _velocityDistance = 0;
	private long _velocityTime = 0;
	private boolean _scrollingMode = false;
	private boolean _downed = false;
	private boolean _enableZoomMode = false;
	private boolean _enable2position = false;
	/**
	 * Posts mRenderActiveView, so renderActive runs on the thread that created this view.
	 */
	private Handler _handler = new Handler();
	private boolean _ori;
	private RelativeLayout _mask;

	public ScrollViewerController_backupBeforeAddLoading(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
		setLongClickable(false);
		setHorizontalFadingEdgeEnabled(false);
		setUnselectedAlpha(1.0f);
		setSpacing(0);
		setOnItemSelectedListener(this);
		// The adapter reads _listView directly, so any change to the list needs
		// notifyDataSetChanged before the gallery sees it.
		_adapter = new BaseAdapter()
		{

			@Override
			public int getCount()
			{
				return _listView.size();
			}

			@Override
			public View getItem(int position)
			{
				View view = null;
				try
				{
					// An index outside the list is caught, so a bad position yields null instead
					// of throwing.
					view = _listView.get(position);
				}
				catch (Exception e)
				{
				}
				return view;
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = null;
				// With three or fewer slots the listener is never called and each item is an empty
				// placeholder View.
				if (_listView.size() > 3)
				{
					
					//event on cache cell
					if(_enable2position){
						
						getItem(position);
						/*******************************************************
						 * Recycle view
						 *******************************************************/
						if(position>1)
						{
							// Releases the slot two behind, so at most the selected slot and one
							// neighbour on each side keep views; at position 3 this frees slot 1
							// as page 2.
							_listener.pageStateChange(new PageViewInfo(getItem(position-2),(position-2)*2,State.OutOfStage,true));
							_listView.set(position-2, null);
						}
						
						if(position>0)
						{
							// The previous neighbour is rebuilt as Standby only if it was released
							// earlier, so a view it already holds is reused.
							if(_listView.get(position-1)==null)
							{
								View v = _listener.pageStateChange(new PageViewInfo(getItem(position-1),(position-1)*2,State.Standby,true));
								_listView.set(position-1, v);
							}
						}
						// The active view always comes fresh from the listener and is not stored
						// in its slot.
						view = _listener.pageStateChange(new PageViewInfo(getItem(position),position*2,State.Active,true));
						/*******************************************************
						 * Preload view
						 *******************************************************/
						if(position+1<_listView.size())
						{
							if (_listView.get(position + 1) == null)
							{
								View v = _listener.pageStateChange(new PageViewInfo(getItem(position+1),(position+1)*2,State.Standby,true));
								_listView.set(position + 1, v);
							}
						}
						/*******************************************************
						 * Recycle view
						 *******************************************************/
						if(position+2<_listView.size())
						{
							// Releases the slot two ahead, which keeps the window symmetric when
							// scrolling backwards.
							_listener.pageStateChange(new PageViewInfo(getItem(position+2),(position+2)*2,State.OutOfStage,true));
							_listView.set(position+2, null);
						}

					}else
					{
						// Same window as above, but slot and page index are equal.
						getItem(position);
						/*******************************************************
						 * Recycle view
						 *******************************************************/
						if (position > 1)
						{
							_listener.pageStateChange(new PageViewInfo(getItem(position-2),position-2,State.OutOfStage,true));
							_listView.set(position - 2, null);
						}
						if (position > 0)
						{
							if (_listView.get(position - 1) == null)
							{
								View v = _listener.pageStateChange(new PageViewInfo(getItem(position-1),position-1,State.Standby,true));
								_listView.set(position - 1, v);
							}
						}
						view = _listener.pageStateChange(new PageViewInfo(getItem(position),position,State.Active,true));
						/*******************************************************
						 * Preload view
						 *******************************************************/
						if(position+1<_listView.size())
						{
							if (_listView.get(position+1) == null)
							{
								View v = _listener.pageStateChange(new PageViewInfo(getItem(position+1),position+1,State.Standby,true));
								_listView.set(position+1, v);
							}
						}
						/*******************************************************
						 * Recycle view
						 *******************************************************/
						if (position + 2 < _listView.size())
						{
							_listener.pageStateChange(new PageViewInfo(getItem(position+2),position+2,State.OutOfStage,true));
							_listView.set(position + 2, null);
						}
					}
				}
				else
					view = new View(getContext());
				return view;
			}
		};
		setAdapter(_adapter);
	}

	public void setDataList(PageInfo pageinfo, boolean ori, int size, boolean doubleposition)
	{
		_listView.clear();
		_ori = ori;
		_enable2position = doubleposition;
		// create null page view
		if (doubleposition)
		{
			// Two pages per slot plus one, so 7 pages give 4 slots and 8 pages give 5; the extra
			// slot also covers an odd last page.
			int count = (size / 2) + 1;
			for (int i = 0; i < count; i++)
				_listView.add(null);
		} else
		{
			for (int i = 0; i < size; i++)
				_listView.add(null);
		}
		_adapter.notifyDataSetChanged();
	}

	public void addItemList()
	{
		if (_enable2position)
		{
			// Both modes append exactly one empty slot.
			_listView.add(null);

		} else
		{
			_listView.add(null);
		}
		_adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		int currentPos = getSelectedItemPosition();
		int currentHistory = e2.getHistorySize();
		// Index of the last historical sample; at least two samples are needed to time the gap
		// between them.
		currentHistory -= 1;
		if (currentHistory > 0)
		{
			_velocityDistance = e2.getHistoricalX(currentHistory);
			_velocityTime = e2.getHistoricalEventTime(currentHistory) - e2.getHistoricalEventTime(currentHistory - 1);
			float velocitySpeed = _velocityDistance / _velocityTime;
		}
		
		// A fling moves the gallery by a fixed half screen width in the drag direction, then
		// super.onFling runs with zero horizontal velocity, so no extra momentum is added.
		if(e1.getX()>e2.getX()){
			onScroll(e1, e2, ConfiguationDevice._displayWidth/2, 0);
		}else{
			onScroll(e1, e2, -ConfiguationDevice._displayWidth/2, 0);
		}
		return super.onFling(e1, e2, 0, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	public void setViewerListener(ScrollPageRequestListener listener)
	{
		_listener = listener;
	}

	public void StopCallActivateView()
	{
		// Cancels a pending renderActive call scheduled by onItemSelected.
		_handler.removeCallbacks(mRenderActiveView);
	}

	private Runnable mRenderActiveView = new Runnable()
	{
		
		@Override
		public void run()
		{
			_listener.renderActive();
		}
	};
	
	/**
	 * Static, so the saved position and rotation flag are shared by every instance of this class.
	 */
	private static int _backupPositon;
	private static boolean _onChangeRotation = false; 

	public void setOnRotation(boolean isRotationed)
	{
		_onChangeRotation = isRotationed;
	}

	public void setBackupPosition(int backupPostion)
	{
		_backupPositon = backupPostion;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		Log.d("onItemSelected : ", "" + position);
		// auto renderer
		_handler.removeCallbacks(mRenderActiveView);
		_handler.postDelayed(mRenderActiveView, 3000);
		if (_enableZoomMode && _onChangeRotation)
		{
			if(_backupPositon!=0)
			{
				if(_backupPositon>0)
				{
					if (_enable2position && _ori)
					{
						// Converts a saved page number to a slot: with saved 5, (5 + 1) / 2
						// selects slot 3.
						setSelection((int) (_backupPositon + 1) / 2);
					} 
					else
						setSelection((int) (_backupPositon * 2) - 1);
					// A negative value fails the > 0 check, so the restore is applied only once
					// until a new position is saved.
					_backupPositon = -10;
				}
			}
			// The rotation flag is cleared even when no position was restored.
			_onChangeRotation = false;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	private Context _context;
	private BaseAdapter _adapter;

	/**
	 * Touch phases for zoom mode: OneFinger after a first touch-down, Zoom while a second finger
	 * is down; READYZOOM has no handling.
	 */
	private enum ViewState
	{
		Zoom, Normal, OneFinger, READYZOOM
	}

	private ViewState _state = ViewState.Normal;

	/**
	 * The codes are MotionEvent action values, including the combined pointer-index values for a
	 * second finger.
	 */
	private String getActionName(int eventcode)
	{
		String ret = "";
		switch (eventcode)
		{
		case 0:
			ret = "Down";
			break;
		case 1:
			ret = "Up";
			break;
		case 2:
			ret = "Move";
			break;
		case 3:
			ret = "Cancel";
			break;
		case 6:
			ret = "Point 1 Up";
			break;
		case 261:
			ret = "Point 2 Down";
			break;
		case 262:
			ret = "Point 2 Up";
			break;
		default:
			ret = "Orther Case";
			break;
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int s = _listView.size();
		// Not ready size
		if (s <= 3)
			return super.onTouchEvent(event);
		else if (_enableZoomMode)
		{
			int action = event.getAction();
			switch (_state)
			{
			case Normal:
				// Action 0 is a first-finger touch-down.
				if (action == 0)
					_state = ViewState.OneFinger;
				return super.onTouchEvent(event);
			case OneFinger:
				if (action == 2)
				{
					View v = getSelectedView();
					// The selected view must be a BaseZoomView, or this cast throws
					// ClassCastException.
					boolean b = ((BaseZoomView) v).isZooming();
					if (b)
					{
						// While the page is zoomed, a move pans the page and returns false without
						// scrolling the gallery.
						v.onTouchEvent(event);
						return false;
					} else
						_scrollingMode = true;
				}
				else if (action == 261)
				{ // To Zoom State
					// A second finger starts zooming only if no gallery scroll is in progress.
					if(!this.isScrolling())
					{
						_state = ViewState.Zoom;
						getSelectedView().onTouchEvent(event);
						return false;
					}
				}
				else if (action == 1 || action == 262 || action == 3)
				{
					// A full lift or cancel ends the gesture; a second-finger lift keeps OneFinger
					// so the remaining finger can keep dragging.
					if(action == 1 || action == 3)
						_state = ViewState.Normal;
					getSelectedView().onTouchEvent(event);
					_scrollingMode = false;
				}
				break;
			case READYZOOM:
				break;
			case Zoom:
				 if (action == 2)
				 {
					 getSelectedView().onTouchEvent(event);
					 return false;
				 }
				else if (action == 262 || action == 1)
				{
					// Leaving Zoom always returns to OneFinger, even on a full lift; the next lift
					// or cancel resets to Normal.
					_state = ViewState.OneFinger;
					getSelectedView().onTouchEvent(event);
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public boolean isScrolling()
	{
		return _scrollingMode;
	}

	private boolean isDowned()
	{
		return _downed;
	}

	public void setEnableZoomMode(boolean enableZoomMode)
	{
		_enableZoomMode = enableZoomMode;
	}

	public void setEnableTwoPosition(boolean enabletwoposition)
	{
		_enable2position = enabletwoposition;
	}

	public void setMaskLayout(RelativeLayout mask)
	{
		_mask = mask;
	}

	private boolean _maskAnimateing = false;
	
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return super.onSingleTapUp(e);
	}

	public void refreshView(int position)
	{
		if (_listView.size() > 0)
		{
			// The position must be inside the list, or set throws IndexOutOfBoundsException; the
			// size check guards only the empty case.
			_listView.set(position, null);
			_adapter.notifyDataSetChanged();
		}
	}

	public void setHaveingRotate(boolean _requestRotate)
	{
		_onChangeRotation = _requestRotate;
	}

	public void notificateData()
	{
		_adapter.notifyDataSetChanged();
	}

	public void notificateInvalidate()
	{
		_adapter.notifyDataSetInvalidated();
	}

	public void destroyAllData()
	{
		// The adapter is not notified here; the gallery sees the empty list only after a later
		// notify call.
		_listView.clear();
	}
}

/*
 * Shows pages in a horizontally swiping Gallery whose adapter keeps a list of view slots, one per
 * page or per pair of pages, and asks a ScrollPageRequestListener to build, keep or drop views
 * around the shown slot. setDataList sizes the slots. setViewerListener must be called before the
 * Gallery asks for views, since getView calls the listener whenever slots exist. With zoom mode
 * on, onTouchEvent runs a small state machine that sends pinch and zoomed-drag events to the
 * selected view instead of scrolling. Each selection restarts a three-second timer that asks the
 * listener to render the active page, and can restore a saved position after rotation.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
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
import com.melnevex.ui.Zoom2View;

import java.util.ArrayList;
import java.util.List;

public class ScrollViewerController_backupGes extends Gallery implements AdapterView.OnItemSelectedListener {

	private Context 							_context;
	private BaseAdapter 						_adapter;
	/**
	 * One slot per Gallery item, and its size is the adapter count. A slot holds a built neighbour
	 * view, or null when the listener must build it again.
	 */
	private List<View> 							_listView 										= new ArrayList<View>();
	private float 								_startXFrom 									= 0;
	private int 								_currentpoint 									= 0;
	private float 								_velocityDistance 								= 0;
	private long 								_velocityTime 									= 0;
	private boolean 							_scrollingMode 									= false;
	private boolean 							_downed 										= false;
	private boolean 							_enableZoomMode 								= false;
	private boolean 							_enable2position 								= false;
	private ScrollPageRequestListener 			_listener;
	/**
	 * Static, like _backupPositon, so the rotation flag and saved position are shared by every
	 * instance and outlive any one of them.
	 */
	private static boolean 						_onChangeRotation 								= false;
	private static int 							_backupPositon;
	/**
	 * Created without a looper argument, so it is bound to the thread that builds the view, and
	 * renderActive runs there.
	 */
	private Handler 							_handler 										= new Handler();
	private RelativeLayout 						_mask;
	/**
	 * onItemSelected posts this with a 3 s delay and cancels it on each new selection, so
	 * renderActive fires only once the user stays on a page.
	 */
	private Runnable mRenderActiveView = new Runnable() {
        public void run() {
        	_listener.renderActive();
        }
    };
    
    private enum ViewState {
    	Zoom,
    	Normal,
    	OneFinger,
    	READYZOOM
    }
    
    /**
     * Touch state used by onTouchEvent only while zoom mode is on: Normal until a finger goes
     * down, OneFinger while one pointer is down, Zoom after a second pointer joins.
     */
    private ViewState 				_state 												= ViewState.Normal;
    private GestureDetector 		_gestureScanner;
    /**
     * Set by a down in Normal state. The first move only clears it, without checking zoom or
     * setting scroll mode. onDoubleTap acts only while it is set.
     */
    boolean							isReadyToDoubleTab									= false;
    private boolean 				_maskAnimateing 									= false;
    
    private boolean 				_ori;

	public ScrollViewerController_backupGes(Context context, AttributeSet attrs) {
		super(context, attrs);

		this._context = context;
		setLongClickable(false);
		
		this.setHorizontalFadingEdgeEnabled(false);
		this.setUnselectedAlpha(1);
		this.setSpacing(0);
		this.setOnItemSelectedListener(this);
		
		
		_adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return _listView.size();
			}

			@Override
			public View getItem(int position) {
				// An out-of-range position is swallowed and gives null instead of throwing.
				View v = null;
				try {
					v = _listView.get(position);
				} catch (Exception err) {
				}

				return v;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) 
			{
				View view  = null;
				// With no slots, the listener is never called and each call returns a
				// new empty BlockView.
				if(_listView.size() > 0)
				{
					// Keeps a five-slot window around position. Slots two away get OutOfStage and
					// are set to null, empty adjacent slots are filled with Standby views, and the
					// Active view is returned but not stored in its own slot. In two-position mode
					// each slot covers two pages, so the page index sent is slot*2: slot 3 reports
					// page 6.
					if(_enable2position)
					{
						getItem(position);
						
						if(position > 1)
						{
							// The listener is told before the slot is cleared, so it still
							// receives the old view through getItem.
							_listener.pageStateChange(new PageViewInfo(getItem(position-2), ((position-2)*2), ScrollPageRequestListener.State.OutOfStage, true));
							_listView.set(position-2, null);
						}
						
						if(position > 0)
						{
							if(_listView.get((position-1)) == null)
							{
								View v = _listener.pageStateChange(new PageViewInfo(getItem(position-1), ((position-1)*2), ScrollPageRequestListener.State.Standby, true));
								_listView.set((position-1), v);
							}
						}
						view = _listener.pageStateChange(new PageViewInfo(getItem(position), ((position)*2), ScrollPageRequestListener.State.Active, true));
						
						if(((position+1) < _listView.size()))
						{
							if(_listView.get((position+1)) == null)
							{
								View v = _listener.pageStateChange(new PageViewInfo(getItem(position+1), ((position+1)*2), ScrollPageRequestListener.State.Standby, true));
								_listView.set((position+1), v);
							}
						}
						
						if((position+2) < _listView.size())
						{
							_listener.pageStateChange(new PageViewInfo(getItem(position+2), (position+2)*2, ScrollPageRequestListener.State.OutOfStage, true));
							_listView.set((position+2), null);
						}
					}
					else
					{
						getItem(position);
						
						if(position > 1)
						{
							_listener.pageStateChange(new PageViewInfo(getItem(position-2), (position-2), ScrollPageRequestListener.State.OutOfStage, true));
							_listView.set((position-2), null);
						}
						
						// Slot 0 is refilled as a neighbour here. The same goes for the last
						// slot below.
						if((position-1) >= 0)
						{
							if(_listView.get((position-1)) == null)
							{
								View v = _listener.pageStateChange(new PageViewInfo(getItem(position-1), (position-1), ScrollPageRequestListener.State.Standby, true));
								_listView.set((position-1), v);
							}
						}
						// Single mode passes the slot number itself as the page index, so slot 4
						// is page 4.
						view = _listener.pageStateChange(new PageViewInfo(getItem(position), position, ScrollPageRequestListener.State.Active, true));
						
						if(((position+1) < _listView.size()))
						{
							if(_listView.get((position+1)) == null)
							{
								View v = _listener.pageStateChange(new PageViewInfo(getItem(position+1), (position+1), ScrollPageRequestListener.State.Standby, true));
								_listView.set((position+1), v);
							}
						}
						
						if((position+2) < _listView.size())
						{
							_listener.pageStateChange(new PageViewInfo(getItem(position+2), (position+2), ScrollPageRequestListener.State.OutOfStage, true));
							_listView.set((position+2), null);
						}
					}
				}
				else
				{
					BlockView blockView 	= new BlockView(getContext(), new Zoom2View(getContext(), 0d));
					view 					= blockView;
					blockView.setLoading(false, BlockView.BlockViewLoading.Left);
					blockView.setLoading(false, BlockView.BlockViewLoading.Right);
				}
				return view;
			}

		};

		setAdapter(_adapter);
		// Gallery is itself an OnGestureListener, so this detector calls back into this class's
		// onFling, onScroll and onSingleTapUp. onTouchEvent feeds it only down, up and cancel
		// events.
		_gestureScanner = new GestureDetector(this);
		_gestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener(){

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if(isReadyToDoubleTab)
				{
					System.out.println(" i 'm  double tab on scroll view");
					View v = ScrollViewerController_backupGes.this.getSelectedView();
					// The cast assumes the selected item is a BlockView and throws otherwise.
					BaseZoomView zoomView = ((BlockView)v).getZoomView();
				}
				
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}
			
		});
	}
	
	public boolean onFling(MotionEvent event1, MotionEvent event2,float velocityX, float velocityY) 
	{
		int currentPos = getSelectedItemPosition();
		// Index of the latest historical sample. The guard needs it above 0 because the time delta
		// also reads the sample before it.
		int currentIndex = event2.getHistorySize()-1;
		if(currentIndex > 0)
		{
			_velocityDistance 	= event2.getHistoricalX(currentIndex);
			_velocityTime 		= event2.getHistoricalEventTime(currentIndex) - event2.getHistoricalEventTime(currentIndex-1);
			
			float velocityFling = _velocityDistance/_velocityTime;
		}
		
		// A leftward swipe (start x greater than end x) gives a positive distance and scrolls
		// forward by half the display width. A rightward swipe scrolls back by the same amount.
		if(event1.getX() > event2.getX())
		{
			onScroll(event1, event2, ConfiguationDevice._displayWidth/2, 0);
		}
		else
		{
			onScroll(event1, event2, -ConfiguationDevice._displayWidth/2, 0);
		}
		// Zero horizontal velocity is passed, so Gallery's own fling gets no horizontal speed and
		// the half-screen scroll above is the move.
		return super.onFling(event1, event2, 0, velocityY);
	}

	public void setDataList(PageInfo pageinfo, boolean ori, int size, boolean doubleposition) 
	{
		// Every slot starts null, so getView builds views lazily through the listener. pageinfo is
		// not read.
		_listView.clear();
		this._ori = ori;
		_enable2position = doubleposition;
		if(doubleposition)
		{
			// Two pages per slot plus one extra: 7 pages give 3+1 = 4 slots, and 6 pages give 4
			// slots too.
			int i = (size/2)+1;
			for(int index = 0; index < i; index++)
			{
				_listView.add(null);
			}
		}
		else
		{
			for(int index = 0; index < size; index++)
			{
				_listView.add(null);
			}
		}
		_adapter.notifyDataSetChanged();
	}
	
	public void addItemList()
	{
		if(_enable2position)
		{
			// Either mode appends one empty slot, built later through the listener.
			_listView.add(null);
		}
		else
		{
			_listView.add(null);
		}
		_adapter.notifyDataSetChanged();
	}

	public void onLongPress(MotionEvent e) 
	{
		
	}
	
	public void setViewerListener(ScrollPageRequestListener listener)
	{
		_listener = listener;
	}
	
	public void StopCallActivateView()
	{
		_handler.removeCallbacks(mRenderActiveView);
	}
	
	public void setOnRotation(boolean isRotationed)
	{
		// Writes the static flag shared with setHaveingRotate. onItemSelected reads it and clears
		// it.
		_onChangeRotation = isRotationed;
	}
	
	public void setBackupPosition(int backupPostion)
	{
		// Takes effect only when above 0, and onItemSelected uses it up.
		_backupPositon = backupPostion;
	}

	@Override
	public void onItemSelected(AdapterView<?> adap, View arg1, int position, long arg3) 
	{
		Log.d("onItemSelected : ", ""+position);
		// Removing first means rapid selections leave one pending call, 3000 ms after the last of
		// them.
		_handler.removeCallbacks(mRenderActiveView);
		_handler.postDelayed(mRenderActiveView, 3000);
		
		if(_enableZoomMode)
		{
			// The restore runs only in zoom mode and only on the first selection after the flag is
			// set. The flag is cleared either way.
			if(_onChangeRotation)
			{
				if(_backupPositon > 0)
				{
					// Converts the saved index to this layout's position. With two-position mode
					// and _ori, 5 maps to (5+1)/2 = 3. Otherwise 3 maps to 3*2-1 = 5.
					if(_enable2position && _ori)
					{
						setSelection((_backupPositon+1)/2);
					}
					else
					{
						setSelection((_backupPositon*2)-1);
					}
					
					// -10 fails the >0 test, so later selections do not restore again.
					_backupPositon = -10;
				}
				_onChangeRotation = false;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{
		
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	private String getActionName(int action)
	{
		String actionname;
		// Labels raw MotionEvent action codes: 261 and 262 are the second pointer's down and up,
		// and 6 is a pointer up.
		switch(action)
		{
		case 2:
			actionname = "Move";
			break;
		case 0:
			actionname = "Down";
			break;
		case 1:
			actionname = "Up";
			break;
		case 3:
			actionname = "Cancel";
			break;
		case 261:
			actionname = "Point 2 Down";
			break;
		case 262:
			actionname = "Point 2 Up";
			break;
		case 6:
			actionname ="Point 1 Up";
			break;
		default:
			actionname = "Orther Case";
			break;
		}
		
		return actionname;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{

		System.out.println("onTouchhh");
		int s = _listView.size();
		// Both branches pass the event on to Gallery. The state machine runs only when slots exist
		// and zoom mode is on.
		if(s > 0  || s >= 3) 
		{
				if(_enableZoomMode)
				{
					int action = event.getAction();
					switch(_state)
					{
					case Zoom :
					{
						// Returning false on moves keeps Gallery from scrolling while the page is
						// being zoomed.
						if(action == 2)
						{
							getSelectedView().onTouchEvent(event);
							return false;
						}
						else if(action == 262 || action == 1)
						{
							// Lifting a finger ends the pinch. The event still reaches the page
							// and then Gallery.
							_state = ViewState.OneFinger;
							getSelectedView().onTouchEvent(event);
						}
					}
					break;
					case Normal:
					{
						if(action == 0)
						{
							_gestureScanner.onTouchEvent(event);
							_state = ViewState.OneFinger;
							// on ready to double tab
							isReadyToDoubleTab = true;
						}
					}
					break;
					case OneFinger:
					{
						System.out.println("OneFinger : "+action);
						// A second finger starts zooming only if this gesture has not already
						// turned into a scroll.
						if(action == 261)
						{
							// only start zooming when not already scrolling
							if (!this.isScrolling())
							{
								_state = ViewState.Zoom;
								getSelectedView().onTouchEvent(event);
								return false;	
							}
							else
							{
								break;
							}
						}
						
						if(action == 2)
						{
							// Once the double-tap flag is cleared, moves go to the page while it
							// reports zooming. Otherwise the gesture is marked as a scroll and
							// Gallery pans.
							if(!isReadyToDoubleTab)
							{
								View v = getSelectedView();
								BaseZoomView z = ((BlockView)v).getZoomView();
								boolean onZooming = z.isZooming();
								if(onZooming)
								{
									v.onTouchEvent(event);
									return false;
								}
								else
								{
									_scrollingMode = true;
									break;
								}
							}
							else
							{
								isReadyToDoubleTab = false;
								break;
							}
						}
						else if(action == 1 || action == 262|| action == 3)
						{
							// Any finger up or cancel resets the state to Normal and ends scroll
							// mode. The detector gets the event so it can see taps.
							_state = ViewState.Normal;
							_scrollingMode = false;
							getSelectedView().onTouchEvent(event);
							_gestureScanner.onTouchEvent(event);
							break;
						}
						break;
					}
					default :
						break;
					}
				}
			return super.onTouchEvent(event);
		}
		else
		{
			return super.onTouchEvent(event);
		}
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
		// Changes the mode without resizing the slots that setDataList built for the other mode.
		_enable2position = enabletwoposition;
	}
	
	public void setMaskLayout(RelativeLayout mask)
	{
		_mask = mask;
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return super.onSingleTapUp(e);
	}
	
	public void refreshView(int position)
	{
		if(_listView.size() > 0)
		{
			// Nulling the slot makes getView ask the listener again when the slot is a neighbour.
			// position must be inside the list or List.set throws.
			_listView.set(position, null);
			_adapter.notifyDataSetChanged();
		}
	}

	public void setHaveingRotate(boolean _requestRotate) 
	{
		// Same static flag as setOnRotation.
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
		// Unlike setDataList, this does not notify the adapter.
		_listView.clear();
	}
}

/*
 * Shows pages one per slot in a horizontal Gallery, building page views lazily through a
 * ScrollPageRequestListener. _listView holds one slot per Gallery position, all empty at first.
 * When the Gallery asks for a position, getView makes that page Active, its two neighbours Standby
 * and the pages two away OutOfStage, so only a small window of slots keeps views. setDataList
 * sizes the slots, and setViewerListener must run before the Gallery requests views while there
 * are more than three slots. Each selection change restarts a three-second delay before
 * renderActive runs. With zoom mode on, onTouchEvent runs a small Normal/OneFinger/Zoom state
 * machine that sends pinch gestures to the selected page instead of the Gallery.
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
import com.melnevex.ui.ScrollPageRequestListener;
import com.melnevex.ui.Zoom2View;

import java.util.ArrayList;
import java.util.List;

public class ScrollViewerController_touchnew extends Gallery implements AdapterView.OnItemSelectedListener{
	
	
	private BaseAdapter _adapter;	
	private Context _context;
	
	/**
	 * Static, so shared by every instance: set true on a one-finger move over a page that is not
	 * zooming, cleared on lift or cancel, and read by isScrolling to stop a second finger from
	 * entering Zoom mid-swipe.
	 */
	public static boolean _scrollingMode = false;
	/**
	 * One slot per Gallery position; null means no view is held for it, and getView fills and
	 * clears neighbouring slots as the selection moves.
	 */
	private List<View> _listView =new ArrayList<View>();
	private ScrollPageRequestListener _listener;
	
	private boolean _ori;
	
	private float _startXFrom = 0;
	private int _currentpoint=0;
	private float _velocityDistance = 0;
	private long _velocityTime = 0;
	private boolean _downed = false;
	private boolean _enableZoomMode=false;
	
	private Handler _handler;
	/**
	 * onTouchEvent moves between Normal, OneFinger and Zoom; _state carries the current one across
	 * touch events.
	 */
	private enum ViewState
	{
		Zoom, Normal, OneFinger, READYZOOM
	};
	
	private ViewState _state = ViewState.Normal;
	private RelativeLayout _mask;
	private boolean _maskAnimateing = false;
	
	/**
	 * Static and shared across instances: set through setOnRotation or setHaveingRotate and
	 * setBackupPosition, then used once by onItemSelected to restore the position.
	 */
	private static boolean _onChangeRotation = false;
	private static int _backupPositon = 0;
	private boolean _enable2position = false;
	public ScrollViewerController_touchnew(Context context,AttributeSet attrs) {

		super(context, attrs);
		_context = context;
		setLongClickable(false);
		setHorizontalFadingEdgeEnabled(false);
		setUnselectedAlpha(1.0f);
		// Zero spacing and full alpha keep neighbouring pages edge to edge and fully opaque.
		setSpacing(0);
		_handler=new Handler();
		this.setOnItemSelectedListener(this); 
		
		_adapter = new BaseAdapter()
		{
			@Override
			public int getCount() {
				return _listView.size();
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			// Any failed lookup, including an out-of-range index, returns null because the
			// exception is swallowed.
			@Override
			public View getItem(int position) {
				View view = null;
				try {
					view = _listView.get(position);
				} catch (Exception e) {
				}
				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View imageLayout=null;
				// With three or fewer slots the listener is never called; each position gets a
				// blank BlockView with both loading indicators turned off.
				if(_listView.size()>3)
				{
					// In two-position mode each slot stands for two pages, so page indexes are
					// doubled: selecting slot 3 sends Active for page 6, Standby for 4 and 8, and
					// OutOfStage for 2 and 10.
					if(_enable2position){
						@SuppressWarnings("unused")
						View viewtmp= getItem(position);
						// Releasing the slot two behind, and the one two ahead below, leaves views
						// only in position-1 to position+1; for position 5, slots 3 and 7 are
						// cleared.
						if(position > 1){
							_listener.pageStateChange(new PageViewInfo(getItem(position-2), (position-2)*2,
									ScrollPageRequestListener.State.OutOfStage, true));
							_listView.set(position-2, null);
						}

						// A neighbour is built only when its slot is empty, so an existing Standby
						// view is kept, and the view the listener returns is stored.
						if(position > 0 && _listView.get(position-1)==null ){
							View tmp=_listener.pageStateChange(new PageViewInfo(getItem(position-1),(position-1)*2,
									ScrollPageRequestListener.State.Standby, true));
							_listView.set(position-1,tmp);
						}
		
						// The Active view goes back to the Gallery but is not stored in the list;
						// the listener gets the slot's current content, which may be null.
						imageLayout = _listener.pageStateChange(new PageViewInfo(getItem(position), position*2,
								ScrollPageRequestListener.State.Active, true));		
						
						if ((position+1) < _listView.size()&& _listView.get(position+1)==null) {
							View tmp=_listener.pageStateChange(new PageViewInfo(getItem(position+1), (position+1)*2,
									ScrollPageRequestListener.State.Standby, true));
							_listView.set(position+1,tmp);
						}
						
						// The slot two ahead may never have been built, so the OutOfStage call can
						// carry a null view.
						if((position+2) < (_listView.size()) ){
							_listener.pageStateChange(new PageViewInfo(getItem(position+2), (position+2)*2,
									ScrollPageRequestListener.State.OutOfStage, true));
							_listView.set(position+2, null);
						}
						
					}else{
						// Same window as above, but each slot is one page, so the page index
						// equals the position.
						@SuppressWarnings("unused")
						View viewtmp=getItem(position);
						if(position > 1){
							_listener.pageStateChange(new PageViewInfo(getItem(position-2), (position-2),
									ScrollPageRequestListener.State.OutOfStage, true));
							_listView.set(position-2, null);
						}
						
						// Here the slot on each side, slot 0 and the last slot included, is filled
						// only when it exists and is empty.
						if(position > 0 &&  _listView.get(position-1)==null ){
							View tmp=_listener.pageStateChange(new PageViewInfo(getItem(position-1),(position-1),
									ScrollPageRequestListener.State.Standby, true));
							_listView.set(position-1,tmp);
						}
						imageLayout = _listener.pageStateChange(new PageViewInfo(getItem(position), position,
								ScrollPageRequestListener.State.Active, true));
						
						if ((position+1) < _listView.size() && _listView.get(position+1)==null) {
							View tmp=_listener.pageStateChange(new PageViewInfo(getItem(position+1), (position+1),
									ScrollPageRequestListener.State.Standby, true));
							_listView.set(position+1,tmp);
						}
						
						if((position+2) < (_listView.size()) ){
							_listener.pageStateChange(new PageViewInfo(getItem(position+2), (position+2),
									ScrollPageRequestListener.State.OutOfStage, true));
							_listView.set(position+2, null);
						}
					}
				}else{
					imageLayout = new BlockView(getContext(), new Zoom2View(getContext(), 0.0));
					((BlockView)imageLayout).setLoading(false, BlockView.BlockViewLoading.Left);
					((BlockView)imageLayout).setLoading(false, BlockView.BlockViewLoading.Right);
				}

				

				return imageLayout;	
			}
		};
		setAdapter(_adapter);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {

		// Sends a half-screen scroll in the swipe's direction, then passes zero horizontal
		// velocity to Gallery so it does not fling freely. With a display width of 800 and a swipe
		// from x=600 to x=200, onScroll gets distanceX 400.
		int pos = getSelectedItemPosition();
		
		int size = e2.getHistorySize()-1;
		if (size > 0)
		{
			_velocityDistance = e2.getHistoricalX(size);
			_velocityTime = e2.getHistoricalEventTime(size) - e2.getHistoricalEventTime(size-1);
			float velocityAccX = (_velocityDistance / (float)_velocityTime);  
		}
		
		if(e1.getX() > e2.getX())				
			onScroll(e1, e2, ConfiguationDevice._displayWidth/2, 0);
		else
			onScroll(e1, e2, (-ConfiguationDevice._displayWidth)/2, 0);
		return super.onFling(e1, e2, 0, velocityY);
	}
	@SuppressWarnings("deprecation")
	public void setDataList(PageInfo pageinfo,boolean ori,int size,boolean doubleposition)
	{
		_listView.clear();
		_ori=ori;
		_enable2position=doubleposition;
		if(doubleposition){
			int i = (size/2)+1;
			for(int i1=0;i1<i;i1++)
			{
				_listView.add(null);
			}
			
		}else{
			for(int i=0;i<size;i++)
			{
				_listView.add(null);
			}
		}
		_adapter.notifyDataSetChanged();
	}
	@SuppressWarnings("deprecation")
	public void addItemList()
	{
		if(_enable2position)
			_listView.add(null);
		else
			_listView.add(null);
		_adapter.notifyDataSetChanged();
	}
	@Override
	public void onLongPress(MotionEvent e) {

	}

	public void setViewerListener(ScrollPageRequestListener listener) {

		_listener = listener;
	}
	
	
	private Runnable mRenderActiveView = new Runnable() {
		@Override
		public void run() {
			_listener.renderActive();
		}
	};
	/**
	 * Cancels a pending renderActive.
	 */
	public void StopCallActivateView()
	{
		_handler.removeCallbacks(mRenderActiveView);
	}
	
	public void setOnRotation(boolean isRotationed)
	{
		_onChangeRotation = isRotationed;
	}
	
	public void setBackupPosition(int backupPostion)
	{
		_backupPositon = backupPostion;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Removing the callback before posting means renderActive runs only once the selection has
		// stayed put for three seconds.
		Log.d("onItemSelected : ", ""+position);
		_handler.removeCallbacks(mRenderActiveView);
		_handler.postDelayed(mRenderActiveView, 3000);
		
		if(_enableZoomMode)
		{
			if(_onChangeRotation){			
				
			
				// The saved position is converted between layouts. In two-position mode with _ori
				// set, 5 becomes (5+1)/2 = 3; otherwise 3 becomes 3*2-1 = 5. Setting it to -10
				// makes the check fail until a new position is saved.
				if(_backupPositon>0)
				{
					if(_enable2position && _ori)
					{
						setSelection((int)((_backupPositon+1)/2));
						_backupPositon=-10;
					}
					else
					{
						setSelection((_backupPositon*2)-1);
						_backupPositon=-10;
					}
				} 
				// The flag is cleared even when no saved position was positive.
				_onChangeRotation = false;
			} 
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {

		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	private String getActionName(int action){
		
		String actionname;
		switch(action){
		case MotionEvent.ACTION_CANCEL:
			actionname = "Cancel";
			break;
		case MotionEvent.ACTION_DOWN:
			actionname = "Down";
			break;
		case MotionEvent.ACTION_MOVE:
			actionname ="Move";
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN :
			actionname ="Point 2 Down";
			break;
		case MotionEvent.ACTION_POINTER_2_UP :
			actionname ="Point 2 Up";
			break;
		case MotionEvent.ACTION_POINTER_1_UP :
			actionname ="Point 1 Up";
			break;
		case MotionEvent.ACTION_UP:
			actionname ="Up";
			break;
		default:
			actionname ="Orther Case";
			break;
		}
		return actionname;
	}
	
	/**
	 * If zoom mode is off or there are no slots, every event goes straight to Gallery. Events that
	 * return early reach only the selected page, so Gallery does not scroll on them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean returnvalue = false;
		
		int s = _listView.size();
		if (s >0 || s == 3 ){
			
			if(_enableZoomMode)
			{
				// raw action values, including the pointer index bits
				int action = event.getAction();
				switch (_state)
				{
					case Normal:
						switch (action)
						{
							case MotionEvent.ACTION_DOWN:
								// ACTION_DOWN only changes state; the event still reaches Gallery.
								_state = ViewState.OneFinger;
								break;
						}
						break;
					case OneFinger:
						if (action == MotionEvent.ACTION_POINTER_2_DOWN) {
							
							// A second finger starts Zoom only if no swipe is under way.
							if (!isScrolling()) {
								_state = ViewState.Zoom;							
								return  (returnvalue = getSelectedView().onTouchEvent(event));
							}
						}
						else if  (action == MotionEvent.ACTION_MOVE)
						{
							View v = getSelectedView();
							// Requires the selected view to be a BlockView; any other view fails
							// this cast.
							boolean isZooming = ((BlockView)v).getZoomView().isZooming();
						
							if(isZooming){
								returnvalue = v.onTouchEvent(event);
								return returnvalue;
							}else{
								_scrollingMode= true;	
							}
						}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_2_UP || action == MotionEvent.ACTION_CANCEL){
							_state = ViewState.Normal;
							_scrollingMode= false;
							
							return  (returnvalue = getSelectedView().onTouchEvent(event));
						}
						break;
					case Zoom:
						if(action == MotionEvent.ACTION_MOVE)
						{
							// During a pinch, moves go only to the page, and false is returned.
							getSelectedView().onTouchEvent(event);
							return returnvalue;
						}else if((action == MotionEvent.ACTION_POINTER_2_UP
								|| action == MotionEvent.ACTION_UP
								|| action == MotionEvent.ACTION_CANCEL))
						{
							// change state for use gallery 
							_state = ViewState.OneFinger;
							// On lift the page sees the event, and it then also falls through to
							// Gallery.
							getSelectedView().onTouchEvent(event);
						}
						break;
					default:
						break;
					}
				}
			
			returnvalue = super.onTouchEvent(event);
			
		}else{		
			returnvalue = super.onTouchEvent(event);
		}
		
		return returnvalue;
		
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
		_enable2position=enabletwoposition;
	}
	public void setMaskLayout(RelativeLayout mask)
	{
		_mask = mask;
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return super.onSingleTapUp(e);
	}
	
	/**
	 * position must be a valid slot index. Clearing the slot makes the next getView for its
	 * neighbours build it again through the listener.
	 */
	public void refreshView(int position)
	{
		if(_listView.size() >0)
		{
			_listView.set(position, null);
			_adapter.notifyDataSetChanged();
		}
	}
	
	public void setHaveingRotate(boolean _requestRotate)
	{
		_onChangeRotation=_requestRotate;
	}
	public void notificateData()
	{
		_adapter.notifyDataSetChanged();
	}
	public void notificateInvalidate()
	{
		_adapter.notifyDataSetInvalidated();
	}
	/**
	 * Empties the slots without notifying the adapter.
	 */
	public void destroyAllData()
	{
		_listView.clear();
	}
}

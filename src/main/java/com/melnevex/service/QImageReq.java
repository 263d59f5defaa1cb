/*
 * Runs a batch of image requesters and reports once the batch has drained. start moves each queued
 * requester into the running list, hooks it to the shared slot listener and starts it. Each finish
 * callback removes one runner, and when the last one finishes both lists are cleared and
 * finishedAllRequest fires. stop cancels whatever is still queued or running.
 */
package com.melnevex.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class QImageReq  {
	
	private Context _context;
	private List<ImageRequester> _listRequest = new ArrayList<ImageRequester>();
	private List<ImageRequester> _onRunning = new ArrayList<ImageRequester>(); 
	private QImageReqListener _listener;
	
	
	/**
	 * The given list is kept, not copied, so start and stop empty the caller's own list.
	 */
	public QImageReq(List<ImageRequester> listRequest) {
		_listRequest = listRequest;
	}
	
	public void stop(){
		int count = _listRequest.size();
		for (int i = 0; i < count; i++) {
			_listRequest.remove(0).cancel();
		}
	
		
		_listRequest.clear();
		
		count = _onRunning.size();
		count = count - 1;
		for (int i = count; i >= 0; i--) {
			_onRunning.remove(i).cancel();
		}
	}
	
	
	public void start(Context context){
		int count = _listRequest.size();
		ImageRequester imageRequester;
		for (int i = 0; i < count; i++) {
			imageRequester = _listRequest.remove(0);
			imageRequester.setQListener(_slotListener);
			imageRequester.start(context);
			_onRunning.add(imageRequester);
		}
	}

	public void setListener(QImageReqListener listener) {
		_listener = listener;
	}
	
	private QManagerListener _slotListener = new QManagerListener() {
		
		@Override
		public void requestFinished(ImageRequester finishRunner) {
			// With three runners, the first two finishes only shrink the list (3 to 2, 2 to 1);
			// the third sees size 1 and fires the listener. If start ran on an empty list, no
			// finish arrives and the listener never fires.
			if(_onRunning.size() == 1){
				_onRunning.remove(finishRunner);
				_listRequest.clear();
				_onRunning.clear();
				if(_listener!=null)
					_listener.finishedAllRequest();
				
			}else{
				_onRunning.remove(finishRunner);
			}
		}
	};
}

/*
 * Runs a queue of file requests at most three at a time, with a short priority list that can jump
 * ahead of the queue. start posts a task on the given handler that moves up to three requests from
 * the head of the queue into slots and starts them. Each slot's finish callback then refills that
 * slot through the same handler, taking from the priority list first and the queue second. When
 * both lists are empty and every slot is free, the listener is told all requests are done. stop
 * clears both lists, after which later finishes are ignored.
 */
package com.melnevex.service;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class QFileRequestManager {

	private List<FileRequester> _listFileRequest = null;
	private List<FileRequester> _forceList = new ArrayList<FileRequester>();
	/**
	 * Indexes 0 to 2 are the concurrent slots; a slot is null while free.
	 */
	private FileRequester[] _slotConnect = new FileRequester[3];
	private QFileRequestManagerListener _listener;
	private Context _context;
	
	private Handler _handler;
	private Runnable _runner;
	/**
	 * Cleared by stop and on completion; finish callbacks that arrive while it is false do
	 * nothing.
	 */
	private boolean isRequestIng;
	public QFileRequestManager(List<FileRequester> listFileRequest) {
		_listFileRequest = listFileRequest;
	}

	public int getSize(){
		return _listFileRequest.size();
	}
	
	public void start(Handler handler, Context context) {
		_context = context;
		isRequestIng = true;
		_handler = handler;
		_runner = new Runnable() {
			public void run() {
				int count = _listFileRequest.size();
				// Takes from the head each time, e.g. a queue of five leaves two waiting after
				// three starts.
				for(int i = 0; i < count && i < 3; i++){
					_slotConnect[i] = _listFileRequest.get(0);
					_listFileRequest.remove(0);
					_slotConnect[i].setQListener(_slotListener, i);
					_slotConnect[i].start(_context);
				}
			}

		};
		_handler.post(_runner);
	}

	public void stop(){
		System.out.println("Stop Request Page");
		isRequestIng = false;
		_listFileRequest.clear();
		_forceList.clear();
		// Only the initial fill task is removed. Refill tasks already posted still run, find their
		// list empty and free their slot.
		_handler.removeCallbacks(_runner);
		return;
	}
	
	
	private QManagerListener_backup _slotListener = new QManagerListener_backup() {
		public void requestFinished(int slotID) {
			if (isRequestIng){
				for (int i = 0; i < _forceList.size(); i++) {
					FileRequester requests1 = _forceList.get(i);
					List<String> idForce = requests1.getRequestListIdForTest();
					for (int k = 0; k < idForce.size(); k++) {
					}
				}
				
				for (int i = 0; i < _listFileRequest.size(); i++) {
					FileRequester requests = _listFileRequest.get(i);
					List<String> id1 = requests.getRequestListIdForTest();
					for (int j = 0; j < id1.size(); j++) {
					}
				}

				// Priority list empty: free the slot when the queue is also empty, else post a
				// refill from the queue head.
				if (_forceList.size() == 0) {
					if (_listFileRequest.size() == 0) {
						_slotConnect[slotID] = null;
						// setListener must have been called before the last request finishes,
						// since the listener is used here without a null check.
						if (isFinishAll()) {
							isRequestIng = false;
							_listener.finishedAllRequest();
						}
						return;
					} else {
						_handler.post(new Runnable() {
							@Override
							public void run() {
								// stop, or a refill posted for another slot, may empty the queue
								// before this runs; the catch then frees the slot.
								try{
									_slotConnect[slotID] = _listFileRequest.get(0);
									_listFileRequest.remove(0);
									_slotConnect[slotID].setQListener(_slotListener,
											slotID);
									_slotConnect[slotID]
											.start(_context);
								}catch(IndexOutOfBoundsException e){
									_slotConnect[slotID] = null;
								}
								
							}
						});
						return;
					}
				}
				// Priority requests go first, and the chosen one is removed from the queue too so
				// it cannot start twice.
				_handler.post(new Runnable() {

					@Override
					public void run() {
						// The list can be emptied by stop before this runs.
						if (_forceList.isEmpty()) {
							_slotConnect[slotID] = null;
							return;
						}
						FileRequester force = _forceList.get(0);
						_slotConnect[slotID] = force;
						_listFileRequest.remove(force);
						_forceList.remove(force);
						_slotConnect[slotID].setQListener(_slotListener,
								slotID);
						_slotConnect[slotID].start(_context);
					}
				});
			}
		}
	};

	/**
	 * True only when all three slots are null; also clears the running flag as a side effect.
	 */
	private boolean isFinishAll() {

		for (int i = 0; i < 3; i++) {
			if (_slotConnect[i] != null)
				return false;
		}

		isRequestIng = false;
		return true;
	}

	public void setListener(QFileRequestManagerListener listener) {
		_listener = listener;

	}

	/**
	 * Moves queued requests whose ID matches into the priority list, newest first, keeping at most
	 * three. The scan starts at queue index 1, so the head entry is never chosen. A request
	 * already listed is not added again, but the trim still runs.
	 */
	public void forceStart(List<String> forceListID) {

		int forceListCount = forceListID.size();
		int count = _listFileRequest.size();
		
		for (int i = 0; i < forceListCount; i++) {
			String forceID = forceListID.get(i);
			for (int j = 1; j < count; j++) {
				FileRequester fileRequest = _listFileRequest.get(j);
				if (fileRequest.hasID(forceID)) {
					int forcelistCount = _forceList.size();
					int k = 0;
					for(; k < forcelistCount; k++)
						if(_forceList.get(k).equals(fileRequest))
							break;
					// Example: with A, B, C listed and D matched, the list becomes D, A, B, C and
					// the trim drops C.
					if(k >= forcelistCount) _forceList.add(0, fileRequest);
					
					int fsize = _forceList.size();
					if (_forceList.size() > 3) {
						_forceList.remove(fsize - 1);
					}
					break;
				}
			}
		}

	}
}

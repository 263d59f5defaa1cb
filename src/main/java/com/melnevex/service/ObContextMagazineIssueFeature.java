/*
 * Waits for the base class's meta request and, when it returns a non-empty list, adds the
 * snapshot's issue list to the shared JSON cache and posts a success result through the handler;
 * an empty list or a failed request posts an unsuccessful result with a message instead. Two
 * private helpers extend this. One fetches issue records for given IDs, matches them against the
 * add and update code lists held in _metaCompare, updates the cache and writes it under "feature".
 * The other fetches an issue's pages and writes a page payload under "preview".
 */
package com.melnevex.service;

import android.os.Handler;

import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.MetaMagazineIssueInfo;
import com.melnevex.data.PageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObContextMagazineIssueFeature extends ObRequestBaseMagazineIssueContext {
	
	/**
	 * JSON array that the page-info writer wraps as the "d" value of each stored preview payload.
	 */
	JSONArray _jCachePageInfo = new JSONArray();
	
	public ObContextMagazineIssueFeature(
			ObDomainSnapshot<List<MagazineIssueInfo>> snapshot,
			ObRequestContext<List<MetaMagazineIssueInfo>> metaRequestContext,
			ObClientServiceSession session) {
		super(snapshot, metaRequestContext, session);
		
	}
	
	@Override
	protected void startCore(final Handler handler) {
		// The listener is attached before super.startCore runs, so it is already in place when the
		// base class starts its work.
		_metaRequestContext.setListener(new ObRequestListener<List<MetaMagazineIssueInfo>>() {
			@Override
			public void requestDidStart() {
				
			}
			
			@Override
			public void requestDidFinishedWithResult(final ObRequestResult<List<MetaMagazineIssueInfo>> result) {
				if(result.isSuccess()){
					List<MetaMagazineIssueInfo> metaList = result.getData();
					// An empty meta list skips caching entirely and ends the run unsuccessfully.
					if(metaList.size()>0){
						addToCache(_snapshot.getInfolist());
						// The success result goes through the handler, while both failure results
						// are posted directly from this callback.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// Success carries null data, so only the flag and message tell the
								// caller that the run finished.
								postResult(new ObRequestResult<List<MagazineIssueInfo>>(null, "request feature finish", true));
							}
						});
					}else{
						postResult(new ObRequestResult<List<MagazineIssueInfo>>(null, "no Data", false));
					}
				}else{
					postResult(new ObRequestResult<List<MagazineIssueInfo>>(null, result.getMessage(), false));
				}
			}
		});
		super.startCore(handler);
	}
	
	
	private void requestUpdateModifiedID(final List<String> listID,final Handler handler) {
		
		// The issue request comes from the root context's session rather than _session, and its
		// listener is set and the request started on the handler's thread.
		final ObRequestContext<List<MagazineIssueInfo>> requestContext = ObClientRootContext.getServiceRoot().getSession().requestMagazineIssues(listID);
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				requestContext.setListener(new ObRequestListener<List<MagazineIssueInfo>>() {
					@Override
					public void requestDidStart() {
						
					}
					
					@Override
					public void requestDidFinishedWithResult(
							ObRequestResult<List<MagazineIssueInfo>> result) {
						if(result.isSuccess()){
							List<MagazineIssueInfo> listnewInfo = result.getData();
							// The codes to add or update are read from _metaCompare, not from
							// listID, and each returned issue is matched by its issue code. For
							// example, mustAdd [A], mustUpdate [B] and results [A, B, C] give a
							// page request and a cache add for A, a cache replacement for B, and
							// nothing for C.
							List<String> mustAdd = _metaCompare.getListMustAdd();
							List<String> mustUpdate = _metaCompare.getListMustUpdate();
							
							List<MagazineIssueInfo> listMustAdd = new ArrayList<MagazineIssueInfo>();
							List<MagazineIssueInfo> listMustUpdate = new ArrayList<MagazineIssueInfo>();
							List<MagazineIssueInfo> sendBack = new ArrayList<MagazineIssueInfo>(); 
							
							int mustAddCount = mustAdd.size();
							for(int i=0 ; i < mustAddCount ;i++){
								String idAdd = mustAdd.get(i);
								int resultCount = listnewInfo.size();
								for (int j = 0 ; j < resultCount ; j++){
									MagazineIssueInfo newInfo = listnewInfo.get(j);
									if(idAdd.equals(newInfo.getMagazineIssueCode())){
										 requstPageInfo(newInfo);
										 // sendBack is reused as a one-item list, so each matched
										 // issue is added to the cache on its own, right after its
										 // page request starts.
										 sendBack.clear();
										 sendBack.add(newInfo);
										 addToCache(sendBack);
										 
									}	
								}
							}
							int mustUpdateCount = mustUpdate.size();
							for(int i=0 ; i < mustUpdateCount ;i++){
								String idUpdate = mustUpdate.get(i);
								int resultCount = listnewInfo.size();
								for (int j = 0 ; j < resultCount ; j++){
									MagazineIssueInfo newInfo = listnewInfo.get(j);
									if(idUpdate.equals(newInfo.getMagazineIssueCode())){
										listMustUpdate.add(newInfo);
									}
								}
							}
							
							
							// A JSONException here is only printed, and the store write below
							// still runs with whatever the cache holds.
							try {
								replaceToCache(listMustUpdate);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							JSONObject json = new JSONObject();
							try {
								json.put("d", _jCache);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The whole cache is stored as {"d": [...]}, encoded with the platform
							// default charset.
							writeJsonListCacheToStore(json.toString().getBytes(),"feature");
						}
					}
				});
				requestContext.start(_context);
			}
		});
	}
	private void requstPageInfo(final MagazineIssueInfo newInfo){

		// The page list request is tagged "Feature" and started at the end of this method, and its
		// result arrives in the listener.
		ObRequestContext<List<PageInfo>> requestPage = _session.requestBookPage(newInfo.getMagazineIssueCode(),"Feature");
		requestPage.setListener(new ObRequestListener<List<PageInfo>>() {
			
			@Override
			public void requestDidStart() {
				
			}
			
			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<PageInfo>> result) {
				if(result.isSuccess()){
					List<PageInfo> listResult = result.getData();
					int count = listResult.size();
					PageInfo[] listPageInfo = new PageInfo[count];
					for(int k = 0 ; k< count ;k++){
						PageInfo info = listResult.get(k);
						// Each page goes into the slot given by its presentation index, so indexes
						// must lie in 0..count-1. For example, three pages with indexes 2, 0 and 1
						// fill slots 0 to 2 in presentation order.
						listPageInfo[info.getPresentationPageIndex()] = info;
					}
					
					JSONObject json = new JSONObject();
					try {
						// The payload is {"d": _jCachePageInfo}, stored per issue code in the
						// "preview" store.
						json.put("d", _jCachePageInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Save to store
					writeJsonPageCacheToStore(newInfo.getMagazineIssueCode(),json.toString().getBytes(),"preview"); 
					
				}
			}
		});
		requestPage.start(_context);
	}
}

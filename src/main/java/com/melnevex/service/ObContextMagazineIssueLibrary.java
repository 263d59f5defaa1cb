/*
 * Refreshes the library's issue list in stages. When the meta request succeeds with items,
 * findModifiedData compares them with the snapshot to get the IDs to fetch. The entries in
 * _dicCacheInfo are then added to the JSON cache and reported with the Delete action, and the
 * modified IDs are fetched. The fetched issues are merged into _listResult, which becomes the
 * whole cache and is reported as UpDateResult. Covers are downloaded through a QImageReq queue
 * when there are any, and the cache is saved to the "library" store before success is posted.
 * Cancelling stops the queue, saves what the cache holds and cancels the pending requests.
 */
package com.melnevex.service;

import android.os.Handler;

import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.MetaMagazineIssueInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObContextMagazineIssueLibrary extends ObRequestBaseMagazineIssueContext{

	private Handler _handler;
	/**
	 * Cover download queue for the current run; while it is set, cancelling also saves the cache.
	 */
	private QImageReq _qRequest;
	/**
	 * Kept so that cancelCore can cancel the issue request; it is cleared on cancel and on
	 * clean-up.
	 */
	private ObRequestContext<List<MagazineIssueInfo>> _requestContext;
	public ObContextMagazineIssueLibrary(
			ObDomainSnapshot<List<MagazineIssueInfo>> snapshot,
			ObRequestContext<List<MetaMagazineIssueInfo>> metaRequestContext,
			ObClientServiceSession session) {
		super(snapshot, metaRequestContext, session);
		_magazineType = 0;
	}
	
	@Override
	protected void startCore(Handler handler){
		// Each run starts from a new, empty JSON cache.
		_jCache = new JSONArray();
		_handler = handler;
		// The meta listener is attached from a runnable posted to the handler, whereas
		// super.startCore below is called directly.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				_metaRequestContext.setListener(new ObRequestListener<List<MetaMagazineIssueInfo>>() {
					@Override
					public void requestDidStart() {
						
					}
					@Override
					public void requestDidFinishedWithResult(ObRequestResult<List<MetaMagazineIssueInfo>> result) {
						if(result.isSuccess()){
							
							List<MetaMagazineIssueInfo> metaList = result.getData();
							System.out.println("metasize = "+metaList.size());
							if(metaList.size() > 0){
								List<String> updateList = findModifiedData(metaList, _snapshot.getInfolist());
								List<MagazineIssueInfo> cacheList = new ArrayList<MagazineIssueInfo>(_dicCacheInfo.values());
								addToCache(cacheList);
								postUpdateInfo(cacheList, UpdateKind.Action.Delete);
								
								// With nothing modified, the run ends with success set to false
								// and "no update", even though the cache was filled above.
								if(updateList.size() != 0){
									requestUpdateModifiedID(updateList,metaList);
								}else{
									ObRequestResult<List<MagazineIssueInfo>> resultfinish = new ObRequestResult<List<MagazineIssueInfo>>(null, "no update", false);
									postResult(resultfinish);
								}
							}else{
								ObRequestResult<List<MagazineIssueInfo>> resultfinish =	new ObRequestResult<List<MagazineIssueInfo>>(null, "no meta", false);
								postResult(resultfinish);
							}
						}else{
							ObRequestResult<List<MagazineIssueInfo>> resultfinish =	new ObRequestResult<List<MagazineIssueInfo>>(null, result.getMessage(), false);
							postResult(resultfinish);
						}
					}
				});
			}
		});
		super.startCore(handler);
	}
	private void requestUpdateModifiedID(final List<String> listID,final List<MetaMagazineIssueInfo> listMeta) {
		// Issue records come from the root context's session, and the context is kept in a field
		// so that cancelling can stop it.
		_requestContext = ObClientRootContext.getServiceRoot().getSession().requestMagazineIssues(listID);
		_requestContext.setListener(new ObRequestListener<List<MagazineIssueInfo>>(){
			
			@Override
			public void requestDidStart() {
				
			}
			
			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
				
				if(result.isSuccess()){
					List<MagazineIssueInfo> listnewInfo = result.getData();
					mergeResult(listnewInfo);
					final List<ImageRequester> listRequestCover = getListRequestCover();
					
					// The cache is rebuilt so it holds exactly _listResult, replacing the entries
					// added from _dicCacheInfo before the fetch.
					_jCache = new JSONArray();
					addToCache(_listResult);
					postUpdateInfo(_listResult,UpdateKind.Action.UpDateResult);
					// With covers to fetch, saving and the success post wait for the queue's
					// finishedAllRequest; with none, both happen at once with the same message.
					if(listRequestCover.size() > 0){
						_qRequest = new QImageReq(listRequestCover);
						_qRequest.setListener(new QImageReqListener() {
							@Override
							public void finishedAllRequest() {
								save();
								ObRequestResult<List<MagazineIssueInfo>> result = new ObRequestResult<List<MagazineIssueInfo>>(null, "library request finished", true);
								postResult(result);
							}
						});
						_qRequest.start(_context);
					}else{
						save();
						ObRequestResult<List<MagazineIssueInfo>> resultFinish = new ObRequestResult<List<MagazineIssueInfo>>(null, "library request finished", true);
						postResult(resultFinish);
					}
				}else{
					// A failed fetch is passed on unchanged, with its message and flag.
					postResult(result);
				}
			}
			});
		_requestContext.start(_context);

	}
	/**
	 * Stores the cache as UTF-8 {"d": [...]} under "library". Encoding, JSON and
	 * concurrent-modification errors are only printed, so a failed save does not stop the caller.
	 */
	private void save() {
		JSONObject json = new JSONObject();
		try {
			json.put("d", _jCache);
			
			writeJsonListCacheToStore(json.toString().getBytes("UTF-8"),"library");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch(ConcurrentModificationException ex){
			ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds a requester for the issue's cover URL. Whatever the download outcome, the issue is
	 * added to the cache for Add, replaced for Update, and reported to listeners with the given
	 * action; other actions are only reported.
	 */
	private ImageRequester requestCover(final MagazineIssueInfo newInfo,final UpdateKind.Action action){
		ImageRequester imageRequest = new ImageRequester(newInfo.getCoverUrl());
		imageRequest.setListener(new ObRequestListener<byte[]>() {
			@Override
			public void requestDidStart() {
			}
			@Override
			public void requestDidFinishedWithResult(
					final ObRequestResult<byte[]> result) {
				
				if(result.isSuccess()){
					// The cover path is set at once while the bytes are written on a separate
					// thread, so listeners can be notified before the file is on disk.
					newInfo.setCoverPath(getCoverPath(newInfo).getPath());
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							writeCoverToStore(newInfo,result.getData());
						}
					}).start();
				}
				
				List<MagazineIssueInfo> sendBack = new ArrayList<MagazineIssueInfo>();
				sendBack.add(newInfo);
				
				if(action == UpdateKind.Action.Add){
					addToCache(sendBack);
				}else if(action == UpdateKind.Action.Update){
					try {
						replaceToCache(sendBack);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				postUpdateInfo(sendBack,action);
			}
		});
		return imageRequest;
	}
	
	@Override
	protected void cancelCore() {
		if(_qRequest != null){
			_qRequest.stop();
			save();
		}
		// The meta request is cancelled only while it is still running.
		if(_metaRequestContext.isRequesting()){
			_metaRequestContext.cancel();
		}
		if(_requestContext != null){
			_requestContext.cancel();
			_requestContext = null;
		}
		
		super.cancelCore();
	}
	
	@Override
	protected void cleanUpCore() {
		_requestContext = null;
		super.cleanUpCore();
	}
	
	
}

/*
 * Refreshes the issue list of one magazine for the shop. On a successful, non-empty meta result it
 * finds the modified IDs against the snapshot, adds the _dicCacheInfo entries to the JSON cache,
 * reports them as Delete, and then fetches the modified issues. The fetched issues are merged into
 * _listResult, sorted by date, made the whole cache and reported as UpDateResult. Covers are
 * queued when there are any, and the cache is saved only after they all finish. The cache is
 * written encrypted to a per-user file named after the magazine code, and cancelling stops the
 * queue, saves what is cached and cancels the requests.
 */
package com.melnevex.service;

import android.os.Handler;

import com.melnevex.Utils;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.MetaMagazineIssueInfo;
import com.melnevex.data.comparator.ListMagazineIssueInfoComparator;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObContextMagazineIssueShop extends ObRequestBaseMagazineIssueContext {

	private QImageReq _qRequest;
	private ObRequestContext<List<MagazineIssueInfo>> _requestContext;
	/**
	 * Magazine code that names this shop's store file.
	 */
	private String _magazineCode;
	
	public ObContextMagazineIssueShop(
			ObDomainSnapshot<List<MagazineIssueInfo>> snapshot,
			ObRequestContext<List<MetaMagazineIssueInfo>> metaRequestContext,
			ObClientServiceSession session, String magazineCode) {
		super(snapshot, metaRequestContext, session);
		_magazineCode = magazineCode;
		_magazineType = 0;
	}
	
	@Override
	protected void startCore(final Handler handler) {
		
		// The listener is attached directly, before super.startCore, so it is in place when the
		// base class starts.
		_metaRequestContext.setListener(new ObRequestListener<List<MetaMagazineIssueInfo>>() {
			@Override
			public void requestDidStart() {
				
			}
			
			@Override
			public void requestDidFinishedWithResult(final ObRequestResult<List<MetaMagazineIssueInfo>> result) {
						if(result.isSuccess()){
							List<MetaMagazineIssueInfo> metaList = result.getData();
							if(metaList.size() > 0){
								List<String> updateList = findModifiedData(metaList, _snapshot.getInfolist());
								List<MagazineIssueInfo> cacheList = new ArrayList<MagazineIssueInfo>(_dicCacheInfo.values());
								addToCache(cacheList);
								postUpdateInfo(cacheList,UpdateKind.Action.Delete);
								// With nothing modified, the run ends with success set to false
								// and "no backIssueUpdate"; an empty meta list gives "no Data"
								// instead.
								if(updateList.size() != 0){
									requestUpdateModifiedID(updateList,metaList);
								}else{
									ObRequestResult<List<MagazineIssueInfo>> resultFinish = new ObRequestResult<List<MagazineIssueInfo>>(null, "no backIssueUpdate",false);
									postResult(resultFinish);
								}
							}else{
								ObRequestResult<List<MagazineIssueInfo>> resultFinish = new ObRequestResult<List<MagazineIssueInfo>>(null, "no Data",false);
								postResult(resultFinish);
							}
						}else{
							ObRequestResult<List<MagazineIssueInfo>> resultFinish = new ObRequestResult<List<MagazineIssueInfo>>(null, result.getMessage(), false);
							postResult(resultFinish);
						}
			}
		});
		
		super.startCore(handler);
	}
	
	private void requestUpdateModifiedID(final List<String> listID,final List<MetaMagazineIssueInfo> listMeta) {
		
		// Issue records come from the root context's session, and the context is kept so that
		// cancelCore can cancel it.
		_requestContext = ObClientRootContext.getServiceRoot().getSession().requestMagazineIssues(listID);
		_requestContext.setListener(new ObRequestListener<List<MagazineIssueInfo>>() {

			@Override
			public void requestDidStart() {
			}

			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<List<MagazineIssueInfo>> result) {
				if(result.isSuccess()){
					List<MagazineIssueInfo> listnewInfo = result.getData();
					mergeResult(listnewInfo);
					ListMagazineIssueInfoComparator compareator = new ListMagazineIssueInfoComparator();
					compareator.setMode(ListMagazineIssueInfoComparator.By_DATE);
					// Sorting comes before the cache is rebuilt, so both the cache and the stored
					// file follow date order.
					Collections.sort(_listResult,compareator);
					final List<ImageRequester> listRequestCover = getListRequestCover();
					// The cache is rebuilt from the sorted _listResult alone, dropping the
					// _dicCacheInfo entries added earlier.
					_jCache = new JSONArray();
					addToCache(_listResult);
					postUpdateInfo(_listResult,UpdateKind.Action.UpDateResult);
					// With covers, saving and the success post wait for the queue's
					// finishedAllRequest; with none, both happen immediately.
					if(listRequestCover.size() > 0){
						_qRequest = new QImageReq(listRequestCover);
						_qRequest.setListener(new QImageReqListener() {
							
							@Override
							public void finishedAllRequest() {
								save();
								ObRequestResult<List<MagazineIssueInfo>> resultFinish = new ObRequestResult<List<MagazineIssueInfo>>(null, "request backissue finish", true);
								postResult(resultFinish);
							}
						});
						_qRequest.start(_context);
					}else{
						save();
						ObRequestResult<List<MagazineIssueInfo>> resultFinish = new ObRequestResult<List<MagazineIssueInfo>>(null, "request backissue finish", true);
						postResult(resultFinish);
					}
				}else{
					
					postResult(result);
				}
			}
		});
		_requestContext.start(_context);
	}

	/**
	 * Wraps the cache as UTF-8 {"d": [...]} and writes it to this magazine's shop file; any errors
	 * are only printed.
	 */
	private void save() {
		JSONObject json = new JSONObject();
		try {
			json.put("d", _jCache);
			writeListJsonAllIssueToStore(json.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(ConcurrentModificationException ex){
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Writes data, encrypted with Utils.encrypt, to <app root>/<user name>/shop/<magazine
	 * code>.txt, creating the two folders when missing, and returns true only after a complete
	 * write. For example, the code "M1" gives the file shop/M1.txt under the user's folder.
	 */
	private boolean writeListJsonAllIssueToStore(final byte[] data) {
		
		File pathUser = new File(ConfiguationDevice.getAppRootFile(), ObClientRootContext.getServiceRoot().getUserContext().getUserName());
		
		// mkdir creates one level only, so the app root must already exist. If a folder can't be
		// made, opening the file below fails with FileNotFoundException and the method returns
		// false.
		if(!(pathUser.isDirectory() && pathUser.exists())){
			pathUser.mkdir();
		}
		
		File pathData = new File(pathUser, "shop");
		
		if(!(pathData.isDirectory() && pathData.exists())){
			pathData.mkdir();
		}
		
		File path = new File(pathData, _magazineCode+".txt");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(path);
			try {
				// Any failure in encryption or writing is printed and the method falls through to
				// return false, while the finally block closes the stream on every path once the
				// file is open.
				fos.write(Utils.encrypt(data));
				fos.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	@Override
	protected void cancelCore() {
		
		// A running cover queue is stopped and the partial cache saved before the requests are
		// cancelled.
		if(_qRequest != null){
			_qRequest.stop();
			save();
		}
		
		// The meta request is cancelled unconditionally, and the issue request is cancelled only
		// if one was created; the field keeps its value afterwards.
		_metaRequestContext.cancel();
		if(_requestContext != null){
			_requestContext.cancel();
		}
		super.cancelCore();
	}
	
}

/*
 * Refreshes one category's magazine list. It first runs a metadata request and compares each
 * entry's hash with the cached list held by the snapshot, then fetches full info only for the
 * codes that changed. The new info is merged into the cache map and stamped with the metadata's
 * hash and sort index. Covers not already on disk are downloaded through one queued image request,
 * and the whole list is then written as JSON to a per-user, per-category file before the final
 * result is posted. findModifiedData must run before mergeResult and addsignHashInfo, because it
 * builds the two maps those methods read.
 */
package com.melnevex.service;

import android.graphics.Bitmap;
import android.os.Handler;

import com.melnevex.Utils;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MetaMagazineInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.CipherOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObRequestBaseMagazine extends ObDomainRequestContext<List<MagazineInfo>>{
	private ObRequestContext<List<MagazineInfo>> _request;
	private ObClientServiceSession _session;
	private QImageReq _qRequest;
	/**
	 * Rebuilt empty on every start; addToCache appends one JSON object per result entry, and
	 * writeCache wraps the array as {"d": [...]}.
	 */
	public JSONArray _jCache;
	private String _keyword;
	private String _categoryCode;
	private ObRequestContext<List<MetaMagazineInfo>> _metaRequestContext;
	/**
	 * Metadata keyed by code. When codes repeat, the later entry wins, both here and in
	 * _dicCacheInfo.
	 */
	private Map<String, MetaMagazineInfo> _dicMeta;
	private MagazineMetaCompare _metaCompare;
	private ObDomainSnapshot<List<MagazineInfo>> _snapshot;
	/**
	 * Built by mergeResult from _dicCacheInfo's values, so its order follows HashMap iteration
	 * rather than the metadata order.
	 */
	private List<MagazineInfo> _listResult;
	private Map<String, MagazineInfo> _dicCacheInfo;
	
	public ObRequestBaseMagazine(String categoryCode,String keyword,ObRequestContext<List<MetaMagazineInfo>> metaRequestContext, ObClientServiceSession session, ObDomainSnapshot<List<MagazineInfo>> snapShot){
		_categoryCode = categoryCode;
		_keyword = keyword;
		_session = session;
		_snapshot = snapShot;
		_metaRequestContext = metaRequestContext;
	}
	
	@Override
	protected void startCore(Handler context) {
		// Reset so that a second start does not append to the previous run's entries.
		_jCache = new JSONArray();
		// The listener is attached before start so that a completion is never missed. When nothing
		// changed, a non-success result with null data and the message "no update" is posted, so
		// callers cannot tell it from a failure by the flag alone.
		_metaRequestContext.setListener(new ObRequestListener<List<MetaMagazineInfo>>() {
			@Override
			public void requestDidStart() {
			}
			
			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<MetaMagazineInfo>> result) {
				if(result.isSuccess()){					
					List<MetaMagazineInfo> metaList = result.getData();
					List<String>listUpdate = findModifiedData(metaList,_snapshot.getInfolist());
					if(listUpdate.size() > 0){
						requestUpdateModifiedData(listUpdate);
					}
					else{
						ObRequestResult<List<MagazineInfo>>resultFinish = new ObRequestResult<List<MagazineInfo>>(null, "no update",false);
						postResult(resultFinish);
					}
				}
				else{					
					ObRequestResult<List<MagazineInfo>>resultFinish = new ObRequestResult<List<MagazineInfo>>(null, result.getMessage(),false);
					postResult(resultFinish);
				}
			}
		});
		_metaRequestContext.start(_context);
		super.startCore(context);
	}
	
	/**
	 * hashcode compare 
	 */
	private List<String>findModifiedData(List<MetaMagazineInfo> listMeta,List<MagazineInfo>listCache){
		// Both maps stay in fields because addsignHashInfo and mergeResult later read and mutate
		// them.
		_dicMeta = new HashMap<String, MetaMagazineInfo>();
		_dicCacheInfo = new HashMap<String, MagazineInfo>();
		
		for (MetaMagazineInfo metaInfo : listMeta) {
			_dicMeta.put(metaInfo.getCode(), metaInfo);
		}
		for (MagazineInfo magazineInfo : listCache) {
			_dicCacheInfo.put(magazineInfo.getMagazineCode(), magazineInfo);
		}
		_metaCompare = new MagazineMetaCompare(_dicCacheInfo, _dicMeta);
		return _metaCompare.compareToUpdate();
	}	
	
	/**
	 * Returns true when the cache is empty or any meta entry is missing locally,
	 * has no cover path, or carries a different hash.
	 */
	private boolean isUpdate(List<MetaMagazineInfo> listMeta){
		// Example: the cache holds A with hash h1 and a cover path, and the metadata holds A with
		// hash h2, so the method returns true at the hash check. A metadata code with no cached
		// entry, or a cached entry without a cover path, also returns true.
		if(_snapshot.getInfolist().size() != 0 ){
			int count = listMeta.size();
			List<MagazineInfo> listCache = _snapshot.getInfolist();
			
			Map<String,MagazineInfo> dicInfo = new HashMap<String, MagazineInfo>();
			int dataCount = listCache.size();
			for(int i = 0; i < dataCount; i++){
				MagazineInfo info = listCache.get(i);
				dicInfo.put(info.getMagazineCode(), info);
			}
			
			for(int i = 0; i < count; i++){
				MetaMagazineInfo meta = listMeta.get(i);
				String code = meta.getCode();
				MagazineInfo info = dicInfo.get(code);
				if(info == null)
					return true;
				else{
					if(info.getCoverPath() == null)
						return true;
				}
				if(!meta.getHash().equals(info.getHesh())){
					return true;
				}
			}
			return false;
		}
		else{
			return true;
		}
	}
	
	/**
	 * Copies hash and sort index onto every cached entry that has a matching metadata code. Cached
	 * entries absent from the metadata keep their old values, and metadata codes with no entry are
	 * skipped.
	 */
	private void addsignHashInfo(){
		for (MetaMagazineInfo metaInfo : _dicMeta.values()) {
			MagazineInfo info = _dicCacheInfo.get(metaInfo.getCode());
			if(info != null){
				info.setHash(metaInfo.getHash());
				info.setSortIndex(metaInfo.getSortIndex());
			}
		}		
	}
	
	/**
	 * Returns the entries in metadata order and removes each match from the input list, which is
	 * therefore mutated. Example: metadata [B, A] and input [A, B, C] give the result [B, A] and
	 * leave [C] in the input. Only the first entry with a given code is taken.
	 */
	private List<MagazineInfo> sortWithMeta(List<MetaMagazineInfo> listMeta,List<MagazineInfo>listMagazineInfo){
		List<MagazineInfo> listResult = new ArrayList<MagazineInfo>();
		
		int count = listMeta.size();
		for (int i = 0; i < count; i++) {
			MetaMagazineInfo meta = listMeta.get(i);
			String code = meta.getCode();
			int resultCount = listMagazineInfo.size();
			for (int j = 0; j < resultCount; j++) {
				MagazineInfo info = listMagazineInfo.get(j);
				if(code.equals(info.getMagazineCode())){
					info.setHash(meta.getHash());
					info.setSortIndex(meta.getSortIndex());
					listResult.add(listMagazineInfo.remove(j));
					break;
				}
			}
		}
		return listResult;
	}

	private void requestUpdateModifiedData(List<String> listUpdateID){
		// Stored in a field so that cancelCore can cancel it once it exists.
		_request = _session.requestMagazineInfo(listUpdateID);
		_request.setListener(new ObRequestListener<List<MagazineInfo>>() {
			@Override
			public void requestDidStart() {
			}
			
			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<MagazineInfo>> result) {
				if(result.isSuccess()){		
					mergeResult(result.getData());
					addsignHashInfo();
					List<ImageRequester> listRequestCover = getListRequestCover();
					// The merged list is posted before the covers download, so listeners see the
					// info while images are still pending.
					postUpdateInfo(_listResult, UpdateKind.Action.UpDateResult);
					if(listRequestCover.size() > 0){
						_qRequest = new QImageReq(listRequestCover);
						_qRequest.setListener(new QImageReqListener() {
							@Override
							public void finishedAllRequest() {
								// Runs after every queued image request finishes. Each cover is
								// written in its own listener, so cover paths are already set on
								// success, and a failed download leaves its path unset.
								saveDataToStore(_listResult);
								ObRequestResult<List<MagazineInfo>>resultFinish = new ObRequestResult<List<MagazineInfo>>(_listResult, "request shop finish all",true);
								postResult(resultFinish);
							}
						});						
						_qRequest.start(_context);
					}
					else{
						saveDataToStore(_listResult);
						postResult(ObRequestResult.succes(_listResult, "succuess Shop no request Cover"));
					}
				}
				else{					
					postResult(result);
				}
			}
		});
		_request.start(_context);
	}
	
	private List<ImageRequester> getListRequestCover(){
		List<ImageRequester> listRequestCover = new ArrayList<ImageRequester>();
		// checkLatestIssuPath creates the magazine and issue directories as a side effect, even
		// when no cover exists yet.
		for (MagazineInfo info : _listResult) {
			String coverPath = checkLatestIssuPath(info.getMagazineCode(),info.getLastedMagazineIssueInfo().getMagazineIssueCode());
			if(coverPath == null){
				listRequestCover.add(requestCover(info,UpdateKind.Action.Update));
			}
			else{
				// The cover was found on disk, so the local path is set on both the magazine and
				// its latest issue and the URL is cleared.
				info.setCoverPath(coverPath);
				info.getLastedMagazineIssueInfo().setCoverPath(coverPath);
				info.setCoverUrl(null);
			}
		}
		return listRequestCover;
	}
	
	private void mergeResult(List<MagazineInfo> listNewInfo){
		for (MagazineInfo info : listNewInfo) {
			// Fetched entries replace cached ones with the same code, and cached entries that were
			// not fetched stay unchanged.
			_dicCacheInfo.put(info.getMagazineCode(), info);
		}
		_listResult = new ArrayList<MagazineInfo>(_dicCacheInfo.values());
	}
	
	private void saveDataToStore(List<MagazineInfo> listResult){
		writeCache();
	}
	
	private void writeCache(){
		// Appends _listResult to _jCache, so the file holds only this run's list. A JSON or
		// encoding error is printed and nothing is written.
		addToCache(_listResult);
		JSONObject j = new JSONObject();
		try {
			j.put("d", _jCache);
			byte[] data = j.toString().getBytes("UTF-8");
			writeMagazineInfoJsonListToStore(data);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void addToCache(List<MagazineInfo> listInfo){
		int count = listInfo.size();
		for (int i = 0; i < count; i++) {
			MagazineInfo info = listInfo.get(i);
			_jCache.put(info.parseToJson());
		}
	}
	
	/**
	 * Returns appRoot/<userName>/shop/<code> when it exists, otherwise null, creating the user and
	 * shop directories along the way.
	 */
	private File checkBackIssueCache(String magazineInfoCode){
		File pathUser = new File(ConfiguationDevice.getAppRootFile(), ObClientRootContext.getServiceRoot().getUserContext().getUserName());
		if(!pathUser.isDirectory() || !pathUser.exists()){
			pathUser.mkdir();
		}
		
		File pathShop = new File(pathUser, "shop");
		if(!pathShop.isDirectory() || !pathShop.exists()){
			pathShop.mkdir();
		}
		
		File pathMagazinelist = new File(pathShop, magazineInfoCode);
		if(!pathMagazinelist.exists()){
			pathMagazinelist = null;
		}
		return pathMagazinelist;
	}
	
	private String checkLatestIssuPath(String magazineInfoHeadCode,String latestIssueId){
		File magazinePath = new File(ConfiguationDevice.getRootFile(), "magazine/" + magazineInfoHeadCode);
		if(!magazinePath.isDirectory() || !magazinePath.exists()){
			magazinePath.mkdir();
		}
				
		File latestIIssueDir = new File(magazinePath,latestIssueId);
		if(!latestIIssueDir.isDirectory() || !latestIIssueDir.exists()){
			latestIIssueDir.mkdir();
		}
		
		// Enum toString gives the constant name, so the file is named Cover.JPEG, for example
		// rootFile/magazine/M01/I05/Cover.JPEG.
		File cover = new File(latestIIssueDir,"Cover." + Bitmap.CompressFormat.JPEG);
		String returnValue = null;
		if(cover.exists()){
			returnValue = cover.getPath();
		}
		return returnValue;
	}
	
	/**
	 * Same check as checkLatestIssuPath, but on the magazine-level Cover.JPEG with no issue
	 * subdirectory.
	 */
	private String checkDefaultCover(String magazineInfoDir){
		File magazinePath = new File(ConfiguationDevice.getRootFile(), "magazine/" + magazineInfoDir);
		if(!magazinePath.isDirectory() || !magazinePath.exists()){
			magazinePath.mkdir();
		}
		
		File cover = new File(magazinePath,"Cover." + Bitmap.CompressFormat.JPEG);
		String returnValue = null;
		if(cover.exists()){
			returnValue = cover.getPath();
		}
		return returnValue;
	}
	
	private boolean writeMagazineInfoJsonListToStore(byte[] data){
		File pathUser = new File(ConfiguationDevice.getAppRootFile(), ObClientRootContext.getServiceRoot().getUserContext().getUserName());
		if(!pathUser.isDirectory() || !pathUser.exists()){
			pathUser.mkdir();
		}
		
		File pathShop = new File(pathUser, "shop");
		if(!pathShop.isDirectory() || !pathShop.exists()){
			pathShop.mkdir();
		}
		
		File pathCategory = new File(pathShop, "categories");
		if(!pathCategory.isDirectory() || !pathCategory.exists()){
			pathCategory.mkdir();
		}
		
		// Target is appRoot/<userName>/shop/categories/<categoryCode>.txt. The bytes are passed
		// through Utils.encrypt before writing, and any failure returns false.
		File pathCategoryCode = new File(pathCategory, _categoryCode + ".txt");
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(pathCategoryCode);
			try {
				fos.write(Utils.encrypt(data));
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(fos);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				closeQuietly(fos);
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the image through the cipher to magazine/<code>/Cover.JPEG, then copies that
	 * already-ciphered file into the latest issue's directory, where checkLatestIssuPath looks on
	 * the next run. Both cover paths are set to the magazine-level file, and the method returns
	 * false on any failure.
	 */
	public boolean writeCoverToStore(MagazineInfo info,byte[] imagedata){
		File pathShop = new File(ConfiguationDevice.getRootFile(), "magazine");
		if(!pathShop.isDirectory() && !pathShop.exists()){
			pathShop.mkdir();
		}
				
		File pathDir = new File(pathShop,info.getMagazineCode());
		if(!pathDir.isDirectory() || !pathDir.exists()){
			pathDir.mkdir();
		}
		
		File pathCover = new File(pathDir,"Cover." + Bitmap.CompressFormat.JPEG);
		File latestIssueDir = new File(pathDir,info.getLastedMagazineIssueInfo().getMagazineIssueCode());
		if(!latestIssueDir.exists() && !latestIssueDir.isDirectory())
			latestIssueDir.mkdir();
		File latestCoverPath = new File(latestIssueDir,"Cover." + Bitmap.CompressFormat.JPEG);
		try {
			FileOutputStream fos = new FileOutputStream(pathCover);
			CipherOutputStream cos = new CipherOutputStream(fos, Utils.getCipher());
			try {
				cos.write(imagedata);
				// The cipher stream must be closed before copying, so the final block is flushed
				// to disk first.
				cos.close();
				copyFile(pathCover, latestCoverPath);
				info.setCoverPath(pathCover.getPath());
				info.getLastedMagazineIssueInfo().setCoverPath(pathCover.getPath());
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(cos);
				closeQuietly(fos);
			} catch (Exception e) {
				e.printStackTrace();
				closeQuietly(cos);
				closeQuietly(fos);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	void copyFile(File src, File dst) throws IOException {
	    FileInputStream in = new FileInputStream(src);
	    try {
	    FileOutputStream out = new FileOutputStream(dst);
	    try {
	    byte[] buf = new byte[1024];
	    int len;
	    // read returns -1 at end of stream, which ends the loop. The finally blocks close the
	    // output and then the input, even on error.
	    while ((len = in.read(buf)) > 0){
	      out.write(buf, 0, len);
	    }
	    } finally {
	    out.close();
	    }
	    } finally {
	    in.close();
	    }
	}
	
	/**
	 * Swallows IO and runtime exceptions so that cleanup inside a catch block cannot replace the
	 * original failure.
	 */
	private void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		} catch (RuntimeException e) {
		}
	}
	
	private ImageRequester requestCover(final MagazineInfo newInfo,UpdateKind.Action action) {
		// The URL comes from the latest issue, not from the magazine itself. A failed download is
		// ignored, so that entry keeps no cover path.
		ImageRequester imageRequest = new ImageRequester(newInfo.getLastedMagazineIssueInfo().getCoverUrl());
		imageRequest.setListener(new ObRequestListener<byte[]>() {
			@Override
			public void requestDidStart() {
			}
			@Override
			public void requestDidFinishedWithResult(ObRequestResult<byte[]> result) {
				if (result.isSuccess()) {
					writeCoverToStore(newInfo,result.getData());
				}
			}
		});
		return imageRequest;
	}
	
	@Override
	protected void cancelCore() {
		// _qRequest and _request exist only once their stages have started, hence the null checks.
		// The metadata request always exists because the constructor receives it.
		if(_qRequest != null)
			_qRequest.stop();
		_metaRequestContext.cancel();
		if(_request != null)
			_request.cancel();
		
		super.cancelCore();
	}

}

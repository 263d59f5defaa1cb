/*
 * Supplies the sample page list of one issue from an encrypted JSON file in the user's books
 * folder, and the request that refreshes it. The cache file is always samplepagelist.ob, whatever
 * the type. The type is passed only to the request. One ObRequestBasePageInfo is created on first
 * use and reused afterwards; forceStart and stopUpdate act only once it exists.
 */
package com.melnevex.service;

import android.util.Log;

import com.melnevex.Utils;
import com.melnevex.data.PageInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookSampleDomain extends ObDomain<List<PageInfo>> {

	private ObRequestBasePageInfo _requestBookPage;
	private String _magazineIssueCode;
	private String _headCode;
	/**
	 * The default 1 is always overwritten by the constructor argument.
	 */
	private int _magazineType=1;

	public BookSampleDomain(String magazineIssueCode,String headCode,int magazineType) {
		super();
		_magazineIssueCode = magazineIssueCode;
		_headCode = headCode;
		_magazineType = magazineType;
	}
	
	public String getMagazineIssueCode() {
		return _magazineIssueCode;
	}
	
	@Override
	protected ObDomainSnapshot<List<PageInfo>> takeSnapshotCore() {
		File fileread = null;
		
		// The path ignores _magazineType; for user "u" and issue "001" it is
		// <root>/u/books/001/samplepagelist.ob.
		fileread = new File(ConfiguationDevice.getAppRootFile(), ObClientRootContext.getServiceRoot().getUserContext().getUserName()+ "/books/" +_magazineIssueCode+ "/samplepagelist.ob");	
		// Left empty when decryption or parsing throws, so callers always get a list.
		List<PageInfo> listinfo = new ArrayList<PageInfo>();
		if(fileread.exists()){
			try {
				byte[] result = Utils.readAllByte(fileread);
				result = Utils.decrypt(result);
				String json = new String(result,"UTF-8");
				String jarray = json;
				PageInfoJsonConverter jConvert = new PageInfoJsonConverter();
				listinfo = jConvert.listConverter().parse(jarray);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (JsonConvertException e) {
				Log.e("JsonConvertException","convert json error");
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			listinfo = new ArrayList<PageInfo>();
		}
		return new ObDomainSnapshot<List<PageInfo>>(listinfo);
	}

	@Override
	public ObDomainRequestContext<List<PageInfo>> newUpdatingRequest(
			ObDomainSnapshot<List<PageInfo>> snapshot) {
		ObClientServiceSession session = ObClientRootContext.getServiceRoot().getSession();
		// The same request object is returned on every later call, and the snapshot argument is
		// then unused.
		if(_requestBookPage != null){
			return _requestBookPage;
		}else{
			_requestBookPage = new ObRequestBasePageInfo(snapshot,_magazineIssueCode,_headCode,session,_magazineType);
			// "Sample" separates this request from the full-book one, which passes "Libraries"
			// with the same page kind and size.
			_requestBookPage.setDetailPage("Sample", "PAGE", 1080, 1440);
			return _requestBookPage;
		}
	}
	
	/**
	 * Has no effect until newUpdatingRequest has created the request.
	 */
	public void forceStart(List<String> forceListID) {
		if(_requestBookPage != null){
			_requestBookPage.forceRequest(forceListID);	
		}
	}

	/**
	 * Cancels the shared request but keeps the reference, so it is reused by later update calls.
	 */
	public void stopUpdate() {
		if(_requestBookPage != null){
			_requestBookPage.cancel();
		}
	}

}

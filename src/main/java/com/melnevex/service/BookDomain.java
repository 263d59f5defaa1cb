/*
 * Supplies the page list of one issue from an encrypted JSON file cached under the user's folder,
 * and the server request that refreshes it. The magazine type picks the folder: 0 means "magazine"
 * and any other value means "books". newUpdatingRequest creates one ObRequestBasePageInfo on first
 * call and returns that same object afterwards. forceStart and stopUpdate act on it, so both do
 * nothing until an updating request has been made.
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

public class BookDomain extends ObDomain<List<PageInfo>> {

	private ObRequestBasePageInfo _requestBookPage;
	private String _magazineIssueCode;
	private String _headCode;
	/**
	 * Used both to choose the cache folder and as an argument to the page request.
	 */
	private int _magazineType=0;

	public BookDomain(String magazineIssueCode,String headCode,int magazineType) {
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
		if(_magazineType==0){
			// For user "u" and issue "001" this is <root>/u/magazine/001/pagelist.txt.
			fileread = new File(ConfiguationDevice.getAppRootFile(), ObClientRootContext.getServiceRoot().getUserContext().getUserName()+ "/magazine/" +_magazineIssueCode+ "/pagelist.txt");
		}else{
			// Any non-zero type reads the same file name from the books folder, for example
			// <root>/u/books/001/pagelist.txt.
			fileread = new File(ConfiguationDevice.getAppRootFile(), ObClientRootContext.getServiceRoot().getUserContext().getUserName()+ "/books/" +_magazineIssueCode+ "/pagelist.txt");	
		}
		// Starts empty, so a failed read, decrypt or parse still yields an empty list rather than
		// null.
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
		// Once created, the request is returned as it is, so the snapshot passed on later calls is
		// ignored and the first snapshot stays in use.
		if(_requestBookPage != null){
			return _requestBookPage;
		}else{
			_requestBookPage = new ObRequestBasePageInfo(snapshot,_magazineIssueCode,_headCode,session,_magazineType);
			// "Libraries" is the first detail argument here, where the sample domain passes
			// "Sample"; both use "PAGE" and a 1080 by 1440 size.
			_requestBookPage.setDetailPage("Libraries", "PAGE", 1080, 1440);
			return _requestBookPage;
		}
	}

	/**
	 * The listed page IDs reach the shared request only after newUpdatingRequest has created it;
	 * before that, the call has no effect.
	 */
	public void forceStart(List<String> forceListID) {
		if(_requestBookPage != null){
			_requestBookPage.forceRequest(forceListID);	
		}
	}

	/**
	 * Cancels the shared request without clearing the field, so later calls to newUpdatingRequest
	 * return the same cancelled object.
	 */
	public void stopUpdate() {
		if(_requestBookPage != null){
			_requestBookPage.cancel();
		}
	}

}

/*
 * Works out which magazines must be fetched by comparing cached MagazineInfo entries with server
 * meta entries, both keyed by magazine code. The constructor first drops every cache entry whose
 * code has no meta entry, so later steps see only codes the server still lists. compareToUpdate
 * then sorts the remaining meta codes into new codes and stale codes, and the two getters expose
 * those lists. Call compareToUpdate once, because each call appends to the same lists again.
 */
package com.melnevex.service;

import android.graphics.Bitmap;

import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.MetaMagazineInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MagazineMetaCompare {

	private Map<String, MagazineInfo> _cacheInfo;
	private Map<String, MetaMagazineInfo> _metaInfo;
	
	private List<String> _listMustUpdate =new ArrayList<String>();
	private List<String> _listMustAdd = new ArrayList<String>();
	
	public MagazineMetaCompare(Map<String, MagazineInfo> cacheInfo,Map<String, MetaMagazineInfo> metaInfo){
		_cacheInfo = cacheInfo;
		_metaInfo = metaInfo;
		
		// This runs during construction and removes entries from the map passed in, so the
		// caller's map changes too.
		compareToDelate();
	}
	
	/**
	 * Codes are collected first and removed afterwards, because removing keys while iterating the
	 * values view would throw ConcurrentModificationException.
	 */
	private void compareToDelate(){
		List<String> removeList = new ArrayList<String>();
		for(MagazineInfo cacheInfo : _cacheInfo.values()){
			if(!_metaInfo.containsKey(cacheInfo.getMagazineCode())){
				removeList.add(cacheInfo.getMagazineCode());
			}
		}
		for(String removeID : removeList){
			_cacheInfo.remove(removeID);
		}
	}
	private  boolean hasCover(MagazineIssueInfo issueInfo){
		
		boolean coverExists = false;
		if(issueInfo != null){
			// The enum's toString gives "JPEG", so the file checked is
			// root/magazine/headCode/issueCode/Cover.JPEG.
			String coverPath = ConfiguationDevice.getRootFile() + "/magazine/" + issueInfo.getHeadCode() + "/" + issueInfo.getMagazineIssueCode() + "/" + "Cover."+ Bitmap.CompressFormat.JPEG;
			
			if(new File(coverPath).exists()){
				coverExists = true;
			}
		}
		return coverExists;
		
	}
	
	public List<String> compareToUpdate(){
		MagazineInfo  cacheInfo;
		String code;
		List<String> listResult = new ArrayList<String>();
		
		
		for(MetaMagazineInfo metaInfo : _metaInfo.values() ){
			code = metaInfo.getCode();
			cacheInfo = _cacheInfo.get(code);
			if(cacheInfo == null ){
				listResult.add(code);
				_listMustAdd.add(code);
			} else if(cacheInfo.getCoverPath() ==null || !hasCover(cacheInfo.getLastedMagazineIssueInfo()) || !cacheInfo.getHesh().equals(metaInfo.getHash())){
				listResult.add(code);
				_listMustUpdate.add(code);
			}
		}
		return listResult;	
	}

	public List<String> getListMustAdd() {
		return _listMustAdd;
	}

	public List<String> getListMustUpdate() {
		return _listMustUpdate;
	}
}

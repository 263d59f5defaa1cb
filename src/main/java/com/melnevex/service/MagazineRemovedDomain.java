/*
 * Keeps a per-user list of removed IDs in a text file under the app root, stored as a JSON array
 * of strings. takeSnapshotCore reads the file once and caches the result as a snapshot.
 * commitRemovedID writes the snapshot's current list back to the same file, so takeSnapshotCore
 * must run before it. Callers change the list through the snapshot between those two calls.
 */
package com.melnevex.service;

import com.melnevex.Utils;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MagazineRemovedDomain extends ObDomain<List<String>> {
    
    public static final String REMOVE_MAGAZINE = "removeMagazine.txt";
    public static final String REMOVE_BOOK = "removeBookMagazine.txt";
    
    private ObDomainSnapshot<List<String>> _snapShot;
    /**
     * A value of 0 selects removeMagazine.txt, and any other value selects removeBookMagazine.txt.
     */
    private int _magazineType;
    
    public MagazineRemovedDomain(int magazineType) {
	_magazineType = magazineType;
    }
    @Override
    protected ObDomainSnapshot<List<String>> takeSnapshotCore() {
	// Later calls return the cached snapshot without reading the file again.
	if(_snapShot == null){
	    File file;
	    if(_magazineType == 0){
		// The folder is named after the root context's current user name, so each user has a
		// separate file.
		file = new File(ConfiguationDevice.getAppRootFile(), String.valueOf(ObClientRootContext.getServiceRoot().getUserContext().getUserName()) +  "/" + REMOVE_MAGAZINE);
	    }else{
		file = new File(ConfiguationDevice.getAppRootFile(), String.valueOf(ObClientRootContext.getServiceRoot().getUserContext().getUserName()) +  "/" + REMOVE_BOOK);
	    }
	    
	    List<String> listInfo = new ArrayList<String>();
	    if(file.exists()){
		try {
		    byte[] result = Utils.readAllByte(file);
		    
		    String content = new String(result,"UTF-8");
		    JSONArray jResult = new JSONArray(content);
		    // If reading or parsing fails, the error is only printed and the snapshot is built
		    // with an empty list.
		    parseJsonToList(listInfo,jResult);
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }else{
		listInfo = new ArrayList<String>();
	    }
	    _snapShot = new ObDomainSnapshot<List<String>>(listInfo);
	}
	
	return _snapShot;
    }
    
    private void parseJsonToList(List<String> listResult,JSONArray jResult){
	int i = 0;
	int count = jResult.length();
	String id;
	while(i < count){
	    // optString turns non-string values into their text, so [1,"a"] becomes "1" and "a".
	    id = jResult.optString(i);
	    listResult.add(id);
	    i++;
	}
    }
    
    public void commitRemovedID(){
	List<String> removedID = _snapShot.getInfolist();
	JSONArray jsonArray = new JSONArray();
	for(String id : removedID){
	    jsonArray.put(id);
	}
	File file;
	if(_magazineType == 0){
	    file = new File(ConfiguationDevice.getAppRootFile(), String.valueOf(ObClientRootContext.getServiceRoot().getUserContext().getUserName()) +  "/" + REMOVE_MAGAZINE);
	}else{
	    file = new File(ConfiguationDevice.getAppRootFile(), String.valueOf(ObClientRootContext.getServiceRoot().getUserContext().getUserName()) +  "/" + REMOVE_BOOK);
	}
	try {
	    FileOutputStream fos = new FileOutputStream(file);
	    // This overwrites the whole file with the current list, for example ["a","b"].
	    fos.write(jsonArray.toString().getBytes());
	    fos.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }
}

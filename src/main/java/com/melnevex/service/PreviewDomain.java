/*
 * Supplies the preview page list for one magazine or book issue. Snapshots come from a locally
 * stored encrypted list, and updates come from one shared page-info request. takeSnapshotCore
 * picks the magazine or books folder under the current user's name from the type, then decrypts
 * and parses the file and wraps the list. newUpdatingRequest reuses the first request it made, and
 * stopUpdate cancels that request.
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

public class PreviewDomain extends ObDomain<List<PageInfo>>{

	private ObRequestBasePageInfo _obRequestUpdate;
	
	private String _magazineIssueCode;

	private String _headCode;
	
	private int _magazineType = 0;
	
	public PreviewDomain(String magazineIssueCode, String headCode, int magazineType) {
		_magazineIssueCode = magazineIssueCode;
		_headCode = headCode;
		_magazineType = magazineType;
	}

	public String getMagazineIssueCode()
	{
		return _magazineIssueCode;
	}

	/**
	 * Path is <app root>/<user name>/magazine/<issue code>/previewlist.txt for type 0 and the
	 * books folder for any other type, e.g. user u, issue X1, type 1 gives
	 * u/books/X1/previewlist.txt. A missing file, or any read, decrypt or parse failure, yields an
	 * empty list rather than an exception.
	 */
	@Override
	protected ObDomainSnapshot<List<PageInfo>> takeSnapshotCore() 
	{
		File file;
		
		
		if(_magazineType == 0) 
		{
			file = new File( ConfiguationDevice.getAppRootFile(),
					ObClientRootContext.getServiceRoot().getUserContext().getUserName() + "/magazine/" + _magazineIssueCode + "/previewlist.txt");		
		}
		else
		{ 
			file = new File( ConfiguationDevice.getAppRootFile(),
					ObClientRootContext.getServiceRoot().getUserContext().getUserName() + "/books/" + _magazineIssueCode + "/previewlist.txt");	
		}
		
		List<PageInfo> listinfo = new ArrayList<PageInfo>();
		
		if(file.exists()){
			try {
				byte[] result = Utils.readAllByte(file);
				result = Utils.decrypt(result);
				// The decrypted bytes are read as UTF-8 JSON and parsed as a list of page entries.
				String d = new String(result, "UTF-8");

				PageInfoJsonConverter jConvert = new PageInfoJsonConverter();
				listinfo =  jConvert.listConverter().parse(d);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JsonConvertException e) {
				Log.e("JsonConvertException", "convert json error");
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			listinfo = new ArrayList<PageInfo>();
		}
		
		return new ObDomainSnapshot<List<PageInfo>>(listinfo);
	}

	/**
	 * Returns the cached request whenever one exists, so the snapshot passed on later calls is
	 * ignored. The first call fixes the snapshot, codes, session and type.
	 */
	@Override
	public ObDomainRequestContext<List<PageInfo>> newUpdatingRequest(
			ObDomainSnapshot<List<PageInfo>> snapshot) 
	{
		ObClientServiceSession session = ObClientRootContext.getServiceRoot().getSession();

		if(_obRequestUpdate != null)
			return _obRequestUpdate;
		
		_obRequestUpdate = new ObRequestBasePageInfo(snapshot, _magazineIssueCode, _headCode, session, _magazineType);
		// Configures the request with the two preview labels and the numbers 240 and 320.
		_obRequestUpdate.setDetailPage("Previews", "PAGEPREVIEW", 240, 320);
		return _obRequestUpdate;
	}

	/**
	 * Cancels the cached request but keeps the reference, so a later newUpdatingRequest hands back
	 * the same object.
	 */
	public void stopUpdate()
	{
		if(_obRequestUpdate != null)_obRequestUpdate.cancel();
	}


}

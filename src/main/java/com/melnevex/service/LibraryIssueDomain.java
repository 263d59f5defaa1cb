/*
 * Supplies the current user's library issue list to the ObDomain machinery. takeSnapshotCore reads
 * the encrypted library.txt in the user's folder into a list, or returns an empty list.
 * newUpdatingRequest wraps that snapshot and a "Libraries" metadata request in an
 * ObContextMagazineIssueLibrary, reusing the one already running. stopService cancels that
 * context, and cleanUpSerivce drops the reference.
 */
package com.melnevex.service;

import android.util.Log;

import com.melnevex.Utils;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.MetaMagazineIssueInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LibraryIssueDomain extends ObDomain<List<MagazineIssueInfo>> 
{
	private ObContextMagazineIssueLibrary _obRequestUpdateLibrary;
	
	/**
	 * The root argument is not kept; the code reaches the root through
	 * ObClientRootContext.getServiceRoot().
	 */
	public LibraryIssueDomain(ObClientRootContext root)
	{

	}
	
	@Override
	protected ObDomainSnapshot<List<MagazineIssueInfo>> takeSnapshotCore()
	{
		File file = new File(ConfiguationDevice.getAppRootFile(),ObClientRootContext.getServiceRoot().getUserContext().getUserName()+"/"+"library.txt");
		List<MagazineIssueInfo> listinfo = new ArrayList<MagazineIssueInfo>();

		if (file.exists())
		{
			try
			{
				byte[] result = Utils.readAllByte(file);
				result = Utils.decrypt(result);
				String json = new String(result, "UTF-8");
				MagazineIssueJsonConverter jConvert = new MagazineIssueJsonConverter();
				// If reading, decryption or parsing throws, listinfo keeps the empty list created
				// above, so the snapshot is empty rather than null.
				listinfo=jConvert.listConverter().parse(json);
				result=null;
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (JsonConvertException e)
			{
				Log.e("JsonConvertException","convert json error");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
		{
			listinfo = new ArrayList<MagazineIssueInfo>();
		}
		
		return new ObDomainSnapshot<List<MagazineIssueInfo>>(listinfo);

	}

	@Override
	public ObDomainRequestContext<List<MagazineIssueInfo>> newUpdatingRequest(ObDomainSnapshot<List<MagazineIssueInfo>> snapshot)
	{
		ObClientServiceSession session = ObClientRootContext.getServiceRoot().getSession();
		ObRequestContext<List<MetaMagazineIssueInfo>> requestMeta = session.requestMetaMagazineIssue("Libraries", "", 0, 0);
		
		// While an update is still running, the same context is returned, so this domain drives at
		// most one library update at a time.
		if (_obRequestUpdateLibrary != null && _obRequestUpdateLibrary.isRequesting())
		{
			return _obRequestUpdateLibrary;
		}
		_obRequestUpdateLibrary = new ObContextMagazineIssueLibrary(snapshot, requestMeta, session);
		return _obRequestUpdateLibrary;
			 
	}
	
	public void stopService()
	{
		if (_obRequestUpdateLibrary != null)
		{
			 // Cancels without clearing the field; cleanUpSerivce is what drops the reference.
			 _obRequestUpdateLibrary.cancel();
		}
	}
	
	public void cleanUpSerivce()
	{
		 _obRequestUpdateLibrary = null;
	}
	
}

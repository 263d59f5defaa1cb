/*
 * Keeps an in-memory map of book-sample issues keyed by issue code, backed by an encrypted JSON
 * file, booksample.ob, in the current user's folder. loadCache reads that file only while the user
 * context reports the samples as not yet loaded, and then marks them loaded whether or not reading
 * worked, so a failed read is not retried. addInfo and removeInfo edit the map in memory, and save
 * encrypts the whole map back to the same file.
 */
package com.melnevex.service;

import android.util.Log;

import com.melnevex.Utils;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryBookSampleDomain
{
	/**
	 * One entry per issue code; the code taken from getMagazineIssueCode is the key.
	 */
	private Map<String, MagazineIssueInfo> _listBookSample;
	
	public LibraryBookSampleDomain()
	{
		_listBookSample = new HashMap<String, MagazineIssueInfo>();
	}
	
	public Map<String, MagazineIssueInfo> loadCache()
	{
		// The loaded flag lives in the shared user context, so the file is read at most once until
		// that flag is reset.
		if (!ObClientRootContext.getServiceRoot().getUserContext().isLibraryBookSampleLoaded())
		{
			File file = new File(ConfiguationDevice.getAppRootFile(),ObClientRootContext.getServiceRoot().getUserContext().getUserName()+"/booksample.ob");
			List<MagazineIssueInfo> listinfo = new ArrayList<MagazineIssueInfo>();
	
			if (file.exists())
			{
				try
				{
					byte[] result = Utils.readAllByte(file);
					result = Utils.decrypt(result);
					String json = new String(result, "UTF-8");
					MagazineIssueJsonConverter jConvert = new MagazineIssueJsonConverter();
						listinfo=jConvert.listConverter().parse(json);
						// Entries read from the file replace any map entries with the same code.
						addToDict(listinfo);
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
			}
			
			// Set even when the file is missing or unreadable, which leaves the map holding only
			// what was added in memory.
			ObClientRootContext.getServiceRoot().getUserContext().libraryBookSampleLoaded();
		}
		
		// Returns the live map, so a caller's edits change what save writes.
		return _listBookSample;
		
	}
	
	/**
	 * Keeps the first entry for a code; a later info with the same code is ignored, unlike
	 * addToDict, which replaces it.
	 */
	public void addInfo(MagazineIssueInfo info)
	{
		if(!_listBookSample.containsKey(info.getMagazineIssueCode()))
			_listBookSample.put(info.getMagazineIssueCode(), info);
		
	}
	
	private void addToDict(List<MagazineIssueInfo> listInfo)
	{
		for (MagazineIssueInfo info : listInfo)
			_listBookSample.put(info.getMagazineIssueCode(), info);
	}
	
	public void removeInfo(MagazineIssueInfo info)
	{
		_listBookSample.remove(info.getMagazineIssueCode());
	}
	
	public void save()
	{
		JSONObject j = new JSONObject();
		JSONArray jCache = new JSONArray();
		for (Iterator<MagazineIssueInfo> iterInfo = _listBookSample.values().iterator(); iterInfo.hasNext();)
		{
			MagazineIssueInfo info = iterInfo.next();
			jCache.put(info.parseMagazineIssueInfoToJson());
		}
		try {
			// The entries are stored as an array under key "d".
			j.put("d", jCache);
			writeJsonListCacheToStore(j.toString().getBytes("UTF-8"), "booksample.ob");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Encrypts the data and overwrites the named file in the user's folder, returning true only
	 * when the write and close succeed.
	 */
	private boolean writeJsonListCacheToStore(byte[] data, String nameFile)
	{
		File dest = new File(ConfiguationDevice.getAppRootFile(),ObClientRootContext.getServiceRoot().getUserContext().getUserName());
		// mkdir creates only the last folder level, so the app root folder must already exist.
		if(!dest.isDirectory() || !dest.exists() )
			dest.mkdir();
		File newfile = new File(dest,nameFile);
	
		FileOutputStream os;
		try
		{
			os = new FileOutputStream(newfile);
			try
			{
				os.write(Utils.encrypt(data));
				os.close();
				return true;
			} catch (IOException e)
			{
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Closes again in every case; closing an already closed FileOutputStream has no
				// effect.
				try { os.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
	}
}

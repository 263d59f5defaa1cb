/*
 * Reconciles cached issues with server metadata, both keyed by issue code. The constructor at once
 * removes cached entries whose code is missing from the metadata, which changes the caller's map.
 * compareToUpdate then walks the metadata and records each code that is absent from the cache as
 * an add. It records each cached code whose cover file is missing or whose hash differs as an
 * update.
 */
package com.melnevex.service;

import android.graphics.Bitmap;

import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.MetaMagazineIssueInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MagazineIssueMetaCompare
{
	private Map<String, MagazineIssueInfo> _cacheInfo;
	private Map<String, MetaMagazineIssueInfo> _metaInfo;
	/**
	 * 0 puts covers under the "magazine" folder; any other value uses "books".
	 */
	private int _magazineType;

	private List<String> _listMustUpdate;
	private List<String> _listMustAdd;

	public MagazineIssueMetaCompare(Map<String, MagazineIssueInfo> cacheInfo, Map<String, MetaMagazineIssueInfo> metaInfo, int magazineType)
	{
		_listMustUpdate = new ArrayList<String>();
		_listMustAdd = new ArrayList<String>();

		_cacheInfo = cacheInfo;
		_metaInfo = metaInfo;
		_magazineType = magazineType;
		// Runs before any other call, so compareToUpdate only sees cache entries that still exist
		// in the metadata.
		compareToDelate();
	}

	/**
	 * Returns meta book codes that match no issue code in listData, checked by a linear scan for
	 * each meta entry.
	 */
	private List<String> compareToAdd(List<MagazineIssueInfo> listData, List<MetaMagazineIssueInfo> listMeta)
	{
		List<String> listResult = new ArrayList<String>();
		int snapcount = listData.size();
		int metacount = listMeta.size();

		for (int i = 0; i < metacount; i++)
		{
			String metaID = listMeta.get(i).getBookCode();

			boolean has = false;
			for (int j = 0; j < snapcount; j++)
			{
				String infoID = listData.get(j).getMagazineIssueCode();

				if (metaID.equals(infoID))
				{

					has = true;
					break;
				}
			}

			if (!has)
				listResult.add(metaID);
		}
		return listResult;
	}

	public void compareToDelate()
	{
		// Codes are collected first and removed afterwards, because removing from the map while
		// iterating its values would throw ConcurrentModificationException.
		List<String> removeList = new ArrayList<String>();
		for (Iterator<MagazineIssueInfo> iterInfo = _cacheInfo.values().iterator(); iterInfo.hasNext();)
		{
			MagazineIssueInfo cacheInfo = iterInfo.next();
			if (!_metaInfo.containsKey(cacheInfo.getMagazineIssueCode()))
				removeList.add(cacheInfo.getMagazineIssueCode());

		}

		for (String removeID : removeList)
		{

			_cacheInfo.remove(removeID);

		}
	}

	/**
	 * Each call appends to the add and update lists again, so calling it twice repeats codes.
	 * Example: meta {X,Y} with cached Y whose hash differs gives result [X,Y], add [X], update
	 * [Y].
	 */
	public List<String> compareToUpdate()
	{
		List<String> listResult = new ArrayList<String>();

		for (Iterator<MetaMagazineIssueInfo> iterMeta = _metaInfo.values().iterator(); iterMeta.hasNext();)
		{
			MetaMagazineIssueInfo metaInfo = iterMeta.next();
			String code = metaInfo.getBookCode();
			MagazineIssueInfo cacheInfo = _cacheInfo.get(code);
			if (cacheInfo == null)
			{
				listResult.add(code);
				_listMustAdd.add(code);
				continue;
			}
			// A missing cover forces an update even when the hashes match.
			if (!hasCover(cacheInfo) || !cacheInfo.getHashCode().equals(metaInfo.getHashCode()))
			{
				listResult.add(code);
				_listMustUpdate.add(code);
			}
		}

		return listResult;
	}

	private boolean hasCover(MagazineIssueInfo issueInfo)
	{
		if (issueInfo != null)
		{
			String coverPath;
			// The cover path ends in "Cover.JPEG", because the enum constant prints as its name,
			// for example root/magazine/<head code>/<issue code>/Cover.JPEG.
			if (_magazineType == 0) // magazine
				coverPath = ConfiguationDevice.getRootFile() + "/magazine/" + issueInfo.getHeadCode() + "/" + issueInfo.getMagazineIssueCode()
						+ "/" + "Cover." + Bitmap.CompressFormat.JPEG;
			else
				coverPath = ConfiguationDevice.getRootFile() + "/books/" + issueInfo.getHeadCode() + "/" + issueInfo.getMagazineIssueCode()
						+ "/" + "Cover." + Bitmap.CompressFormat.JPEG;
			File file = new File(coverPath);
			return file.exists();
		}
		else
			return false;

	}

	public List<String> getListMustAdd()
	{
		return _listMustAdd;
	}

	public List<String> getListMustUpdate()
	{
		return _listMustUpdate;
	}

}

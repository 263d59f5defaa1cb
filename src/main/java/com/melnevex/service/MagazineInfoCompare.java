/*
 * Sorts the codes of a newly received magazine list into those already showing, which need an
 * update, and those not yet showing, which need to be added. Results accumulate across calls,
 * because the two lists are never cleared.
 */
package com.melnevex.service;

import com.melnevex.data.MagazineInfo;

import java.util.ArrayList;
import java.util.List;

public class MagazineInfoCompare
{
	private List<String> _listMustUpdate;
	private List<String> _listMustAdd;

	public MagazineInfoCompare()
	{
		_listMustUpdate = new ArrayList<String>();
		_listMustAdd = new ArrayList<String>();
	}

	/**
	 * Scans the showing list for each new item by magazine code: showing [A,B] with data [B,C]
	 * adds B to the update list and C to the add list. A code repeated in listData is recorded
	 * once for each time it appears.
	 */
	public void compareToUpdate(List<MagazineInfo> listShowIng, List<MagazineInfo> listData)
	{
		int showingCount = listShowIng.size();
		int newDataCount = listData.size();

		for (int i = 0; i < newDataCount; i++)
		{
			MagazineInfo newData = listData.get(i);
			boolean has = false;
			for (int j = 0; j < showingCount; j++)
			{
				MagazineInfo info = listShowIng.get(j);
				if (newData.getMagazineCode().equals(info.getMagazineCode()))
				{
					_listMustUpdate.add(newData.getMagazineCode());
					has = true;
					break;
				}
			}

			if (!has)
                _listMustAdd.add(newData.getMagazineCode());

		}
	}

	public List<String> getMustUpdate()
	{
      return _listMustUpdate;
	}

	public List<String> getMustAdd()
	{
		return _listMustAdd;
	}
}

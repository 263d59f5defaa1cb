/*
 * Loads one cached page of shop book results, keyed by category, keyword, start and length, from
 * an encrypted JSON file, and builds a single server request context to refresh it.
 * takeSnapshotCore derives the file name from all four keys and returns an empty list when the
 * file is absent or fails to load. newUpdatingRequest creates the context once and reuses it;
 * stopUpdate cancels it.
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

public class ShopBookDomain extends ObDomain<List<MagazineIssueInfo>> {
	private String		_categoryCode;
	private String		_keyword		= "";
	private int			_start, _length;
	public ShopBookDomain(String categoryCode, String keyword, int start,
			int length) {
		_categoryCode = categoryCode;
		_keyword = keyword;
		_start = start;
		_length = length;
	}

	public String getCategoryCode() {
		return _categoryCode;
	}

	/**
	 * True when all four keys match. It expects _categoryCode and _keyword to be non-null, since
	 * equals is called on them.
	 */
	public boolean same(ShopBookDomain instat) {
		return( _categoryCode.equals(instat._categoryCode) && _keyword
				.equals(instat._keyword) && _start == instat._start
				&& _length == instat._length);
	}

	@Override
	protected ObDomainSnapshot<List<MagazineIssueInfo>> takeSnapshotCore() {
		File categoryPath = new File(ConfiguationDevice.getAppRootFile(),
				ObClientRootContext.getServiceRoot().getUserContext()
						.getUserName()
						+ "/shopbook/categories");
		// Ensures the categories directory is present before a file path inside it is built.
		if (!categoryPath.exists() && !categoryPath.isDirectory())
			categoryPath.mkdir();
		// Colons in the keyword become 'u' before it goes into the file name. For example,
		// category A, keyword x:y, start 0 and length 20 give Axuy020.txt.
		String enkeyword = _keyword.replace(':', 'u');
		File file = new File(categoryPath, _categoryCode + enkeyword
				+ _start + _length + ".txt");
		// Kept as the empty list unless the decrypted text parses.
		List<MagazineIssueInfo> listinfo = new ArrayList<MagazineIssueInfo>();
		if (file.exists()) {
			try {
				byte[] result = Utils.readAllByte(file);
				result = Utils.decrypt(result);
				String jsonText = new String(result);

				MagazineIssueJsonConverter jConvert = new MagazineIssueJsonConverter();
				listinfo = jConvert.listConverter().parse(jsonText);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JsonConvertException e) {
				Log.e("JsonConvertException",
						"convert json error");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ObDomainSnapshot<List<MagazineIssueInfo>>(listinfo);

	}

	private ObDomainRequestContext<List<MagazineIssueInfo>> _obRequestUpdate;

	@Override
	public ObDomainRequestContext<List<MagazineIssueInfo>> newUpdatingRequest(
			ObDomainSnapshot<List<MagazineIssueInfo>> snapshot) {

		if (_obRequestUpdate != null)
			return _obRequestUpdate;

		ObClientServiceSession session = ObClientRootContext.getServiceRoot()
				.getSession();
		// The server request gets the raw keyword, not the colon-replaced one used for the file
		// name.
		ObRequestContext<List<MetaMagazineIssueInfo>> requestMeta = session
				.requestMetaBookInfo(_categoryCode, _keyword, _start, _length);

		_obRequestUpdate = new ObContextMagazineIssueBookShop(snapshot,
				requestMeta, session, _categoryCode, _keyword, _start, _length);
		return _obRequestUpdate;
	}

	/**
	 * Does nothing before the first newUpdatingRequest call has created a context.
	 */
	public void stopUpdate() {
		if (_obRequestUpdate != null) {
			_obRequestUpdate.cancel();
		}
	}
}

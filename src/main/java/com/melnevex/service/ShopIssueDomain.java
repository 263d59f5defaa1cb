/*
 * Loads the cached magazine list for one shop category from an encrypted JSON file under
 * root/<user>/shop/categories, and builds one request context to refresh it. A missing or
 * unreadable file gives an empty list. The keyword set through setKeyWord is handed to the request
 * context when that context is first built.
 */
package com.melnevex.service;

import android.util.Log;

import com.melnevex.Utils;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MetaMagazineInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShopIssueDomain extends ObDomain<List<MagazineInfo>> {
	private String _categoryCode;
	/**
	 * Defaults to empty. It is read only when the request context is created, so setting it after
	 * the first newUpdatingRequest does not reach that context.
	 */
	private String _keyword = "";

	public ShopIssueDomain(String categoryCode) {
		_categoryCode = categoryCode;
	}

	@Override
	protected ObDomainSnapshot<List<MagazineInfo>> takeSnapshotCore() {
		File categoryPath = new File(ConfiguationDevice.getAppRootFile(),
				ObClientRootContext.getServiceRoot().getUserContext()
						.getUserName() + "/shop/categories");
		if (!categoryPath.exists() && !categoryPath.isDirectory())
			categoryPath.mkdir();
		File file = new File(categoryPath, _categoryCode + ".txt");
		// Stays empty unless the decrypted text parses.
		List<MagazineInfo> listinfo = new ArrayList<MagazineInfo>();

		if (file.exists()) {
			try {
				byte[] result = Utils.readAllByte(file);
				result = Utils.decrypt(result);
				String jsonText = new String(result);

				MagazineInfoJsonConverter jConvert = new MagazineInfoJsonConverter();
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

		return new ObDomainSnapshot<List<MagazineInfo>>(listinfo);
	}

	public void setKeyWord(String keyword) {
		_keyword = keyword;
	}

	public String getCategoryCode() {
		return _categoryCode;
	}

	private ObRequestBaseMagazine _obRequestUpdate;

	@Override
	public ObDomainRequestContext<List<MagazineInfo>> newUpdatingRequest(
			ObDomainSnapshot<List<MagazineInfo>> snapshot) {

		ObClientServiceSession session = ObClientRootContext.getServiceRoot()
				.getSession();
		// The first context built is returned on every later call, whatever snapshot is passed.
		if (_obRequestUpdate != null)
			return _obRequestUpdate;

		ObRequestContext<List<MetaMagazineInfo>> requestMeta = session
				.requestMetaMagazineInfo(_categoryCode);

		_obRequestUpdate = new ObRequestBaseMagazine(_categoryCode, _keyword,
				requestMeta, session, snapshot);
		return _obRequestUpdate;

	}

	public void stopUpdate() {
		if (_obRequestUpdate != null)
			_obRequestUpdate.cancel();
	}

}

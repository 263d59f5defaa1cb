/*
 * Loads the cached back-issue list for one magazine code from a per-user encrypted JSON file, and
 * builds two kinds of server request contexts for refreshing it. takeSnapshotCore reads
 * root/<user>/shop/<code>.txt, decrypts it and parses a list of MagazineIssueInfo, falling back to
 * an empty list. newUpdatingRequest and requestLastIssue each create their context on the first
 * call and return that same object on every later call.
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

public class ShopBackIssueDomain extends ObDomain<List<MagazineIssueInfo>> {
	/**
	 * Set once in the constructor; it names the cache file and is sent with both metadata
	 * requests.
	 */
	private String _magazineCode;
	
	public ShopBackIssueDomain(String magazineCode) {
		_magazineCode = magazineCode;
	}

	public String getMagazineCode() {
		return _magazineCode;
	}
	@Override
	protected ObDomainSnapshot<List<MagazineIssueInfo>> takeSnapshotCore() {
		File file = new File(ConfiguationDevice.getAppRootFile(),
				ObClientRootContext.getServiceRoot().getUserContext().getUserName()
				+ "/shop/" + _magazineCode + ".txt");
		// Starts empty and is replaced only when parsing succeeds, so a missing, unreadable or
		// malformed file yields an empty snapshot rather than an exception.
		List<MagazineIssueInfo> listinfo = new ArrayList<MagazineIssueInfo>();
		if (file.exists()) {
			try {
				byte[] result = Utils.readAllByte(file);
				result = Utils.decrypt(result);
				// Decodes with the platform default charset.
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

	/**
	 * Each context is created lazily and kept for the life of this object; once it exists, later
	 * snapshot arguments are not used.
	 */
	private ObDomainRequestContext<List<MagazineIssueInfo>>	_obRequestUpdate;
	private ObDomainRequestContext<List<MagazineIssueInfo>>	_obRequestLastIssue;
	@Override
	public ObDomainRequestContext<List<MagazineIssueInfo>> newUpdatingRequest(
			ObDomainSnapshot<List<MagazineIssueInfo>> snapshot) {
		if (_obRequestUpdate != null)
			return _obRequestUpdate;

		ObClientServiceSession session = ObClientRootContext.getServiceRoot()
				.getSession();
		ObRequestContext<List<MetaMagazineIssueInfo>> requestMeta = session
				.requestMetaMagazineIssue("Shops",_magazineCode,0,0);

		_obRequestUpdate = new ObContextMagazineIssueShop(snapshot,
				requestMeta,session,_magazineCode);
		return _obRequestUpdate;
	}

	public ObDomainRequestContext<List<MagazineIssueInfo>> requestLastIssue(
			ObDomainSnapshot<List<MagazineIssueInfo>> snapshot) {
		if (_obRequestLastIssue != null)
			return _obRequestLastIssue;
		ObClientServiceSession session = ObClientRootContext.getServiceRoot()
				.getSession();
		
			
		// Same call as in newUpdatingRequest except that the last argument is 1 instead of 0.
		ObRequestContext<List<MetaMagazineIssueInfo>> requestMeta = session
				.requestMetaMagazineIssue("Shops",_magazineCode, 0, 1);
		
		_obRequestLastIssue = new ObContextMagazineLastedIssueShop(_magazineCode,
				snapshot, requestMeta, session);
		
		
		return _obRequestLastIssue;
	}



}

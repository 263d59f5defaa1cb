/*
 * Loads the signed-in user's cached account details from an encrypted file in that user's folder,
 * and builds the request that refreshes them from the server. takeSnapshotCore reads the user
 * name, makes sure the folder exists, then decrypts the file and parses it as JSON. If the file is
 * absent or any step throws, the snapshot holds null. newUpdatingRequest reuses the user name
 * stored by takeSnapshotCore, so a snapshot must be taken before the first updating request.
 */
package com.melnevex.service;

import android.util.Log;

import com.melnevex.Utils;
import com.melnevex.data.AccountInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;

public class AccountInfoDomain extends ObDomain<AccountInfo> {
	private String _userName;
	
	@Override
	protected ObDomainSnapshot<AccountInfo> takeSnapshotCore() {
		// Kept in a field because newUpdatingRequest reads it later instead of asking the user
		// context again.
		_userName = ObClientRootContext.getServiceRoot().getUserContext().getUserName();
		File save = new File(ConfiguationDevice.getAppRootFile(), _userName);
		// The folder is created on first use so later writes into it have a parent; the boolean
		// from mkdir is not checked.
		if(save.isDirectory()==false || save.exists()==false){
			save.mkdir();
		}
		File fileread = new File(save,"accountInfomation.txt");
		AccountInfo info= null;
		// With no cached file, info stays null and the snapshot carries null.
		if(fileread.exists()){
			try {
				byte[] result = Utils.readAllByte(fileread);
				result = Utils.decrypt(result);
				String json = new String(result,"UTF-8");
				AccountInfoJsonConverter jConvert = new AccountInfoJsonConverter();
				info = jConvert.parse(json);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (JsonConvertException e) {
				Log.e("JsonConvertException","convert json error");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return new ObDomainSnapshot<AccountInfo>(info);
	}

	@Override
	public ObDomainRequestContext<AccountInfo> newUpdatingRequest(
			ObDomainSnapshot<AccountInfo> snapshot) {
		ObRequestAccountInfo requster = new ObRequestAccountInfo(_userName,ObClientRootContext.getServiceRoot().getSession());
		return requster;
	}

}

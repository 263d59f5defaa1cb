/*
 * Searches magazines by keyword in two steps and prepares the cover of each magazine's latest
 * issue. startCore runs a meta search over "_All"; when that search returns entries, requestInfo
 * fetches full magazine info for their codes and posts that result. Before posting, each magazine
 * whose latest-issue cover is missing on disk gets an ImageRequester, and these are handed to a
 * QImageReq, which is then started. A downloaded cover is encrypted and written at magazine level
 * and then copied into the latest issue's folder.
 */
package com.melnevex.service;

import android.graphics.Bitmap;
import android.os.Handler;

import com.melnevex.Utils;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MetaMagazineInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.CipherOutputStream;

public class ObRequestSearchMagazine extends ObRequestBaseSearch<List<MagazineInfo>> {

	public ObRequestSearchMagazine(ObClientServiceSession session, String keyword) {
		super(session, keyword);
	}
	
	@Override
	 protected void startCore(final Handler handler) {
		super.startCore(handler);
		

		ObRequestContext<List<MetaMagazineInfo>> requestMeta = _session.requestSearchMetaMagazine("_All", _keyword);
		requestMeta.setListener(new ObRequestListener<List<MetaMagazineInfo>>() {

			@Override
			public void requestDidStart() {

			}

			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<List<MetaMagazineInfo>> obRequestResult) {
				if (obRequestResult.isSuccess()) {
					if (obRequestResult.getData().size() > 0) {
						List<String> magazineID = new ArrayList<String>();
						List<MetaMagazineInfo> listMeta = obRequestResult.getData();
						for (MetaMagazineInfo info : listMeta) {
							magazineID.add(info.getCode());
						}
						requestInfo(magazineID);
					} else {
						// An empty search still fails but carries an empty list, while a
						// connection failure below carries null data.
						ObRequestResult<List<MagazineInfo>> resultfinish = new ObRequestResult<List<MagazineInfo>>(
								new ArrayList<MagazineInfo>(),
								"data not found", false);
						postResult(resultfinish);
					}
				} else {
					ObRequestResult<List<MagazineInfo>> resultfinish = new ObRequestResult<List<MagazineInfo>>(
							null, "connection false", false);
					postResult(resultfinish);
				}

			}
		});
		
		requestMeta.start(_context);
		
	}
	
	private void requestInfo(List<String> magazineID) {
	 
		ObRequestContext<List<MagazineInfo>> requestMagazineInfo = _session.requestMagazineInfo(magazineID);
		requestMagazineInfo.setListener(new ObRequestListener<List<MagazineInfo>>() {

			@Override
			public void requestDidStart() {

			}

			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<List<MagazineInfo>> obRequestResult) {
				
				List<MagazineInfo> listResult = obRequestResult.getData();
				List<ImageRequester> listRequestCover = listResult == null
						? new ArrayList<ImageRequester>() : getListRequestCover(listResult);
				if (listRequestCover.size() > 0) {
					
					_qRequest = new QImageReq(listRequestCover);
					
					_qRequest.start(_context);
				}

				// This is posted right after the cover queue starts, so cover paths set by
				// writeCoverToStore can reach these objects after the listener already has them.
				postResult(obRequestResult);
			}
		});
		requestMagazineInfo.start(_context);
	}
	
	
	private List<ImageRequester> getListRequestCover(List<MagazineInfo> listResult) {
		List<ImageRequester> listRequestCover = new ArrayList<ImageRequester>();
		for (MagazineInfo info : listResult) {
			// checkLatestIssuPath also creates the magazine and issue folders, so a lookup that
			// finds no cover still leaves empty folders behind.
			String coverPath = checkLatestIssuPath(info.getMagazineCode(), info.getLastedMagazineIssueInfo().getMagazineIssueCode());
			if (coverPath == null) {
				listRequestCover.add(requestCover(info, UpdateKind.Action.Update));
			} else {
				// A cover found here is referenced by its issue-level path, whereas a freshly
				// downloaded one is referenced by its magazine-level path; both files hold the
				// same encrypted bytes.
				info.setCoverPath(coverPath);
				info.getLastedMagazineIssueInfo().setCoverPath(coverPath);
				info.setCoverUrl(null);
			}
		}
		
		return listRequestCover;
	}
	

	private ImageRequester requestCover(
			final MagazineInfo newInfo, UpdateKind.Action action) {
		// The download uses the latest issue's cover URL, not the magazine's own.
		ImageRequester imageRequest = new ImageRequester(
				newInfo.getLastedMagazineIssueInfo().getCoverUrl());
		imageRequest.setListener(new ObRequestListener<byte[]>() {

			@Override
			public void requestDidStart() {

			}

			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<byte[]> obRequestResult) {
				if (obRequestResult.isSuccess()) {
					writeCoverToStore(newInfo, obRequestResult.getData());
				}
			}
		});
		return imageRequest;
	}
	
	public boolean writeCoverToStore(MagazineInfo info, byte[] imagedata) {
		File pathShop = new File(ConfiguationDevice.getRootFile(), "magazine");
		// mkdir is tried only when nothing at all exists at this path.
		if(!pathShop.isDirectory() && !pathShop.exists()) {
			pathShop.mkdir();
		}
		
		File pathDir = new File(pathShop, info.getMagazineCode());
		if (!pathDir.isDirectory() || !pathDir.exists()) {
			pathDir.mkdir();
		}
		
		
		File pathCover = new File(pathDir, "Cover."
				+ Bitmap.CompressFormat.JPEG);
		File latestIssueDir = new File (pathDir, info.getLastedMagazineIssueInfo().getMagazineIssueCode());
		if (!latestIssueDir.exists() && !latestIssueDir.isDirectory()) {
			latestIssueDir.mkdir();
		}
		File latestCoverPath = new File(latestIssueDir, "Cover."
				+ Bitmap.CompressFormat.JPEG);
		try {
			FileOutputStream fos = new FileOutputStream(pathCover);
			CipherOutputStream cos = new CipherOutputStream(fos,
					Utils.getCipher());
			try {
				cos.write(imagedata);
				// Closing the cipher stream writes its final block, so the copy below reads the
				// complete encrypted file.
				cos.close();
				// The encrypted cover is also kept in the latest issue's folder
				copyFile(pathCover, latestCoverPath);
				// Both paths point at the magazine-level file and are set only after the copy
				// succeeds; if the copy fails they stay unset and the method returns false.
				info.setCoverPath(pathCover.getPath());
				info.getLastedMagazineIssueInfo().setCoverPath(pathCover.getPath());
				
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					cos.close();
				} catch (Exception e) {
				}
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
	private String checkLatestIssuPath(String magazineInfoHeadCode, String latestIssueId) {

		File magazinePath = new File(ConfiguationDevice.getRootFile(), "magazine/"+magazineInfoHeadCode);
		if (!magazinePath.isDirectory() || !magazinePath.exists()) {
			magazinePath.mkdir();
		}

		File latestIIssueDir = new File(magazinePath, latestIssueId);
		if (!latestIIssueDir.isDirectory() || !latestIIssueDir.exists()) {
			latestIIssueDir.mkdir();
		}

		File cover = new File(latestIIssueDir, "Cover."+Bitmap.CompressFormat.JPEG);
		// Only the issue-level cover counts here, so a magazine-level Cover.JPEG on its own still
		// returns null and triggers a download.
		if (cover.exists()) {
			return cover.getPath();
		}

		return null;
	}
	
	/**
	 * Copies raw bytes in 1024-byte chunks until read returns -1; for example, a 2500-byte file
	 * takes reads of 1024, 1024 and 452 bytes. The destination is closed before the source, and
	 * the source is closed even if opening the destination fails.
	 */
	void copyFile( File src, File dst ) throws  IOException   {                
	    FileInputStream in = new FileInputStream(src);                
	    try {
	    FileOutputStream out = new FileOutputStream(dst);                
	    try {
	    byte[] buf = new byte[1024];                
	    int len;                
	    while ((len = in.read(buf)) > 0)
	    {                        
	        out.write(buf , 0 , len );          
	    }                
	    } finally {
	    out.close();                
	    }
	    } finally {
	    in.close();                
	    }
	}
	
	

}

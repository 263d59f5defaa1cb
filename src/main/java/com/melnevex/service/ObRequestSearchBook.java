/*
 * Searches books by keyword in two steps and prepares their cover images. startCore runs a meta
 * search over "_All"; when that search returns entries, requestInfo fetches full issue info for
 * their book codes and posts that result as this request's result. Before posting, each issue
 * whose cover file is missing on disk gets an ImageRequester, and these are handed to a QImageReq,
 * which is then started. Issues whose cover file exists get the local path and lose their URL, and
 * downloaded covers are stored encrypted by writeCoverToStore.
 */
package com.melnevex.service;

import android.graphics.Bitmap;
import android.os.Handler;

import com.melnevex.Utils;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.MetaMagazineIssueInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.CipherOutputStream;

public class ObRequestSearchBook extends ObRequestBaseSearch<List<MagazineIssueInfo>> {

	public ObRequestSearchBook(ObClientServiceSession session, String keyword) {
		super(session, keyword);

	}
	
	@Override
	 protected void startCore(final Handler handler) {
		super.startCore(handler);
		

		ObRequestContext<List<MetaMagazineIssueInfo>> requestMeta = _session.requestSearchMetaBook("_All", _keyword);
		requestMeta.setListener(new ObRequestListener<List<MetaMagazineIssueInfo>>() {

			@Override
			public void requestDidStart() {

			}

			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<List<MetaMagazineIssueInfo>> obRequestResult) {
				if (obRequestResult.isSuccess()) {
					// On success the data is assumed non-null. An empty list ends the search with
					// a failed result that still carries an empty list, unlike the connection
					// failure below, which carries null.
					if (obRequestResult.getData().size() > 0) {
						
						List<String> bookCodes = new ArrayList<String>();
						List<MetaMagazineIssueInfo> listMeta = obRequestResult.getData();
						for (MetaMagazineIssueInfo info : listMeta) {
							bookCodes.add(info.getBookCode());
						}
						requestInfo(bookCodes);
					} else {
						ObRequestResult<List<MagazineIssueInfo>> resultfinish = new ObRequestResult<List<MagazineIssueInfo>>(
								new ArrayList<MagazineIssueInfo>(),
								"data not found", false);
						postResult(resultfinish);
					}
				} else {
					ObRequestResult<List<MagazineIssueInfo>> resultfinish = new ObRequestResult<List<MagazineIssueInfo>>(
							null, "connection false", false);
					postResult(resultfinish);
				}

			}
		});
		
		requestMeta.start(_context);
		
	}
	
	private void requestInfo(List<String> bookCodes) {
	 
		ObRequestContext<List<MagazineIssueInfo>> requestMagazineInfo = _session.requestBookInfo(bookCodes);
		requestMagazineInfo.setListener(new ObRequestListener<List<MagazineIssueInfo>>() {

			@Override
			public void requestDidStart() {

			}

			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<List<MagazineIssueInfo>> obRequestResult) {
				
				List<MagazineIssueInfo> listResult = obRequestResult.getData();
				// A failed info request may carry null data; in that case no covers are requested,
				// but the result is still posted.
				List<ImageRequester> listRequestCover = listResult != null ? getListRequestCover(listResult)
						: new ArrayList<ImageRequester>();
				if (listRequestCover.size() > 0) {
					
					_qRequest = new QImageReq(listRequestCover);
					
					_qRequest.start(_context);
				}

				// This is posted right after the cover queue is started, not after it finishes, so
				// cover paths can be set on these same objects after the listener already has the
				// list.
				postResult(obRequestResult);
			}
		});
		requestMagazineInfo.start(_context);
	}
	
	private File getCoverPath(MagazineIssueInfo info) {
		// Bitmap.CompressFormat.JPEG prints as its enum name, so the file is Cover.JPEG under
		// books/<headCode>/<issueCode> in the root folder.
		File pathCover = new File(ConfiguationDevice.getRootFile()+"/books/" +info.getHeadCode() +"/" +info.getMagazineIssueCode(), "Cover."
				+ Bitmap.CompressFormat.JPEG);
		return pathCover;
	}
	
	protected List<ImageRequester> getListRequestCover(List<MagazineIssueInfo> listResult) {
		List<ImageRequester> listRequestCover = new ArrayList<ImageRequester>();
		for (MagazineIssueInfo info : listResult) {
			File coverPath = getCoverPath(info);
			if (!coverPath.exists()) {
				listRequestCover.add(requestCover(info, UpdateKind.Action.Update));
			} else {
				info.setCoverPath(coverPath.getPath());
				info.setCoverUrl(null);
			}
		}
		
		return listRequestCover;
	}
	

	private ImageRequester requestCover(
			final MagazineIssueInfo newInfo, UpdateKind.Action action) {
		ImageRequester imageRequest = new ImageRequester(
				newInfo.getCoverUrl());
		imageRequest.setListener(new ObRequestListener<byte[]>() {

			@Override
			public void requestDidStart() {

			}

			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<byte[]> obRequestResult) {
				// The local path is set only when both the download and the encrypted write
				// succeed; otherwise the info keeps its URL.
				if (obRequestResult.isSuccess() && writeCoverToStore(newInfo, obRequestResult.getData())) {
					newInfo.setCoverPath(getCoverPath(newInfo).getPath());
				}
				List<MagazineIssueInfo> sendBack = new ArrayList<MagazineIssueInfo>();
				sendBack.add(newInfo);
			}
		});
		return imageRequest;
	}
	
	public boolean writeCoverToStore(MagazineIssueInfo info, byte[] imagedata) {
		
		File pathCover = getCoverPath(info);
		// canWrite is false for a file that does not exist yet, so a missing cover causes the
		// parent folders to be created with mkdirs.
		if (!pathCover.canWrite()) {
			File dir = pathCover.getParentFile();
			dir.mkdirs();
		}
		
		try {
			FileOutputStream fos = new FileOutputStream(pathCover);
			CipherOutputStream cos = new CipherOutputStream(fos,
					Utils.getCipher());
			try {
				// Closing the CipherOutputStream finishes the cipher and writes its final block,
				// so the stored file is complete only after this close.
				cos.write(imagedata);
				cos.close();
				fos.close();
				
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					cos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
		
	}
 
}

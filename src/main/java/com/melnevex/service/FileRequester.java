/*
 * Fetches files in two stages. First the asset request given at construction runs; when it answers
 * with a non-empty FileInfo list, a background thread downloads each item's primary URL and
 * secondary URL (or reuses the primary bytes when there is none) and writes both encrypted. Each
 * FileInfo gets the target path, and the whole list is posted as one result tagged with the file
 * type. A queue listener set through setQListener with a slot id is told that slot is done once
 * the result is handled, success or not.
 */
package com.melnevex.service;

import android.os.Handler;

import com.melnevex.Utils;
import com.melnevex.data.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Asks the service where the requested files are, downloads each one on its own thread and keeps
 * it encrypted in the target file, with a small copy in thumbnail/ beside it. Then it frees its
 * slot in the queue, failures included.
 */
public class FileRequester extends ObRequestContext<List<FileInfo>> {

	private List<String> _requestIDList;
	private ObRequestContext<List<FileInfo>> _assetRequest;
	private File _targetFile;
	private String _fileType;
	/**
	 * Stays null unless setQListener is called, and then resultFinished reports to no queue.
	 */
	private QManagerListener_backup _qlistener;
	private int _slotID;

	public FileRequester(List<String> requestIDList, ObRequestContext<List<FileInfo>> assetRequest, File targetFile, String fileType) {
		_requestIDList = requestIDList;
		_assetRequest = assetRequest;
		_targetFile = targetFile;
		_fileType = fileType;
	}

	public void setQListener(QManagerListener_backup qlistener, int slotID) {
		_qlistener = qlistener;
		_slotID = slotID;
	}

	public List<String> getRequestListIdForTest() {
		return _requestIDList;
	}

	public boolean hasID(String id) {
		return _requestIDList.contains(id);
	}

	@Override
	protected void startCore(Handler handler) {
		_assetRequest.setListener(new ObRequestListener<List<FileInfo>>() {

			@Override
			public void requestDidStart() {
			}

			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<FileInfo>> result) {
				// A missing or empty list counts as a failure too, carrying the asset request's
				// message.
				if (result.isSuccess() && result.getData() != null && result.getData().size() > 0) {
					download(result.getData());
				} else {
					postResult(ObRequestResult.<List<FileInfo>>fail(result.getMessage()));
				}
			}
		});
		// Started only after its listener is set, so its answer cannot arrive unheard.
		_assetRequest.start(_context);
	}

	private void download(final List<FileInfo> listInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// mkdir returning false because the folder already exists is harmless; a
					// folder that cannot be made shows up as a write failure below.
					File thumbnailDir = new File(_targetFile.getParentFile(), "thumbnail");
					thumbnailDir.mkdir();
					for (FileInfo info : listInfo) {
						byte[] file = readUrl(info.getPrimaryUrl());
						// Without a secondary URL the thumbnail is the full file, so one download
						// serves both.
						byte[] thumbnail = info.getSecondUrl() == null ? file : readUrl(info.getSecondUrl());
						// The thumbnail keeps the target's file name, so it can be found from the
						// target path alone.
						writeFile(new File(thumbnailDir, _targetFile.getName()), thumbnail);
						writeFile(_targetFile, file);
						info.setFilePath(_targetFile.getPath());
					}
					// A failure in any item stops the loop and posts a single "Error Connection"
					// failure; files already written stay on disk.
					postResult(ObRequestResult.succes(listInfo, _fileType));
				} catch (Exception e) {
					e.printStackTrace();
					postResult(ObRequestResult.<List<FileInfo>>fail("Error Connection"));
				}
			}
		}).start();
	}

	private static byte[] readUrl(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200, redirects included, becomes an IOException and fails the
			// whole download.
			if (connection.getResponseCode() != 200) {
				throw new IOException("response " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			try {
				return Utils.readAllByte(in);
			} finally {
				in.close();
			}
		} finally {
			// Runs after the stream is closed, and also when reading throws.
			connection.disconnect();
		}
	}

	private static void writeFile(File file, byte[] data) throws Exception {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// The file holds only the ciphertext, so readers must go through Utils.decrypt.
			fos.write(Utils.encrypt(data));
		} finally {
			fos.close();
		}
	}

	@Override
	protected void cancelCore() {
		_assetRequest.cancel();
	}

	@Override
	protected synchronized void resultFinished(ObRequestResult<List<FileInfo>> result) {
		// The base handling runs first, so the result reaches its listener before the queue hears
		// that the slot is done.
		super.resultFinished(result);
		if (_qlistener != null) {
			_qlistener.requestFinished(_slotID);
		}
	}
}

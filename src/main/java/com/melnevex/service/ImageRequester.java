/*
 * Fetches an image with a GET on a worker thread and reports the bytes or a failure through
 * postResult. A queue manager that registers as QManagerListener is told through resultFinished
 * when the request ends, so it can start the next one. _finish is false from startCore until just
 * before the result is posted. Any status other than 200, a missing URL or an IOException all lead
 * to the same "Error Connection" failure.
 */
package com.melnevex.service;

import android.os.Handler;

import com.melnevex.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads the bytes at one URL on its own thread and posts exactly one success or failure
 * result, then tells its queue that it is done.
 */
public class ImageRequester extends ObRequestContext<byte[]>{

	private QManagerListener _qlistener;
	private URL _url;
	/**
	 * True before any start, so a requester that was never started reports finished.
	 */
	private boolean _finish =true;

	/**
	 * A malformed string leaves _url null; the request then fails on start instead of throwing
	 * here.
	 */
	public ImageRequester(String url){
		try {
			_url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void setQListener(QManagerListener qlistener){
		_qlistener = qlistener;
	}

	@Override
	protected void startCore(final Handler handler) {
		_finish = false;
		new Thread(new Runnable(){
			@Override
			public void run(){
				HttpURLConnection connection = null;
				try{
					if(_url == null){
						// Thrown on purpose so the null-URL case takes the same failure path as a
						// network error.
						throw new IOException("no url");
					}
					connection = (HttpURLConnection) _url.openConnection();
					int response = connection.getResponseCode();
					// A non-200 status skips this block and falls through to the failure after the
					// connection is closed in finally.
					if(response == 200){
						InputStream imageStream = connection.getInputStream();
						byte[] imageBytes;
						try{
							imageBytes = Utils.readAllByte(imageStream);
						}finally{
							// Closed in finally so the stream is released even when reading
							// throws.
							imageStream.close();
						}
						// Set before posting so a listener that checks isFinish sees true.
						_finish = true;
						postResult(ObVoidRequestResult.succes(imageBytes, "jpg"));
						// Returning here skips the failure post below; the finally block still
						// disconnects.
						return;
					}
				}catch(IOException e){
					e.printStackTrace();
				}finally{
					if(connection != null){
						connection.disconnect();
					}
				}
				_finish = true;
				postResult(ObVoidRequestResult.<byte[]>fail("Error Connection"));
			}
		}).start();
	}
	
	@Override
	protected void cancelCore() {

	}

	@Override
	protected synchronized void resultFinished(ObRequestResult<byte[]> result) {
		super.resultFinished(result);
		if(_qlistener != null){
			_qlistener.requestFinished(this);
		}
	}
	
	public boolean isFinish(){
		return _finish;
	}
	
}

package com.melnevex.service;

import android.os.Handler;
import android.os.Message;

import com.melnevex.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads the bytes at one URL on its own thread and sends exactly one success or failure
 * message.
 */
public class CopyOfImageRequester extends ObRequestContext<byte[]>{

	private int _slotID;
	private ImageRequestListener _qlistener;
	private URL _url;
	/**
	 * True before start and after the result message; false while a download runs.
	 */
	private boolean _finish =true;

	public CopyOfImageRequester(String url){
		try {
			// _url stays null when the string is malformed.
			_url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void setQListener(ImageRequestListener qlistener,int slotID){
		_slotID = slotID;
		_qlistener = qlistener;
	}

	@Override
	protected void startCore(final Handler handler) {
		_finish = false;
		new Thread(new Runnable(){
			@Override
			public void run(){
				try{
					HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
					int response = connection.getResponseCode();
					// Non-200 codes and IOException both fall through to the single failure
					// message below.
					if(response == 200){
						InputStream imageStream = connection.getInputStream();
						byte[] imageBytes = Utils.readAllByte(imageStream);
						imageStream.close();
						Message msg = new Message();
						msg.obj = ObVoidRequestResult.succes(imageBytes, "jpg");
						// Set before sending so a handler that checks isFinish sees true.
						_finish = true;
						handler.sendMessage(msg);
						return;
					}
				}catch(IOException e){
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = ObVoidRequestResult.fail("Error Connection");
				_finish = true;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	protected void cancelCore() {

	}
	
	public boolean isFinish(){
		return _finish;
	}
	
}

/*
 * Splash activity that restores a saved login and then closes itself after a short logo fade-in.
 * If user.txt exists under the app root, the stored user name becomes a new user context and the
 * device is marked as logged on. A handler shows the logo after 500 ms, fades it in, and finishes
 * the activity with result code 9 another 500 ms later.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.melnevex.R;
import com.melnevex.Utils;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.ObClientRootContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SplashScreen extends Activity {
    private boolean _active = true;
    private ImageView _imageLogoMelnevex;
    private AlphaAnimation _alphaAniamtion;
    private int _splashTime = 1000;
    
    private void checkOrientation(){
    	Display display = getWindowManager().getDefaultDisplay(); 
    	int width = display.getWidth();  // deprecated
    	int height = display.getHeight();  // deprecated
    }
    
    /** Called when the activity is first created. */
    @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        checkOrientation();
        _imageLogoMelnevex  = (ImageView)findViewById(R.id.logoMelnevex);
        // Fades from transparent to opaque over 250 ms; fill-after keeps the logo fully visible
        // once the animation ends.
        _alphaAniamtion = new AlphaAnimation(0f,1f);
        _alphaAniamtion.setFillAfter(true);
        _alphaAniamtion.setFillEnabled(true);
        _alphaAniamtion.setFillAfter(true);
        _alphaAniamtion.setDuration(250);
	     if(isSign()){
	    	 // readFile adds .txt to the name and returns null if the read fails, so the name
	    	 // comes from the same file that isSign checked.
	    	 String user=readFile("user");
	    		 ObClientRootContext.getServiceRoot().newUserContext(user);
	    		 ConfiguationDevice.setLogon(true);
	     }
        final Handler h = new Handler();
        // Timeline: the logo appears at 500 ms, the fade ends near 750 ms, and the activity
        // finishes at about 1000 ms.
        h.postDelayed(new Runnable() {
            public void run() {
            	_imageLogoMelnevex.setVisibility(View.VISIBLE);
            	_imageLogoMelnevex.startAnimation(_alphaAniamtion);
    	        h.postDelayed(new Runnable(){
    	        	 public void run() {
    	                   setResult(9);
    	        		 finish();
    	        	 }
    	        },500);

            }
         }, 500);
        
        
     }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
    /**
     * A saved login is detected only by whether user.txt exists; SigninPage writes that file after
     * a successful sign-in.
     */
    private boolean isSign(){
    	File file;
    	file = new File(ConfiguationDevice.getAppRootFile(), "user.txt");

    	return file.exists();
    	
    }
	/**
	 * Decodes the whole file as UTF-8; any read error is logged and gives null.
	 */
	private String readFile(String nameFile){
		File path = new File(ConfiguationDevice.getAppRootFile(), nameFile+".txt");
		String data = null;
		try {
			byte[] result = Utils.readAllByte(path);
			data= new String(result,"UTF-8");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	private void deleteToken(){
		File path = new File(ConfiguationDevice.getAppRootFile(), "token.txt");
		path.delete();
		File path2 = new File(ConfiguationDevice.getAppRootFile(), "user.txt");

	}
	/**
	 * Overwrites token.txt with the given bytes; failures are only logged.
	 */
	private void addToCache(byte[] data){
		
		  File path = new File(ConfiguationDevice.getAppRootFile(), "token.txt");

		  FileOutputStream fos;
		  try {
			  fos = new FileOutputStream(path);
				try{
					fos.write(data);
					fos.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		  
	}
	/**
	 * The empty body skips super, so the back key does not close the splash screen; only the
	 * delayed finish does.
	 */
	@Override
	public void onBackPressed() {
	
	}
}

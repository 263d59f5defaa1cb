/*
 * An activity that shows the login screen, choosing a portrait or landscape layout from the
 * display rotation. Register opens the registration page; sign-in is started for a result, and its
 * result code either finishes this activity or opens a reset-password dialog. Leaving with the
 * back key reports result code 10 to the caller.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;

import com.melnevex.R;

public class LoginPage_BackUp extends Activity {
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Display display = getWindowManager().getDefaultDisplay();
		// Returns the screen rotation as one of the Surface.ROTATION_ constants.
		int oriean = display.getOrientation();
		
		// rotated by 90 or 270 degrees uses the landscape layout
		if (oriean != Surface.ROTATION_90 && oriean != Surface.ROTATION_270) {
			this.setContentView(R.layout.login);
		} else {
			this.setContentView(R.layout.login_land);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		this.setResult(10);
		super.onBackPressed();

	}
	
	/**
	 * On click register.
	 * 
	 * @param target
	 *            the target
	 */
	public void onClickRegister(View target){
		
		Intent registerpage = new Intent(this,RegisterPage.class);
		startActivity(registerpage);
	}
	
	/**
	 * On click signin.
	 * 
	 * @param target
	 *            the target
	 */
	public void onClickSignin(View target){
		
		Intent signinpage = new Intent(this, SigninPage.class);
		// Started for a result so onActivityResult can react to how sign-in ended.
		startActivityForResult(signinpage, 1);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Code 12 closes this page as well; code 31 is passed on as the dialog id that
		// onCreateDialog handles.
		if (resultCode == 12) {
			this.finish();
		}else if(resultCode == 31)
		{
			this.showDialog(resultCode);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Unknown ids leave this null, so no dialog is created for them.
		AlertDialog alertDialog = null;
		switch (id) 
		{
		case 31://forget_password
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Reset your password");
			
			LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = factory.inflate(R.layout.forgetpassword, null);
			builder.setView(v);
			alertDialog = builder.create();
		}
			break;
		default:
			break;
		}
		return alertDialog;
	}
	
	
	public void AAAA() {
	}

}

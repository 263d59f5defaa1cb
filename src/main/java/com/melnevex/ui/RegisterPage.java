/*
 * Runs a sign-up form. onClickRegister checks email, password, retype, match, first name and last
 * name in that order, then sends a register request to the session from ObClientRootContext. On
 * success, the listener creates a user context, marks the device as logged on, writes the email to
 * user.txt through addToCache, and finishes with result code 11. The one-element _owner array lets
 * a pending request reach whichever RegisterPage instance exists after a configuration change; it
 * is carried across through onRetainNonConfigurationInstance. The terms and loading dialogs are
 * built on demand in onCreateDialog.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.R;
import com.melnevex.data.AuthenUserInfo;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ObVoidRequestResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPage extends Activity {
	/**
	 * Ids passed to showDialog and dismissDialog and resolved in onCreateDialog.
	 */
	private final static int DIALOG_TERMS =1;
	private final static int DIALOG_LOADING = 2;
	
	private EditText _etxtFirstName;
	private EditText _etxtLastName;
	
	private EditText _etxtEmail;
	private EditText _etxtPassword;
	private EditText _etxtRetype;
	/**
	 * One-slot holder for the live page. The request listener reads slot 0, a recreated page
	 * writes itself there, and onDestroy empties it when the page finishes for good.
	 */
	private RegisterPage[] _owner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Rotations of 90 and 270 degrees pick the landscape layout; both layouts need the same
	    // field ids, or the lookups below return null.
	    Display display = getWindowManager().getDefaultDisplay();
	    int oriean = display.getOrientation();
	    if (oriean == Surface.ROTATION_90 || oriean == Surface.ROTATION_270)
	    	this.setContentView(R.layout.register_land);
	    else
	    	this.setContentView(R.layout.register);
	    
	    _etxtFirstName =(EditText)findViewById(R.id.etxtFName);
	    _etxtLastName =(EditText)findViewById(R.id.etxtLName);
	    
	    _etxtEmail =(EditText)findViewById(R.id.etxtEmail);
	    _etxtPassword =(EditText)findViewById(R.id.etxtPassword);
	    _etxtRetype =(EditText)findViewById(R.id.etxtRetype);
	    
	    setTitle("Register");
	    // Null on a fresh start. After a rotation during a request, it is the array the request
	    // listener holds, and putting this instance in slot 0 routes the result here.
	    _owner = (RegisterPage[])getLastNonConfigurationInstance();
	    if (_owner != null) _owner[0] = this;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Passes the holder to the next instance; it is null if no request was started.
		return _owner;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A rotation is not finishing and leaves the slot alone. Leaving for good empties it, so a
		// late result returns without touching a destroyed page.
		if (isFinishing() && _owner != null && _owner[0] == this) _owner[0] = null;
	}
	
	private void sampleRegis()
	{
		_etxtFirstName.setText("Alex");
		_etxtLastName.setText("Sample");
		
		_etxtEmail.setText("alex@mail.example");
		_etxtPassword.setText("sample123");
		_etxtRetype.setText("sample123");
	}
	
	public void onClickRegister(View target)
	{		
		// The dialog goes up before validation, so each failed check below dismisses it again
		// before returning.
		showDialog(DIALOG_LOADING);
		String user = _etxtEmail.getText().toString();
		// invalidField rejects only null or empty text, so any non-empty email passes this check.
		if (invalidField(user))
		{
			Toast.makeText(getBaseContext(), "Invalide Email",Toast.LENGTH_SHORT).show();
			_etxtEmail.requestFocus();
			dismissDialog(DIALOG_LOADING);
			return;
		}
		
		final String pass = _etxtPassword.getText().toString();
		if (invalidField(pass))
		{
			Toast.makeText(getBaseContext(), "Invalide Password",Toast.LENGTH_SHORT).show();
			_etxtPassword.requestFocus();
			dismissDialog(DIALOG_LOADING);
			return;
		}
		
		String retype = _etxtRetype.getText().toString();
		if (invalidField(retype))
		{
			Toast.makeText(getBaseContext(), "Invalide Retype Password",Toast.LENGTH_SHORT).show();
			_etxtRetype.requestFocus();
			dismissDialog(DIALOG_LOADING);
			return;
		}
		
		// Runs only after both fields are known non-empty; a mismatch puts focus on the password
		// field.
		if(!pass.equals(retype))
		{
			Toast.makeText(getBaseContext(), "Password not match",Toast.LENGTH_SHORT).show();
			_etxtPassword.requestFocus();
			dismissDialog(DIALOG_LOADING);
			return;
		}
		
		String fname = _etxtFirstName.getText().toString();
		if (invalidField(fname))
		{
			Toast.makeText(getBaseContext(), "Invalide First Name",Toast.LENGTH_SHORT).show();
			_etxtFirstName.requestFocus();
			dismissDialog(DIALOG_LOADING);
			return;
		}
		
		String lname = _etxtLastName.getText().toString();
		if (invalidField(lname))
		{
			Toast.makeText(getBaseContext(), "Invalide Last Name",Toast.LENGTH_SHORT).show();
			_etxtLastName.requestFocus();
			dismissDialog(DIALOG_LOADING);
			return;
		}
		
		final String regisUser =user;
		// Each request gets a new holder naming this page. It becomes _owner, so a rotation passes
		// it on, and the listener reaches the page through it instead of capturing this.
		final RegisterPage[] owner = _owner = new RegisterPage[] { this };
		ObRequestContext<ObVoidRequestResult> requestRegister = ObClientRootContext.getServiceRoot().
				getSession().requestRegisterNewAccountRequest(user, pass, fname, lname);		
		requestRegister.setListener(new ObRequestListener<ObVoidRequestResult>() {
			@Override
			public void requestDidFinishedWithResult(ObRequestResult<ObVoidRequestResult> result) {
				final RegisterPage page = owner[0];
				// The slot is null once the page has finished for good, and the result is then
				// dropped.
				if (page == null) return;
				page.dismissDialog(DIALOG_LOADING);
				if(result.isSuccess())
				{
					ObVoidRequestResult info =result.getData();
					if(info.isSuccess())
					{
						// Makes the registered email the current user and flags the device as
						// logged on. The email bytes are then cached using the platform default
						// charset, before result code 11 is reported.
						ObClientRootContext.getServiceRoot().newUserContext(regisUser);
						ConfiguationDevice.setLogon(true);
						addToCache(regisUser.getBytes());
						page.setResult(11);								
						page.finish();
					}else
						Toast.makeText(getApplicationContext(), info.getMessage(), Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(getBaseContext(),result.getMessage(), Toast.LENGTH_SHORT).show();
				}						
			}
			
			@Override
			public void requestDidStart() {
				
			}
		});
	    // The listener runs later, possibly after the page that started the request has been
	    // replaced.
	    requestRegister.start(getApplicationContext());
	}
	
	
	private ObVoidRequestResult parseToObject(String json)
	{
		String msgError=null;
		boolean status=false;
		
		try {
			JSONObject objectParse = new JSONObject(json);
			JSONObject data = objectParse.getJSONObject("d");
			status=data.getBoolean("IsSuccess");
			msgError = data.getString("Message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ObVoidRequestResult o = new ObVoidRequestResult(null,msgError,status);
		return o;
	}
	
	public void onClickTermOfService(View target)
	{
		showDialog(DIALOG_TERMS);
	}
	
	/**
	 * With showDialog, Android builds each id's dialog once and reuses it, so the terms file is
	 * read only the first time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		  case DIALOG_TERMS:
			  AlertDialog.Builder builder = new AlertDialog.Builder(RegisterPage.this);
			  builder.setTitle("MELNEVEX License Agreement and Terms of Service");
			  ScrollView sv = new ScrollView(this);
			  TextView tv = new TextView(this);
			  
			  InputStream termFile = getResources().openRawResource(R.raw.term);
			  ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			  try {
				// Reads one byte at a time until -1 signals end of stream; an IOException keeps
				// whatever was read before it.
				int i = termFile.read();
				while (i != -1)
				{
					byteArray.write(i);
					i = termFile.read();
				}
				termFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			  
			  // ByteArrayOutputStream.toString decodes the bytes with the platform default
			  // charset.
			  tv.setText(byteArray.toString());
			  tv.setTextColor(Color.WHITE);
			  tv.setPadding(10, 10, 10, 10);
			  sv.addView(tv);
			  builder.setView(sv);
			  dialog = builder.create();
			  break;
		  case DIALOG_LOADING:
			  ProgressDialog loading = new ProgressDialog(this);
			  loading.setMessage("Loading. Please wait...");
			  dialog =loading;
		      break;
		  // Unknown ids yield a null dialog.
		  default:
			  break;
		}
	  return dialog;
	}

	
	/**
	 * True for null or empty text; whitespace-only text counts as filled.
	 */
	private boolean invalidField(String data)
	{
		return data == null || data.equals("");
	}
	
	private void AuthenUser(final String username,final String password)
	{
		ObRequestContext<AuthenUserInfo> authen = ObClientRootContext.getServiceRoot().
				getSession().newAuthenticationRequest(username, password);
		
		authen.setListener(new ObRequestListener<AuthenUserInfo>() {
			@Override
			public void requestDidFinishedWithResult(ObRequestResult<AuthenUserInfo> result) {
				if(result.isSuccess())
				{
					if(result.getData().IsSuccess())
					{
						ObClientRootContext.getServiceRoot().newUserContext(username);
						ConfiguationDevice.setLogon(true);
						addToCache(username.getBytes());
						setResult(11);
						finish();
					}else
						Toast.makeText(getApplicationContext(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
					if(!isFinishing())finish();
				}						
			}
			
			@Override
			public void requestDidStart() {
				
			}
		});
		authen.start(getApplicationContext());
	}
	
	/**
	 * Overwrites user.txt in the directory from ConfiguationDevice.getAppRootFile() with data.
	 * Open, write and close failures are only logged, so the caller cannot tell whether the data
	 * was stored.
	 */
	private void addToCache(byte[] data)
	{		
		File path = new File(ConfiguationDevice.getAppRootFile(),"user.txt");
		FileOutputStream fos;	
		
		try {
			fos = new FileOutputStream(path);
			try {
				fos.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// Closing in finally releases the file handle even when the write throws.
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}							    		    
	}
}

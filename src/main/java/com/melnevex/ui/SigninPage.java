/*
 * Sign-in screen that checks a user name and password through the service root. On success it
 * marks the device as logged on, creates the user context, saves the user name to user.txt under
 * the app root and finishes with result code 12. An optional ResultReceiver, taken from the
 * intent's serviceReceiver extra, learns the outcome: 88 when the server accepts the login, and 89
 * for any failure or a back press. A managed loading dialog covers both the sign-in and the
 * password-reset requests, and a second managed dialog collects the user name for a reset.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnevex.R;
import com.melnevex.data.AuthenUserInfo;
import com.melnevex.property.ConfiguationDevice;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ObUserContext;
import com.melnevex.service.ObVoidRequestResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SigninPage extends Activity
{
	/**
	 * Managed-dialog ids used with showDialog, dismissDialog and removeDialog; onCreateDialog
	 * branches on them.
	 */
	private static final int LOADING = 3;
	private static final int OPEN_FORGET_DIALOG = 4;
	private ObRequestContext<AuthenUserInfo> _authen;
	private String _user;
	private ProgressDialog _loadingdialog;
	EditText _etxtUserName;
	ResultReceiver _serviceReceiver;
	ObRequestListener<ObVoidRequestResult> _sessionListener = new ObRequestListener<ObVoidRequestResult>()
	{

		@Override
		public void requestDidStart()
		{
			
		}
		@Override
		public void requestDidFinishedWithResult(ObRequestResult<ObVoidRequestResult> result)
		{
			if(result.isSuccess()){
				signin();
			}
		}
		
	};
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		if (id == LOADING)
		{
			if (_loadingdialog == null)
			{
				_loadingdialog = new ProgressDialog(this);
				// Cancelling also dismisses the dialog, so the dismiss listener below still resets
				// the state.
				_loadingdialog.setCancelable(true);
				_loadingdialog.setMessage("Loading. Please wait...");
				
			}
			_loadingdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					removeDialog(LOADING);
					_loadingdialog = null;
				}
			});
			dialog = _loadingdialog;
		}
		else if(id == OPEN_FORGET_DIALOG){
			// The activity caches this dialog after its first creation, so reopening it shows the
			// same view, with any text left from before.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Reset your password");
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.forgetpassword,null);
			Button btnSubmit = (Button)v.findViewById(R.id.btnSubmit);
			final EditText userName = (EditText)v.findViewById(R.id.etxtData);
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					requestPassword(userName.getText().toString());
					
				}
			});
			builder.setView(v);
			dialog = builder.create();
			
			
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
		Button loginu = new Button(getApplicationContext());
		_serviceReceiver = getIntent().getParcelableExtra("serviceReceiver");

		loginu.setText("Login U");
		_etxtUserName = (EditText) findViewById(R.id.etxtUser);
		final ObUserContext userContext = ObClientRootContext.getServiceRoot().getUserContext();
		// When a user is already logged in, the user name field is filled in for them.
		if(userContext.isLogin()){
			_etxtUserName.setText(userContext.getUserName());
		}
		loginu.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				EditText etxtpassword = (EditText) findViewById(R.id.etxtPassword);
				_etxtUserName.setText("tester@mail.example");
				etxtpassword.setText("PASSWORD_PLACEHOLDER");

			}
		});
		final LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout02);
		setTitle("Signin");
		final Button btnlogon = (Button) findViewById(R.id.btnlogin);
		btnlogon.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// The dialog is shown before the request so that the result handler has a dialog
				// to dismiss.
				showDialog(LOADING);
				signin();

			}

		});
		final Button btnForgotPassword = (Button)findViewById(R.id.btnForgotPassword);
		btnForgotPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(OPEN_FORGET_DIALOG);
				
			}
		});

	}

	Thread _signinThead = new Thread(new Runnable() {

		@Override
		public void run() {
			signin();
		}
	});

	/**
	 * Reads both fields at the moment of the call and starts the authentication request; _user
	 * keeps the entered name for the result handler.
	 */
	private void signin()
	{
		EditText etxtuser = (EditText) findViewById(R.id.etxtUser);
		_user = etxtuser.getText().toString();
		EditText etxtpassword = (EditText) findViewById(R.id.etxtPassword);

		ObClientRootContext root = ObClientRootContext.getServiceRoot();

		_authen = root.requestUserContext(_user, etxtpassword.getText().toString());

		_authen.setListener(new ObRequestListener<AuthenUserInfo>()
		{
			// Check authen

			@Override
			public void requestDidStart()
			{

			}

			@Override
			public void requestDidFinishedWithResult(ObRequestResult<AuthenUserInfo> result)
			{
				// dismissDialog is called only while the dialog object exists and is showing,
				// since a back press or an earlier dismiss may already have cleared it.
				if (_loadingdialog != null&& _loadingdialog.isShowing())
				{
					dismissDialog(LOADING);

				}

				if (_serviceReceiver != null)
				{
					// 88 needs both a successful request and a server answer that reports success;
					// a rejected login and a failed request both send 89.
					if (result.isSuccess() && result.getData().IsSuccess())
					{
						_serviceReceiver.send(88,null);
					}
					else{
						_serviceReceiver.send(89,null);
					}
				}
				if (result.isSuccess())
				{

					// The user context is created and user.txt written before finish, and
					// SplashScreen checks that file on the next launch.
					if (result.getData().IsSuccess() == true)
					{

						ConfiguationDevice.setLogon(true);
						ObClientRootContext.getServiceRoot().newUserContext(_user);
						addToCache(_user.getBytes());
						setResult(12);
						finish();
						Toast.makeText(getBaseContext(), "Login suceess", Toast.LENGTH_SHORT).show();
					}

					else
					{
						// The request went through but the server refused the login, so its
						// message is shown and the activity stays open for another try.
						Toast.makeText(getBaseContext(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();

					}
				}
				else
				{
					// On a failed request the server's message is shown when data came back;
					// otherwise the request's own message is shown.
					if (result.getData() != null)
						Toast.makeText(getBaseContext(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
					else
					{
						Toast.makeText(getBaseContext(), result.getMessage(), Toast.LENGTH_SHORT).show();

					}
				}
			}
		});
		_authen.start(getApplicationContext());
	}

	/**
	 * Overwrites user.txt with the given bytes. Write and close errors are only logged, and close
	 * runs in finally so the stream is closed even when the write fails.
	 */
	private void addToCache(byte[] data)
	{

		File path = new File(ConfiguationDevice.getAppRootFile(), "user.txt");

		FileOutputStream fos;
		try
		{
			fos = new FileOutputStream(path);
			try
			{
				fos.write(data);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed()
	{
		// A pending sign-in is cancelled only when no loading dialog object exists; when one
		// exists it is just dismissed. The receiver always gets 89, so leaving by back counts as a
		// failed sign-in.
		if(_loadingdialog != null){
			if(_loadingdialog.isShowing()){
				dismissDialog(LOADING);
			}
		}else if(_authen != null){
			_authen.cancel();
		}
		
		if(_serviceReceiver != null){
			_serviceReceiver.send(89,null);
		}
		super.onBackPressed();
	}
	/**
	 * Shows the loading dialog, then asks the session to send a password-reset email for the given
	 * user name. The reset dialog closes only when both the request and its result succeed;
	 * otherwise it stays open for a retry.
	 */
	private void requestPassword(String userName){
		
		showDialog(LOADING);
		ObRequestContext<ObVoidRequestResult> request = ObClientRootContext.getServiceRoot().getSession().requestPasswordResetEmail(userName);
		request.setListener(new ObRequestListener<ObVoidRequestResult>() {			
			@Override
			public void requestDidStart() {
			}
			@Override
			public void requestDidFinishedWithResult(
					ObRequestResult<ObVoidRequestResult> result) {
				if (_loadingdialog != null && _loadingdialog.isShowing()) {
					dismissDialog(LOADING);
				}
				if(result.isSuccess() && result.getData().isSuccess()) {
					Toast.makeText(getApplicationContext(), "Please check your email for get new password.", Toast.LENGTH_LONG).show();
					dismissDialog(OPEN_FORGET_DIALOG);
				}
				else{
					Toast.makeText(getApplicationContext(), "Request fail please try agine later.", Toast.LENGTH_SHORT).show();
				}
					
				
			}
		});
		request.start(getApplicationContext());
		
	}
}

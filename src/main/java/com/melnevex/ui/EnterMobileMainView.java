/*
 * Lets the user activate by mobile number. The send button saves the typed number and starts
 * client detection. If detection returns a non-empty number whose operator lowercases to "ais" and
 * that equals the typed number, a redeem request starts with no password. Otherwise a
 * one-time-password request runs, and on success a password dialog feeds the number and password
 * into the same redeem request. `_activateFlow` holds every request, and `_requestingService`
 * holds the latest one started, which a back press cancels while loading shows.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.R;
import com.melnevex.data.MobileDetectClientInfo;
import com.melnevex.data.RedeemInfo;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObRequestContext;
import com.melnevex.service.ObRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ObVoidRequestResult;

public class EnterMobileMainView extends Activity{

	/**
	 * Dialog ids passed to `showDialog` and dispatched in `onCreateDialog`; each id must stay
	 * distinct.
	 */
	private static final int LOADING = 1;
	private static final int ENTERPASSWORD = 2;
	

	private EditText _etxtMobile;
	private Button _btnSend;
	/**
	 * Holds the number as it was at the moment of the click; detection compares against it and the
	 * OTP request is sent for it.
	 */
	private String _sendNumberString = "";
	/**
	 * Assigned only when the password dialog is built, so it is null until `ENTERPASSWORD` has
	 * been shown once.
	 */
	private EditText _txtDatapassword;
	
	private TextView _txtErrorMessage;
	private ProgressDialog _loadingDialog;
	/**
	 * Points at whichever request started last. It is overwritten by each of detect, OTP and
	 * activate, so only that one is cancelled on back.
	 */
	private ObRequestContext<?> _requestingService;
	/**
	 * Request listeners post through this handler to get back onto the thread that built the
	 * activity before touching views or dialogs.
	 */
	private Handler _handler = new Handler();
	private ActivateFlow _activateFlow = new ActivateFlow();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.entermobile);
		initComponent();
	}
	
	// ------------------------------------------------------------+
	// private method
	// ------------------------------------------------------------+
	private void initComponent() {
		_etxtMobile = (EditText) this.findViewById(R.id.etxtMobile);
		_txtErrorMessage = (TextView) this.findViewById(R.id.txtErrorMessage);

		_btnSend = (Button) this.findViewById(R.id.btnSend);
		_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read before posting, so detection uses the value at click time even
				// if the field changes before the runnable runs.
				_sendNumberString = _etxtMobile.getText().toString();
				_handler.post(new Runnable() {
					@Override
					public void run() {
						detectMobilePhone();
					}
				});
				
			}
		});

	}
	
	// ------------------------------------------------------------+
	// dialog
	// ------------------------------------------------------------+

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case LOADING:
			// The progress dialog is created once and kept in the field. `removeDialog` on dismiss
			// makes the next `showDialog(LOADING)` call back into this method, which then returns
			// the same instance.
			if (_loadingDialog == null) {
				_loadingDialog = new ProgressDialog(this);
				_loadingDialog.setCancelable(true);
				_loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						removeDialog(LOADING);
					}
				});
			}
			dialog = _loadingDialog;
			break;
		// Built once per activity by the managed-dialog cache, since `ENTERPASSWORD` is never
		// removed; later shows reuse this view and its password field.
		case ENTERPASSWORD:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Please enter password");
			LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = factory.inflate(R.layout.forgetpassword, null);

			TextView txt = (TextView) v.findViewById(R.id.txtDescription);
			txt.setVisibility(View.GONE);
			_txtDatapassword = (EditText) v.findViewById(R.id.etxtData);

			Button btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					_handler.post(new Runnable() {
						public void run() {
							String asswordString = _txtDatapassword.getText().toString();
							// Empty input only shows a toast and leaves the dialog open. Otherwise
							// activation uses the mobile field's current text, not
							// `_sendNumberString`.
							if (asswordString == null || asswordString.equals("")) {
								Toast.makeText(EnterMobileMainView.this.getApplicationContext(), "Please enter password", Toast.LENGTH_LONG).show();
							}
							else {
								activate(_etxtMobile.getText().toString(), asswordString);
							}
							
						}
					});
				}
			});
			builder.setView(v);
			dialog = builder.create();
			break;
		}
		return dialog;
	}
	
	/**
	 * Shows loading, then starts detection. Every branch of the result ends in `activate`,
	 * `requestPassword`, or a toast that also closes the loading dialog.
	 */
	private void detectMobilePhone() {
		showLoading("Activateing. Please wait...");
		_activateFlow.detect = ObClientRootContext.getServiceRoot().getSession().DetectClientInfo();
		_activateFlow.detect.setListener(new ObRequestListener<MobileDetectClientInfo>() {
			@Override
			public void requestDidStart() { }
			@Override
			public void requestDidFinishedWithResult( final ObRequestResult<MobileDetectClientInfo> result) {
				
				_handler.post(new Runnable() {	
					@Override
					public void run() {
						if (result.isSuccess()) {
							MobileDetectClientInfo info = result.getData();
							String phoneNumber = info.getMSISDN();
							String operator = info.getOperator();
							// Example: the user types 123, and detection returns 123 with operator
							// "AIS". That activates without a password. If detection returns 456,
							// or any other operator, an OTP is requested for 123 instead.
							if (phoneNumber != null 
									&& !phoneNumber.equals("")
										&& operator.toLowerCase().equals("ais")) {
								
								if (phoneNumber.equals(_sendNumberString)) {
									activate(phoneNumber, null);
								}
								else {
									requestPassword(_sendNumberString);
								}
										
							}
							else {
								requestPassword(_sendNumberString);
							}
						}
						else {
							// Only the failure branch closes loading here; on success the dialog
							// stays up until activate or the OTP result closes it.
							closeLoading();
							Toast.makeText(EnterMobileMainView.this.getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
						}
						
					}
				});
			}
		});
		_activateFlow.detect.start(this.getApplicationContext());
		_requestingService = _activateFlow.detect;
	}

	/**
	 * The `isShowing` check keeps `dismissDialog` from running when the dialog was never created
	 * or is already gone.
	 */
	private void closeLoading() {
		if (_loadingDialog != null && _loadingDialog.isShowing()) {
			dismissDialog(LOADING);
		}
	}
	
	/**
	 * `showDialog` runs `onCreateDialog` first, so `_loadingDialog` is non-null by the time its
	 * message is set.
	 */
	private void showLoading(String message) {
		showDialog(LOADING);
		_loadingDialog.setMessage(message);
	}
	
	private void activate(String phoneNumber, String password) {
		// Builds the receipt as "1.0;" plus the number, and plus ";" and the password when one is
		// given. Example: number 123 with password 99 gives "1.0;123;99".
		String transactionReceipt = "1.0;";
		if (password == null) {
			transactionReceipt += phoneNumber;
		}
		else{
			transactionReceipt += (phoneNumber + ";" + password);
		}
		_activateFlow.requestActivate = ObClientRootContext.getServiceRoot().getSession().requestRedeemProduct(transactionReceipt, "", "AIS_F1");
		_activateFlow.requestActivate.setListener(new ObRequestListener<RedeemInfo>() {
	
			@Override
			public void requestDidStart() { }
	
			@Override
			public void requestDidFinishedWithResult(ObRequestResult<RedeemInfo> result) {
				closeLoading();
	
				if (result.isSuccess()) {
					RedeemInfo info = result.getData();
					if (info.isSuccess()) {
						Toast.makeText(EnterMobileMainView.this.getApplicationContext(), info.getMessage(), Toast.LENGTH_LONG).show();
						_txtErrorMessage.setTextColor(Color.GREEN);
						_txtErrorMessage.setText(info.getMessage());
						// On a successful redeem, the activity returns result code 66 to its
						// caller and closes.
						setResult(66);
						EnterMobileMainView.this.finish();
					}
					else {
						_txtErrorMessage.setTextColor(Color.RED);
						_txtErrorMessage.setText(info.getMessage());
						Toast.makeText(EnterMobileMainView.this.getApplicationContext(), info.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(EnterMobileMainView.this.getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});

		
		// Avoids showing loading a second time when coming straight from detection, where it is
		// still visible. After the OTP path it was closed, so it is shown again.
		if (_loadingDialog != null) {
			if (!_loadingDialog.isShowing()) {
				showLoading("Activateing. Please wait...");
			}
		}
		else {
			showLoading("Activateing. Please wait...");
		}
		_activateFlow.requestActivate.start(this.getApplicationContext());
		_requestingService = _activateFlow.requestActivate;
	}
	
	private void requestPassword(String phoneNumber) {
		_activateFlow.requestOneTimePassword = ObClientRootContext.getServiceRoot().getSession().requestOneTimePassword(phoneNumber);
		_activateFlow.requestOneTimePassword.setListener(new ObRequestListener<ObVoidRequestResult>() {
			@Override
			public void requestDidStart() {}
			@Override
			public void requestDidFinishedWithResult(final ObRequestResult<ObVoidRequestResult> success) {
				// Loading is closed before the post, so the password dialog appears without the
				// progress dialog over it.
				closeLoading();
				_handler.post(new Runnable() {
					@Override
					public void run() {
						if (success.isSuccess()) {
							ObVoidRequestResult result = success.getData();
							if (result.isSuccess()) {
								showDialog(ENTERPASSWORD);
							}
							else {
								Toast.makeText(EnterMobileMainView.this.getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
						else {
							Toast.makeText(EnterMobileMainView.this.getApplicationContext(), success.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
		_activateFlow.requestOneTimePassword.start(getApplicationContext());
		_requestingService = _activateFlow.requestOneTimePassword;
	}
	
	/**
	 * Holds the three request contexts of one activation attempt so they can be cancelled
	 * together.
	 */
	private class ActivateFlow {
		ObRequestContext<MobileDetectClientInfo> detect;
		ObRequestContext<RedeemInfo> requestActivate;
		ObRequestContext<ObVoidRequestResult> requestOneTimePassword;
		/**
		 * Cancels each request that was started and then clears all three fields.
		 */
		void stopService() {
			if (detect!=null) {
				detect.cancel();
			}
			if (requestOneTimePassword!=null) {
				requestOneTimePassword.cancel();
			}
			if (requestActivate!=null) {
				requestActivate.cancel();
			}
			detect = null;
			requestOneTimePassword = null;
			requestActivate = null;
		}
	}
	/**
	 * If a loading dialog was ever created, only the latest request is cancelled, and only while
	 * loading is showing. `stopService` runs only when no loading dialog exists yet. Both paths
	 * then fall through to the default back handling.
	 */
	@Override
	public void onBackPressed() {
		if (_loadingDialog!=null) {
			if (_loadingDialog.isShowing() && _requestingService!=null) {
				_requestingService.cancel();
			}
		}
		else {
			_activateFlow.stopService();
		}
		
		super.onBackPressed();
	}
	
}

/*
 * Shows a screen that sends one SMS, with the number and body taken from the launching Intent's
 * extras, and reports the send and delivery outcomes in a result text view. onCreate fills the
 * fields and wires two buttons. Send calls sendSMS, which registers a sent receiver and a
 * delivered receiver, then hands the message to SmsManager with matching PendingIntents. The
 * receivers write status through setSmsResult. unregisterReceivers drops the current pair both
 * before each new send and in onDestroy, and Cancel ends the screen with result code 65.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.R;

public class ObSendSMSMainView extends Activity{
	private Button _btnSend;
	private Button _btnCancel;
	private TextView _txtAddress,_txtMessage,_txtResult;
	/**
	 * Set once in onCreate from the extras and not updated afterwards; the Send check and sendSMS
	 * use these values rather than reading the text views again.
	 */
	private String _number,_message;
	/**
	 * Both are assigned together in sendSMS, but unregisterReceivers tests and clears only
	 * _sentReceiver, so that field alone marks whether a pair is registered.
	 */
	private BroadcastReceiver _sentReceiver, _deliveredReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras both values are empty, and Send asks for them.
		Bundle sendInfo = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		setContentView(R.layout.smssender);
		_btnSend =(Button)findViewById(R.id.btnSend);
		_btnCancel =(Button)findViewById(R.id.btnCancel);
		
		_txtAddress =(TextView)findViewById(R.id.txtNumber);
		_txtMessage =(TextView)findViewById(R.id.txtMessage);
		_txtResult =(TextView)findViewById(R.id.txtResult);
		
		// The extras keys "address" and "sms_body" are the ones this screen reads; a caller using
		// other keys gets empty text.
		_number = sendInfo.getString("address", "");
		_message =sendInfo.getString("sms_body", "");
		
		_txtAddress.setText(_number);
		_txtMessage.setText(_message);
		
		_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears status text left from an earlier send before this attempt writes a new
				// one.
				ObSendSMSMainView.this._txtResult.setText("");
				
				// If either value is empty, only a toast appears and nothing is sent.
				if (_number.length()>0 && _message.length()>0)				
		            sendSMS(_number, _message);    
		        else
		            Toast.makeText(getBaseContext(), "Please enter both phone number and message.", 
		                Toast.LENGTH_SHORT).show();		
			}
		});	
		
		_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns result code 65 to a caller that started this screen for a result; the
				// send path never sets a result.
				setResult(65);				
				finish();
			}
		});	
	}
	
	

	/**
	 * The sent PendingIntent fires an SMS_SENT broadcast when the message leaves the device or
	 * fails to, and the delivered one fires SMS_DELIVERED when a delivery report comes back. Each
	 * receiver maps getResultCode() to a toast plus a green or red status line.
	 */
	private void sendSMS(String phoneNumber, String message)
	{        
	    String SENT = "SMS_SENT";
	    String DELIVERED = "SMS_DELIVERED";

	    // The same action string with request code 0 and flags 0 makes the system return the
	    // existing PendingIntent on repeated sends instead of creating a new one.
	    PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
	        new Intent(SENT), 0);

	    PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
	        new Intent(DELIVERED), 0);

	    // One pair of receivers serves the screen: a new send replaces the previous pair.
	    unregisterReceivers();
	    //---when the SMS has been sent---
	    registerReceiver(_sentReceiver = new BroadcastReceiver(){
	        @Override
	        public void onReceive(Context arg0, Intent arg1) {
	            // A result code not listed here matches no case and leaves the status line
	            // unchanged.
	            switch (getResultCode())
	            {
	                case Activity.RESULT_OK:
	                    Toast.makeText(getBaseContext(), "SMS sent", 
	                            Toast.LENGTH_SHORT).show();
	                    // RESULT_OK here only means the message left the device; delivery is
	                    // reported separately by the second receiver.
	                    setSmsResult("Sms sending...",true);
	                    break;
	                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	                    Toast.makeText(getBaseContext(), "Generic failure", 
	                            Toast.LENGTH_SHORT).show();
	                    setSmsResult("Sms Cannot send",false);
	                    break;
	                case SmsManager.RESULT_ERROR_NO_SERVICE:
	                    Toast.makeText(getBaseContext(), "No service", 
	                            Toast.LENGTH_SHORT).show();
	                    setSmsResult("Sms Cannot send",false);
	                    break;
	                case SmsManager.RESULT_ERROR_NULL_PDU:
	                    Toast.makeText(getBaseContext(), "Null PDU", 
	                            Toast.LENGTH_SHORT).show();
	                    setSmsResult("Sms Cannot send",false);
	                    break;
	                case SmsManager.RESULT_ERROR_RADIO_OFF:
	                    Toast.makeText(getBaseContext(), "Radio off", 
	                            Toast.LENGTH_SHORT).show();	                    
	                    setSmsResult("Sms Cannot send",false);
	                    break;	
	            }
	        }        
	    }, new IntentFilter(SENT));

	    //---when the SMS has been delivered---
	    registerReceiver(_deliveredReceiver = new BroadcastReceiver(){
	        @Override
	        public void onReceive(Context arg0, Intent arg1) {
	            switch (getResultCode())
	            {
	                case Activity.RESULT_OK:
	                    Toast.makeText(getBaseContext(), "", 
	                            Toast.LENGTH_SHORT).show();
	                    setSmsResult("SMS delivered,Please wait for recive password.",true);
	                    break;
	                case Activity.RESULT_CANCELED:
	                    Toast.makeText(getBaseContext(), "SMS not delivered.", 
	                            Toast.LENGTH_SHORT).show();
	                    setSmsResult("Please try agine latar.",false);
	                    break;                        
	            }
	        }        
	    }, new IntentFilter(DELIVERED));        

	    // sendTextMessage sends the body as a single part, and the null service-centre argument
	    // selects the default.
	    SmsManager sms = SmsManager.getDefault();
	    sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);        
	}
	
	/**
	 * Does nothing before the first send. After a send, it unregisters both receivers, because
	 * sendSMS always registers them as a pair.
	 */
	private void unregisterReceivers()
	{
		if (_sentReceiver != null) {
			unregisterReceiver(_sentReceiver);
			unregisterReceiver(_deliveredReceiver);
			_sentReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Receivers registered on the Activity are removed before it goes away; otherwise Android
		// reports a leaked receiver.
		unregisterReceivers();
		super.onDestroy();
	}

	/**
	 * Green marks progress or success and red marks failure; the text replaces any earlier status.
	 */
	private void setSmsResult(String txt,boolean isSuccess)
	{
		if(isSuccess)
			_txtResult.setTextColor(Color.GREEN);
		else
			_txtResult.setTextColor(Color.RED);
		
		_txtResult.setText(txt);
	}
	
}

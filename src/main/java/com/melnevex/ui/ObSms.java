/*
 * Wraps SMS sending and incoming-SMS parsing around a Context. The constructor registers a
 * listener with ObSmsReciever through a static call. Once a SmsListener has been set through
 * setSmsListner, incoming text is toasted and turned into an SmsIncommingResult that holds either
 * a 7-character code or the whole message. sendSMS sends an SmsInfo through SmsManager and
 * registers one-shot receivers that toast the sent and delivery outcomes.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.melnevex.data.SmsIncommingResult;
import com.melnevex.data.SmsInfo;

public class ObSms {
	/**
	 * Used for toasts, receiver registration and PendingIntents for as long as this object lives.
	 */
	private Context _context;
	private SmsListener _smslistener;
	

		public ObSms(final Context context) {
			_context = context;
			
		    ObSmsReciever.setSmsListner(new ObSmsRecieverListener() {
				@Override
				public void onRevieverSms(String txtSms) {
					// Messages that arrive while no SmsListener is set are ignored entirely, with
					// no toast either.
					if(_smslistener!=null)
					{
						Toast.makeText(_context,txtSms, Toast.LENGTH_LONG).show();		
						final String msgPromo ="รหัสผ่านของท่านคือ";
						
						// the 7-character code follows the marker text and one separator
						int msgPromoIdx =txtSms.indexOf(msgPromo);
						SmsIncommingResult data;
						// The length check needs room for the marker, one separator and 7 code
						// characters. With the marker at index 10 and marker length L, the text
						// must be at least 10+L+8 long, and the code is the substring from 10+L+1
						// to 10+L+8. If the marker is absent or the text is too short, the whole
						// message goes out with the failure flag.
						if(msgPromoIdx>-1 && txtSms.length()>=msgPromoIdx+msgPromo.length()+8)
						{
							msgPromoIdx=msgPromoIdx+ msgPromo.length()+1;
							String code = txtSms.substring(msgPromoIdx,msgPromoIdx+7);
							data = new SmsIncommingResult(true,code);							
						}else
							data = new SmsIncommingResult(false,txtSms);																				
						_smslistener.onIncomingSms(data);
					}					
				}
			});
		   
		}
		
		/**
		 * Replaces any earlier listener; passing null stops both parsing and toasting of incoming
		 * messages.
		 */
		public void setSmsListner(SmsListener smsListener)
		{
			_smslistener =smsListener;
		}
		
	    /**
	     * Each call registers a fresh pair of receivers, and each receiver removes itself when it
	     * handles its first broadcast.
	     */
	    public void sendSMS(SmsInfo info)
	    {        
	        String SENT = "SMS_SENT";
	        String DELIVERED = "SMS_DELIVERED";

	        // The same action string with request code 0 and flags 0 lets the system hand back the
	        // existing PendingIntent on later sends.
	        PendingIntent sentPI = PendingIntent.getBroadcast(_context, 0,
	            new Intent(SENT), 0);

	        PendingIntent deliveredPI = PendingIntent.getBroadcast(_context, 0,
	            new Intent(DELIVERED), 0);

	        //---when the SMS has been sent---
	        _context.registerReceiver(new BroadcastReceiver(){
	            @Override
	            public void onReceive(Context arg0, Intent arg1) {
	                // Unregistering before handling the result makes this receiver one-shot.
	                _context.unregisterReceiver(this);
	                switch (getResultCode())
	                {
	                    case Activity.RESULT_OK:
	                        Toast.makeText(_context, "SMS sent", 
	                                Toast.LENGTH_SHORT).show();
	                        break;
	                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	                        Toast.makeText(_context, "Generic failure", 
	                                Toast.LENGTH_SHORT).show();
	                        break;
	                    case SmsManager.RESULT_ERROR_NO_SERVICE:
	                        Toast.makeText(_context, "No service", 
	                                Toast.LENGTH_SHORT).show();
	                        break;
	                    case SmsManager.RESULT_ERROR_NULL_PDU:
	                        Toast.makeText(_context, "Null PDU", 
	                                Toast.LENGTH_SHORT).show();
	                        break;
	                    case SmsManager.RESULT_ERROR_RADIO_OFF:
	                        Toast.makeText(_context, "Radio off", 
	                                Toast.LENGTH_SHORT).show();
	                        break;	
	                }
	            }        
	        }, new IntentFilter(SENT));

	        //---when the SMS has been delivered---
	        _context.registerReceiver(new BroadcastReceiver(){
	            @Override
	            public void onReceive(Context arg0, Intent arg1) {
	                // Removes itself on the first delivery broadcast, like the sent receiver.
	                _context.unregisterReceiver(this);
	                switch (getResultCode())
	                {
	                    case Activity.RESULT_OK:
	                        Toast.makeText(_context, "Please wait a moment receive password.", 
	                                Toast.LENGTH_SHORT).show();
	                        break;
	                    case Activity.RESULT_CANCELED:
	                        Toast.makeText(_context, "SMS not delivered.", 
	                                Toast.LENGTH_SHORT).show();
	                        break;                        
	                }
	            }        
	        }, new IntentFilter(DELIVERED));        

	        SmsManager sms = SmsManager.getDefault();
	        // The address and body come from the SmsInfo getters; the null service-centre argument
	        // selects the default.
	        sms.sendTextMessage(info.getAddress(), null, info.getMessage(), sentPI, deliveredPI);        
	    }
	}

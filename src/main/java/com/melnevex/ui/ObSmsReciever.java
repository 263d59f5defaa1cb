package com.melnevex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives android.provider.Telephony.SMS_RECEIVED. The bodies of all parts of the message are
 * joined in order and handed to the one static listener, if one is set.
 */
public class ObSmsReciever extends BroadcastReceiver {
	private static ObSmsRecieverListener _listener;

	/**
	 * Replaces any earlier listener.
	 */
	public static void setSmsListner(ObSmsRecieverListener listener) {
		_listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		StringBuilder txtSms = new StringBuilder();
		for (SmsMessage message : messages) {
			txtSms.append(message.getMessageBody());
		}
		if (_listener != null) {
			_listener.onRevieverSms(txtSms.toString());
		}
	}
}

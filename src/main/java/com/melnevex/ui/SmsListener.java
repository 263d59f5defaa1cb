/*
 * Callback interface that receives an incoming SMS result object.
 */
package com.melnevex.ui;

import com.melnevex.data.SmsIncommingResult;

interface SmsListener {
	public void onIncomingSms(SmsIncommingResult smsIncommingResult);
}

/*
 * Callback that receives the text of an incoming SMS, which ObSms parses.
 */
package com.melnevex.ui;

public interface ObSmsRecieverListener {
	void onRevieverSms(String txtSms);
}

/*
 * Creates the payment service on the first call, using the URL set at that moment, and returns
 * that same instance on every later call. A later setURL does not affect the service already
 * created.
 */
package com.melnevex.service;

import java.net.URL;

public class ObClientServicePaymentFactory {
	private URL _url;
	private ObClientServicePayment _paymentService;

	public void setURL(URL url) {
		_url = url;
	}

	public ObClientServicePayment getPaymentService() {
		if (_paymentService == null) {
			_paymentService = new ObClientServicePayment(_url);
		}

		return _paymentService;
	}

}

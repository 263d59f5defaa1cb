/*
 * Runs the session's account request. On success it writes the account's JSON to the user's
 * account cache before passing the same result on; a failure is passed on without touching the
 * cache.
 */
package com.melnevex.service;

import com.melnevex.data.AccountInfo;

import android.os.Handler;

/**
 * Fetches the account of the signed-in user and keeps it encrypted in
 * <user>/accountInfomation.txt, which AccountInfoDomain reads.
 */
public class ObRequestAccountInfo extends ObDomainRequestContext<AccountInfo> {

	private String _userName;
	private ObClientServiceSession _session;
	private ObRequestContext<AccountInfo> _request;

	public ObRequestAccountInfo(String userName, ObClientServiceSession session) {
		_userName = userName;
		_session = session;
	}

	@Override
	protected void startCore(Handler handler) {
		// The base start keeps the handler that update posts need.
		super.startCore(handler);
		_request = _session.requestAccountInfo();
		_request.setListener(new ObRequestListener<AccountInfo>() {

			@Override
			public void requestDidStart() {
			}

			@Override
			public void requestDidFinishedWithResult(ObRequestResult<AccountInfo> result) {
				if (result.isSuccess()) {
					// Written before the result is posted, so a listener that reads the domain
					// then sees the new account.
					writeCache(_userName, "accountInfomation.txt", result.getData().parseToJson());
				}
				postResult(result);
			}
		});
		_request.start(_context);
	}

	@Override
	protected void cancelCore() {
		// Null if cancel comes before start.
		if (_request != null) {
			_request.cancel();
		}
		super.cancelCore();
	}
}

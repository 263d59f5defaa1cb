/*
 * Chains two requests. The meta request passed in runs first, and the book code of its first entry
 * is used to ask the session for that issue's full info. Each stage turns a failure or an empty
 * list into a failed result, so a success always has at least one element. Cancelling stops both
 * stages; the second stage exists only once the first has returned data.
 */
package com.melnevex.service;

import android.os.Handler;

import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.MetaMagazineIssueInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest issue of one magazine: the shop meta asked for one issue, then that issue's info.
 * Success carries a list whose element 0 is the latest issue.
 */
public class ObContextMagazineLastedIssueShop extends ObRequestBaseMagazineIssueContext {

	private ObRequestContext<List<MagazineIssueInfo>> _requestContext;

	public ObContextMagazineLastedIssueShop(String magazineCode,
			ObDomainSnapshot<List<MagazineIssueInfo>> snapshot,
			ObRequestContext<List<MetaMagazineIssueInfo>> metaRequestContext,
			ObClientServiceSession session) {
		super(snapshot, metaRequestContext, session);
		_magazineType = 0;
	}

	@Override
	protected void startCore(final Handler handler) {
		_metaRequestContext.setListener(new ObRequestListener<List<MetaMagazineIssueInfo>>() {
			@Override
			public void requestDidStart() {
			}

			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<MetaMagazineIssueInfo>> result) {
				if (!result.isSuccess()) {
					postResult(new ObRequestResult<List<MagazineIssueInfo>>(null, result.getMessage(), false));
				} else if (result.getData().size() == 0) {
					postResult(new ObRequestResult<List<MagazineIssueInfo>>(null, "no Data", false));
				} else {
					List<String> listID = new ArrayList<String>();
					// Only the first meta entry is used; any others are ignored.
					listID.add(result.getData().get(0).getBookCode());
					_requestContext = _session.requestMagazineIssues(listID);
					_requestContext.setListener(new ObRequestListener<List<MagazineIssueInfo>>() {
						@Override
						public void requestDidStart() {
						}

						@Override
						public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
							// A successful but empty answer becomes a "no Data" failure, matching
							// the meta stage.
							if (result.isSuccess() && result.getData().size() == 0) {
								result = new ObRequestResult<List<MagazineIssueInfo>>(null, "no Data", false);
							}
							postResult(result);
						}
					});
					_requestContext.start(_context);
				}
			}
		});
		// The listener above is set before the base class's start runs.
		super.startCore(handler);
	}

	@Override
	protected void cancelCore() {
		_metaRequestContext.cancel();
		// Null until the meta stage has succeeded with data.
		if (_requestContext != null) {
			_requestContext.cancel();
		}
		super.cancelCore();
	}
}

/*
 * Bundles a magazine, one of its issues, a list of subscriptions and an int magazine type, set by
 * the constructor and read through getters; the fields are package-private, so code in the same
 * package can reach them directly.
 */
package com.melnevex.data.ui;

import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.SubscriptionInfo;

import java.util.List;

public class ObPreviewInfo {
	/*
	 * Properties.
	 */
	MagazineInfo _magazineInfo;
	MagazineIssueInfo _magazineIssueInfo;
	List<SubscriptionInfo> _subscription;
	int _magazineType;

	/*
	 * Constructor.
	 */
	public ObPreviewInfo(MagazineInfo magazineInfo,
			MagazineIssueInfo magazineIssueInfo,
			List<SubscriptionInfo> subscription, int magazineType) {
		_magazineInfo = magazineInfo;
		_magazineIssueInfo = magazineIssueInfo;
		// The list reference is kept as given, so later changes by the caller show through
		// getSubscriptionInfo.
		_subscription = subscription;
		_magazineType = magazineType;
	}

	/*
	 * Getter.
	 */
	public MagazineInfo getMagazineInfo() {
		return _magazineInfo;
	}

	public MagazineIssueInfo getMagazineIssueInfo() {
		return _magazineIssueInfo;
	}

	public List<SubscriptionInfo> getSubscriptionInfo() {
		return _subscription;
	}

	public int getMagazineType() {
		return _magazineType;
	}
}

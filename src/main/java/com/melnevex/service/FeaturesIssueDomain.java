/*
 * Loads the featured magazine issues of the signed-in user from the encrypted feature.txt in that
 * user's folder under the app root. It also builds the request that refreshes them from the shop
 * service.
 */
package com.melnevex.service;

import com.melnevex.Utils;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.property.ConfiguationDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The featured issues: the snapshot is the feature.txt cache that ObContextMagazineIssueFeature
 * writes, and that context brings it up to date.
 */
public class FeaturesIssueDomain extends ObDomain<List<MagazineIssueInfo>> {

	@Override
	protected ObDomainSnapshot<List<MagazineIssueInfo>> takeSnapshotCore() {
		// The path includes the current user name, so each user has a separate cache.
		File fileread = new File(ConfiguationDevice.getAppRootFile(), ObClientRootContext.getServiceRoot().getUserContext().getUserName() + "/feature.txt");
		List<MagazineIssueInfo> listinfo = new ArrayList<MagazineIssueInfo>();
		// A missing cache, or one that cannot be decrypted or parsed, gives an empty list instead
		// of an error, so no features show until the update request answers.
		if (fileread.exists()) {
			try {
				String json = new String(Utils.decrypt(Utils.readAllByte(fileread)));
				listinfo = new MagazineIssueJsonConverter().listConverter().parse(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ObDomainSnapshot<List<MagazineIssueInfo>>(listinfo);
	}

	@Override
	public ObDomainRequestContext<List<MagazineIssueInfo>> newUpdatingRequest(ObDomainSnapshot<List<MagazineIssueInfo>> snapshot) {
		ObClientServiceSession session = ObClientRootContext.getServiceRoot().getSession();
		// The snapshot is handed on together with the session, which the context uses for its
		// follow-up requests.
		return new ObContextMagazineIssueFeature(snapshot, session.requestMetaMagazineIssue("Shops", CategoryInfo.CODE_FEATURE, 0, 0), session);
	}
}

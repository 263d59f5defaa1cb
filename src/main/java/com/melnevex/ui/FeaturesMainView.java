/*
 * Shows featured magazine issues as swipeable pages: the scroll page controller asks
 * pageStateChange for each page, which builds an issue view from _dataInfoList at that page index.
 * makeList reads the features domain snapshot into _dataInfoList and starts an updating request
 * whose listener merges deleted, updated and added issues into that list and tells the controller
 * how the page count changed. The orientation flag set through setOri is handed to each page view
 * and to the controller when it is reset.
 */
package com.melnevex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melnevex.R;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.service.FeaturesIssueDomain;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.FeaturesMagazineIssueItemView;
import com.melnevex.ui.custom.PageViewInfo;
import com.melnevex.ui.custom.ScrollPageController;

import java.util.ArrayList;
import java.util.List;

public class FeaturesMainView extends LinearLayout implements ScrollPageRequestListener {

	private List<MagazineIssueInfo> _dataInfoList = new ArrayList<MagazineIssueInfo>();
	private boolean _orient_land;
	private ScrollPageController _list;

	public FeaturesMainView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.feature, this, true);
		_list = (ScrollPageController) findViewById(R.id.listfeater);
		// Registers this view so the controller calls pageStateChange to build pages on demand.
		_list.setViewerListener(this);
	}

	private void makeList() {
	
		ObClientRootContext.getServiceRoot();
		FeaturesIssueDomain featureDomain = null;

		ObDomainSnapshot<List<MagazineIssueInfo>> snapshot = featureDomain.takeSnapShot();
		_dataInfoList = snapshot.getInfolist();

		ObDomainRequestContext<List<MagazineIssueInfo>> domainRequest = featureDomain.newUpdatingRequest(snapshot);
		domainRequest.setUpdateListener(new ObDomainUpdateRequestListener<List<MagazineIssueInfo>>() {

			@Override
			public void requestDidStart() {
			}

			@Override
			public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {

			}

			@Override
			public void requestitemDidUpdate(List<MagazineIssueInfo> listInfo, UpdateKind.Action action) {
				// A delete replaces the whole list and resets the controller to the new page
				// count.
				if (action == UpdateKind.Action.Delete) {
					_dataInfoList = listInfo;
					_list.setDataList(null, _orient_land, _dataInfoList.size(), false);
				} else if (action == UpdateKind.Action.Update) {

					// Each incoming issue replaces the first entry with the same issue code;
					// issues with no match are dropped, and the scan costs incoming times
					// existing.
					for (int i = 0, size = listInfo.size(); i < size; i++) {
						MagazineIssueInfo updateInfo = listInfo.get(i);

						for (int j = 0, sizej = _dataInfoList.size(); j < sizej; j++) {
							String id = _dataInfoList.get(j).getMagazineIssueCode();

							if (id.equals(updateInfo.getMagazineIssueCode())) {

								_dataInfoList.set(j, updateInfo);
								break;
							}
						}
					}

				} else if (action == UpdateKind.Action.Add) {

					// Each added issue is appended and the controller gets one more page, keeping
					// page count equal to list size.
					for (int i = 0, size = listInfo.size(); i < size; i++) {
						_dataInfoList.add(listInfo.get(i));
						_list.addItemList();

					}

				}

			}

			@Override
			public void updateProgressValue(int successPercent) {

			}
		});
		domainRequest.start(getContext());
	}
	
	/**
	 * Takes effect only for pages and resets created after the call; existing pages keep their
	 * orientation.
	 */
	public void setOri(boolean orient_land){
		_orient_land = orient_land;
	}


	@Override
	public void renderActive() {

	}

	@Override
	public View pageStateChange(PageViewInfo pageViewInfo) {
		FeaturesMagazineIssueItemView itemView = new FeaturesMagazineIssueItemView(getContext());
	
		// The page index must be within _dataInfoList, so the controller's page count has to track
		// the list as the update listener keeps it.
		itemView.setInfo(_dataInfoList.get(pageViewInfo.getPageIndex()), _orient_land);

		return itemView;
	}
 
	private void backup_JsonDummy() {
	}
}

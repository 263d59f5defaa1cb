/*
 * Shows the user's library issues in a grid in one of three layouts: grouped by magazine (one
 * entry per head code), all issues by date, or the issues of one magazine. loadData fills the
 * visible map from the library domain's snapshot, moves every ID listed by the removed domain into
 * the hidden map, then starts an update request whose callbacks rebuild the shown list. In edit
 * mode 2 a tap asks the listener to confirm deletion; mode 3 restores hidden issues. The layout
 * flags and all three collections are static, so they outlive and are shared by instances.
 * stopService writes the hidden IDs back and commits them, and runs when the view is detached.
 */
package com.melnevex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.melnevex.FilterList;
import com.melnevex.R;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.service.LibraryIssueDomain;
import com.melnevex.service.MagazineRemovedDomain;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObClientServiceSessionFactory;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.LibraryMagazineIssueGridItemView;
import com.melnevex.ui.custom.LibraryMagazineIssueGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryMagazineMainView extends BaseMainViewLibrary implements ButtonEventListener,
		ObDomainUpdateRequestListener<List<MagazineIssueInfo>> {

	/**
	 * Static, so a new instance starts in whatever layout the last one left; the values match
	 * By_Title, By_Date and By_InGroup below.
	 */
	public static int _mode = 0; // 0 == by name, 1 == by date, 4 == by group
									// magazine
	public static boolean _group = true; // true group by name , false show all
											// issue

	public static final int By_Title = 0;
	public static final int By_Date = 1;
	public static final int By_InGroup = 4;

	/** The _filterpoint. */
	private int _filterpoint = 0; // 0 == by name, 1 == by date, 4 == by group
									// magazine

	/** The _gridview. */
	private LibraryMagazineIssueGridView _gridview;

	/** The Constant MENUITEM_ID_FILTER. */
	private static final int MENUITEM_ID_FILTER = 3;

	/** The Constant DATE_PICKER_ID. */
	private static final int DATE_PICKER_ID = 0;

	/**
	 * Issues the user has hidden, keyed by issue code; an issue moves between this map and
	 * _myLibInfoList when it is hidden or restored.
	 */
	private static Map<String, MagazineIssueInfo> _removedInfoList = new HashMap<String, MagazineIssueInfo>();

	/**
	 * What the grid shows now, rebuilt by FilterList from one of the maps; in the single-magazine
	 * layout its first entry's head code tells which magazine is open.
	 */
	private static List<MagazineIssueInfo> _onShowingList = new ArrayList<MagazineIssueInfo>();

	/**
	 * Visible library issues keyed by issue code, so an issue arriving again from a snapshot or
	 * update replaces its entry instead of adding a second one.
	 */
	private static Map<String, MagazineIssueInfo> _myLibInfoList = new HashMap<String, MagazineIssueInfo>();

	/** The _loading. */
	private ProgressDialog _loading;

	/**
	 * Both domains are assigned only in loadData, so hiding, restoring, opening an issue or
	 * committing needs loadData to have run first.
	 */
	private MagazineRemovedDomain _removedDomain;

	private MenuItem _menuItemState;

	/** The _instant magazine issue info. */
	private MagazineIssueInfo _instantMagazineIssueInfo;

	private LibraryIssueDomain _libraryDomain;

	/**
	 * Instantiates a new library main view
	 * 
	 * @param context
	 *            the context
	 * @param objectFactory
	 *            the object factory
	 */

	public LibraryMagazineMainView(Context context, ObClientServiceSessionFactory objectFactory) {
		// The layout must be inflated before initListView, which finds the grid by id inside it.
		super(context, objectFactory);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.librarymagazine, this, true);
		initListView();
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(getContext(), "long click on library", Toast.LENGTH_LONG).show();
				return false;
			}
		});

	}

	/**
	 * Hidden issues in _removedInfoList are kept.
	 */
	public void clear() {
		_myLibInfoList.clear();
		_onShowingList.clear();
		_gridview.clear();
		_gridview.notificateData();
	}

	public void notificateData() {

		if (_gridview != null) {
			_gridview.notificateData();
		}
	}

	private void showLoading() {
		if (_loading == null) {
			_loading = new ProgressDialog(getContext());
			_loading.setMessage("loading data please wait...");
		}
		_loading.show();
	}

	/**
	 * Dropping the reference makes the next showLoading build a new dialog.
	 */
	private void closeLoading() {
		if (_loading != null && _loading.isShowing()) {
			_loading.dismiss();
		}
		_loading = null;
	}

	public void setOnGridLongClickListener(OnLongClickListener listener) {
	}

	/**
	 * Inits the list view.
	 */
	private void initListView() {
		_gridview = (LibraryMagazineIssueGridView) this.findViewById(R.id.mylibrarylist);
		_gridview.setMagazineType(0);
		_gridview.setListener(this, new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long presses on grid items go to the inherited _listener when one is set;
				// returning true consumes the event.
				if (_listener != null) {
					_listener.libraryLongClickListener(v);
				}
				return true;
			}
		});

		// The maps are static, so a new view first shows whatever an earlier instance loaded,
		// grouped by title, until loadData runs.
		_onShowingList = FilterList.filterByTitle(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()));
		_gridview.setListInfo(_onShowingList, _group, _mode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melnevex.ui.ButtonEventListener#gotButtonClick(android.view.View,
	 * android.view.View)
	 */
	@Override
	public void gotButtonClick(View v, View item) {

		// The tapped issue is remembered for makeInGroup, makeEditRemove, closeEditMode and
		// removeInstantMagazineIssueInfo, which read its head code or issue code.
		LibraryMagazineIssueGridItemView itemview = (LibraryMagazineIssueGridItemView) item;
		MagazineIssueInfo info = itemview.getInfo();
		_instantMagazineIssueInfo = info;

		// A tap in the grouped layout opens that magazine's issues sorted by date. In restore edit
		// mode the group is built from hidden issues, so only those can be restored.
		if (_group == true) {
			_group = false;
			_mode = 4;
			_listener.changeLocationName(info.getMagazineName());
			 
			if (_isEdite == false)
			{
				_mode = 4;
				_onShowingList = FilterList.filterByMagazineName(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()),
						info.getHeadCode());

				_gridview.setListInfo(_onShowingList, _group, _mode);
				_gridview.sortByDate();
				_gridview.notificateInvalidate();
			}
			else 
			{
				
				if (_editMode == 2) 
				{
					_onShowingList = FilterList.filterByMagazineName(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()),
							info.getHeadCode());
					_gridview.setListInfo(_onShowingList, _group, _mode);
					_gridview.sortByDate();
				}
				else if (_editMode == 3) 
				{
					_onShowingList = FilterList.filterByMagazineName(new ArrayList<MagazineIssueInfo>(_removedInfoList.values()),
							info.getHeadCode());
					_gridview.setListInfo(_onShowingList, _group, _mode);
					_gridview.sortByDate();
				}
			}
		} else {
			// open issue
			if (_isEdite == false) 
			{
				// Opening an issue stops the library domain first; a tap in the title layout
				// outside a group does nothing here.
				if (_mode == 4 || _mode == 1) 
				{
					_libraryDomain.stopService();
					_listener.openViewer(info, info.getIssueName(),0);
				}
			}
			//edit mode
			else 
			{
				// Deletion goes through the listener's alert, which is expected to call
				// removeInstantMagazineIssueInfo using the issue stored above.
				if (_editMode == 2) {// delete
					_listener.alertDeleteIssue(_instantMagazineIssueInfo);

				} else if (_editMode == 3) {// restore

					// The domain's list follows at once, so an update does not hide the issue again.
					// The removed IDs are committed in stopService.
					MagazineIssueInfo restoreInfo = _removedInfoList.remove(info.getMagazineIssueCode());
					if (restoreInfo != null) {
						_myLibInfoList.put(restoreInfo.getMagazineIssueCode(), restoreInfo);
					}
					_removedDomain.takeSnapShot().getInfolist().remove(info.getMagazineIssueCode());
					// Removes by equals on MagazineIssueInfo, while the maps and the domain list
					// are matched by issue code.
					_onShowingList.remove(info);
					_gridview.removeInfo(info);
				}
			}
		}
	}

	/**
	 * Needs a prior tap, since the group comes from _instantMagazineIssueInfo's head code.
	 */
	public void makeInGroup() {
		_mode = 4;
		_group = false;
		_onShowingList = FilterList.filterByMagazineName(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()),
				_instantMagazineIssueInfo.getHeadCode());
		_gridview.setListInfo(_onShowingList, _group, _mode);
	}

	public void makeGroupByTitle() {
		_mode = 0;
		_group = true;
		_onShowingList = FilterList.filterByTitle(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()));
		_gridview.setListInfo(_onShowingList, _group, _mode);
	}

	/**
	 * Hides the last tapped issue, also from the domain's list that an update reads. It is
	 * persisted only when stopService commits.
	 */
	public void removeInstantMagazineIssueInfo() {
		// The domain list is only appended when the issue was still visible, so hiding the same
		// issue twice adds its code once.
		MagazineIssueInfo removeInfo = _myLibInfoList.remove(_instantMagazineIssueInfo.getMagazineIssueCode());
		if (removeInfo != null) {
			_removedInfoList.put(removeInfo.getMagazineIssueCode(), removeInfo);
			_removedDomain.takeSnapShot().getInfolist().add(removeInfo.getMagazineIssueCode());
		}
		_onShowingList.remove(_instantMagazineIssueInfo);
		_gridview.removeInfo(_instantMagazineIssueInfo);
	}

	public void makeGroupByDate() {
		_mode = 1;
		_group = false;
		_onShowingList = FilterList.filterByDate(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()));
		_gridview.setListInfo(_onShowingList, _group, _mode);
	}

	/**
	 * Rebuilds from visible issues only, which takes the list back from the hidden issues shown
	 * while restoring; a layout other than date or single magazine while ungrouped keeps the
	 * current list.
	 */
	public void closeEditMode() {
		_isEdite = false;
		if (_group == true) {
			_onShowingList = FilterList.filterByTitle(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()));
			_gridview.setListInfo(_onShowingList, _group);
			_gridview.sortByName();

		} else {

			if (_mode == 4) {
				_onShowingList = FilterList.filterByMagazineName(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()), _instantMagazineIssueInfo.getHeadCode());
			} else if (_mode == 1) {
				_onShowingList = FilterList.filterByDate(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()));
			}
			_gridview.setListInfo(_onShowingList, _group);
			_gridview.sortByDate();
		}

		_gridview.setNormalMode();
	}

	/**
	 * In the grouped layout the shown list is kept and only the grid switches to delete mode.
	 */
	public void makeEditRemove() {
		_isEdite = true;
		_editMode = 2;
		if (_group == true) {

		} else {
			if (_mode == 1) {
				_onShowingList = FilterList.filterByDate(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()));
			} else {
				_onShowingList = FilterList.filterByMagazineName(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()),
						_instantMagazineIssueInfo.getHeadCode());
			}
			_gridview.setListInfo(_onShowingList, _group, _mode);
			_gridview.sortByDate();
		}

		_gridview.setEditMode(_editMode);
	}

	/**
	 * Shows hidden issues in the current layout; grouped with a mode other than By_Title leaves
	 * the shown list as it was.
	 */
	public void makeEditRestore() {
		_isEdite = true;
		_editMode = 3;
		if (_group == true) {
			if (_mode == By_Title) {
				_onShowingList = FilterList.filterByTitle(new ArrayList<MagazineIssueInfo>(_removedInfoList.values()));
			}
		} else {
			if (_mode == By_Date) {
				_onShowingList = FilterList.filterByDate(new ArrayList<MagazineIssueInfo>(_removedInfoList.values()));
			} else if (_mode == By_InGroup) {
				_onShowingList = FilterList.filterByMagazineName(new ArrayList<MagazineIssueInfo>(_removedInfoList.values()),
						_instantMagazineIssueInfo.getHeadCode());
			}
		}
		_gridview.setListInfo(_onShowingList, _group, _mode);
		_gridview.setEditMode(_editMode);
	}

	/**
	 * Sets the _listener.
	 * 
	 * @param mainListener
	 *            the _listener
	 */
	public void setMainListener(LibraryListener mainListener) {
		_listener = mainListener;
	}

	/**
	 * Sets the filterpoint.
	 * 
	 * @param filterpoint
	 *            the new filterpoint
	 */
	public void setFilterPoint(int filterpoint) {
		_filterpoint = filterpoint;
	}

	private void setJsonData() {
	}

	/**
	 * Moves each ID on the removed domain's list from the visible map to the hidden map. Example:
	 * visible {A, B, C} and list [B, X] give visible {A, C} and hidden {B}; X is ignored, so
	 * running it again changes nothing.
	 */
	private void markHidden() {
		List<String> listRemoved = _removedDomain.takeSnapShot().getInfolist();
		if (listRemoved.size() > 0) {
			for (String removeID : listRemoved) {
				MagazineIssueInfo removeInfo = _myLibInfoList.remove(removeID);
				if (removeInfo != null) {
					_removedInfoList.put(removeID, removeInfo);
				}
			}
		}
	}

	/**
	 * Load data.
	 * 
	 * @param isCacheOnly
	 *            the is cache only
	 */
	public void loadData(boolean isCacheOnly) {
		showLoading();
		_libraryDomain = ObClientRootContext.getServiceRoot().getUserContext().getLibraryIssueDomain();
		ObDomainSnapshot<List<MagazineIssueInfo>> snapshot = _libraryDomain.takeSnapShot();

		_removedDomain = ObClientRootContext.getServiceRoot().getUserContext().getMagazineRemovedDomain(0);

		// Merged into the static map, so issues from earlier loads stay unless a later entry with
		// the same code replaces them.
		for (MagazineIssueInfo info : snapshot.getInfolist()) {
			_myLibInfoList.put(info.getMagazineIssueCode(), info);
		}
		markHidden();

		if (_group == true) {
			_onShowingList = FilterList.filterByTitle(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()));
		} else {
			if (_mode == 4) {
				// The open magazine is found from the first shown issue; if nothing was shown, the
				// list stays empty.
				if (_onShowingList.size() > 0) {
					_onShowingList = FilterList.filterByMagazineName(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()),
							_onShowingList.get(0).getHeadCode());
				}
			} else {
				_onShowingList = FilterList.filterByDate(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()));
			}
		}

		_gridview.setListInfo(_onShowingList, _group, _mode);

		// For a network update the loading dialog stays up until requestDidFinishedWithResult
		// closes it, and data arrives through requestitemDidUpdate.
		if (isCacheOnly == false) {
			ObDomainRequestContext<List<MagazineIssueInfo>> requestLibrary = _libraryDomain.newUpdatingRequest(snapshot);
			requestLibrary.setUpdateListener(this);
			requestLibrary.start(getContext());
		} else {
			closeLoading();
		}
	}

	@Override
	public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
		// The dialog is closed and the domain cleaned up whether the request succeeded or not.
		closeLoading();
		result.isSuccess();
		_libraryDomain.cleanUpSerivce();
	}

	@Override
	public void updateProgressValue(int proress) {
	}

	@Override
	public void requestitemDidUpdate(List<MagazineIssueInfo> listInfo, UpdateKind.Action action) {
		// Both actions merge listInfo into the visible map the same way, and markHidden then hides
		// again any issue whose ID is still on the removed list; other actions are ignored.
		if (action == UpdateKind.Action.UpDateResult || action == UpdateKind.Action.Delete) {
			for (MagazineIssueInfo info : listInfo) {
				_myLibInfoList.put(info.getMagazineIssueCode(), info);
			}
			markHidden();

			if (_group == true) {
				_onShowingList = FilterList.filterByTitle(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()));
				_gridview.setListInfo(_onShowingList, _group, _mode);
			} else {
				if (_mode == 4 && _onShowingList.size() > 0) {
					// The head code of the first shown issue identifies the group now on screen. An
					// emptied group is left unchanged, as in loadData.
					String showingHeadCode = _onShowingList.get(0).getHeadCode();
					_onShowingList = FilterList.filterByMagazineName(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()),
							showingHeadCode);
					_gridview.setListInfo(_onShowingList, _group, _mode);
				} else if (_mode != 4) {
					_onShowingList = FilterList.filterByDate(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()));
					_gridview.setListInfo(_onShowingList, _group, _mode);

				}
			}

		}
	}

	/**
	 * Refresh data.
	 * 
	 * @param listInfo
	 *            the list info
	 */
	private void refreshData(List<MagazineIssueInfo> listInfo) {

		// Merges issues one by one without a full rebuild. Grouped, each magazine shows its newest
		// issue: a shown issue of head H dated January is replaced by an incoming H issue dated
		// March, an older incoming one is skipped, and an unknown head code is appended. By date
		// every issue is appended; in a single magazine only issues with the first shown issue's
		// head code are, which needs a non-empty list.
		MagazineIssueInfo info;
		int count = listInfo.size();
		boolean hasGroup = false;
		int replacePosition = -1;
		for (int i = 0; i < count; i++) {
			info = listInfo.get(i);
			_myLibInfoList.put(info.getMagazineIssueCode(), info);

			if (_group == true) {
				hasGroup = false;
				replacePosition = -1;
				for (MagazineIssueInfo magazineIssueInfo : _onShowingList) {
					if (magazineIssueInfo.getHeadCode().equals(info.getHeadCode())) {
						hasGroup = true;
						if (magazineIssueInfo.getIssueDate().before(info.getIssueDate())) {
							replacePosition = _onShowingList.indexOf(magazineIssueInfo);
						}
						break;
					}
				}

				if (replacePosition > -1) {
					_gridview.replaceInfo(_onShowingList.get(replacePosition), info);
					_onShowingList.set(replacePosition, info);
				}
				if (hasGroup == false) {
					_onShowingList.add(info);
					_gridview.addInfo(info);
				}

			} else {
				if (_mode == By_Date) {
					_onShowingList.add(info);
					_gridview.addInfo(info);
				} else {
					MagazineIssueInfo showingInfo = _onShowingList.get(0);
					if (info.getHeadCode().equals(showingInfo.getHeadCode())) {
						_onShowingList.add(info);
						_gridview.addInfo(info);
					}
				}
			}
		}
	}

	@Override
	public void requestDidStart() {

	}

	public int getMode() {
		return _mode;
	}

	/**
	 * Goes back to the grouped-by-title layout from any other layout.
	 */
	public void back() {
		_group =true;
		_mode = By_Title;
		_onShowingList = FilterList.filterByTitle(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()));
		_gridview.setListInfo(_onShowingList, _group, _mode);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Hidden IDs are committed before the view leaves the window.
		stopService();
		super.onDetachedFromWindow();
	}

	/**
	 * Replaces the removed domain's list with exactly the codes in the hidden map, in the map's
	 * iteration order, and commits it; restores and hides made since loadData are persisted only
	 * here.
	 */
	public void stopService() {
		if(_libraryDomain != null)
			_libraryDomain.stopService();

		if (_removedDomain != null) 
		{
			List<String> removeList = _removedDomain.takeSnapShot().getInfolist();
			removeList.clear();
			for (MagazineIssueInfo removeInfo : _removedInfoList.values()) 
			{
				removeList.add(removeInfo.getMagazineIssueCode());
			}
			_removedDomain.commitRemovedID();
		}

	}

	/**
	 * Resets the layout flags and empties the grid, but the maps and the shown list keep their
	 * contents.
	 */
	public void setDefualtState() {
		_group = true;
		_mode = 0;
		_gridview.clear();
	}

}

/*
 * Shows the user's library issues, plus cached sample issues, in a sorted grid where they can be
 * opened, removed or restored. loadData must run first: it sets both domains, fills the static
 * maps from the library snapshot and the sample cache, drops samples that duplicate library codes,
 * and moves codes listed by the removed domain into the removed map. It then rebuilds
 * _onShowingList and hands it to the grid. It may also start an update request, whose callbacks
 * repeat that rebuild and close the progress dialog. Edit modes 2 (remove) and 3 (restore) change
 * which list is shown and what a button click does, and stopService writes the removed map back to
 * its domain.
 */
package com.melnevex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.melnevex.FilterList;
import com.melnevex.R;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.comparator.ListMagazineIssueInfoComparator;
import com.melnevex.service.LibraryBookSampleDomain;
import com.melnevex.service.MagazineRemovedDomain;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObClientServiceSessionFactory;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ShopBookDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.LibraryMagazineIssueGridItemView;
import com.melnevex.ui.custom.LibraryMagazineIssueGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.impl.cookie.DateUtils;

public class LibraryBookMainView extends BaseMainViewLibrary implements ButtonEventListener, ObDomainUpdateRequestListener<List<MagazineIssueInfo>>
{
	/**
	 * Kept current by onScroll and read when scrolling stops, to decide which covers lie far
	 * enough away to release.
	 */
	private int _visibleItemCount;
	private int _firstItemVisible;
	/**
	 * The issue behind the latest grid button click; removeInstantMagazineIssueInfo acts on it.
	 */
	private MagazineIssueInfo _instantMagazineIssueInfo;
	private LibraryMagazineIssueGridView _gridview;
	private ShopBookDomain _librarybookDomain;
	private ProgressDialog _loading;
	private ListMagazineIssueInfoComparator _comparetor = new ListMagazineIssueInfoComparator();
	/**
	 * Static, so these maps keyed by issue code are shared by every instance of this view and
	 * outlive any one of them.
	 */
	private static Map<String, MagazineIssueInfo> _samplebookList = new HashMap<String, MagazineIssueInfo>();
	private static Map<String, MagazineIssueInfo> _removedInfoList = new HashMap<String, MagazineIssueInfo>();
	private static Map<String, MagazineIssueInfo> _myLibInfoList = new HashMap<String, MagazineIssueInfo>();
	/**
	 * The list last handed to the grid; the scroll handler and the remove and restore paths index
	 * into it.
	 */
	private static List<MagazineIssueInfo> _onShowingList = new ArrayList<MagazineIssueInfo>();
	private MagazineRemovedDomain _removedDomain;
	/**
	 * Passed to the grid in edit modes; only By_Title is ever assigned here.
	 */
	private int _mode = 0;
	public final static int By_Title = 0;
	public final static int By_Date = 1;
	public final static int By_InGroup = 4;

	/**
	 * Only inflates and wires the grid; data arrives later through loadData.
	 */
	public LibraryBookMainView(Context context, ObClientServiceSessionFactory sessionFactory)
	{
		super(context, sessionFactory);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.librarymagazine, this, true);
		_comparetor.setMode(By_Title);
		initListView();
	}

	public void notificateData()
	{
		if(_gridview != null)
			_gridview.notificateData();
	}

	/**
	 * Reuses the open dialog; the dismiss listener clears the field so the next call builds a new
	 * one.
	 */
	private void showLoading()
	{
		if(_loading == null)
		{
			_loading = new ProgressDialog(getContext());
			_loading.setMessage("loading data please wait...");
			_loading.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface dialog)
				{
					_loading = null;
				}
			});

		}
		_loading.show();
	}

	/**
	 * Clears the field even when the dialog was not showing, so showLoading starts fresh.
	 */
	private void closeLoading()
	{
		if( (_loading != null)&&(_loading.isShowing()) )
			_loading.dismiss();
		_loading = null;
	}

	private void initListView()
	{		
		_gridview = (LibraryMagazineIssueGridView) findViewById(R.id.mylibrarylist);
		_gridview.setMagazineType(1);
		_gridview.setListener(this, new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if(_listener != null)
					_listener.libraryLongClickListener(v);
				return true;
			}
		});
		// Any non-idle state marks the grid as flinging; reaching idle clears that flag and
		// releases covers more than 10 positions outside the visible window.
		_gridview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					_gridview.setFling(false);
					// Release cover images lying well outside the visible range
					int lastposition = _firstItemVisible + _visibleItemCount;
					if(_firstItemVisible > 10)
					{
						List<MagazineIssueInfo> font = _onShowingList.subList(0, _firstItemVisible - 10);
						int count = font.size();
						List<String> deleteListkey = new ArrayList<String>();
						for(int i = 0; i < count ; i++)
							deleteListkey.add(font.get(i).getCoverPath());
						_gridview.clearImage(deleteListkey);
					}
					if(lastposition + 10 < _onShowingList.size() -1)
					{
						List<MagazineIssueInfo> back = _onShowingList.subList(lastposition+10,_onShowingList.size()-1);
						int count = back.size();
						List<String> deleteListkey = new ArrayList<String>();
						for(int i = 0; i < count ; i++)
							deleteListkey.add(back.get(i).getCoverPath());
						_gridview.clearImage(deleteListkey);
					}
					_gridview.notificateData();
				}
				else
				{
					_gridview.setFling(true);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				_firstItemVisible = firstVisibleItem;
				_visibleItemCount = visibleItemCount;
			}

			
		});
		// Only library issues at construction; samples join when loadData rebuilds the list.
		_onShowingList = new ArrayList<MagazineIssueInfo>(_myLibInfoList.values());
		Collections.sort(_onShowingList,_comparetor);
		_gridview.setListInfo(_onShowingList,false);
	}

	/**
	 * Only the library map is emptied; sample and removed maps keep their entries.
	 */
	public void clear()
	{
		_myLibInfoList.clear();
		_gridview.clear();
		_gridview.notificateData();
	}

	/**
	 * Outside edit mode, stops library updates and opens the viewer with a "dd MMM yyyy" date, or
	 * null when the issue has no date. Mode 2 hands the issue to the listener for confirmation,
	 * and mode 3 restores it at once.
	 */
	public void gotButtonClick(View v, View item)
	{
		LibraryMagazineIssueGridItemView itemview = (LibraryMagazineIssueGridItemView) item;
		MagazineIssueInfo info = itemview.getInfo();
		_instantMagazineIssueInfo = info; 
		if(!_isEdite)
		{
			Date d = info.getIssueDate();
			String dateString = null;
			if(d != null)
				dateString = DateUtils.formatDate(d, "dd MMM yyyy");
			_librarybookDomain.stopUpdate();
			_listener.openViewer(info,dateString,1);
		}
		else
		{
			if(_editMode == 2)
			{
				_listener.alertDeleteIssue(info);
			}
			else if(_editMode == 3)
			{
				// Restore moves the issue from the removed map back to the library and drops it
				// from the grid. The domain's list follows, so an update does not hide it again.
				MagazineIssueInfo restoreInfo = _removedInfoList.remove(info.getMagazineIssueCode());
				if(restoreInfo != null)
					_myLibInfoList.put(restoreInfo.getMagazineIssueCode(), restoreInfo);
				_removedDomain.takeSnapShot().getInfolist().remove(info.getMagazineIssueCode());
				_onShowingList.remove(info);
				_gridview.removeInfo(info);
			}
		}
	}

	public void removeInstantMagazineIssueInfo()
	{
		// Requires a prior gotButtonClick to set the instant info. An owned issue becomes
		// restorable, and hidden from the domain's list that an update reads, while a sample is
		// dropped for good.
		MagazineIssueInfo removeInfo = _myLibInfoList.remove(_instantMagazineIssueInfo.getMagazineIssueCode());
		if(removeInfo != null)
		{
			_removedInfoList.put(removeInfo.getMagazineIssueCode(), removeInfo);
			_removedDomain.takeSnapShot().getInfolist().add(removeInfo.getMagazineIssueCode());
		}
		else
			_samplebookList.remove(_instantMagazineIssueInfo.getMagazineIssueCode());
		_onShowingList.remove(_instantMagazineIssueInfo);
		_gridview.removeInfo(_instantMagazineIssueInfo);
	}

	/**
	 * Unlike the edit modes, this rebuild applies no date filter.
	 */
	public void makeGroupByTitle()
	{
		_mode = By_Title;
		_onShowingList = new ArrayList<MagazineIssueInfo>(_myLibInfoList.values());
		_onShowingList.addAll(_samplebookList.values());
		Collections.sort(_onShowingList,_comparetor);
		_gridview.setListInfo(_onShowingList,false);
	}

	/**
	 * Remove mode shows library and sample issues after FilterList.filterByDate, and passes _mode
	 * so the grid can lay them out.
	 */
	public void makeEditRemove()
	{
		_isEdite = true;
		_editMode = 2;
		List<MagazineIssueInfo> listwillShow = new ArrayList<MagazineIssueInfo>(_myLibInfoList.values());
		listwillShow.addAll(_samplebookList.values());
		_onShowingList = FilterList.filterByDate(listwillShow);
		Collections.sort(_onShowingList,_comparetor);
		_gridview.setListInfo(_onShowingList,false,_mode);
		_gridview.setEditMode(_editMode);
	}

	/**
	 * Restore mode lists only removed issues, date-filtered and sorted.
	 */
	public void makeEditRestore()
	{
		_isEdite = true;
		_editMode = 3;
		_onShowingList = FilterList.filterByDate(new ArrayList<MagazineIssueInfo>(_removedInfoList.values()));
		Collections.sort(_onShowingList,_comparetor);
		_gridview.setListInfo(_onShowingList,false,_mode);
		_gridview.setEditMode(_editMode);
	}

	/**
	 * Keys are gathered first and removed afterwards, because removing from a HashMap while
	 * iterating its keySet throws ConcurrentModificationException.
	 */
	private void deleteDuplicationBookInfo()
	{
		Set<String> listlibrary = _myLibInfoList.keySet();
		List<String> removeId = new ArrayList<String>();
		for(String key: _samplebookList.keySet())
		{
			if(listlibrary.contains(key))
				removeId.add(key);
		}
		for(String key: removeId)
			_samplebookList.remove(key);
		// Saves the sample domain even when nothing was dropped.
		ObClientRootContext.getServiceRoot().getUserContext().getLibraryBookSampleDomain().save();
	}

	/**
	 * Codes absent from the library map are ignored. This must run after the library map is
	 * filled, or hidden issues would appear in the grid.
	 */
	private void markHidden()
	{
		List<String> listRemoved = _removedDomain.takeSnapShot().getInfolist();
		if(listRemoved.size() > 0)
		{
			MagazineIssueInfo removeInfo;
			for(String removeID : listRemoved)
			{
				removeInfo = _myLibInfoList.remove(removeID);
				if(removeInfo != null)
					_removedInfoList.put(removeID, removeInfo);
			}
		}
	}
	
	public void setMainListener(LibraryListener listener)
	{
		_listener = listener;
	}

	/**
	 * Ignored if the code is already in the library or the samples. In edit mode the sample is
	 * only stored, and it appears after the next rebuild.
	 */
	public void addSampleBookInfo(MagazineIssueInfo sampleBooKinfo)
	{
		if(!_myLibInfoList.containsKey(sampleBooKinfo.getMagazineIssueCode()))
		{
			if(!_samplebookList.containsKey(sampleBooKinfo.getMagazineIssueCode()))
			{
				_samplebookList.put(sampleBooKinfo.getMagazineIssueCode(), sampleBooKinfo);
				if(!_isEdite)
				{
					_onShowingList.add(0,sampleBooKinfo);
					_gridview.addInfo(0,sampleBooKinfo);
				}
			}
		}
	}

	/**
	 * Library entries are merged into the static map, not replaced, while the sample map is
	 * swapped for the loaded cache. With isCacheOnly the dialog closes here; otherwise
	 * requestDidFinishedWithResult closes it.
	 */
	public void loadData(boolean isCacheOnly)
	{
		showLoading();
		_librarybookDomain = ObClientRootContext.getServiceRoot().getUserContext().getShopBookDomain("_Libraries","",0,0);
		ObDomainSnapshot<List<MagazineIssueInfo>> snapshot = _librarybookDomain.takeSnapShot();
		_removedDomain = ObClientRootContext.getServiceRoot().getUserContext().getMagazineRemovedDomain(1);
		for(MagazineIssueInfo info:snapshot.getInfolist())
			_myLibInfoList.put(info.getMagazineIssueCode(), info);
		LibraryBookSampleDomain libraryBooKSampleDomain = ObClientRootContext.getServiceRoot().getUserContext().getLibraryBookSampleDomain();
		_samplebookList  = libraryBooKSampleDomain.loadCache();
		deleteDuplicationBookInfo();
		markHidden();
		_onShowingList = new ArrayList<MagazineIssueInfo>(_myLibInfoList.values());
		_onShowingList.addAll(_samplebookList.values());
		Collections.sort(_onShowingList,_comparetor);
		_gridview.setListInfo(_onShowingList,false);
		if(!isCacheOnly)
		{
			// The update starts from the snapshot just read, and this view receives its callbacks.
			ObDomainRequestContext<List<MagazineIssueInfo>> requestLibrary = _librarybookDomain.newUpdatingRequest(snapshot);
			requestLibrary.setUpdateListener(this);
			requestLibrary.start(getContext());
		}
		else
			closeLoading();
	}

	/**
	 * Only UpDateResult and Delete trigger a rebuild. Entries are put by code and never removed
	 * here, so an issue missing from listInfo stays in the library map.
	 */
	public void requestitemDidUpdate(List<MagazineIssueInfo> listInfo, UpdateKind.Action action)
	{
		if( (action == UpdateKind.Action.UpDateResult)||(action == UpdateKind.Action.Delete))
		{
			for(MagazineIssueInfo info : listInfo)
				_myLibInfoList.put(info.getMagazineIssueCode(), info);
			deleteDuplicationBookInfo();
			markHidden();
			_onShowingList = new ArrayList<MagazineIssueInfo>(_myLibInfoList.values());
			_onShowingList.addAll(_samplebookList.values());
			Collections.sort(_onShowingList,_comparetor);
			_gridview.setListInfo(_onShowingList,false);	
		}
	}
	
	/**
	 * Closes the dialog whatever the result holds.
	 */
	public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result)
	{
		closeLoading();
	}
	
	public void requestDidStart()
	{
		
	}

	public int getMode()
	{
		return _mode;
	}

	/**
	 * Clears the removed domain's list and refills it from the removed map before committing, so
	 * the committed codes match that map exactly. Samples are saved only if their domain was
	 * loaded.
	 */
	public void stopService()
	{
		if(_librarybookDomain != null)
			_librarybookDomain.stopUpdate();
		if(_removedDomain != null)
		{
			List<String> removeList = _removedDomain.takeSnapShot().getInfolist();
			removeList.clear();
			for(MagazineIssueInfo removeInfo:_removedInfoList.values())
				removeList.add(removeInfo.getMagazineIssueCode());
			_removedDomain.commitRemovedID();
		}
		if(ObClientRootContext.getServiceRoot().getUserContext().isLibraryBookSampleLoaded())
			ObClientRootContext.getServiceRoot().getUserContext().getLibraryBookSampleDomain().save();
	}
	
	/**
	 * Persists removals and samples before the view leaves the window.
	 */
	protected void onDetachedFromWindow()
	{
		stopService();
		super.onDetachedFromWindow();
	}
	
	public void updateProgressValue(int successPercent){}

	/**
	 * The library is date-filtered but samples are appended unfiltered, and then everything is
	 * sorted together.
	 */
	public void closeEditMode()
	{
		_isEdite = false;
		_onShowingList = FilterList.filterByDate(new ArrayList<MagazineIssueInfo>(_myLibInfoList.values()));
		_onShowingList.addAll(_samplebookList.values());
		Collections.sort(_onShowingList,_comparetor);
		_gridview.setListInfo(_onShowingList,false);
		_gridview.setNormalMode();
	}
	
	/**
	 * Resets the mode and empties the grid; the maps keep their data.
	 */
	public void setDefualtState()
	{
		_mode = By_Title;
		_gridview.clear();
	}
}

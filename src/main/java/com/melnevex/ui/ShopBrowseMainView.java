/*
 * Shows a two-tab shop index, magazines by name or books by author, as a fast-scrolling list split
 * into sections keyed by each entry's first letter. Each tab's loader takes a snapshot from its
 * shop domain and sorts it. It then fills a name list and the shared key list, groups the names
 * with separateSectionList and installs a new SeparatedListAdapter. The tab choice and both loaded
 * flags are static, so they outlive this view: startCoreService reopens the last tab, and each
 * domain's update request starts once per process, with its callback redrawing the list only while
 * that tab is still current.
 */
package com.melnevex.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.R;
import com.melnevex.adapter.SeparatedListAdapter;
import com.melnevex.data.CategoryInfo;
import com.melnevex.data.MagazineInfo;
import com.melnevex.data.MagazineIssueInfo;
import com.melnevex.data.comparator.ListMagazineIssueInfoComparator;
import com.melnevex.data.comparator.ShopComparetor;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.ShopBookDomain;
import com.melnevex.service.ShopIssueDomain;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ObTextView;
import com.melnevex.ui.custom.ObTextViewWithBorder;
import com.melnevex.ui.custom.WidgetShopCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopBrowseMainView extends BaseShopView{

	
	
	/**
	 * 0 selects magazines and 1 books; switchEnabledWithType and startCoreService read it so a new
	 * instance reopens the last tab.
	 */
	private static int _currentType=0;
	/**
	 * Set as soon as the magazine update request starts, not when it finishes; after that every
	 * magazine load shows only the snapshot.
	 */
	private static boolean _loadedMagazine =false;
	/**
	 * Same rule as _loadedMagazine, for the book update request.
	 */
	private static boolean _loadedBook=false;
	private static List<String> _listShowing = new ArrayList<String>();

	
	private ListView _listHeaderView;
	private ObTextViewWithBorder _txtBook;
	private ObTextView _txtMagazine;
	/**
	 * Sorted magazines behind the current list; clicked names are looked up here.
	 */
	private List<MagazineInfo> _listAllMagazine=new ArrayList<MagazineInfo>();
	private List<String> _listMagazineName = new ArrayList<String>();
	private List<String> _listAutherBook = new ArrayList<String>();
	/**
	 * Section keys in display order, shared by both tabs; a decode method clears it and
	 * separateSectionList refills it, so they must run in that order.
	 */
	private List<Character> _listKeySet = new ArrayList<Character>();
	
	
	public ShopBrowseMainView(Context context) {
		super(context);
		LayoutInflater inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inf.inflate(R.layout.browsemainview, this, true);
		setPadding(0, 0, 0, WidgetShopCenter.WIDGET_HEIGHT);
	
		
		
		
		initComponent();

	}

	/**
	 * Applies the tab look for the static _currentType without loading anything; data loads later
	 * in startCoreService.
	 */
	private void switchEnabledWithType(){
		
		if(_currentType ==0)
		{
			switchEnabled(_txtMagazine, _txtBook);
		}else
		{
			switchEnabled( _txtBook,_txtMagazine);
		}
	}
	
	/**
	 * The chosen tab is disabled so it cannot be clicked again and is drawn black in the medium
	 * font; the other tab is enabled, gray and thin.
	 */
	private void switchEnabled(TextView txtEnable,TextView txtUnable)
	{
		
		Context  context = getContext();
		txtEnable.setEnabled(false);
		txtEnable.setTextColor(Color.BLACK);
		txtEnable.setTypeface(ObTextView.GetFontMedium(context));
		
		txtUnable.setEnabled(true);
		txtUnable.setTextColor(context.getResources().getColor(R.color.TxtGayColor));
		txtUnable.setTypeface(ObTextView.getFontThin(context));
	}
	
	private void initComponent() {
	
		_listHeaderView=(ListView) findViewById(R.id.listHeaderName);
		_listHeaderView.setFastScrollEnabled(true);

		_txtMagazine = (ObTextView) findViewById(R.id.txtToggle1);
		_txtMagazine.setText("Magazines");
		_txtMagazine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					switchEnabled(_txtMagazine, _txtBook);
					loadMagazineData();
			}
		});
		
		_txtBook = (ObTextViewWithBorder) findViewById(R.id.txtToggle2);
		_txtBook.setText("Books");
		_txtBook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchEnabled(_txtBook, _txtMagazine);	
				loadBookData();
			}
		});
		
		switchEnabledWithType();
		_txtBook.setBorder(ObTextViewWithBorder.Border.Left);
	}


	// Returns the first character that is not a Thai vowel/tone mark, or '.' if none
	private char decodefirstThaiCharactor(String word) {
				
		String text = word.trim();
		char ch;
		for (int i = 0, n = text.length(); i < n; i++) {
			ch = text.charAt(i);
			// Skips code points U+0E2F through U+0E5B, so a Thai word that starts with a leading
			// vowel such as U+0E40 is filed under the consonant after it; Latin letters and Thai
			// consonants U+0E01 to U+0E2E are returned at once.
			if ((int)ch >= 0xe2f && (int)ch <=0xe5b ){
			
			}else{
				return ch;
			}
		}

		// Reached for a blank word or one made only of skipped marks; all such names share the '.'
		// section.
		return 0x002E;
	}
	
	// Puts Thai keys first (sorted), followed by the other keys in their original order
	private void sortThKeyword(){
		List<Character> listTh = new ArrayList<Character>();
		List<Character> listEn = new ArrayList<Character>();
	
		// Keys returned by decodefirstThaiCharactor fall in this range only as U+0E01 to U+0E2E.
		// Example: keys [B, U+0E07, A, U+0E01] become [U+0E01, U+0E07, B, A]; non-Thai keys keep
		// the order in which the sorted names first produced them.
		for (char key : _listKeySet) {
			if((int)key>= 0x0e01 && (int)key<=0x0e5b ){
				listTh.add(key);
			}else{
			 listEn.add(key);	
			}			
		}
		Collections.sort(listTh);
		_listKeySet.clear();
		_listKeySet.addAll(listTh);
		_listKeySet.addAll(listEn);
		
	}
	
	/**
	 * Groups names by the character from decodefirstThaiCharactor and appends each new key to
	 * _listKeySet, so callers must clear that list first or keys repeat. Null and empty names are
	 * dropped, and names keep their input order inside a section. Example: [Apple, Ant, Bee] gives
	 * {A: [Apple, Ant], B: [Bee]} with keys [A, B].
	 */
	private Map<Character, List<String>> separateSectionList(List<String> listInfo) {
		
		Map<Character, List<String>> mapResult = new HashMap<Character, List<String>>();
		for (String name : listInfo) {
			if(name!=null && name.length() > 0)
			{
				char firstCharacter = decodefirstThaiCharactor(name);
				List<String> section = mapResult.get(firstCharacter);
				if(section ==null)
				{
					section= new ArrayList<String>();
					_listKeySet.add(firstCharacter);
					mapResult.put(firstCharacter, section);
				}
				section.add(name);
				
			}
			
		}	
		sortThKeyword();
		return mapResult;
	}

	
	/**
	 * Linear scan that returns the first magazine whose name exactly equals the clicked text, so
	 * of two magazines with one name only the first is reachable; null when nothing matches.
	 */
	private MagazineInfo searchMagazineInfoByName(String magazineName){
		
		for (MagazineInfo magazine : _listAllMagazine) {
			if(magazine.getMagazineName().equals(magazineName))
			{
				return magazine;
			}
			
		}
		
		return null;
		
	}
	/**
	 * Shows the cached snapshot at once and, only on the first magazine load in the process,
	 * starts an update request whose results replace the list.
	 */
	private void loadMagazineData(){
		
		_currentType=0;
		ShopIssueDomain shopIssueDomain =ObClientRootContext.getServiceRoot().getUserContext().getShopDomain("_All");
		ObDomainSnapshot<List<MagazineInfo>> snapShot= shopIssueDomain.takeSnapShot();
		// The snapshot list is sorted in place and kept for name lookups on click.
		_listAllMagazine=snapShot.getInfolist();
		

		ShopComparetor comparetor = new ShopComparetor();
		comparetor.setMode(ShopComparetor.MODE_SORTBYNAME);
		Collections.sort(_listAllMagazine, comparetor);

	
		// Refills the names and clears the shared key list, so it must come before
		// separateSectionList.
		decodeListMagazineName(_listAllMagazine);
	
		SeparatedListAdapter adapter= new SeparatedListAdapter(getContext());
		
		
		Map<Character, List<String>> mapSeparateSection =separateSectionList(_listMagazineName);
		
		// Sections follow _listKeySet order, Thai first, not the map's hash order.
		for (Character key : _listKeySet) {
			adapter.addSection(key.toString(), new ArrayAdapter<String>(getContext(), R.layout.seperatelist_item, mapSeparateSection.get(key)));
		}		 
		
		_listHeaderView.setAdapter(adapter);
		_listHeaderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {

				Toast.makeText(getContext(),
						_listHeaderView.getItemAtPosition(index).toString(),
						Toast.LENGTH_LONG).show();

				// If no magazine matches the item text, the click only shows the toast.
				MagazineInfo magazineInfo = searchMagazineInfoByName(_listHeaderView
						.getItemAtPosition(index).toString());
				if(magazineInfo != null){					
					ShopMainView._shopGroup.showBackIssueByMagazineInfo(magazineInfo);
				}
						
			}
		});

		// The loading overlay opened here is closed in requestDidFinishedWithResult whatever the
		// result.
		if(_loadedMagazine==false)
		{
			ShopMainView._shopGroup.showLoading();
			
			ObDomainRequestContext<List<MagazineInfo>> obRequestContext = shopIssueDomain.newUpdatingRequest(snapShot);
			obRequestContext.setUpdateListener(new ObDomainUpdateRequestListener<List<MagazineInfo>>() {

				
				@Override
				public void updateProgressValue(int Percent) {


				}

				
				@Override
				public void requestitemDidUpdate(
						List<MagazineInfo> infoList, UpdateKind.Action action) {

				
					// Skipped if the user switched to books while the request ran, because the
					// list and key set now belong to that tab.
					if(_currentType == 0)
					{
						// if type magazine
						_listAllMagazine = infoList;
						
						ShopComparetor comparetor = new ShopComparetor();
						comparetor.setMode(ShopComparetor.MODE_SORTBYNAME);
						Collections.sort(_listAllMagazine, comparetor);

						decodeListMagazineName(_listAllMagazine);

						SeparatedListAdapter adapter= new SeparatedListAdapter(getContext());
						
						Map<Character, List<String>> mapSeparateSection =separateSectionList(_listMagazineName);
						
						for (Character key : _listKeySet) {
							adapter.addSection(key.toString(), new ArrayAdapter<String>(getContext(), R.layout.seperatelist_item, mapSeparateSection.get(key)));
						}
						_listHeaderView.setAdapter(adapter);

					}
				}
				
				@Override
				public void requestDidStart() {
				
					
				}
				
				@Override
				public void requestDidFinishedWithResult(ObRequestResult<List<MagazineInfo>> result) {
					ShopMainView._shopGroup.closeLoading();
				}
			});
			obRequestContext.start(getContext());
			_loadedMagazine=true;
		}
	}
	
	/**
	 * Book counterpart of loadMagazineData: sections list distinct authors, and a click opens the
	 * book browser filtered by that author.
	 */
	private void loadBookData(){
		_currentType=1;
		 ShopBookDomain shopBookDomain = ObClientRootContext.getServiceRoot().getUserContext().getShopBookDomain("_All","",0,0);
		 ObDomainSnapshot<List<MagazineIssueInfo>> snapShot=shopBookDomain.takeSnapShot();
		 List< MagazineIssueInfo> listAllBook= snapShot.getInfolist();
		
		 ListMagazineIssueInfoComparator comparetor = new ListMagazineIssueInfoComparator();
		 comparetor.setMode(ListMagazineIssueInfoComparator.By_Author);
		 Collections.sort(listAllBook, comparetor);
		 

		 // Authors are deduplicated here before grouping.
		 decodeLisBookAurther(listAllBook);

			SeparatedListAdapter adapter= new SeparatedListAdapter(getContext());
			
			Map<Character, List<String>> mapSeparateSection =separateSectionList(_listAutherBook);
			
			for (Character key : _listKeySet) {
				adapter.addSection(key.toString(), new ArrayAdapter<String>(getContext(), R.layout.seperatelist_item, mapSeparateSection.get(key)));
			}
			
		
			_listHeaderView.setAdapter(adapter);

			_listHeaderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int index, long arg3) {
					String auther = _listHeaderView.getItemAtPosition(index).toString();
					// The author becomes a query string, e.g. "Ann" gives "author:Ann".
					ShopMainView._shopGroup.showBrowseBook(new CategoryInfo(CategoryInfo.Type.All, "author:"+auther), false);			
				}
			});
			
			
			if(_loadedBook==false)
			{
				ShopMainView._shopGroup.showLoading();
				
				ObDomainRequestContext<List<MagazineIssueInfo>> obRequestContext = shopBookDomain.newUpdatingRequest(snapShot);
				obRequestContext.setUpdateListener(new ObDomainUpdateRequestListener<List<MagazineIssueInfo>>() {

					
					@Override
					public void updateProgressValue(int Percent) {


					}


					@Override
					public void requestitemDidUpdate(
							List<MagazineIssueInfo> infoList, UpdateKind.Action action) {

						// Results are drawn only while the book tab is current; the new list is
						// not kept in a field, only its author names.
						if(_currentType == 1)
						{

							ListMagazineIssueInfoComparator comparetor = new ListMagazineIssueInfoComparator();
							comparetor.setMode(ListMagazineIssueInfoComparator.By_Author);
							Collections.sort(infoList, comparetor);
							
							decodeLisBookAurther(infoList);

							SeparatedListAdapter adapter= new SeparatedListAdapter(getContext());
							
							Map<Character, List<String>> mapSeparateSection =separateSectionList(_listAutherBook);
							List<Character> keySet = new ArrayList<Character>(mapSeparateSection.keySet());
							Collections.sort(keySet);
							
							
							for (Character key : _listKeySet) {
								adapter.addSection(key.toString(), new ArrayAdapter<String>(getContext(), R.layout.seperatelist_item, mapSeparateSection.get(key)));
							}
							
						
							_listHeaderView.setAdapter(adapter);
						}
					}
					
					@Override
					public void requestDidStart() {
					
						
					}
					
					@Override
					public void requestDidFinishedWithResult(ObRequestResult<List<MagazineIssueInfo>> result) {
						ShopMainView._shopGroup.closeLoading();
					}
				});
				obRequestContext.start(getContext());
				_loadedBook=true;
			
			}
			
	}
	
	/**
	 * Copies names in list order, so sections inherit the caller's sort; duplicate names are kept.
	 */
	private void decodeListMagazineName(List<MagazineInfo> listMagazine){
		 _listMagazineName.clear();
		 _listKeySet.clear();
		 for (MagazineInfo magazine : listMagazine) {
			_listMagazineName.add(magazine.getMagazineName());
		}
		
	}
	
	/**
	 * Keeps each author once, at its first position; after sorting by author the duplicates are
	 * adjacent. A null author is added once and later dropped by separateSectionList.
	 */
	private void decodeLisBookAurther(List<MagazineIssueInfo>listBook){
		 _listAutherBook.clear();
		 _listKeySet.clear();

		 for (MagazineIssueInfo magazine : listBook) {
			 String nameAuther = magazine.getAuthor();
			 if(!_listAutherBook.contains(nameAuther))
			 {
				 _listAutherBook.add(nameAuther);
			 }
		}
		
	}
	
	@Override
	protected void refreshCore() {



	}

	@Override
	protected void refreshUserDataCore() {
		
	}

	@Override
	protected void startCoreLocalService() {
		
	

	}

	@Override
	protected void stopCoreService() {
	
		
	}

	/**
	 * Reopens whichever tab _currentType holds, magazines by default.
	 */
	@Override
	protected void startCoreService() {
		if(_currentType == 0)
		{
			loadMagazineData();
		}else
		{
			loadBookData();
		}
	}

	


}

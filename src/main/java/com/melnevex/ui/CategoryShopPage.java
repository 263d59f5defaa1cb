/*
 * Category screen for the shop, built as an expandable list from CategoryShopAdapter. Tapping a
 * leaf group or any child opens ShopMainMagazineListView with the tapped row's text as
 * "nameCategory", using request code 2. Result codes 5 or 6 from that screen close this one too.
 * The navigation bar and Back report fixed result codes (4 and 10) to this activity's own caller.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevex.R;
import com.melnevex.adapter.CategoryShopAdapter;
import com.melnevex.property.ConfiguationDevice;

public class CategoryShopPage extends Activity
{
	CategoryShopAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categoryshop);

		LinearLayout navigatebar = (LinearLayout) findViewById(R.id.navigatebar);
		// Bar visibility comes from shared device configuration.
		navigatebar.setVisibility(ConfiguationDevice.isShowNavigateBar() ? View.VISIBLE : View.GONE);
		ImageButton button = (ImageButton) findViewById(R.id.navishop);
		setTitle("Shop by category");
		adapter = new CategoryShopAdapter(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearcategory);
		ExpandableListView list = (ExpandableListView) findViewById(R.id.excategorylist);
		list.setAdapter(adapter);
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			// A group with no children opens the list directly and consumes the click; groups with
			// children return false so the list expands them.
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				boolean consum=false;
				if (adapter.getChildrenCount(groupPosition) == 0)
				{
					Intent shoplist=new Intent(getBaseContext(),ShopMainMagazineListView.class);
					// Assumes the row view is a TextView and passes its text as the category name.
					shoplist.putExtra("nameCategory", ((TextView)v).getText());
					startActivityForResult(shoplist, 2);
					consum=true;
				}
				return consum;
			}

		});
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
			{
				Intent shoplist=new Intent(getBaseContext(),ShopMainMagazineListView.class);
				shoplist.putExtra("nameCategory", ((TextView)v).getText());
				startActivityForResult(shoplist, 2);
				return true;
			}
		});
		list.requestFocus();
	}

	@Override
	public boolean onSearchRequested()
	{
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.layout.menu, menu);
		// Reuses the shared menu layout without its filter item.
		menu.removeItem(R.id.menufilter);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this page when the opened list reports result code 5 or 6, passing that exit back
		// up the chain.
		if(resultCode==5||resultCode==6){
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	public void onClickNavigateBar(View v)
	{
		int id = v.getId();
		switch (id)
		{
		// Feature button returns result code 4 with action "feature" and closes, leaving
		// navigation to the caller.
		case R.id.navifeature: {
			Intent features = new Intent(getBaseContext(), FeaturesMainView_Backup.class);
			features.setAction("feature");
			setResult(4, features);
			finish();
			break;
		}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Tells the caller that this page was left with Back.
		setResult(10);
		super.onBackPressed();
	}

}

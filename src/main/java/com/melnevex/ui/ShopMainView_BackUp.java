/*
 * Runs a three-step shop screen inside one ViewFlipper. Child 0 is an expandable category list.
 * Picking a leaf group or a child sets the title and flips to the magazine grid, and clicking a
 * grid item fills the detail fields and flips again. Back steps the flipper back one child, or,
 * from child 0, finishes with result 10. The navigation bar either finishes with result 4 and a
 * "feature" intent or simply finishes.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melnevex.R;
import com.melnevex.adapter.CategoryShopAdapter;
import com.melnevex.data.MagazineInfo;
import com.melnevex.ui.custom.ShopMagazineGridItem;
import com.melnevex.ui.custom.ShopMagazineGridView;

public class ShopMainView_BackUp extends Activity implements ButtonEventListener
{
	private ShopMagazineGridView _shopListView;
	private CategoryShopAdapter adapter;
	private ViewFlipper			_flipper;
	private MagazineInfo 		_detailpageData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);
		_flipper = (ViewFlipper) findViewById(R.id.shopflipper);
		_shopListView = (ShopMagazineGridView) findViewById(R.id.shopgrid);
		loadCategoryShop();
	}
	
	public void loadCategoryShop()
	{
		setTitle("Shop by category");
		adapter = new CategoryShopAdapter(this);
		ExpandableListView list = (ExpandableListView) findViewById(R.id.excategorylist);
		list.setAdapter(adapter);
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				boolean handled = false;
				// A group without children acts as a leaf, and returning true stops the list from
				// trying to expand it. Groups with children return false, so the default expand or
				// collapse still happens.
				if (adapter.getChildrenCount(groupPosition) == 0)
				{
					setTitle(((TextView) v).getText());
					loadShopList();
					_flipper.showNext();
					handled = true;
				}
				
				return handled;
			}
		});
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// Expects the clicked row view to be a TextView, since its text becomes the title.
				setTitle(((TextView) v).getText());
				loadShopList();
				_flipper.showNext();
				return true;
			}
		});
		
		list.requestFocus();
	}
	
	private void loadShopList()
	{
		// Only registers this activity as the grid's click listener; the grid itself is not filled
		// here.
		_shopListView.setListener(this);
	}
	
	private void loadShopDetail()
	{
		ImageView view = (ImageView) findViewById(R.id.imageshopdetail);
		// Needs _detailpageData to be set first, which gotButtonClick does before calling this.
		TextView txtissue = (TextView) findViewById(R.id.txtissuename);
		TextView txtdesc = (TextView) findViewById(R.id.txtDescription);
		txtissue.setText(_detailpageData.getMagazineName());
		txtdesc.setText(_detailpageData.getDescription());
	}
	
	public void onClickNavigateBar(View target)
	{
		Intent feature;
		switch (target.getId())
		{
			case R.id.navifeature:
				feature = new Intent(getBaseContext(), FeaturesMainView_Backup.class);
				feature.setAction("feature");
				// Returns result code 4 with a "feature" action so the caller can switch screens,
				// then closes this activity.
				setResult(4, feature);
				finish();
				break;
			case R.id.navilibrary:
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Children 1 (grid) and 2 (detail) step back one level. Child 0 leaves the screen with
		// result code 10.
		if (_flipper.getDisplayedChild() == 1 || _flipper.getDisplayedChild() == 2)
		{
			_flipper.showPrevious();
		}
		else
		{
			setResult(10);
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemID = item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void gotButtonClick(View v, View item)
	{
		// Expects the clicked item to be a ShopMagazineGridItem. Its magazine fills the detail
		// fields before the flip to the detail child.
		_detailpageData = ((ShopMagazineGridItem) item).getInfo();
		loadShopDetail();
		_flipper.showNext();
	}
	
	public void onClickViewBackIssue(View target)
	{
		// Opens BackIssuesMainView without passing any magazine data.
		Intent page = new Intent(ShopMainView_BackUp.this, BackIssuesMainView.class);
		startActivity(page);
	}
	
}

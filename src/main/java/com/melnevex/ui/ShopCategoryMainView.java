/*
 * Shows an overlay listing shop categories of one type, loaded from the matching category domain.
 * show brings it forward, and a click on the overlay's own background or a pick in the list hides
 * it again. Each load first shows the cached snapshot. A network update, whose successful result
 * replaces the list, is requested only on the first show or when the type changes.
 */
package com.melnevex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melnevex.R;
import com.melnevex.data.CategoryInfo;
import com.melnevex.service.CategoryIssueDomain;
import com.melnevex.service.ObClientRootContext;
import com.melnevex.service.ObDomainRequestContext;
import com.melnevex.service.ObDomainSnapshot;
import com.melnevex.service.ObDomainUpdateRequestListener;
import com.melnevex.service.ObRequestResult;
import com.melnevex.service.UpdateKind;
import com.melnevex.ui.custom.ShopCategoryListView;

import java.util.List;

public class ShopCategoryMainView extends RelativeLayout{

	private ShopCategoryListView _listCategory;
	/**
	 * Starts as Magazine, so a first show with Magazine goes through the same-type branch and
	 * relies on _loaded to trigger the update.
	 */
	private CategoryIssueDomain.CategoryType _type = CategoryIssueDomain.CategoryType.Magazine;
	private boolean _loaded=false;
	
	public ShopCategoryMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
		LayoutInflater inf = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		
		inf.inflate(R.layout.categorymainview, this, true);
	
		initComponent();
		
		// Clicks that land on this view itself, not on the list, close the overlay.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
	}

	private void initComponent() {
		_listCategory = (ShopCategoryListView) findViewById(R.id.listCategory);


		_listCategory.setShopCategoryListener(new ShopCategoryListener() {
			
			@Override
			public void itemSelected() {
				close();		
			}
		});

	}
	
	public void  show(CategoryIssueDomain.CategoryType type ,boolean showContantList)
	{
		bringToFront();
		setVisibility(VISIBLE);
		_listCategory.setShowConstantList(showContantList);
	
		// Example: show(Book) after Magazine sets the type and fetches; a second show(Book) passes
		// true and only redraws the snapshot.
		if(_type !=type){	
			_type=type;
			_listCategory.setCategoryType(_type);
							
			loadData(false);
			_loaded=true;
		}else{
			
			if(_loaded==false)
			{   
				//first time
				loadData(false);
			}else{
				//back screen
				loadData(true);
			}
	
			_loaded=true;	
		}
		
		
	}
	
	public void close() {
		setVisibility(GONE);
	}
	
	//Anim
	private void setLayoutAnim_slidedownfromtop(ViewGroup panel, Context ctx,
			boolean slide) {
		
	
		
		// Builds a 100 ms fade-in plus a 500 ms slide in from one full width to the right,
		// measured against the child itself or, with slide true, against the parent; the 0.25
		// delay staggers each child by a quarter of the animation's duration.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
	
		if(!slide){
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		}else{
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		}

		animation.setDuration(500);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set,
				0.25f);
		panel.setLayoutAnimation(controller);
	}
	

	
	/**
	 * With update false the snapshot is shown and a refresh is requested; with true only the
	 * snapshot is shown and no request is made.
	 */
	private void loadData(boolean update) {
		
		CategoryIssueDomain category = ObClientRootContext.getServiceRoot()
				.getUserContext().getCategoryDoamin(_type);

		ObDomainSnapshot<List<CategoryInfo>> snapShot = category.takeSnapShot();
	
		_listCategory.setListInfo(snapShot.getInfolist());

		if (!update) {
			ObDomainRequestContext<List<CategoryInfo>> obRequestUpdate = category
					.newUpdatingRequest(snapShot);
			obRequestUpdate
					.setUpdateListener(new ObDomainUpdateRequestListener<List<CategoryInfo>>() {

						// Partial updates are ignored; the list changes only when the request
						// finishes.
						@Override
						public void requestitemDidUpdate(List<CategoryInfo> item,
								UpdateKind.Action action) {
						}

						
						@Override
						public void requestDidStart() {

						}

						@Override
						public void requestDidFinishedWithResult(
								ObRequestResult<List<CategoryInfo>> result) {

						// On failure the snapshot stays on screen and a short toast shows the
						// result message.
						if (result.isSuccess()) {
							_listCategory.setListInfo(result.getData());
						}else{
							Toast.makeText(getContext(), "Call category Fail "+result.getMessage(), Toast.LENGTH_SHORT).show();
						}
						}

						@Override
						public void updateProgressValue(int percent) {

						}

					});
			obRequestUpdate.start(getContext());

			
		}


	}
	
}

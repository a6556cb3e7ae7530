/*
 * Builds a "more" menu screen made of titled three-column icon grids, one grid per menu group that
 * AdCustomService returns for the user's community. prepareData requests the groups. On the first
 * response in the process it stores them under "firstLoad" and sets the static
 * CaldaVoConstant.MORE_MENU_SAVED flag. On later responses it merges the fresh groups into the
 * stored ones, then saves and draws the result. getGridView turns one group into an inflated view
 * whose grid height is fixed by setAbsListViewHeightBasedOnChildren, and onResume redraws from the
 * stored "firstLoad" list once a grid has been built.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.GridAdapter;
import com.lantebex.app.entity.MenuItemEntity;
import com.lantebex.app.entity.MoreMenuEntity;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AdCustomService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.constant.CaldaVoConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "MoreMenuAvtivity";
	
	private TextView txt_title;
	private Button btnBack;
	
	private int screenWidth;
	private DisplayImageOptions options;
	
	private LinearLayout linearlayout;
	/**
	 * Holds the adapter of the most recently built grid; onResume treats a non-null value as the
	 * sign that the menu has been drawn at least once.
	 */
	GridAdapter gridAdapter;
	
	private AdCustomService adCustomService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_menu_activity);
		
		prepareView();
		
		prepareData();
	}

	private void prepareView() {
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(null)
		.showImageForEmptyUri(null)
		.showImageOnFail(R.drawable.placeholder3)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("更多");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		linearlayout = (LinearLayout)findViewById(R.id.linearlayout);
		
	}
	
	private void prepareData() {
		// This fixed id is used unless the saved account carries a non-empty community id.
		String communituId = "585";
		ColourAccount account = SharePreferenceHelper.getColourAccount(getApplicationContext());
		if(account != null && StringUtils.isNotEmpty(account.getCommunity_id())){
			communituId = account.getCommunity_id();
		}
		
		Log.e(TAG, "communituId = "+communituId);
		if(adCustomService == null){
			adCustomService = new AdCustomService(getApplicationContext());
		}
		showLoading(getString(R.string.loading_data));
		adCustomService.getMoreMenu(communituId, new GetOneRecordListener<List<MoreMenuEntity>>() {

			@Override
			public void onFinish(List<MoreMenuEntity> data) {
				hideLoading();
				
				// The flag is a static field, so it stays set across later openings of this screen
				// while the process lives; only the first response in a process takes the else
				// branch.
				if(CaldaVoConstant.MORE_MENU_SAVED){
					// Saving the fresh list and then reading back both keys gives the stored and
					// the fresh group lists that the merge below compares.
					SharePreferenceHelper.saveMoreMenuList(MoreMenuActivity.this, data, "secondLoad");
					
					List<MoreMenuEntity> list_firstLoad = SharePreferenceHelper.getMoreMenuList(MoreMenuActivity.this , "firstLoad");
					List<MoreMenuEntity> list_secondLoad = SharePreferenceHelper.getMoreMenuList(MoreMenuActivity.this , "secondLoad");
					
					List<Integer> firstIds = new ArrayList<Integer>();				
					List<Integer> secondIds = new ArrayList<Integer>();
					
					// Trims the stored groups to the fresh group count so index i is valid in both
					// lists below; fresh groups past that count are appended after the merge.
					while (list_firstLoad.size() > list_secondLoad.size()) {
						list_firstLoad.remove(list_firstLoad.size() - 1);
					}
					// Merge per group, e.g. stored [A tip "1", B] and fresh [A tip "0", C]: A's
					// tip becomes "0", B is dropped because its id is absent from the fresh group,
					// and the second pass appends C, giving [A "0", C].
					for (int i = 0; i < list_firstLoad.size(); i++) {
						secondIds.clear();
				    	MoreMenuEntity entity_frist = list_firstLoad.get(i);
				    	MoreMenuEntity entity_second = list_secondLoad.get(i);
					    	
					    for (int j = 0; j < entity_frist.getAttr().size(); j++) {
							MenuItemEntity item_frist = entity_frist.getAttr().get(j);
							// firstIds collects every stored id of every group, including ids
							// removed below, and is never cleared.
							firstIds.add(item_frist.getId());
							for (int k = 0; k < entity_second.getAttr().size(); k++) {
								MenuItemEntity item_second = entity_second.getAttr().get(k);
								secondIds.add(item_second.getId());
								if(item_frist.getId() == item_second.getId() && "0".equals(item_second.getTipUsed())){
									if("1".equals(item_frist.getTipUsed())){
										list_firstLoad.get(i).getAttr().get(j).setTipUsed("0");
									}
								}
								// Absence can only be decided after the last fresh item has been
								// added to secondIds; a fresh group with no items never enters
								// this loop, so its stored items are all kept.
								if(k == entity_second.getAttr().size() - 1){
									if(!secondIds.contains(item_frist.getId())){
										list_firstLoad.get(i).getAttr().remove(j);
										// Stepping j back makes the next item, now shifted into
										// slot j, be checked instead of skipped.
										j--;
									}
								}
							}
						}
					}
					
					for (int i = 0; i < list_firstLoad.size(); i++) {
						MoreMenuEntity entityLoad2 = list_secondLoad.get(i);
						for (int j = 0; j < entityLoad2.getAttr().size(); j++) {
							MenuItemEntity item_second = entityLoad2.getAttr().get(j);
							// Fresh items whose id appears in no stored group are treated as new
							// and appended to the matching stored group.
							if(!firstIds.contains(item_second.getId())){
								list_firstLoad.get(i).getAttr().add(item_second);
							}
						}
					}
					
					// Groups beyond the stored ones are appended as they are.
					for (int i = list_firstLoad.size(); i < list_secondLoad.size(); i++) {
						list_firstLoad.add(list_secondLoad.get(i));
					}
					
					data = list_firstLoad;
					
					// The merged list replaces the stored one and becomes the baseline for the
					// next response and for onResume.
					SharePreferenceHelper.saveMoreMenuList(MoreMenuActivity.this , data , "firstLoad");
				}else{
					SharePreferenceHelper.saveMoreMenuList(MoreMenuActivity.this, data , "firstLoad");
					CaldaVoConstant.MORE_MENU_SAVED = true;
				}
			    for (int i = 0; i < data.size(); i++) {
			    	MoreMenuEntity entity = data.get(i);
			    	View view = getGridView(entity.getName() , entity.getAttr());
			    	linearlayout.addView(view);
			    	
			    	// The cast holds because addView gives a view inflated without a parent
			    	// LinearLayout.LayoutParams; reading them before addView would find none.
			    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			    	layoutParams.setMargins(0, 0, 0, 15);
			    	view.setLayoutParams(layoutParams);
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				
				ToastHelper.showMsg(MoreMenuActivity.this, Message,false);
			}
			
		});
		
	}
	
	private View getGridView(String name , List<MenuItemEntity> gridResps){
		 	// pad the last row with empty items so it has three cells
		 	if(gridResps != null && gridResps.size() > 0){
	    		if(gridResps.size() % 3 != 0){
	    			// E.g. 4 items: 4 % 3 is 1, so 2 empty MenuItemEntity cells are added to the
	    			// list passed in, giving 6; null or empty lists are left alone.
	    			int nullItemNum = 3 - gridResps.size() % 3;
	    			for (int i = 0; i < nullItemNum; i++) {
	    				MenuItemEntity menuItemEntity = new MenuItemEntity();
	    				gridResps.add(menuItemEntity);
					}
	    		}
	    	}
		
	    	View ViewTitle = LayoutInflater.from(this).inflate(R.layout.more_menu_view_item, null);
	    	TextView tv_title = (TextView)ViewTitle.findViewById(R.id.tv_title);
	    	tv_title.setText(name);
	    	
		    gridAdapter = new GridAdapter(this, gridResps, options, imageLoader , screenWidth , true);
		    GridView gridview = (GridView)ViewTitle.findViewById(R.id.gridview);
		    gridview.setAdapter(gridAdapter);
		    setAbsListViewHeightBasedOnChildren(gridview);
		    
		    return ViewTitle;
	 }
	 
	 /**
	  * Fixes the view's height to cover all its rows, using the first item's measured height for
	  * every row; a missing or empty adapter leaves the height unchanged.
	  */
	 private void setAbsListViewHeightBasedOnChildren(AbsListView listView) { 
		 ListAdapter listAdapter = listView.getAdapter(); 
		    if (listAdapter == null || listAdapter.getCount() <= 0) { 
		        return; 
		    } 
		    int count = listAdapter.getCount();
		    // every row is assumed to be as tall as the first item
		    View listItem = listAdapter.getView(0, null, listView); 
		    // Measuring with 0, 0 passes UNSPECIFIED for both dimensions, so the item reports its
		    // natural height.
		    listItem.measure(0, 0); 
		    int totalHeight = 0; 

		    if(listView instanceof ListView){
		    	totalHeight = (listItem.getMeasuredHeight() - 1) * count;
		    }else if(listView instanceof GridView){
		    	// The row count is the ceiling of count / 3: 6 items give (5/3)+1 = 2 rows, and 7
		    	// items give 3.
		    	totalHeight = listItem.getMeasuredHeight() * (((count-1)/3)+1);
		    }
		    
		    Log.i(TAG , "totalHeight = "+totalHeight);
		    ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		    params.height = totalHeight; 
		    listView.setLayoutParams(params); 
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// While loading, a back press only hides the indicator; isBackAllowed is set true only
		// when nothing is loading.
		if (isShowingLoading()){
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// gridAdapter stays null until a grid has been built, so resumes before that draw nothing;
		// later resumes clear the layout and rebuild every grid from the stored "firstLoad" list.
		if(gridAdapter!=null){
			linearlayout.removeAllViews();
			List<MoreMenuEntity> data = SharePreferenceHelper.getMoreMenuList(MoreMenuActivity.this , "firstLoad");
		    for (int i = 0; i < data.size(); i++) {
		    	MoreMenuEntity entity = data.get(i);
		    	View view = getGridView(entity.getName() , entity.getAttr());
		    	linearlayout.addView(view);
			    	
		    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			    layoutParams.setMargins(0, 0, 0, 15);
			    view.setLayoutParams(layoutParams);
			}
		}
	}
}

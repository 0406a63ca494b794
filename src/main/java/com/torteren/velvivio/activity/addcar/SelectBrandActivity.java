/*
 * Shows the car brands stored in ConfigTable as a list sorted by pinyin, with a side bar of
 * letters for jumping to a section. Tapping a brand opens SelectCarActivity for a result, passing
 * the brand's name and id. When that screen returns RESULT_OK, its data is handed back unchanged
 * as this activity's own result and the activity closes, so the caller gets the final choice in
 * one step.
 */
package com.torteren.velvivio.activity.addcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.component.db.ConfigTable;
import com.torteren.velvivio.views.widget.sectionSelector.PinyinComparator;
import com.torteren.velvivio.views.widget.sectionSelector.SideBar;
import com.torteren.velvivio.views.widget.sectionSelector.SortAdapter;
import com.torteren.velvivio.views.widget.sectionSelector.SortModel;
import com.torteren.velvivio.web.entity.CarBrandItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectBrandActivity extends BaseActivity{
	
	/**
	 * Request code for the SelectCarActivity started from a list tap; it is also the only code
	 * onActivityResult handles.
	 */
	public static final int REQUEST_SELECT_CHEXING = 1;
	
	private ListView parentListView;
	private SortAdapter adapter;
	private ImageButton mBackButton;
	private TextView mNavigationTitle;
	private SideBar sideBar;
	private TextView dialog;
	private LayoutInflater inflater;
	private List<CarBrandItem> SourceDateList;
	
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_brand);
		inflater = LayoutInflater.from(this);
		initBack();
		initView();
	}
	
	private void initBack(){
		mNavigationTitle = (TextView) findViewById(R.id.layout_navigation_bar_text);
		mNavigationTitle.setText(getText(R.string.add_car_base_info_bland));
		mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageButton) findViewById(R.id.layout_navigation_bar_next)).setVisibility(View.GONE);
	}

	private void initView() {
		LinearLayout content =(LinearLayout)findViewById(R.id.activity_select_brand_list);
		// The list, side bar and letter popup come from a separate layout that is inflated here
		// and put into the container below.
		View view = inflater.inflate(R.layout.listview_carbrand, null);
		
		pinyinComparator = new PinyinComparator();		
		parentListView = (ListView) view.findViewById(R.id.listview_car_brand_alllist);
		parentListView.setPadding(0, 5, 0, 0);
		
	
		List<SortModel> sortModel = new ArrayList<SortModel>();
		ConfigTable configTable = new ConfigTable(this);
		SourceDateList = configTable.getCarBrandList();
		for (CarBrandItem carBrandItem : SourceDateList) {
			sortModel.add(carBrandItem.toSortModel());			
		}				
		// Each brand becomes a SortModel and is sorted; SourceDateList keeps the stored order, so
		// list positions index the adapter's sorted list and not that field.
		Collections.sort(sortModel, pinyinComparator);
		adapter = new SortAdapter(this,sortModel);
		parentListView.setAdapter(adapter);
		parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(SelectBrandActivity.this,
						SelectCarActivity.class);
				// Reads name and id from the adapter's sorted list so the position matches the row
				// that was tapped.
				intent.putExtra("brand_name",adapter.getList().get(position).getName());
				intent.putExtra("brand_id",adapter.getList().get(position).getId());
				SelectBrandActivity.this
						.startActivityForResult(
								intent, REQUEST_SELECT_CHEXING);
			}
		});

		sideBar = (SideBar) view.findViewById(R.id.listview_car_brand_sidrbar);
		dialog = (TextView) view.findViewById(R.id.listview_car_brand_dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row of the touched letter's section; -1 means no brand starts
				// with that letter, and the list then stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					parentListView.setSelection(position);
				}
			}
		});
		
		// Clears the container before adding the inflated list, so it holds that list view alone.
		content.removeAllViews();
		content.addView(view);
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed car selection leaves the user on the brand list to pick again.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQUEST_SELECT_CHEXING:
				setResult(RESULT_OK,data);
				finish();
				break;
			}
		}
	}

}

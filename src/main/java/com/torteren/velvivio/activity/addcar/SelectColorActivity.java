/*
 * Lists the car colors from the app's config object and, on a tap, returns that color's name and
 * id as the activity result and closes. The same list backs both the adapter and the click
 * handler, so row positions map directly to entries.
 */
package com.torteren.velvivio.activity.addcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.adapter.SelectCarAdapter;
import com.torteren.velvivio.web.entity.ConfigItem;

import java.util.List;

public class SelectColorActivity extends BaseActivity {

	/**
	 * Filled only on click, just before being put into the result.
	 */
	private String mColorName="";
	private int mColorId;
	private List<ConfigItem> mCarColorList;
	private ListView mCarList;
	private SelectCarAdapter mSelectCarAdapter;

	private ImageButton mBackButton;
	private TextView mNavigationTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the layout of SelectCarActivity, whose list view id it looks up below.
		setContentView(R.layout.activity_select_car);
		initBack();
		initView();
	}
	
	private void initBack() {
		mNavigationTitle = (TextView) findViewById(R.id.layout_navigation_bar_text);
		mNavigationTitle.setText(getText(R.string.add_car_base_info_color));
		
		mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back finishes without setting a result, so the caller gets RESULT_CANCELED.
				finish();
			}
		});
		
		((ImageButton) findViewById(R.id.layout_navigation_bar_next)).setVisibility(View.GONE);		
	}

	private void initView() {
		mCarList = (ListView) findViewById(R.id.activity_select_car_list);
		mCarColorList = this.getApp().getConfigObj().getColor();
		mSelectCarAdapter = new SelectCarAdapter(this);
		mSelectCarAdapter.setStrListByColor(mCarColorList);
		mCarList.setAdapter(mSelectCarAdapter);
		mCarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mColorName = mCarColorList.get(position).getName();
				mColorId = mCarColorList.get(position).getId();
				// The result reuses the launching intent, so the caller's extras are returned
				// alongside car_color_name and car_color_id.
				Intent intent = getIntent();
				intent.putExtra("car_color_name",mColorName);
				intent.putExtra("car_color_id", mColorId);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
	}
}

/*
 * Lets the user pick a car in two stages on one list: first an entry from the CarSeriesItem list
 * loaded for the brand id passed in, then an entry from the CarModelItem list loaded for that
 * series. The navigation title text doubles as the stage flag, so the item click handler and
 * multiWayFinish both branch on it. The chosen brand, series and model names and ids go back to
 * the caller as the activity result.
 */
package com.torteren.velvivio.activity.addcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.adapter.SelectCarAdapter;
import com.torteren.velvivio.component.db.ConfigTable;
import com.torteren.velvivio.web.entity.CarModelItem;
import com.torteren.velvivio.web.entity.CarSeriesItem;

import java.util.ArrayList;
import java.util.List;

public class SelectCarActivity extends BaseActivity {
	private String mBrandName = "";
	private int mBrandInt;
	private String mCheXiName = "";
	private int mCheXiId;
	private String mCheXingName = "";
	private int mCheXingId;
	private ConfigTable mConfigTable;
	private List<CarSeriesItem> mCarSeriesList = new ArrayList<CarSeriesItem>();
	/**
	 * Replaced with a new list each time a series is picked; row positions in the model stage
	 * index into it.
	 */
	private List<CarModelItem> mModelList = new ArrayList<CarModelItem>();

	private ListView mCarList;
	private SelectCarAdapter mSelectCarAdapter;
	
	private ImageButton mBackButton;
	private TextView mNavigationTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car);
		// initBack must run before initView, because the item click handler reads mNavigationTitle
		// to tell which stage is showing.
		initBack();
		initView();
	}

	private void initBack() {
		mNavigationTitle = (TextView) findViewById(R.id.layout_navigation_bar_text);
		mNavigationTitle.setText(getText(R.string.add_car_base_info_chexi));
		
		mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				multiWayFinish();
			}
		});
		
		((ImageButton) findViewById(R.id.layout_navigation_bar_next)).setVisibility(View.GONE);		
	}

	private void initView() {
		mCarList = (ListView) findViewById(R.id.activity_select_car_list);
		
		this.mBrandName = getIntent().getStringExtra("brand_name");
		// A missing brand_id extra yields 0, and the series lookup is then made for id 0.
		this.mBrandInt = getIntent().getIntExtra("brand_id", 0);
		mConfigTable = new ConfigTable(this);
		mCarSeriesList = mConfigTable.getCarSeriesList(mBrandInt);
		mSelectCarAdapter = new SelectCarAdapter(this);
		mSelectCarAdapter.setStrListBySerises(mCarSeriesList);
		mCarList.setAdapter(mSelectCarAdapter);
		mCarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mNavigationTitle.getText().equals(getText(R.string.add_car_base_info_chexing))) {
					mCheXingName = mModelList.get(position).getCompleteName();
					mCheXingId = mModelList.get(position).getId();
					// The result reuses the intent that started this activity, so the caller's own
					// extras come back too, with the brand, chexi and chexing values written over
					// them.
					Intent intent = getIntent();
					intent.putExtra("brand_name", mBrandName);
					intent.putExtra("brand_id", mBrandInt);
					intent.putExtra("chexi_name",mCheXiName);
					intent.putExtra("chexi_id", mCheXiId);
					intent.putExtra("chexing_name",mCheXingName);
					intent.putExtra("chexing_id", mCheXingId);
					setResult(Activity.RESULT_OK,intent);
					finish();
				} else if (mNavigationTitle.getText().equals(getText(R.string.add_car_base_info_chexi))) {
					// Changing the title is what moves the screen to the model stage, so the next
					// click takes the branch above.
					mNavigationTitle.setText(getText(R.string.add_car_base_info_chexing));
					mCheXiName = mCarSeriesList.get(position).getName();
					mCheXiId = mCarSeriesList.get(position).getId();
					mModelList = mConfigTable.getCarModelList(mCheXiId);
					mSelectCarAdapter.setStrListByMode(mModelList);
					mSelectCarAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses are consumed (true is returned) so the system does not close the
		// activity directly; multiWayFinish decides whether to step back a stage or finish.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			multiWayFinish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void multiWayFinish() {
		// Stepping back reuses mCarSeriesList instead of querying ConfigTable again; if the title
		// matches neither stage, nothing happens.
		if (mNavigationTitle.getText().equals(getText(R.string.add_car_base_info_chexing))) {
			mNavigationTitle.setText(getText(R.string.add_car_base_info_chexi));
			mSelectCarAdapter.setStrListBySerises(mCarSeriesList);
			mSelectCarAdapter.notifyDataSetChanged();
		} else if(mNavigationTitle.getText().equals(getText(R.string.add_car_base_info_chexi))) {
			finish();
		}
	}
}

/*
 * Shows the app's configured cities as a list sorted by PinyinComparator, with a letter side bar
 * for jumping, and returns the tapped city's name and id as the activity result. initView converts
 * each ConfigItem to a SortModel, sorts them and hands the sorted list to SortAdapter; clicks and
 * side-bar jumps then work on the adapter's positions.
 */
package com.torteren.velvivio.activity.addcar;

import android.app.Activity;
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
import com.torteren.velvivio.views.widget.sectionSelector.PinyinComparator;
import com.torteren.velvivio.views.widget.sectionSelector.SideBar;
import com.torteren.velvivio.views.widget.sectionSelector.SortAdapter;
import com.torteren.velvivio.views.widget.sectionSelector.SortModel;
import com.torteren.velvivio.web.entity.ConfigItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCityActivity extends BaseActivity {
	private ListView parentListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private PinyinComparator pinyinComparator;

	private List<ConfigItem> SourceDataList;

	private TextView mNavigationTitle;
	private ImageButton mBackButton;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the brand picker layout; initView swaps its container's contents for an inflated
		// list view.
		setContentView(R.layout.activity_select_brand);
		inflater = LayoutInflater.from(this);
		initBack();
		initView();
	}

	private void initBack() {
		mNavigationTitle = (TextView) findViewById(R.id.layout_navigation_bar_text);
		mNavigationTitle.setText(getText(R.string.add_car_base_info_city));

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
		LinearLayout content = (LinearLayout) findViewById(R.id.activity_select_brand_list);
		View view = inflater.inflate(R.layout.listview_carbrand, null);
		pinyinComparator = new PinyinComparator();

		parentListView = (ListView) view.findViewById(R.id.listview_car_brand_alllist);
		// setPadding takes pixels, so this is 5 px whatever the screen density.
		parentListView.setPadding(0, 5, 0, 0);
		List<SortModel> sortModel = new ArrayList<SortModel>();
		SourceDataList = this.getApp().getConfigObj().getCitys();
		for (ConfigItem cityItem : SourceDataList) {
			sortModel.add(cityItem.toSortModel());
		}
		// Sorting before the adapter is built makes the rows appear in pinyin order.
		Collections.sort(sortModel, pinyinComparator);

		adapter = new SortAdapter(this, sortModel);
		parentListView.setAdapter(adapter);
		parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				// Reads from adapter.getList(), the sorted list, because its order matches the row
				// positions; indexing SourceDataList would give a different city. A new Intent is
				// used, so only city_name and city_id are returned.
				intent.putExtra("city_name", adapter.getList().get(position).getName());
				intent.putExtra("city_id", adapter.getList().get(position).getId());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		sideBar = (SideBar) view.findViewById(R.id.listview_car_brand_sidrbar);
		dialog = (TextView) view.findViewById(R.id.listview_car_brand_dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used; -1 means no row in that
				// section, and the list is left where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					parentListView.setSelection(position);
				}
			}
		});
		// Clearing first leaves the container holding only this list view.
		content.removeAllViews();
		content.addView(view);
	}
}

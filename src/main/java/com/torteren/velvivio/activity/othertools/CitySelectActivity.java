/*
 * Lets the user pick a city from a list fetched from the server and returns it to the calling
 * activity as a result. onCreate wires the views, reads the requested direction from the "type"
 * extra and starts the request. The HttpListener turns the matching list of names into ConfigItem
 * rows and hands them to the CitySelector2View with the inner adapter. Tapping a row goes through
 * backResult, which returns "id" and "name" with RESULT_OK and finishes; the back button returns
 * RESULT_CANCELED instead. A failed request reveals a reload image that repeats the same request.
 */
package com.torteren.velvivio.activity.othertools;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.views.widget.sectionSelector.CitySelector2Adapter;
import com.torteren.velvivio.views.widget.sectionSelector.CitySelector2View;
import com.torteren.velvivio.web.entity.ConfigItem;
import com.torteren.velvivio.web.interfaces.GetTransportCityInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class CitySelectActivity extends BaseActivity implements View.OnClickListener{
    public static final int TYPE_SRC = 0;    //起始地
    public static final int TYPE_DST = 1;    //目的地

    ImageButton backBtn;

    CitySelector2View citySelector2View;
    ImageView reloadBtn;
    /**
     * Created before the request starts, so it already exists when the success callback hands it
     * to the selector view.
     */
    CitySelectorAdapter adapter;
    GetTransportCityInterface getTransportCityInterface;
    /**
     * Holds TYPE_SRC or TYPE_DST and decides which of the two server lists the success callback
     * shows.
     */
    int requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city_select);

        initView();
        initData();
        initEvent();
    }

    private void initView(){
        backBtn = (ImageButton) $(R.id.back);

        citySelector2View = (CitySelector2View) findViewById(R.id.activity_city_select_list);
        reloadBtn = (ImageView) findViewById(R.id.activity_city_select_failed);
    }

    private void initData(){
        // A missing "type" extra falls back to TYPE_SRC, so the origin list is shown.
        requestType = getIntent().getIntExtra("type", TYPE_SRC);
        getTransportCityInterface = new GetTransportCityInterface(listener, this);
        adapter = new CitySelectorAdapter();
        showNetLoadingDialog("正在加载");
        getTransportCityInterface.request();
    }

    /**
     * Builds a header of hot-city buttons from the configured car_city list and adds it above the
     * sortable list. Each button's tag is its index in that list.
     */
    private void initHeader(){
        ListView listView = citySelector2View.getSortListView();
        View header = LayoutInflater.from(this).inflate(R.layout.item_city_select_header, null);
        FlowLayout flowLayout = (FlowLayout)header.findViewById(R.id.item_city_select_header_items);

        List<ConfigItem> hotCity = getConfigObj().getCar_city();
        for(int i=0; i<hotCity.size(); i++){
            ConfigItem city = hotCity.get(i);
            View item = LayoutInflater.from(this).inflate(R.layout.item_city_select_hot_item, null);
            TextView textView = (TextView)item.findViewById(R.id.item_city_select_hot_item_txt);
            textView.setText(city.getName());
            item.setTag(i);
            item.setOnClickListener(onClickListener);

            flowLayout.addView(item);
        }

        listView.addHeaderView(header);
    }

    /**
     * Handles taps on hot-city buttons. The tag set in initHeader is an index, so the city is
     * looked up again in getConfigObj().getCar_city(), and that list must keep the order it had
     * when the header was built.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = (int)v.getTag();
            ConfigItem city = getConfigObj().getCar_city().get(i);
            backResult(city);
        }
    };

    private void initEvent(){
        backBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }

    /**
     * Packs the city's id and name into the result Intent. Cities built by the success callback
     * all carry id 0, so callers can tell them apart only by name.
     */
    private void backResult(ConfigItem city){
        Intent intent = new Intent();
        intent.putExtra("id", city.getId());
        intent.putExtra("name", city.getName());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                setResult(RESULT_CANCELED, null);
                finish();
                break;
            case R.id.activity_city_select_failed:
                // Hides the reload image before retrying; the failure callback shows it again if
                // this attempt also fails.
                reloadBtn.setVisibility(View.GONE);
                showNetLoadingDialog("正在加载...");
                getTransportCityInterface.request();
                break;
        }
    }

    /**
     * Row adapter for the alphabetical selector. One click listener instance serves every row and
     * finds its item through the ViewHolder stored in the view's tag.
     */
    class CitySelectorAdapter extends CitySelector2Adapter{
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                ConfigItem city = (ConfigItem)getItem(viewHolder.position);
                backResult(city);
            }
        };

        @Override
        public View getView(int position, View view, ViewGroup mParent) {
            ConfigItem mContent = (ConfigItem) getItem(position);
            ViewHolder viewHolder = null;
            // Inflates and caches the child views only for new rows; recycled rows reuse the
            // ViewHolder from their tag.
            if(view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(CitySelectActivity.this).inflate(R.layout.item_city_select, null);
                viewHolder.catalog = (TextView) view.findViewById(R.id.widget_section_selector_catalog);
                viewHolder.catalogLine = (TextView) view.findViewById(R.id.widget_section_selector_catalog_line);
                viewHolder.name = (TextView) view.findViewById(R.id.widget_section_selector_name);
                viewHolder.image = (ImageView) view.findViewById(R.id.item_sort_by_type_selected);
                view.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)view.getTag();
            }

            // Set on every bind, not only on creation, because a recycled view may now show a
            // different position and the shared click listener reads it from here.
            viewHolder.position = position;

            int section = getSectionForPosition(position);

            // The letter heading and its line appear only when isSectionShow is on and this row is
            // the first position the adapter reports for the row's section. For example, if rows 0
            // and 1 share a section whose first position is 0, row 0 shows the heading and row 1
            // hides it.
            if(position == getPositionForSection(section) && isSectionShow){
                viewHolder.catalog.setVisibility(View.VISIBLE);
                viewHolder.catalogLine.setVisibility(View.VISIBLE);
                viewHolder.catalog.setText(mContent.getSortLetters());
            }else{
                viewHolder.catalog.setVisibility(View.GONE);
                viewHolder.catalogLine.setVisibility(View.GONE);
            }
            viewHolder.name.setText(list.get(position).getName());

            view.setOnClickListener(onClickListener);

            return view;
        }

        class ViewHolder {
            TextView catalog;
            TextView catalogLine;
            ImageView image;
            TextView name;
            int position;
        }
    }

    HttpListener listener = new HttpListener() {
        @Override
        public void getTransportCitySuccess(List<String> src, List<String> dst) {
            dismissNetLoadingDialog();
            List<ConfigItem> configItemList = new ArrayList<ConfigItem>();
            // Both lists arrive in one response, and only the one matching requestType becomes
            // rows. Every row gets id 0, with the city string as its name.
            List<String> items = requestType == TYPE_SRC ? src : dst;
            for (String city:items){
                ConfigItem configItem = new ConfigItem();
                configItem.setId(0);
                configItem.setName(city);
                configItemList.add(configItem);
            }
            citySelector2View.init(configItemList, adapter, true);
        }

        @Override
        public void getTransportCityFailure(String error, int errno) {
            dismissNetLoadingDialog();

            // Leaves the selector as it is and shows the reload image, whose click handler repeats
            // the request.
            reloadBtn.setVisibility(View.VISIBLE);
        }
    };
}

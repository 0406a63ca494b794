/*
 * Shows the configured city list in a CitySelectorView and, when a city is tapped, opens
 * EmissionDetailActivity for it. The selector is filled once in initView from
 * getConfigObj().getCitys(), and the back button simply finishes.
 */
package com.torteren.velvivio.activity.othertools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.views.widget.sectionSelector.CitySelectorView;
import com.torteren.velvivio.views.widget.sectionSelector.SortModel;

public class EmissionCitySelectActivity extends BaseActivity implements View.OnClickListener{

    ImageButton backBtn;
    CitySelectorView citySelectorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emission_city_select);

        initView();
        initEvent();
    }


    private void initView(){
        backBtn = (ImageButton) findViewById(R.id.back);
        citySelectorView = (CitySelectorView)findViewById(R.id.activity_emission_city_select_list);
        citySelectorView.initDataList(getConfigObj().getCitys(), new CitySelectorView.CitySelectorViewListener() {
            @Override
            public void onItemClick(SortModel item) {
                Intent intent = new Intent(EmissionCitySelectActivity.this, EmissionDetailActivity.class);
                intent.putExtra("cityName", item.getName());
                intent.putExtra("cityId", item.getId());
                startActivity(intent);
            }
        });
    }

    private void initEvent(){
        backBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}

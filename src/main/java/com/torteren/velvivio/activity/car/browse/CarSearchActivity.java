/*
 * Search screen whose only wired behaviour is a filter button that shows or hides a panel;
 * initData does nothing.
 */
package com.torteren.velvivio.activity.car.browse;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;

/**
 * 车源搜索主页面
 */
public class CarSearchActivity extends BaseActivity implements View.OnClickListener {
    TextView filterBtn;

    View filterPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_search);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        filterBtn = (TextView) findViewById(R.id.activity_car_search_filter);
        filterPanel = findViewById(R.id.activity_car_search_tmp);
    }

    private void initData() {

    }

    private void initEvent() {
        filterBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.activity_car_search_filter:
                // Toggles on the current state: VISIBLE becomes GONE, while GONE or INVISIBLE
                // becomes VISIBLE. GONE also frees the panel's layout space.
                filterPanel.setVisibility(filterPanel.getVisibility() == View.VISIBLE ? View.GONE  : View.VISIBLE);
                break;
        }
    }

}

/*
 * Fetches and shows emission details for one city passed in by the caller. initData reads
 * "cityName" and "cityId", shows the name as the title and sends the request. On success the
 * HttpListener fills the name and remark fields; on failure it shows the error and a reload image.
 * Tapping that image repeats the request with the same id.
 */
package com.torteren.velvivio.activity.othertools;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.web.interfaces.GetEmissionInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

public class EmissionDetailActivity extends BaseActivity implements View.OnClickListener{

    ImageButton backBtn;
    TextView titleTxt;
    TextView nameTxt;
    TextView remarkTxt;

    ImageView reloadImg;

    GetEmissionInterface api;

    String cityName;
    /**
     * Defaults to 0 when the caller sent no "cityId" extra, and is passed to the request
     * unchanged.
     */
    int cityId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emission_detail);

        initView();
        initData();
        initEvent();
    }

    private void initView(){
        backBtn = (ImageButton) findViewById(R.id.back);

        titleTxt = (TextView) findViewById(R.id.activity_emission_detail_title);
        nameTxt = (TextView) findViewById(R.id.activity_emission_detail_name);
        remarkTxt = (TextView) findViewById(R.id.activity_emission_detail_remark);
        reloadImg = (ImageView) findViewById(R.id.network_failed);
    }

    private void initData(){
        cityName = getIntent().getStringExtra("cityName");
        cityId = getIntent().getIntExtra("cityId", 0);
        // A null or empty name closes the screen without creating the API object or sending a
        // request.
        if(TextUtils.isEmpty(cityName)){
            finish();
        }else {
            titleTxt.setText(cityName);
            api = new GetEmissionInterface(listener, this);
            getDetailInfo();
        }
    }

    /**
     * Shared by the first load and the reload image, so both show the same loading dialog before
     * calling the API.
     */
    private void getDetailInfo(){
        showNetLoadingDialog("正在努力查询...");
        api.request(cityId);
    }

    private void initEvent(){
        backBtn.setOnClickListener(this);
        reloadImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.network_failed:
                getDetailInfo();
                break;
        }
    }

    HttpListener listener = new HttpListener() {
        @Override
        public void getEmissionSuccess(String name, String remark) {
            dismissNetLoadingDialog();
            nameTxt.setText(name);
            remarkTxt.setText(remark);
            // Hides the reload image left visible by an earlier failure.
            reloadImg.setVisibility(View.GONE);
        }

        @Override
        public void getEmissionFailure(String error, int errno) {
            dismissNetLoadingDialog();
            showToast(error);
            reloadImg.setVisibility(View.VISIBLE);
        }
    };
}

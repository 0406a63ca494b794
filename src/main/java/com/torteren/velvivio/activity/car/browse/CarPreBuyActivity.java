/*
 * Landing screen offering three routes: call, buy and sell. Each route has an image button and a
 * text view that share one click case. Calling fires a call-count request, records an event
 * through PublicUtils.onEvent and then runs callPhone400. Buying opens CarBuyActivity, and selling
 * opens WebViewShareActivity with a fixed page address. Closing finishes the screen with no
 * transition animation.
 */
package com.torteren.velvivio.activity.car.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.utils.PublicUtils;
import com.torteren.velvivio.web.interfaces.AddCallPhoneCountInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

public class CarPreBuyActivity extends BaseActivity implements View.OnClickListener {

    ImageButton callBtn;
    View callTxt;
    ImageButton buyBtn;
    View buyTxt;
    ImageButton sellBtn;
    View sellTxt;
    ImageButton closeBtn;
    AddCallPhoneCountInterface addCallPhoneCountInterface;

    /**
     * Both callbacks are empty, so the call-count result, success or failure, changes nothing on
     * screen and never blocks the dial.
     */
    HttpListener listener = new HttpListener() {
        @Override
        public void addCallPhoneCountSuccess() {

        }

        @Override
        public void addCallPhoneCountFailure(String errorMsg, int code) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_pre_buy);
        initView();
        initEvent();
    }

    private void initView() {
        callBtn = (ImageButton) $(R.id.activity_car_pre_buy_call);
        callTxt = $(R.id.activity_car_pre_buy_call_txt);
        buyBtn = (ImageButton) $(R.id.activity_car_pre_buy_go);
        buyTxt = $(R.id.activity_car_pre_buy_go_txt);
        sellBtn = (ImageButton) $(R.id.activity_car_pre_sell_go);
        sellTxt = $(R.id.activity_car_pre_sell_go_txt);
        closeBtn = (ImageButton) $(R.id.activity_car_pre_buy_close);
    }

    private void initEvent() {
        callBtn.setOnClickListener(this);
        callTxt.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        buyTxt.setOnClickListener(this);
        sellBtn.setOnClickListener(this);
        sellTxt.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.activity_car_pre_buy_call:
            case R.id.activity_car_pre_buy_call_txt:
                // Created lazily on the first call tap and reused for later taps.
                if(addCallPhoneCountInterface ==null){
                    addCallPhoneCountInterface = new AddCallPhoneCountInterface(listener,this);
                }
                // The count request is sent without waiting for a reply; callPhone400 runs right
                // after it either way.
                addCallPhoneCountInterface.request();
                PublicUtils.onEvent(this,"OneKeyBuyCar_Click_Phone");
                callPhone400();
                break;
            case R.id.activity_car_pre_buy_go:
            case R.id.activity_car_pre_buy_go_txt:
                PublicUtils.onEvent(this,"OneKeyBuyCar_Click_Buy");
                startActivity(new Intent(this,CarBuyActivity.class));
                break;
            case R.id.activity_car_pre_sell_go:
            case R.id.activity_car_pre_sell_go_txt:
                // The page address is passed under the "url" key, the same key HotspotActivity
                // uses when it opens WebViewShareActivity.
                Intent intent = new Intent(this,WebViewShareActivity.class);
                intent.putExtra("url","http://www.usedcars.example/usedcar/static/mclc.html");
                startActivity(intent);
                break;
            case R.id.activity_car_pre_buy_close:
                finish();
                break;
        }
    }

    /**
     * Overriding finish covers the close button and any other path that ends the screen. Passing
     * 0,0 disables the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }
}

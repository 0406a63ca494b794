/*
 * Screen listing three trade-guide entries plus a back button, all handled by one click listener
 * that switches on the clicked view's id. Tapping an entry records a named event through
 * PublicUtils.onEvent, then opens WebViewShareActivity with a fixed page address in its "url"
 * extra. Back closes the screen.
 */
package com.torteren.velvivio.activity.othertools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.utils.PublicUtils;

public class BusinessExperienceActivity extends BaseActivity {

    private LinearLayout creditContainer;
    private LinearLayout buyContainer;
    private LinearLayout TMContainer;
    private TextView mNavigationTitle;
    private ImageButton mNextBtn;
    private ImageButton mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_experience);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mNavigationTitle = (TextView) findViewById(R.id.layout_navigation_bar_text);
        // The title is set in code, and the navigation bar's next button is hidden on this screen.
        mNavigationTitle.setText("交易攻略");
        mNextBtn = (ImageButton) findViewById(R.id.layout_navigation_bar_next);
        mNextBtn.setVisibility(View.GONE);
        mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);
        creditContainer = (LinearLayout) findViewById(R.id.activity_business_experience_credit);
        buyContainer = (LinearLayout) findViewById(R.id.activity_business_experience_buy);
        TMContainer = (LinearLayout) findViewById(R.id.activity_business_experience_transfer_money);
    }

    private void initData() {

    }

    /**
     * All four views share one listener, so any new clickable view needs its own case in that
     * listener's switch.
     */
    private void initEvent() {
        mBackButton.setOnClickListener(onClickListener);
        creditContainer.setOnClickListener(onClickListener);
        buyContainer.setOnClickListener(onClickListener);
        TMContainer.setOnClickListener(onClickListener);
    }

    /* 按钮监听状态 */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each entry case fills the "url" extra on this intent and starts it; the back case
            // finishes without starting it.
            Intent intent = new Intent(BusinessExperienceActivity.this, WebViewShareActivity.class);
            switch (v.getId()) {
                case R.id.layout_navigation_bar_back:
                    finish();
                    break;
                case R.id.activity_business_experience_credit:
                    // The event is recorded before the page opens, and each entry has its own
                    // event name.
                    PublicUtils.onEvent(BusinessExperienceActivity.this, "MyTool_To_Credit");
                    intent.putExtra("url", "http://www.carsite.example/html/loan.html");
                    startActivity(intent);
                    break;
                case R.id.activity_business_experience_buy:
                    PublicUtils.onEvent(BusinessExperienceActivity.this, "MyTool_To_Buy_Experience");
                    intent.putExtra("url", "http://www.carsite.example/html/buy.html");
                    startActivity(intent);
                    break;
                case R.id.activity_business_experience_transfer_money:
                    PublicUtils.onEvent(BusinessExperienceActivity.this, "MyTool_To_TransferFee");
                    intent.putExtra("url", "http://m.carsite.example/html/trade_fee.html");
                    startActivity(intent);
                    break;
                // Clicks from ids not listed here do nothing.
                default:
                    break;
            }
        }
    };

}

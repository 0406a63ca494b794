/*
 * Shows the guide layout and, when its start button is tapped, opens the car list screen and
 * finishes itself so that Back from the list does not return here.
 */
package com.torteren.velvivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;

/**
 * 新版本首次启动的引导页, 点击"立即体验"进入车源列表.
 */
public class FirstGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_guide);
        findViewById(R.id.activity_first_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstGuideActivity.this, CarInfoListActivity.class));
                // Finishing after startActivity takes the guide off the back stack, so the guide
                // is seen once per launch.
                finish();
            }
        });
    }
}

/*
 * Sets no layout of its own. It forwards straight to the car list screen and finishes, so it never
 * stays on the back stack.
 */
package com.torteren.velvivio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;

/**
 * 转到主页面(车源列表).
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, CarInfoListActivity.class));
        finish();
    }
}

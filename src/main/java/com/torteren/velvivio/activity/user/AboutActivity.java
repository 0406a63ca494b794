/*
 * Shows the about screen. It reuses the shared navigation bar with its title set to "about us",
 * hides the bar's next button so only back remains, and fills in the app name and the installed
 * version name.
 */
package com.torteren.velvivio.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvivio.utils.DeviceInfo;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;

//关于界面
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before every findViewById below, because those ids are looked up inside this
        // layout.
        setContentView(R.layout.activity_about);

        TextView navigationTitle = (TextView) findViewById(R.id.layout_navigation_bar_text);
        navigationTitle.setText("关于我们");
        findViewById(R.id.layout_navigation_bar_next).setVisibility(View.GONE);
        ImageButton backButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes this screen, which returns to whichever activity opened it.
                finish();
            }
        });

        ((TextView) findViewById(R.id.activity_about_name)).setText(getText(R.string.app_name));
        ((TextView) findViewById(R.id.activity_about_version)).setText("版本 " + DeviceInfo.getAppVersionName(this));
    }
}

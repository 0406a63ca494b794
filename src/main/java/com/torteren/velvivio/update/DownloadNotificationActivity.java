/*
 * Opened from the update-download notification: shows a long toast and finishes at once, without
 * any layout.
 */
package com.torteren.velvivio.update;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 点击更新下载通知时打开: 提示新版本正在下载, 随即关闭.
 */
public class DownloadNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "新版本正在下载，下载完成后请点击通知安装", Toast.LENGTH_LONG).show();
        finish();
    }
}

/*
 * Opened from the contract-download notification, it asks whether to stop the download. On
 * confirmation it broadcasts a cancel that carries the download type. It has no layout of its own
 * and closes as soon as the dialog goes away.
 */
package com.torteren.velvivio.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.torteren.velvivio.config.GlobalConfig;

/**
 * 点击合同下载通知时打开: 询问是否取消下载, 取消时发送广播 msg_downlaod_pdf_cancel.
 */
public class DownloadPdfNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the type defaults to TYPE_HETONG, so the broadcast always carries a
        // type.
        final int type = getIntent().getIntExtra(GlobalConfig.KEY_DOWNLOAD_PDF_TYPE, DownloadPdf.TYPE_HETONG);
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("合同正在下载，是否取消下载？")
                .setPositiveButton("取消下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("msg_downlaod_pdf_cancel");
                        intent.putExtra(GlobalConfig.KEY_DOWNLOAD_PDF_TYPE, type);
                        sendBroadcast(intent);
                    }
                })
                .setNegativeButton("继续下载", null)
                .create();
        // Every way the dialog can close ends the activity: either button, back, or a touch
        // outside. This leaves no blank screen behind.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}

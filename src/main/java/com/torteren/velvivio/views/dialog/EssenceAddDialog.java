/*
 * Shows a fixed layout in the given theme; its OK button only dismisses the dialog and reports
 * nothing back to the caller.
 */
package com.torteren.velvivio.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.torteren.car.secondhand.R;

/**
 * 长按车辆加入精华草稿后的提示.
 */
public class EssenceAddDialog extends Dialog {

    public EssenceAddDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_essence_add);
        findViewById(R.id.dialog_essence_add_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

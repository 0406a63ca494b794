/*
 * A yes/no dialog that shows a message with OK, cancel and back buttons. OK and cancel dismiss the
 * dialog and then call the matching ConfirmListener method. Back only dismisses, with no callback.
 * The views are bound in the constructor, so the message is set before the dialog is shown.
 */
package com.torteren.velvivio.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;

public class ConfirmDialg extends Dialog implements View.OnClickListener{

    ImageButton backBtn;
    TextView msg;
    TextView okBtn;
    TextView cancelBtn;

    public interface ConfirmListener{
        void onOk();
        void onCancel();
    }

    ConfirmListener listener;

    public ConfirmDialg(Context context, int theme, String msg, ConfirmListener listener){
        super(context, theme);
        // The content must be set before initView, because findViewById finds nothing until it is.
        setContentView(R.layout.dialog_confirm);
        this.listener = listener;
        initView();
        this.msg.setText(msg);
        initEvent();
    }

    private void initView(){
        backBtn = (ImageButton) findViewById(R.id.dialog_confirm_back);
        msg = (TextView) findViewById(R.id.dialog_confirm_txt);
        okBtn = (TextView) findViewById(R.id.dialog_confirm_ok);
        cancelBtn = (TextView) findViewById(R.id.dialog_confirm_cancel);
    }

    private void initEvent(){
        backBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.dialog_confirm_back:
                dismiss();
                break;
            case R.id.dialog_confirm_ok:
                // The dialog is dismissed before the callback runs. A null listener simply skips
                // the callback.
                dismiss();
                if (listener != null){
                    listener.onOk();
                }
                break;
            case R.id.dialog_confirm_cancel:
                dismiss();
                if (listener != null){
                    listener.onCancel();
                }
                break;
            default:
                break;
        }
    }
}

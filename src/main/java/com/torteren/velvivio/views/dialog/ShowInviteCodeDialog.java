/*
 * Shows a code given at construction. OK copies it to the system clipboard, shows a toast and
 * dismisses; cancel only dismisses. The code is kept in a field and put into the view in onCreate.
 */
package com.torteren.velvivio.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;

public class ShowInviteCodeDialog extends Dialog implements View.OnClickListener{

    TextView codeTxt;
    TextView okBtn;
    TextView cancelBtn;

    String code;
    BaseActivity activity;


    public ShowInviteCodeDialog(BaseActivity activity, int theme, String code){
        super(activity, theme);

        this.activity = activity;
        this.code = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_invite_code);
        initView();
        initData();
        initEvent();
    }

    /**
     * The views exist only after setContentView in onCreate, so binding happens there rather than
     * in the constructor.
     */
    private void initView(){
        codeTxt = (TextView) findViewById(R.id.dialog_show_invite_code_txt);
        okBtn = (TextView) findViewById(R.id.dialog_show_invite_code_ok);
        cancelBtn = (TextView) findViewById(R.id.dialog_show_invite_code_cancel);
    }

    private void initData(){
        codeTxt.setText(code);
    }

    private void initEvent() {
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.dialog_show_invite_code_ok:
                // This is the older android.text.ClipboardManager. The clipboard service object
                // extends it, so the cast holds, and setText replaces the current clip with the
                // code as plain text.
                ClipboardManager cmb = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(code);
                activity.showToast("已将服务号复制到系统剪切板");
                // The dialog is dismissed after the copy and the toast, so the toast is queued
                // while the dialog is still open.
                dismiss();
                break;
            case R.id.dialog_show_invite_code_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}

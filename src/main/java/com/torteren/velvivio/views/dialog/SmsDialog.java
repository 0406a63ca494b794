/*
 * A notice that shows the phone tip text from the application's config, with one fixed character
 * range coloured red. Its only action is the close button, which dismisses it.
 */
package com.torteren.velvivio.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.NiuerApplication;

public class SmsDialog extends Dialog implements View.OnClickListener{

    ImageButton closeBtn;
    TextView tipTxt;

    public SmsDialog(Context context, int theme){
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sms);
        initView();
        initEvent();
    }

    private void initView(){
        closeBtn = (ImageButton) findViewById(R.id.dialog_sms_cancel);
        tipTxt = (TextView) findViewById(R.id.dialog_sms_txt1);
        // There are no null checks here: a missing config, car tip or tip string throws while the
        // dialog is being created.
        String tip = NiuerApplication.getInstance().getConfigObj().getCar_tip().getPhone_tip();
        SpannableStringBuilder style = new SpannableStringBuilder(tip);
        // Characters 28 to 30 are coloured, since the end index 31 is exclusive. setSpan throws
        // IndexOutOfBoundsException if the tip is shorter than 31 characters.
        style.setSpan(new ForegroundColorSpan(
                getContext().getResources().getColor(R.color.red_2)), 28, 31,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipTxt.setText(style);
    }

    private void initEvent(){
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.dialog_sms_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}

/*
 * Collects a sale price and the buyer's 11-character phone number for one car, then sends the
 * car's new state through SetCarInfoStateInterface, which reports back to the caller's
 * HttpListener. A radio group choosing between two success states is shown only when isNiuXiaoer
 * is true. A failed check shows a toast and keeps the dialog open. A submit that passes shows the
 * activity's loading dialog; this class does not dismiss itself.
 */
package com.torteren.velvivio.views.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.SetCarInfoStateInterface;

public class CarTradeSuccessDialog extends Dialog implements View.OnClickListener{

    ImageButton backBtn;
    TextView submitBtn;
    RadioGroup radioGroup;
    EditText priceTxt, phoneTxt;
    boolean isNiuXiaoer = false;
    int carInfoId;
    /**
     * This default is what gets sent whenever the radio group is hidden or never changed.
     */
    int submitState = CarInfo.STATE_SUCCESS;
    BaseActivity mActivity;
    HttpListener listener;
    SetCarInfoStateInterface setCarInfoStateInterface;


    public CarTradeSuccessDialog(BaseActivity context, int theme, HttpListener listener,
                                 int carInfoId, boolean isNiuXiaoer){
        super(context, theme);
        mActivity = context;
        this.listener = listener;
        this.carInfoId = carInfoId;
        this.isNiuXiaoer = isNiuXiaoer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_car_trade_success);
        initView();
        initEvent();
    }

    private void initView(){
        priceTxt = (EditText) findViewById(R.id.dialog_car_trade_success_price);
        phoneTxt = (EditText) findViewById(R.id.dialog_car_trade_success_phone);
        backBtn = (ImageButton) findViewById(R.id.dialog_car_trade_success_back);
        submitBtn = (TextView) findViewById(R.id.dialog_car_trade_success_submit);
        radioGroup = (RadioGroup) findViewById(R.id.dialog_car_trade_success_state);
        // While the group is hidden, its change listener never fires, so submitState stays
        // STATE_SUCCESS.
        radioGroup.setVisibility(isNiuXiaoer ? View.VISIBLE : View.GONE);
    }

    private void initEvent(){
        submitBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the biz button, including -1 after the check is
                // cleared, selects STATE_SUCCESS_BY_NIU_XIAO_ER.
                if (group.getCheckedRadioButtonId() == R.id.dialog_car_trade_success_state_biz) {
                    submitState = CarInfo.STATE_SUCCESS;
                } else {
                    submitState = CarInfo.STATE_SUCCESS_BY_NIU_XIAO_ER;
                }
            }
        });
    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.dialog_car_trade_success_back:
                dismiss();
                break;
            case R.id.dialog_car_trade_success_submit:
                float price = 0;
                try {
                    // Empty or non-numeric text throws NumberFormatException and is caught below.
                    // "12.5" gives 12.5. Zero passes; only negative values are rejected.
                    price = Float.parseFloat(priceTxt.getText().toString());
                    if (price < 0) {
                        mActivity.showToast("请填写价格");
                        // break leaves the switch, so nothing is sent and the user can correct the
                        // field.
                        break;
                    }
                } catch (Exception e){
                    mActivity.showToast("请填写价格");
                    break;
                }

                String phone = phoneTxt.getText().toString();
                if (TextUtils.isEmpty(phone)){
                    mActivity.showToast("请填写对方手机号");
                    break;
                }
                // Only the length is checked, not whether every character is a digit.
                if (phone.length() != 11){
                    mActivity.showToast("请填写正确手机号");
                    break;
                }

                // Each tap that passes validation builds a new interface object and sends another
                // request.
                setCarInfoStateInterface = new SetCarInfoStateInterface(listener, mActivity);
                mActivity.showNetLoadingDialog("正在提交...");
                setCarInfoStateInterface.request(carInfoId, submitState, price, phone);

                break;
            default:
                break;
        }
    }
}

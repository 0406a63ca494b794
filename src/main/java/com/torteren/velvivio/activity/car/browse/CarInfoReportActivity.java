/*
 * Lets the user report a car listing by picking one of six reasons (ids 0 to 5) and adding a
 * description, which may be empty. It then sends carId, reasonId and the description through
 * CarInfoReportInterface. The reason views behave as a single choice: each click clears all of
 * them through refreshBtnState, selects the tapped one, and stores its id. On success the screen
 * shows a toast and closes; on failure it stays open and shows the server's message.
 */
package com.torteren.velvivio.activity.car.browse;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.web.interfaces.CarInfoReportInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

public class CarInfoReportActivity extends BaseActivity implements View.OnClickListener{

    ImageButton btnBack;
    ImageButton btnSubmit1;
    TextView btnSubmit2;
    TextView reason0;
    TextView reason1;
    TextView reason2;
    TextView reason3;
    TextView reason4;
    TextView reason5;
    EditText descriptionTxt;
    int carId;
    CarInfoReportInterface api;

    /**
     * Starts at 0 to match reason0, which initData marks selected.
     */
    int reasonId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carinfo_report);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.back);
        btnSubmit1 = (ImageButton) findViewById(R.id.activity_carinfo_report_submit1);
        btnSubmit2 = (TextView) findViewById(R.id.activity_carinfo_report_submit2);
        reason0 = (TextView) findViewById(R.id.activity_carinfo_report_0);
        reason1 = (TextView) findViewById(R.id.activity_carinfo_report_1);
        reason2 = (TextView) findViewById(R.id.activity_carinfo_report_2);
        reason3 = (TextView) findViewById(R.id.activity_carinfo_report_3);
        reason4 = (TextView) findViewById(R.id.activity_carinfo_report_4);
        reason5 = (TextView) findViewById(R.id.activity_carinfo_report_5);

        descriptionTxt = (EditText) findViewById(R.id.activity_carinfo_report_description);
    }

    private void initData() {

        // A missing extra yields car id 0, which is sent as is.
        carId = getIntent().getIntExtra("carId", 0);
        api = new CarInfoReportInterface(listener, this);
        reason0.setSelected(true);
    }

    private void initEvent() {
        reason0.setOnClickListener(this);
        reason1.setOnClickListener(this);
        reason2.setOnClickListener(this);
        reason3.setOnClickListener(this);
        reason4.setOnClickListener(this);
        reason5.setOnClickListener(this);

        btnBack.setOnClickListener(this);
        btnSubmit1.setOnClickListener(this);
        btnSubmit2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.activity_carinfo_report_submit1:
            case R.id.activity_carinfo_report_submit2:
                // Both submit buttons share this path with no validation. The keyboard is hidden
                // and a loading dialog is shown before the request.
                String description = descriptionTxt.getText().toString();
                showNetLoadingDialog("正在努力提交...");
                hideImm();
                api.request(carId,reasonId,description);
                break;
            case R.id.activity_carinfo_report_1:
                // Each reason case stores its id first, then clears every selection and selects
                // the tapped view, so exactly one reason appears selected.
                reasonId = 1;
                refreshBtnState();
                reason1.setSelected(true);
                break;
            case R.id.activity_carinfo_report_2:
                reasonId = 2;
                refreshBtnState();
                reason2.setSelected(true);
                break;
            case R.id.activity_carinfo_report_3:
                reasonId = 3;
                refreshBtnState();
                reason3.setSelected(true);
                break;
            case R.id.activity_carinfo_report_4:
                reasonId = 4;
                refreshBtnState();
                reason4.setSelected(true);
                break;
            case R.id.activity_carinfo_report_5:
                reasonId = 5;
                refreshBtnState();
                reason5.setSelected(true);
                break;
	        case R.id.activity_carinfo_report_0:
	            reasonId = 0;
            refreshBtnState();
            reason0.setSelected(true);
            break;
        }
    }

    /**
     * Deselects all six reasons; every caller then selects one.
     */
    private void refreshBtnState() {
        reason0.setSelected(false);
        reason1.setSelected(false);
        reason2.setSelected(false);
        reason3.setSelected(false);
        reason4.setSelected(false);
        reason5.setSelected(false);
    }

    HttpListener listener = new HttpListener() {

        @Override
        public void reportCarInfoSuccess() {
            // Both callbacks dismiss the loading dialog; only success closes the screen.
            dismissNetLoadingDialog();
            showToast("举报成功！");
            finish();
        }

        @Override
        public void reportCarInfoFailure(String errorMsg, int errorCode) {
            dismissNetLoadingDialog();
            showToast(errorMsg);
        }

    };

}

/*
 * Loan estimate screen for one car. It reads the model, the car_loan_sn string and the price from
 * the launching intent, then shows a down payment and a monthly payment computed from two choices.
 * The down-payment percentages are spread over three radio groups and the monthly factors over
 * two, so each listener clears its sibling groups to keep one choice of each kind. Every change
 * stores the chosen value in percent or monthFee and recomputes through updateFee. Tapping the
 * description opens a loan page, and tapping the phone view calls the inherited callPhone400.
 */
package com.torteren.velvivio.activity.othertools;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.web.entity.CarInfo;

public class CarLoanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Down-payment fractions, indexed in order by the radio buttons first_5 to first_9.
     */
    public static final float percentArr[] = { 0.50f, 0.60f, 0.70f, 0.80f, 0.90f };
    /**
     * Monthly factors picked by the month_1 to month_3 buttons. updateFee multiplies the financed
     * part of the price by the chosen factor.
     */
    public static final float monthFeeArr[] = { 891.30f, 475.04f, 336.55f };

    ImageButton backBtn;
    TextView carModelTxt;
    TextView carSnTxt;
    TextView firstPayTxt;
    TextView monthPayTxt;
    TextView descTxt;
    TextView phoneTxt;
    RadioGroup firstPercentGroup1;
    RadioGroup firstPercentGroup2;
    RadioGroup firstPercentGroup3;
    RadioGroup monthGroup1;
    RadioGroup monthGroup2;

    float carPrice;
    String carModel;
    String carSn;
    /**
     * Defaults used until a radio button is picked: 50% down and the last monthly factor.
     */
    float percent = percentArr[0];
    float monthFee = monthFeeArr[2];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        // setContentView must come before the view lookups below.
        setContentView(R.layout.activity_car_loan);
        backBtn = (ImageButton) $(R.id.back);
        carModelTxt = (TextView) $(R.id.activity_car_loan_model);
        carSnTxt = (TextView) $(R.id.activity_car_loan_sn);
        firstPayTxt = (TextView) $(R.id.activity_car_loan_first_pay);
        monthPayTxt = (TextView) $(R.id.activity_car_loan_month_pay);
        descTxt = (TextView) $(R.id.activity_car_loan_desc);
        phoneTxt = (TextView) $(R.id.activity_car_loan_phone);

        firstPercentGroup1 = (RadioGroup) $(R.id.activity_car_loan_first);
        firstPercentGroup2 = (RadioGroup) $(R.id.activity_car_loan_first_2);
        firstPercentGroup3 = (RadioGroup) $(R.id.activity_car_loan_first_3);
        monthGroup1 = (RadioGroup) $(R.id.activity_car_loan_month);
        monthGroup2 = (RadioGroup) $(R.id.activity_car_loan_month_two);


        SpannableString spannableString = new SpannableString("了解详情点击易驾二手车贷款说明，或者致电");

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.car_loan_link));
        // Colors characters 6 through 14 (the end index 15 is exclusive) in the link color. These
        // offsets must be adjusted if the text changes.
        spannableString.setSpan(colorSpan, 6, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        descTxt.setText(spannableString);
    }

    private void initData() {
        carModel = getIntent().getStringExtra("car_loan_model");
        carSn = getIntent().getStringExtra("car_loan_sn");
        // A missing price gives 0, so both payments show 0.
        carPrice = getIntent().getFloatExtra("car_loan_price", 0f);

        carModelTxt.setText(carModel);
        carSnTxt.setText(carSn);

        updateFee();
    }

    private void updateFee() {
        // Example: a price of 10 with percent 0.5 and monthFee 336.55 gives firstPay = 5 and
        // monthPay = 10 × 0.5 × 336.55 = 1682.75, before decimalFormat formats them.
        float firstPay = carPrice * percent;

        float monthPay = carPrice * (1 - percent) * monthFee;

        // Both amounts use CarInfo.decimalFormat but get different unit suffixes.
        firstPayTxt.setText(CarInfo.decimalFormat.format(firstPay) + "万元");
        monthPayTxt.setText(CarInfo.decimalFormat.format(monthPay) + "元");
    }

    private void initEvent() {
        backBtn.setOnClickListener(this);
        descTxt.setOnClickListener(this);
        phoneTxt.setOnClickListener(this);

        firstPercentGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck on a sibling fires that sibling's listener with -1. This guard stops
                // that call from clearing further groups, and -1 then falls to default, so the
                // percent chosen here stays.
                if (group != null && checkedId > -1) {
                    firstPercentGroup2.clearCheck();
                    firstPercentGroup3.clearCheck();
                }
                switch (checkedId) {
                case R.id.activity_car_loan_first_5:
                    percent = percentArr[0];
                    updateFee();
                    group.check(checkedId);
                    break;
                case R.id.activity_car_loan_first_6:
                    percent = percentArr[1];
                    updateFee();
                    group.check(checkedId);
                    break;
                default:
                    break;
                }
            }
        });

        firstPercentGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same pattern as the first group: it clears the other two percent groups, then
                // maps first_7 and first_8 to 70% and 80%.
                if (group != null && checkedId > -1) {
                    firstPercentGroup1.clearCheck();
                    firstPercentGroup3.clearCheck();
                }
                switch (checkedId) {
                case R.id.activity_car_loan_first_7:
                    percent = percentArr[2];
                    updateFee();
                    group.check(checkedId);
                    break;
                case R.id.activity_car_loan_first_8:
                    percent = percentArr[3];
                    updateFee();
                    group.check(checkedId);
                    break;
                default:
                    break;
                }
            }
        });
        
        firstPercentGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group != null && checkedId > -1) {
                    firstPercentGroup1.clearCheck();
                    firstPercentGroup2.clearCheck();
                }
                switch (checkedId) {
                case R.id.activity_car_loan_first_9:
                    // The single 90% option.
                    percent = percentArr[4];
                    updateFee();
                    group.check(checkedId);
                    break;
                default:
                    break;
                }
            }
        });

        monthGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The month groups follow the same clear-then-set pattern as the percent groups,
                // but there are only two of them.
                if (group != null && checkedId > -1) {
                    monthGroup2.clearCheck();
                }
                switch (checkedId) {
                case R.id.activity_car_loan_month_1:
                    monthFee = monthFeeArr[0];
                    updateFee();
                    group.check(checkedId);
                    break;
                case R.id.activity_car_loan_month_2:
                    monthFee = monthFeeArr[1];
                    updateFee();
                    group.check(checkedId);
                    break;
                default:
                    break;
                }
            }
        });

        monthGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group != null && checkedId > -1) {
                    monthGroup1.clearCheck();
                }
                switch (checkedId) {
                case R.id.activity_car_loan_month_3:
                    // This is also the default monthFee, so picking it changes the figures only if
                    // another month option was picked before.
                    monthFee = monthFeeArr[2];
                    updateFee();
                    group.check(checkedId);
                    break;
                default:
                    break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The radio groups have their own listeners; this method handles only the back,
        // description and phone views.
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.activity_car_loan_desc:
            Intent intent = new Intent(this, WebViewShareActivity.class);
            intent.putExtra("url", "http://www.carsite.example/html/loan.html");
            startActivity(intent);
            break;
        case R.id.activity_car_loan_phone:
            callPhone400();
            break;

        default:
            break;
        }
    }

}

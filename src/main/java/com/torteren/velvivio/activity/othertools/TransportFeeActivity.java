/*
 * Looks up the inter-city transport fee between two cities chosen in CitySelectActivity. Each city
 * picker is started for a result, and onActivityResult stores the returned name in a field and its
 * label. The query button refuses to send until both fields are non-empty, then calls
 * GetTransportFeeInterface, whose listener fills the result area. A note whose tail is colored
 * opens a web page about in-city chauffeur fees.
 */
package com.torteren.velvivio.activity.othertools;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.web.interfaces.GetTransportFeeInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

/**
 * Description:  物流费查询
 */
public class TransportFeeActivity extends BaseActivity implements View.OnClickListener {

    GetTransportFeeInterface getTransportFeeInterface;  //方法接口

    TextView queryBtn;  //代驾费用查询链接
    ImageButton backBtn; //返回按钮
    TextView submitBtn;  //查询按钮
    TextView startCityTxt;
    TextView endCityTxt;
    View resultContainer;
    TextView resultTxt1;
    TextView resultTxt2;

    /**
     * Both stay null until a city is picked; the query button checks them before any request.
     */
    String startCity;
    String endCity;

    /** 选择起运地城市 */
    public static final int REQUEST_START = 0;
    /** 选择目的地城市 */
    public static final int REQUEST_END = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport_fee);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        backBtn = (ImageButton) $(R.id.back);
        submitBtn = (TextView) $(R.id.activity_transport_fee_query_btn);
        startCityTxt = (TextView) $(R.id.activity_transport_fee_start);
        endCityTxt = (TextView) $(R.id.activity_transport_fee_end);
        resultContainer = $(R.id.activity_transport_fee_result_container);
        resultTxt1 = (TextView) $(R.id.activity_transport_fee_result1);
        resultTxt2 = (TextView) $(R.id.activity_transport_fee_result2);
        queryBtn = (TextView) $(R.id.activity_transport_fee_query);
    }

    /**
     * Nothing to set up here; the fee interface is created lazily on the first query.
     */
    private void initData() {

    }

    private void initEvent() {
        backBtn.setOnClickListener(this);
        startCityTxt.setOnClickListener(this);
        endCityTxt.setOnClickListener(this);
        queryBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        String linkTxt = "注意：\n\n整个物流费用包括城市之间运输车辆费用以及城市内代驾服务费用。此查询功能仅限城市之间的运费。点击可查看城市代驾费用";
        SpannableString spannableString = new SpannableString( linkTxt );
        ForegroundColorSpan span = new ForegroundColorSpan( getResources().getColor(R.color.transport_fee_link));
        // Colors only the last six characters, the closing phrase that asks the user to tap;
        // changing the text's ending means changing this count too.
        spannableString.setSpan(span, linkTxt.length() - 6, linkTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        queryBtn.setText( spannableString );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.activity_transport_fee_start: {
                Intent intent = new Intent(this, CitySelectActivity.class);
                // The type extra tells CitySelectActivity which role the city plays, and the
                // request code routes the result to the right field.
                intent.putExtra("type", CitySelectActivity.TYPE_SRC);
                startActivityForResult(intent, REQUEST_START);
                break;
            }

            case R.id.activity_transport_fee_end: {
                Intent intent = new Intent(this, CitySelectActivity.class);
                intent.putExtra("type", CitySelectActivity.TYPE_DST);
                startActivityForResult(intent, REQUEST_END);
                break;
            }

            case R.id.activity_transport_fee_query_btn: {
                // The start city is checked first, so with neither chosen only the start prompt
                // shows.
                if (TextUtils.isEmpty(startCity)) {
                    showToast("请选择起运城市");
                } else if (TextUtils.isEmpty(endCity)) {
                    showToast("请选择目的城市");
                } else {
                    showNetLoadingDialog("正在查询...");
                    // Built on the first valid query and reused afterwards.
                    if (getTransportFeeInterface == null) {
                        getTransportFeeInterface = new GetTransportFeeInterface(listener, this);
                    }
                    getTransportFeeInterface.request(startCity, endCity);
                }
                break;
            }

            case R.id.activity_transport_fee_query:
                // Opens a web page through the url extra, in-app instead of in a browser.
                Intent intent = new Intent(this, WebViewShareActivity.class);
                intent.putExtra( "url", "http://www.carmarket.example/s/daijia/");
                startActivity( intent );
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous city and label unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_START:
                    // The field and label are updated together, so the query sends exactly what is
                    // shown.
                    startCity = data.getStringExtra("name");
                    startCityTxt.setText(startCity);
                    break;

                case REQUEST_END:
                    endCity = data.getStringExtra("name");
                    endCityTxt.setText(endCity);
                    break;
            }
        }
    }

    HttpListener listener = new HttpListener() {

        @Override
        public void getTransportFeeSuccess(String fee) {
            dismissNetLoadingDialog();
            // Once shown, the result area stays visible for later queries, and each success
            // overwrites it.
            resultContainer.setVisibility( View.VISIBLE );
            // An empty or null fee shows a no-quote message and hides the second line; otherwise
            // the label and fee both show.
            if(TextUtils.isEmpty(fee)){
                resultTxt1.setText("暂无相关运费报价！");
                resultTxt2.setVisibility( View.GONE );
            }else{
                resultTxt1.setText("标准轿车运费：");
                resultTxt2.setText(fee);
                resultTxt2.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void getTransportFeeFailure(String errorMsg, int code) {
            dismissNetLoadingDialog();
            // A failure shows a toast and leaves any earlier result on screen.
            showToast(errorMsg);
        }
    };

}

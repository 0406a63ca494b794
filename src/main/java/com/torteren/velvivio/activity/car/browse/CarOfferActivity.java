/*
 * Shows the offers for one car. onCreate binds the views, reads the car and its offer list from
 * the application-level parameter store, loads the car's first picture and wires the clicks. A tap
 * on the offer list opens an options dialog. Each of its three entries routes back to this same
 * onClick, shows a toast and dismisses the dialog stored when the list was tapped.
 */
package com.torteren.velvivio.activity.car.browse;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.CarOfferObj;

import java.util.List;

/**
 * 报价详情页
 */
public class CarOfferActivity extends BaseActivity implements View.OnClickListener {
    ImageButton back;

    ImageView carImg;

    TextView carMainTitle;

    TextView carOfferPrice;

    LinearLayout carOfferList;

    /**
     * Assigned only when the offer list is tapped. The three option views live only inside this
     * dialog, so the field is already set whenever their cases dismiss it.
     */
    AlertDialog dialog;

    CarInfo carInfo;

    List<CarOfferObj> carOfferObjList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found before initData loads the picture into carImg and before
        // initEvent attaches listeners to them, so the three init calls run in this order.
        setContentView(R.layout.activity_car_offer);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        carImg = (ImageView) findViewById(R.id.activity_car_offer_img);
        carMainTitle = (TextView) findViewById(R.id.activity_car_offer_maintitle);
        carOfferPrice = (TextView) findViewById(R.id.activity_car_offer_price);
        carOfferList = (LinearLayout) findViewById(R.id.activity_car_offer_list);
    }

    private void initData() {
        // Both values come from the application-level store under fixed keys. The list cast is
        // unchecked, so a value of the wrong type fails only when an element is used.
        carInfo = (CarInfo) getApp().getIntentParams("car_offer_list_car_info");
        carOfferObjList = (List<CarOfferObj>) getApp().getIntentParams("car_offer_list");
        // Only the first picture is shown. carInfo must be non-null and have at least one picture,
        // because get(0) throws on an empty list.
        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(carInfo.getPictures().get(0).getLink(), "type=normal&wf=2"),carImg);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        carOfferList.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回按钮
            case R.id.back:
                finish();
                break;
            case R.id.activity_car_offer_list:
                // The dialog and its layout are rebuilt on every tap. The activity is registered
                // as the listener for each option, so option clicks come back through this switch.
                dialog = new AlertDialog.Builder(this, R.style.shareDialog).create();
                View container = this.getLayoutInflater().inflate(R.layout.dialog_consult_opt, null);
                final TextView viewPhone = (TextView) container.findViewById(R.id.dialog_offer_opt_view_phone);
                final TextView delInfo = (TextView) container.findViewById(R.id.dialog_offer_opt_delete);
                final TextView reportInfo = (TextView) container.findViewById(R.id.dialog_offer_opt_view_report);
                viewPhone.setOnClickListener(this);
                delInfo.setOnClickListener(this);
                reportInfo.setOnClickListener(this);
                // Zero spacing lets the inflated layout fill the dialog. Tapping outside the
                // dialog cancels it.
                dialog.setView(container, 0, 0, 0, 0);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            // Each option case only shows fixed text and closes the dialog; it reads nothing from
            // carOfferObjList or carInfo.
            case R.id.dialog_offer_opt_view_phone:
                showToast("张先生联系方式：400-xxx-xxx");
                dialog.dismiss();
                break;
            case R.id.dialog_offer_opt_delete:
                showToast("此信息已经删除");
                dialog.dismiss();
                break;
            case R.id.dialog_offer_opt_view_report:
                showToast("已经举报该出价人，我们将对TA进行审核");
                dialog.dismiss();
                break;
        }
    }

}

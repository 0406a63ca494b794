/*
 * Routes an incoming intent to the car detail, user page or home list screen. The intent action
 * picks the source: two named actions read an int extra, while ACTION_VIEW parses the URI host and
 * path segments. Car and user targets are first fetched over the network. The shared listener then
 * stores the fetched entity in the app under an id suffix, starts the target and finishes this
 * screen. A failed fetch leaves the screen open with a reload image that reruns redirect() with
 * the same action. The home target needs no fetch and is started at once.
 */
package com.torteren.velvivio.activity.othertools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.GetCarInfoInterface;
import com.torteren.velvivio.web.interfaces.GetUserInfoInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.List;

/**
 * Description: 此Activity为重定向页面， 可根据不同类型的协议，跳转到相应的页面
 */
public class RedirectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matched against the host of an ACTION_VIEW URI; for example, host cardetail with first path
     * segment 123 loads car 123.
     */
    public static final String HOST_CAR_DETAIL = "cardetail";
    public static final String HOST_USER_PAGE = "userpage";
    public static final String HOST_HOME_PAGE = "homepage";

    /**
     * Shown only after a failed fetch; tapping it repeats the whole redirect.
     */
    ImageView reloadImg; //重新链接
    /**
     * Read once in onCreate and reused on each reload tap, so a retry always follows the same
     * branch.
     */
    String action;       //跳转类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redirect);
        reloadImg = (ImageView) findViewById(R.id.activity_redirect_reload);
        reloadImg.setOnClickListener(this);

        action = getIntent().getAction();
        redirect();
    }

    /**
     * 根据action和intent中的parameters做页面跳转
     */
    private void redirect() {
        // Hidden at the start of every attempt; the failure callbacks make it visible again.
        reloadImg.setVisibility(View.GONE);

        if( action.equals("view_car_detail") || action.equals("wap_to_car_detail")){
            // A missing carId extra yields 0, which is passed to the request as is.
            int carId = getIntent().getIntExtra("carId", 0);
            goCarDetai(carId);
        } else if( action.equals("wap_to_user_page")){
            int userId = getIntent().getIntExtra("userId", -1);
            // -1 marks a missing userId, so the screen shows a toast and closes without any
            // network call.
            if(-1 == userId){
                showToast("该用户不存在");
                this.finish();
            } else {
                goUserPage(userId);
            }
        } else if (action.equals(Intent.ACTION_VIEW)){

            Uri uri = getIntent().getData();
            String host = uri.getHost();
            // Path segments carry the arguments: one id for car and user hosts, or one to six
            // values for the home page.
            List<String> params = uri.getPathSegments();
            // A non-numeric segment (NumberFormatException) or an empty path
            // (IndexOutOfBoundsException), including those raised inside goHomePage, lands in the
            // catch, which closes the screen.
            try{
                if(host.equals(HOST_CAR_DETAIL)){
                    int carId = Integer.parseInt( params.get(0) );
                    goCarDetai(carId);
                } else if( host.equals(HOST_USER_PAGE)){
                    int userId = Integer.parseInt( params.get(0) );
                    goUserPage(userId);
                } else if( host.equals(HOST_HOME_PAGE) ){
                    goHomePage(params);
                }
            } catch(Exception e){
                e.printStackTrace();
                this.finish();
            }

        }
    }

    /** 根据carId跳转至车辆详情页 */
    private void goCarDetai(int carId){
        // The dialog stays up until one of the listener callbacks dismisses it.
        showNetLoadingDialog("正在加载");
        GetCarInfoInterface api = new GetCarInfoInterface(listener, this);
        api.request(carId);
    }

    /** 根据userId跳转至用户主页 */
    private void goUserPage(int userId){
        showNetLoadingDialog("正在努力加载...");
        GetUserInfoInterface getUserInfoInterface = new GetUserInfoInterface(listener, this);
        getUserInfoInterface.request(userId);
    }

    /** 根据参数跳转至首页 */
    private void goHomePage(List<String> params){
        Intent i = new Intent(this, CarInfoListActivity.class);
        // The segment count picks the extras. One segment gives tab; two give tab and key_word
        // (path /1/sedan gives tab 1, key_word sedan); six give tab and five filter ids. Any other
        // count opens the list with no extras.
        if(params.size() == 1){
            int tab = Integer.parseInt( params.get(0) );
            i.putExtra("tab", tab);
        } else if(params.size() == 2){
            int tab = Integer.parseInt( params.get(0) );
            String keyWord = params.get(1);
            i.putExtra("tab", tab);
            i.putExtra("key_word", keyWord);
        } else if( params.size() == 6){
            int tab = Integer.parseInt( params.get(0) );
            int typeId = Integer.parseInt( params.get(1) );
            int brandId = Integer.parseInt( params.get(2) );
            int seriesId = Integer.parseInt( params.get(3) );
            int priceId = Integer.parseInt( params.get(4) );
            int sortId = Integer.parseInt( params.get(5) );

            i.putExtra("tab", tab);
            i.putExtra("typeId", typeId);
            i.putExtra("brandId", brandId);
            i.putExtra("seriesId", seriesId);
            i.putExtra("priceId", priceId);
            i.putExtra("sortId", sortId);
        }
        startActivity(i);
        // Finished right after starting, so back navigation skips this screen.
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_redirect_reload:
                redirect();
                break;
        }
    }

    /**
     * Serves both the car and the user request: success hands off and finishes, failure keeps this
     * screen open for a reload.
     */
    HttpListener listener = new HttpListener() {
        @Override
        public void getCarInfoSuccess(CarInfo carInfo) {
            dismissNetLoadingDialog();
            Intent i = new Intent(RedirectActivity.this, CarDetailActivity.class);
            // The id as a string is passed both as the intent extra and to setIntentParams with
            // the entity, pairing the two; car 42 gives suffix "42".
            String carInfoSuffix = carInfo.getId() + "";
            i.putExtra("carInfoSuffix", carInfoSuffix);
            getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
            RedirectActivity.this.startActivity( i );
            RedirectActivity.this.finish();
        }

        @Override
        public void getCarInfoFailure(String errorMsg, int code) {
            dismissNetLoadingDialog();
            showToast(errorMsg);
            // Lets the user retry; onClick calls redirect() again.
            reloadImg.setVisibility(View.VISIBLE);
        }

        @Override
        public void getUserInfoSuccess(UserInfo userInfo) {
            dismissNetLoadingDialog();
            String userSuffix = userInfo.getId() + "";
            Intent i = new Intent(RedirectActivity.this, UserPageActivity.class);
            i.putExtra("userSuffix", userSuffix);
            getApp().setIntentParams("user_info", userInfo, userSuffix);
            RedirectActivity.this.startActivity(i);
            RedirectActivity.this.finish();
        }

        @Override
        public void getUserInfoFailure(String errorMsg, int code) {
            dismissNetLoadingDialog();
            showToast(errorMsg);
            reloadImg.setVisibility(View.VISIBLE);
        }
    };

}

/*
 * Tools tab of the main bottom navigation: a set of entry rows that open other screens, an image
 * slider at the top, and a download for the contract document. onCreate builds the views, adds or
 * reuses the slider fragment, registers click handlers and a broadcast filter, then requests the
 * slider list. The success callback swaps in a fresh slider fragment. As the fragment's
 * ImageSliderInterface, this activity supplies slider items from the HTTP cache table. Broadcasts
 * either update the cached user's invite code or cancel a matching download, and the Back key asks
 * for confirmation before exiting the whole app.
 */
package com.torteren.velvivio.activity.othertools;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivio.utils.DeviceInfo;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.car.browse.HotspotActivity;
import com.torteren.velvivio.activity.car.essence.CarEssenceListActivity;
import com.torteren.velvivio.activity.car.essence.CarMyEssenceListActivity;
import com.torteren.velvivio.activity.fragment.ImageSliderFragment;
import com.torteren.velvivio.activity.fragment.MainBottomNavigator;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.component.db.HttpCacheTable;
import com.torteren.velvivio.update.DownloadPdf;
import com.torteren.velvivio.utils.PublicUtils;
import com.torteren.velvivio.web.entity.ImageItem;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.GetImageSliderListInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.List;

public class OtherToolActivity extends BaseActivity implements View.OnClickListener, ImageSliderFragment.ImageSliderInterface{

    /**
     * Tracks the current slider fragment for both initSlider and the success callback.
     */
    ImageSliderFragment imageSliderFragment;

    LinearLayout emissionContainer;
    LinearLayout essenceContainer;
    LinearLayout transFeeContainer;
    LinearLayout heTongContainer;
    LinearLayout beContainer;
    LinearLayout hotNewsContainer;
    ImageView heTongDownBtn;

    FrameLayout topFrame;

    MainBottomNavigator bottomNavigator;

    /**
     * Page opened in WebViewShareActivity when the contract row is tapped.
     */
    String heTongWap = "http://www.cars-app.example/html/second_hand_contract.html";
    /**
     * Address the contract download button fetches from.
     */
    String heTongDownUrl = "http://api.cars-app.example/download/shc.docx";
    /**
     * Null until the first download tap. It is then kept for later taps and for cancel broadcasts.
     */
    DownloadPdf downloadFile;

    GetImageSliderListInterface getImageSliderListInterface;
    HttpCacheTable cacheTable;
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_other_tool);

        initView();
        initData();
        initEvent();

        // Sent after initData, which creates getImageSliderListInterface; calling it earlier would
        // hit a null field.
        getImageSliderListInterface.request();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so later getIntent calls see the newest one instead of the
        // one that first launched the activity.
        setIntent(intent);
    }

    private void initView(){
        emissionContainer = (LinearLayout) findViewById(R.id.activity_other_tool_emission);
        essenceContainer = (LinearLayout) findViewById(R.id.activity_other_tool_essence);
        transFeeContainer = (LinearLayout) findViewById(R.id.activity_other_tool_trans_fee);
        heTongContainer = (LinearLayout)findViewById(R.id.activity_other_tool_he_tong);
        heTongDownBtn = (ImageView) findViewById(R.id.activity_other_tool_he_tong_download);
        beContainer = (LinearLayout) findViewById(R.id.activity_other_tool_business_experience);
        hotNewsContainer = (LinearLayout)findViewById(R.id.activity_other_tool_hot_news);

        bottomNavigator = (MainBottomNavigator)$(R.id.combine_main_bottom_navigator);
        // Marks the tools tab as selected in the shared bottom navigator.
        bottomNavigator.selectTab(MainBottomNavigator.TYPE_TOOL);
    }

    private void initData(){
        getImageSliderListInterface = new GetImageSliderListInterface(httpListener, this);
        initSlider();
    }

    private void initSlider(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // After recreation the FragmentManager may already hold a restored slider in the frame.
        // Looking it up first avoids adding a second one on top.
        if(imageSliderFragment == null){
            imageSliderFragment = (ImageSliderFragment) fragmentManager.findFragmentById(R.id.activity_other_tool_top_frame);
        }
        if(imageSliderFragment == null){
            imageSliderFragment = new ImageSliderFragment();
            fragmentTransaction.add(R.id.activity_other_tool_top_frame, imageSliderFragment);
        }
        // Commits even when nothing was added, which gives an empty transaction.
        fragmentTransaction.commit();
    }

    private void initEvent(){
        emissionContainer.setOnClickListener(this);
        essenceContainer.setOnClickListener(this);
        heTongContainer.setOnClickListener(this);
        transFeeContainer.setOnClickListener(this);
        heTongDownBtn.setOnClickListener(this);
        beContainer.setOnClickListener(this);
        hotNewsContainer.setOnClickListener(this);
        // Taps on the navigator tabs come back to this activity's onClick, which handles the main
        // and new-car tabs.
        bottomNavigator.initEvent(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("msg_bind_invite_code_success");
        intentFilter.addAction("msg_downlaod_pdf_cancel");
        startReciveMessage(intentFilter);
    }

    @Override
    protected void onMessageReceive(Intent intent) {
        String action = intent.getAction();
        if("msg_bind_invite_code_success".equals(action)){
            String inviteCode = intent.getStringExtra("inviteCode");
            // Stores the invite code on the in-memory user, then writes the user back to the cache
            // so the cached copy matches.
            getUserInfo().setBiz_code(inviteCode);
            getUserSession().saveUserInfoToCache(this);
        }else if("msg_downlaod_pdf_cancel".equals(action)){
            int type = intent.getIntExtra("download_pdf_type", 0);
            // Cancels only when a download exists and its type equals the broadcast's
            // "download_pdf_type" (default 0). Cancels aimed at another download type are ignored.
            if(downloadFile != null && downloadFile.getType() == type){
                downloadFile.cancel();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_other_tool_he_tong_download:
                String savePath = DeviceInfo.getStorePath(NiuerApplication.getInstance().getApplicationContext());
                String fileName = "二手车交易合同范本.docx";
                // A new download starts only when none was ever created or the previous one was
                // cancelled. Any other tap, including one while a download is still running, only
                // shows the save-path message.
                if(downloadFile == null  || downloadFile.isCancel()) {
                    if (downloadFile == null) {
                        // Created once and reused, so a restart after a cancel runs on the same
                        // object.
                        downloadFile = new DownloadPdf(this, DownloadPdf.TYPE_HETONG);
                    }
                    showToast("开始下载，请查看通知栏消息。");
                    downloadFile.StartDownload(heTongDownUrl, savePath, fileName);
                }else{
                    showToast("合同下载完成，合同保存在\r\n" + savePath + "/" + fileName);
                }
                break;
            case R.id.activity_other_tool_emission:
                PublicUtils.onEvent(this, "MyTool_To_MoveStandard");
                startActivity(new Intent(this, EmissionCitySelectActivity.class));
                break;
            case R.id.activity_other_tool_he_tong:
                PublicUtils.onEvent(this, "MyTool_To_Contract");
                Intent contractIntent = new Intent(this, WebViewShareActivity.class);
                contractIntent.putExtra("url", heTongWap);
                startActivity(contractIntent);
                break;
            case R.id.activity_other_tool_trans_fee:
                startActivity(new Intent(this, TransportFeeActivity.class));
                break;
            case R.id.activity_other_tool_essence:
                PublicUtils.onEvent(this, "MyTool_To_UsedCarRecommend");
                // Users of type TYPE_NIU_XIAO_ER open their own essence list; all other users open
                // the general one.
                if(getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER) {//判断是否为牛小二
                    startActivity(new Intent(this, CarMyEssenceListActivity.class));
                }else {
                    startActivity(new Intent(this, CarEssenceListActivity.class));
                }
                break;
            case R.id.activity_other_tool_business_experience:
                PublicUtils.onEvent(this, "MyTool_To_Business_Experience");
                startActivity(new Intent(this, BusinessExperienceActivity.class));
                break;
            case R.id.activity_other_tool_hot_news:
                PublicUtils.onEvent(this, "MyTool_To_HotNews");
                startActivity(new Intent(this, HotspotActivity.class));
                break;
            // Both navigator tabs open CarInfoListActivity with the matching "tab" extra.
            // Transitions are turned off so the switch looks like a tab change rather than a new
            // screen.
            case R.id.combine_main_bottom_navigator_main: {
                Intent listIntent = new Intent(this, CarInfoListActivity.class);
                listIntent.putExtra("tab", CarInfoListActivity.TAB_USED_CAR);
                startActivity(listIntent);
                overridePendingTransition(0, 0);
                break;
            }
            case R.id.combine_main_bottom_navigator_new_car: {
                Intent listIntent = new Intent(this, CarInfoListActivity.class);
                listIntent.putExtra("tab", CarInfoListActivity.TAB_NEW_CAR);
                startActivity(listIntent);
                overridePendingTransition(0, 0);
                break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so closing this screen also has no exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is consumed here; other keys and actions go to the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.shareDialog));
            builder.setMessage("确认退出吗？");
            builder.setTitle("退出");
            // The negative button carries the confirm label and exits every activity through the
            // stack manager. The positive button carries the cancel label and only closes the
            // dialog.
            builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    getApp().getActivityStackManager().exitApp();
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
            // Returning true keeps the system from finishing the activity while the dialog is
            // shown.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public List<ImageItem> getImageItemList() {
        // Opens the cache table on first use and keeps it for later calls.
        if(cacheTable == null){
            cacheTable = new HttpCacheTable(this);
        }
        String json = cacheTable.getValue("KEY_IMAGE_SLIDER_LIST");
        // Returns null when nothing is cached under the slider key. Otherwise Gson rebuilds the
        // list, using a TypeToken because a generic List's element type is erased at run time.
        return TextUtils.isEmpty(json) ? null : (List<ImageItem>)gson.fromJson(json, new TypeToken<List<ImageItem>>(){}.getType());
    }

    HttpListener httpListener = new HttpListener() {
        // The items argument is not read; a new slider fragment replaces the old one in the top
        // frame.
        @Override
        public void getImageSliderListSuccess(List<ImageItem> items) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            imageSliderFragment = new ImageSliderFragment();
            fragmentTransaction.replace(R.id.activity_other_tool_top_frame, imageSliderFragment);
            // Lets the swap go through even if the response arrives after the activity saved its
            // state, where a plain commit would throw IllegalStateException.
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Failure leaves the slider built by initSlider in place.
        @Override
        public void getImageSliderListFailure(String error, int errno) {

        }
    };
}

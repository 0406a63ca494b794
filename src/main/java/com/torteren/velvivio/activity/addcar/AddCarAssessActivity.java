/*
 * Collects the description, asking price and bargain flag for a car being added or edited, checks
 * them, and submits the car once its images have uploaded. State is shared through the
 * application's AddCarInfo and an AddCarAssessCtrl: initView pre-fills the fields from AddCarInfo
 * for drafts and edits, and both back paths write the fields back, saving them to the assess table
 * for new cars and drafts. Submitting runs checkFinish, then sends the user to the image screen,
 * submits at once, or waits on an upload observer. The success callbacks lead to doSuccess, which
 * broadcasts a state change, clears the draft and closes the earlier add-car screens.
 */
package com.torteren.velvivio.activity.addcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvivio.upload.HttpUploadManager;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.component.db.AddCarImageTable;
import com.torteren.velvivio.ctrl.AddCarAssessCtrl;
import com.torteren.velvivio.views.CircleImageView;
import com.torteren.velvivio.web.entity.AddCarInfo;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.AwardInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.math.BigDecimal;

public class AddCarAssessActivity extends BaseActivity{

    Handler handler = new Handler();

    AddCarAssessCtrl mAddCarAssessCtrl ;

    TextView mNavigationTitle ;

    ImageButton mBackButton ;

    ImageButton mNextBtn ;

    Button  mFinish ;

    EditText mDescription;

    EditText mPrice;

    CheckBox mBargain ;

    /**
     * Shown only to TYPE_NIU_XIAO_ER users, who pick an entry through SelectNiuerActivity;
     * mNiuxiaoerLayout is its counterpart for TYPE_BIZ users and shows their linked account.
     */
    LinearLayout mNiurenLayout;

    LinearLayout mNiuxiaoerLayout;

    RelativeLayout mNiurenDetail;

    TextView mNiurenName;

    TextView mNiuxiaoerName;

    CircleImageView mNiurenAvatar;

    CircleImageView mNiuxiaoerAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car_assess);
        // The controller is created before initView because initView routes saved draft values
        // through it.
        mAddCarAssessCtrl = new AddCarAssessCtrl(this);
        initView();
        initEvent();
    }

    private void initView() {

        mNavigationTitle = (TextView)findViewById(R.id.layout_navigation_bar_text);
        mNavigationTitle.setText(getText(R.string.add_car_assess));

        mNextBtn = (ImageButton)findViewById(R.id.layout_navigation_bar_next);
        mNextBtn.setImageResource(R.drawable.btn_submit);

        mBackButton = (ImageButton)findViewById(R.id.layout_navigation_bar_back);

        mFinish = (Button)findViewById(R.id.dialog_appearance_check_enter);

        mDescription = (EditText)findViewById(R.id.activity_add_car_assess_detail);

        mPrice = (EditText)findViewById(R.id.activity_add_car_assess_price);

        mBargain = (CheckBox)findViewById(R.id.activity_add_car_assess_bargain);

        mNiurenLayout = (LinearLayout)findViewById(R.id.activity_add_car_assess_niuren_layout);
        mNiuxiaoerLayout = (LinearLayout)findViewById(R.id.activity_add_car_assess_niuxiaoer_layout);
        mNiurenDetail = (RelativeLayout)findViewById(R.id.activity_add_car_assess_niuren_detail);
        mNiurenName = (TextView)findViewById(R.id.activity_add_car_assess_niuren_detail_name);
        mNiuxiaoerName = (TextView)findViewById(R.id.activity_add_car_assess_niuxiaoer_detail_name);
        mNiurenAvatar = (CircleImageView)findViewById(R.id.activity_add_car_assess_niuren_detail_avatar);
        mNiuxiaoerAvatar = (CircleImageView)findViewById(R.id.activity_add_car_assess_niuxiaoer_detail_avatar);

        //如果是编辑车辆或者草稿，则读取数据
        if(getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_DRAFT_CAR ||
                getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.EDIT_CAR){

            // Saved values reach the controller only when set: an empty description and a price of
            // 0 are skipped. Because of this, the display step below can rely on a controller
            // price of -1 meaning there is nothing to show.
            if(!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getDescription())){
                mAddCarAssessCtrl.setAssessString(getApp().getAddCarInfo().getCarBaseInfo().getDescription());
            }
            if(getApp().getAddCarInfo().getCarBaseInfo().getPrice() != 0){
                mAddCarAssessCtrl.setPrice(getApp().getAddCarInfo().getCarBaseInfo().getPrice());
            }
            mAddCarAssessCtrl.setBargain(getApp().getAddCarInfo().getCarBaseInfo().is_bargain());

            if(!TextUtils.isEmpty(mAddCarAssessCtrl.getAssessString())){
                mDescription.setText(mAddCarAssessCtrl.getAssessString());
            }
            if(mAddCarAssessCtrl.getPrice() != -1){
                // The price is rounded half-up to two places before display, e.g. 12.345 becomes
                // 12.35 and shows as "12.35", while 5 becomes 5.00 and shows as "5.0" because
                // Float.toString drops trailing zeros.
                BigDecimal priceDecimal = new BigDecimal(mAddCarAssessCtrl.getPrice());
                priceDecimal = priceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                mPrice.setText(Float.toString(priceDecimal.floatValue()));
            }

            mBargain.setChecked(mAddCarAssessCtrl.isBargain());


            //显示已选择的牛人名称
            if(getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER){
                // This uses the same rule checkFinish applies: a name counts as selected only with
                // a non-empty name and a non-zero id.
                if(!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getNiuren_name()) && getApp().getAddCarInfo().getCarBaseInfo().getNiuren_id() != 0){
                    mNiurenName.setText(getApp().getAddCarInfo().getCarBaseInfo().getNiuren_name());
                }
            }
        }

        mDescription.addTextChangedListener(new TextWatcher() {
            private final int MAX = 200;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing or pasting past 200 characters cuts the text back to the first 200. The
                // setText call fires this listener again, but at length 200 it stops. setSelection
                // puts the cursor at the end, since setText would otherwise leave it at the start.
                if(s.length() > MAX){
                    mDescription.setText(s.subSequence(0,MAX));
                    mDescription.setSelection(MAX);
                    showToast("限制" + MAX +"字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // TYPE_BIZ users see their linked account as "name phone", e.g. "A" with phone "555" shows
        // "A 555"; without a phone only the name is shown. If the account is missing, has id 0 or
        // has no name, a contact-support message appears instead, and checkFinish blocks
        // submission under the same condition. For other user types neither layout's visibility is
        // changed.
        if(getUserInfo().getUser_type() == UserInfo.TYPE_BIZ){
            mNiuxiaoerLayout.setVisibility(View.VISIBLE);
            mNiurenLayout.setVisibility(View.GONE);

            if(getUserInfo().getNiuxr() != null && getUserInfo().getNiuxr().getId()!= 0 && !TextUtils.isEmpty(getUserInfo().getNiuxr().getShowName())){
                String showName = getUserInfo().getNiuxr().getShowName();
                if(!TextUtils.isEmpty(getUserInfo().getNiuxr().getPhone())){
                    showName = showName + " " + getUserInfo().getNiuxr().getPhone();
                }
                mNiuxiaoerName.setText(showName);
            }else{
                mNiuxiaoerName.setText("暂无对接牛小二，请联系客服。");
            }
        }else if(getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER){
            mNiuxiaoerLayout.setVisibility(View.GONE);
            mNiurenLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All four views share clickListener, which tells them apart by view id.
     */
    private void initEvent() {
        mNextBtn.setOnClickListener(clickListener);

        mBackButton.setOnClickListener(clickListener);

        mFinish.setOnClickListener(clickListener);

        mNiurenDetail.setOnClickListener(clickListener);
    }

    /**
     * Request code for the selection screen, matched in onActivityResult.
     */
    public final static int REQUEST_NIUREN = 1 ;


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_navigation_bar_back://返回
                    // Empty fields, and a price that is not yet a number, leave the values already in
                    // AddCarInfo unchanged.
                    if(!TextUtils.isEmpty(mDescription.getText())){
                        getApp().getAddCarInfo().getCarBaseInfo().setDescription(mDescription.getText().toString());
                    }

                    if(!TextUtils.isEmpty(mPrice.getText())){
                        try {
                            float price = Float.parseFloat(mPrice.getText().toString());
                            getApp().getAddCarInfo().getCarBaseInfo().setPrice(price);
                        } catch (NumberFormatException e) {
                        }
                    }

                    // The bargain flag is always written back, unlike the text fields.
                    getApp().getAddCarInfo().getCarBaseInfo().setIs_bargain(mBargain.isChecked());

                    // Only new cars and drafts are saved to the local assess table; edits of an
                    // existing car stay only in the in-memory AddCarInfo.
                    if(getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_CAR ||
                            getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_DRAFT_CAR){
                        mAddCarAssessCtrl.getAddCarAssessTable().setCarAssess(getApp().getAddCarInfo().getCarBaseInfo());
                    }

                    // Clearing the observer means a pending image upload that finishes after
                    // leaving will no longer call submitBaseInfo from this screen.
                    getApp().getHttpUploadManager().setUploadFileObserver(null);

                    finish();
                    break;

                case R.id.layout_navigation_bar_next: // 完成
                case R.id.dialog_appearance_check_enter: // 完成

                    String checkStr = checkFinish();
                    // checkFinish returns "完成" when every check passes; any other string is the
                    // message to show.
                    if(checkStr.equals("完成")){
                        AddCarInfo addCarInfo = getApp().getAddCarInfo();
                        AddCarImageTable carImageTable = new AddCarImageTable(AddCarAssessActivity.this);

                        // A car that is not being edited and has no stored images is sent to the
                        // image screen, and this one closes. Edits skip this check.
                        if(!(addCarInfo.getAddCarInfoType() == AddCarInfo.EDIT_CAR) && carImageTable.isCarImagesEmpty()){
                            startActivity(new Intent(AddCarAssessActivity.this, AddCarImageActivity.class));
                            finish();
                        }else{
                            // The dialog cannot be cancelled, so it stays up until the submit or
                            // the upload observer ends it.
                            showNetLoadingDialogNoCancel(getText(R.string.network_submit).toString());

                            int result = getApp().getHttpUploadManager().getUploadImageState();

                            // If the images have already uploaded, the car is submitted at once.
                            // For any other state, including after uploadError on a failed upload,
                            // the observer submits on success, or closes the dialog and asks for a
                            // retry on error.
                            if(result == HttpUploadManager.UPLOAD_IMAGE_SUCCESS){
                                mAddCarAssessCtrl.submitBaseInfo();
                            }else{
                                if(result == HttpUploadManager.UPLOAD_IMAGE_ERROR){
                                    getApp().getHttpUploadManager().uploadError();
                                }

                                // 等待图片上传完成后再提交
                                getApp().getHttpUploadManager().setUploadFileObserver(new HttpUploadManager.UploadFileObserver() {
                                    @Override
                                    public void UploadSuccess() {
                                        mAddCarAssessCtrl.submitBaseInfo();
                                    }

                                    @Override
                                    public void UploadError() {
                                        dismissNetLoadingDialog();
                                        showToast("图片提交失败，请重试");
                                    }
                                });
                            }

                        }
                    }else{
                        showToast(checkStr);
                    }
                    break;
                case R.id.activity_add_car_assess_niuren_detail:
                    // The selection can be changed only for new cars and drafts; in edit mode a
                    // tap does nothing.
                    if(getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_CAR ||
                            getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_DRAFT_CAR){
                        Intent intent = new Intent(AddCarAssessActivity.this,SelectNiuerActivity.class);
                        startActivityForResult(intent, REQUEST_NIUREN);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs its checks in order and returns the first failure's message. Each field that passes is
     * stored in the controller along the way, so a later failure leaves the earlier values already
     * set. For the price, an empty field, text that does not parse (e.g. "abc") or a value of 0 or
     * below (e.g. "0") all give the same message.
     */
    private String checkFinish() {
        if(TextUtils.isEmpty(mDescription.getText())){
            return "请填写车辆描述";
        }else{
            mAddCarAssessCtrl.setAssessString(mDescription.getText().toString());
        }

        String priceStr = mPrice.getText().toString();
        if(TextUtils.isEmpty(priceStr)){
            return "请输入预售价格";
        }else{
            try {
                float price = Float.parseFloat(priceStr);
                if(price <= 0){
                    return "请输入预售价格";
                }else{
                    mAddCarAssessCtrl.setPrice(price);
                }
            }catch (Exception e){
                return "请输入预售价格";
            }
        }

        mAddCarAssessCtrl.setBargain(mBargain.isChecked());


        // TYPE_NIU_XIAO_ER users must have chosen an entry with a name and a non-zero id. TYPE_BIZ
        // users need a linked account. Other user types skip this check.
        if(getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER){
            if(TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getNiuren_name())|| getApp().getAddCarInfo().getCarBaseInfo().getNiuren_id() == 0){
                return "请选择牛人";
            }
        }else if(getUserInfo().getUser_type()==UserInfo.TYPE_BIZ){
            if(getUserInfo().getNiuxr() == null || getUserInfo().getNiuxr().getId() == 0 || TextUtils.isEmpty(getUserInfo().getNiuxr().getShowName())){
                return "暂无对接牛小二，请联系客服。";
            }
        }


        return "完成";
    }

    /**
     * Ends a failed submit: closes the loading dialog, shows the error and logs it with its code.
     */
    public void httpError(String error,int code){
        dismissNetLoadingDialog();
        showToast(error);
        Log.i("提交失败", "code:" + code + "," + error);
    }

    /**
     * Resets the upload manager before finishing. It passes no car, so doSuccess sets no car_info
     * parameter.
     */
    public void addCarSuccess(){
        getApp().getHttpUploadManager().Reset();
        dismissNetLoadingDialog();
        doSuccess(null);
    }

    /**
     * The award prompt appears only when all of these hold: the config has an award tip, the user
     * is TYPE_NIU_XIAO_ER, and an existing car (non-zero id) opened in EDIT_CAR mode is in audit
     * or down state. In that case the uploaded car is stored here, because the later
     * doSuccess(null) from the award callback would not store it. Any other case finishes straight
     * away with the car.
     */
    public void uploadCarSuccess(final CarInfo uploadCarInfo){
        if(getConfigObj().getCar_tip() != null &&
                !TextUtils.isEmpty(getConfigObj().getCar_tip().getAward_tip()) &&
                getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER &&
                getApp().getAddCarInfo().getCarBaseInfo().getId() != 0 &&
                getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.EDIT_CAR && //进入是编辑模式
                (getApp().getAddCarInfo().getCarBaseInfo().getEditCarState() == CarInfo.STATE_AUDIT ||
                getApp().getAddCarInfo().getCarBaseInfo().getEditCarState() == CarInfo.STATE_DOWN)){
            getApp().setIntentParams("car_info", uploadCarInfo); // the detail screen refreshes with it after the answer
            show100Dialog();
        }else{
            doSuccess(uploadCarInfo);
        }
    }

    /**
     * "符合" sends 1 and "不符合" sends 0 to AwardInterface for the current car id. Each button closes
     * the dialog first and shows a non-cancellable loading dialog. The answer comes back through
     * httpListener.
     */
    public void show100Dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getConfigObj().getCar_tip().getAward_tip());
        builder.setTitle("提示");
        builder.setPositiveButton("符合", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                showNetLoadingDialogNoCancel(getText(R.string.network_submit).toString());

                AwardInterface awardInterface = new AwardInterface(httpListener,AddCarAssessActivity.this);
                awardInterface.request(getApp().getAddCarInfo().getCarBaseInfo().getId(),1);
            }
        });

        builder.setNegativeButton("不符合", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                showNetLoadingDialogNoCancel(getText(R.string.network_submit).toString());


                AwardInterface awardInterface = new AwardInterface(httpListener,AddCarAssessActivity.this);
                awardInterface.request(getApp().getAddCarInfo().getCarBaseInfo().getId(),0);
            }
        });

        builder.create().show();
    }

    /**
     * On success the flow finishes without a car. On failure the error is shown and the dialog
     * reopens, so the user must answer again until the request succeeds.
     */
    HttpListener httpListener = new HttpListener() {
        @Override
        public void awardSuccess() {

            dismissNetLoadingDialog();

            doSuccess(null);
        }

        @Override
        public void awardFailure(String content, int code) {
            dismissNetLoadingDialog();
            showToast(content + ",请重试");
            show100Dialog();
        }
    };

    /**
     * car_info is set only when an existing car (non-zero id) is edited and a car is passed in.
     * TYPE_BIZ users get state 2 and TYPE_NIU_XIAO_ER users get state 1 in the
     * "msg_carinfo_state_change" broadcast, with car_id 0 for a new car. Other user types get no
     * toast and no broadcast. After that the draft is cleared, and any earlier add-car screens
     * still on the activity stack are closed along with this one.
     */
    public void doSuccess(CarInfo uploadCar){

        if(getApp().getAddCarInfo().getCarBaseInfo().getId() != 0){ // 编辑时，更新车列表和详情
            if(uploadCar != null){
                getApp().setIntentParams("car_info", uploadCar);
            }
        }

        if(getUserInfo().getUser_type() == UserInfo.TYPE_BIZ){
            showToastLong("二手车信息已经提交发布审核");
            Intent intent = new Intent();
            intent.setAction("msg_carinfo_state_change");
            intent.putExtra("state", 2);
            intent.putExtra("car_id", getApp().getAddCarInfo().getCarBaseInfo().getId());
            sendBroadcast(intent);
        }else if(getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER){
            // An id of 0 means a newly published car; a non-zero id means an edit.
            if(getApp().getAddCarInfo().getCarBaseInfo().getId() == 0){
                showToast("二手车信息已发布");
            }else{
                showToast("二手车信息已修改");
            }

            Intent intent = new Intent();
            intent.setAction("msg_carinfo_state_change");
            intent.putExtra("state", 1);
            intent.putExtra("car_id", getApp().getAddCarInfo().getCarBaseInfo().getId());
            sendBroadcast(intent);
        }

        getApp().getAddCarInfo().clearDraft(this);

        Activity activity = getApp().getActivityStackManager().getActivityFormStack(AddCarAppearanceActivity.class);
        if(activity != null)
            activity.finish();

        activity = getApp().getActivityStackManager().getActivityFormStack(AddCarBaseInfoActivity.class);
        if(activity != null)
            activity.finish();

        activity = getApp().getActivityStackManager().getActivityFormStack(AddCarImageActivity.class);
        if(activity != null)
            activity.finish();
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer is handled, and it is read from data. The chosen id and name go
        // into the shared AddCarInfo, where checkFinish looks for them. A missing id arrives as 0,
        // which checkFinish rejects.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_NIUREN:
                    String niuren_name = data.getStringExtra("niuren_name");
                    int niuren_id = data.getIntExtra("niuren_id", 0);
                    getApp().getAddCarInfo().getCarBaseInfo().setNiuren_id(niuren_id);
                    getApp().getAddCarInfo().getCarBaseInfo().setNiuren_name(niuren_name);
                    mNiurenName.setText(niuren_name);
                    break;
                default:
                    break;
            }
        }
    }

    //防止没有点返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The description, price and bargain flag are written back the same way as the toolbar
        // back button, but the activity is not finished here. The event then goes on to the
        // default key handling.
        if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
            if(!TextUtils.isEmpty(mDescription.getText())){
                getApp().getAddCarInfo().getCarBaseInfo().setDescription(mDescription.getText().toString());
            }

            if(!TextUtils.isEmpty(mPrice.getText())){
                try {
                    float price = Float.parseFloat(mPrice.getText().toString());
                    getApp().getAddCarInfo().getCarBaseInfo().setPrice(price);
                } catch (NumberFormatException e) {
                }
            }

            getApp().getAddCarInfo().getCarBaseInfo().setIs_bargain(mBargain.isChecked());

            if(getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_CAR ||
                    getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_DRAFT_CAR){
                mAddCarAssessCtrl.getAddCarAssessTable().setCarAssess(getApp().getAddCarInfo().getCarBaseInfo());
            }

            getApp().getHttpUploadManager().setUploadFileObserver(null);

        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Collects the first page of a car listing: model, city, colour, use type, who pays the transfer
 * fee, five dates, warranty, mileage, the frame, registration and license numbers with their
 * photos, and an optional owner-document section. All values live in the app-wide AddCarInfo
 * object returned by getApp(). initView prefills the form from that object for drafts and edits,
 * and the pickers and onActivityResult write back into it. checkNext validates the form and copies
 * the remaining fields into the object, after which the Next button writes it to the local
 * database and moves on. Photo slots go through AddCarBaseInfoCtrl, which remembers the last
 * tapped CarImage, ImageView and table type; the action dialog, the camera, album and crop
 * callbacks from ProcessImageActivity, and onActivityResult all act on that remembered slot, so
 * any photo result lands in the slot tapped most recently.
 */
package com.torteren.velvivio.activity.addcar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.ProcessImageActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.db.AddCarImageTable;
import com.torteren.velvivio.config.GlobalConfig;
import com.torteren.velvivio.config.WebConfig;
import com.torteren.velvivio.ctrl.AddCarBaseInfoCtrl;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.utils.ImageUtil;
import com.torteren.velvivio.web.entity.AddCarInfo;
import com.torteren.velvivio.web.entity.CarImage;
import com.torteren.velvivio.web.entity.CarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 添加车辆基本信息
 */
public class AddCarBaseInfoActivity extends ProcessImageActivity {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. The
     * first three return from the brand, city and colour pickers and the last two from the image
     * editor; of the editor results, only REQUEST_EDIT also saves the selected image to the
     * database.
     */
    public static final int REQUEST_SELECT_CAR = 1;
    public static final int REQUEST_SELECT_CITY = 2;
    public static final int REQUEST_SELECT_COLOR = 3;
    public static final int REQUEST_ADD = 4;
    public static final int REQUEST_EDIT = 5;

    /**
     * Labels for the photo action dialog. The dialog handler finds the chosen action by comparing
     * the label at the tapped index with these constants using equals, so the five labels must
     * stay distinct from one another.
     */
    public static final String IMAGE_CAMERA = "拍照上传";
    public static final String IMAGE_PHOTO = "相册选择";
    public static final String IMAGE_BETTER = "图片优化";
    public static final String IMAGE_DETAIL = "图片查看";
    public static final String IMAGE_DELETE = "删除图片";

    // 公共头部
    private TextView mNavigationTitel;
    /**
     * mNextBtn runs checkNext and, when it passes, saves the data and leaves the page; mBackButton
     * only finishes the activity without saving.
     */
    private ImageButton mNextBtn;
    private ImageButton mBackButton;
    /**
     * mSaveInfoLayout holds the owner-document section. mSaveLayoutDown expands it and
     * mSaveLayoutUp collapses it, and after either tap only one of the two toggles is visible.
     */
    private LinearLayout mSaveInfoLayout;
    private TextView mSaveLayoutUp;
    private TextView mSaveLayoutDown;
    // 车辆型号
    private RelativeLayout mBrandView;
    // 车辆所在地
    private RelativeLayout mCityView;
    // 车辆颜色
    private RelativeLayout mColorView;
    // 出厂日期
    private RelativeLayout mProducedDate;
    // 上牌时间
    private RelativeLayout mLicenseDate;
    // 年审时间
    private RelativeLayout mExaminedDate;
    // 保险有限期
    private RelativeLayout mInsuranceDate;
    // 车船税有效期
    private RelativeLayout mTaxDate;
    // 质保
    private RadioGroup mWarrantyRadioGroup;
    // 使用性质
    private RadioGroup mUsePropertyRadioGroup;
    // 过户费用承担
    private RadioGroup mBuyMoneyRadioGroup;
    // 延长质保
    private EditText mWarrantyEdit;
    // 行驶里程
    private EditText mMileage;
    // 车架号
    private EditText mCheJiaView;
    // 车架照片正面
    private ImageView mCheJiaImageOne;
    // 车架反面
    private ImageView mCheJiaImageTwo;
    // 登记证号
    private EditText mRegisterNumView;
    // 登记证照片正面
    private ImageView mRegisterImageOne;
    // 登记证照片反面
    private ImageView mRegisterImageTwo;
    // 行驶证档案编号
    private EditText mLicenseNumber;
    // 行驶证 照片
    private ImageView mLicenseImageOne;
    // 行驶证照片反面
    private ImageView mLicenseImageTwo;

    // 选择车型返回
    private TextView mCarTextView;
    // 车辆所在地,返回
    private TextView mCityTextView;
    // 车辆颜色,返回
    private TextView mColorTextView;
    // 出厂日期,返回
    private TextView mProducedDateTextView;
    // 上牌时间,返回
    private TextView mLicenseDateTextView;
    // 年审有限期返回
    private TextView mExaminedDateTextView;
    // 保险有限期返回
    private TextView mInsuranceDateTextView;
    // 车船税有限期返回
    private TextView mTaxDateTextView;

    // 以下是本地保存信息
    private EditText mNameView;
    /**
     * Values from this group go into getCarSaveInfo() rather than getCarBaseInfo(). checkNext
     * copies them but treats none of them as required.
     */
    private EditText mCarNumberView;
    private EditText mAgentNameView;
    private EditText mPhoneNumView;
    private EditText mCarNumView;
    private EditText mTransactionView;
    private EditText mEngineView;
    private EditText mKeyNumView;
    /**
     * Each yes/no group below is stored as 1 for yes and 0 for no in the save info, and initView
     * checks a button only for those two values.
     */
    private RadioGroup mCommercialInsuranceRadioGroup;
    // 保险
    private ImageView mInsuranceImage;
    // 年审照片
    private ImageView mExaminedImage;
    // 发票
    private RadioGroup mInvoiceRadioGroup;
    private ImageView mInvoiceImage;
    // 完税证明
    private RadioGroup mTaxOverRadioGroup;
    private ImageView mTaxOverImage;
    // 车辆说明书
    private RadioGroup mInstructionsRadioGroup;
    // 车辆商检
    private RadioGroup mShangJianRadioGroup;
    // 车辆海关
    private RadioGroup mCustomRadioGroup;

    /**
     * Carries the photo selection state between the tap, the action dialog and the later camera,
     * album, crop and editor callbacks. It also holds the temporary picture path, the number shown
     * on the detail page and a lazily created image table.
     */
    private AddCarBaseInfoCtrl mAddCarBaseInfoCtrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car_base_info);
        // Created before initView and initEvent, because the click handlers and dialog read it
        // from the first tap onward.
        mAddCarBaseInfoCtrl = new AddCarBaseInfoCtrl(this);
        // initView must run before initEvent, because initEvent registers listeners on views that
        // initView looks up. Registering the warranty listener after the prefill also means the
        // prefill's radio checks do not trigger that listener.
        initView();
        initEvent();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Looks up every view first and then prefills from the shared AddCarInfo according to its
        // type. NEW_CAR returns right after the lookups, and any type other than NEW_DRAFT_CAR or
        // EDIT_CAR also falls past the prefill block and leaves the form blank.
        mNavigationTitel = (TextView) findViewById(R.id.layout_navigation_bar_text);
        mNavigationTitel.setText(getText(R.string.add_car_base_info));
        mNextBtn = (ImageButton) findViewById(R.id.layout_navigation_bar_next);
        mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);
        mBrandView = (RelativeLayout) findViewById(R.id.acitivity_add_car_base_info_brand);
        mCityView = (RelativeLayout) findViewById(R.id.acitivity_add_car_base_info_city);
        mColorView = (RelativeLayout) findViewById(R.id.acitivity_add_car_base_info_color);
        mProducedDate = (RelativeLayout) findViewById(R.id.acitivity_add_car_base_info_produced_date);
        mLicenseDate = (RelativeLayout) findViewById(R.id.acitivity_add_car_base_info_license_date);
        mExaminedDate = (RelativeLayout) findViewById(R.id.acitivity_add_car_base_info_examined_date);
        mInsuranceDate = (RelativeLayout) findViewById(R.id.acitivity_add_car_base_info_insurance_date);
        mTaxDate = (RelativeLayout) findViewById(R.id.acitivity_add_car_base_info_tax_date);
        mWarrantyRadioGroup = (RadioGroup) findViewById(R.id.activity_add_car_base_info_warranty);
        mUsePropertyRadioGroup = (RadioGroup) findViewById(R.id.activity_add_car_base_info_use_property);
        mBuyMoneyRadioGroup = (RadioGroup) findViewById(R.id.activity_add_car_base_info_transaction_money);
        mWarrantyEdit = (EditText) findViewById(R.id.activity_add_car_base_info_warranty_input);
        // The warranty note starts disabled. Only a checked extended-warranty option enables it,
        // either through the prefill below or through the listener registered in initEvent.
        mWarrantyEdit.setEnabled(false);
        mMileage = (EditText) findViewById(R.id.activity_add_car_base_info_Mileage);
        mCheJiaView = (EditText) findViewById(R.id.activity_add_car_base_info_chejia_number);
        mCheJiaImageOne = (ImageView) findViewById(R.id.activity_add_car_base_info_chejia_one);
        mCheJiaImageTwo = (ImageView) findViewById(R.id.activity_add_car_base_info_chejia_two);
        mLicenseNumber = (EditText) findViewById(R.id.activity_add_car_base_info_card_license_number);
        mLicenseImageOne = (ImageView) findViewById(R.id.activity_add_car_base_info_card_license_one);
        mLicenseImageTwo = (ImageView) findViewById(R.id.activity_add_car_base_info_card_license_two);
        mRegisterNumView = (EditText) findViewById(R.id.activity_add_car_base_info_register_number);
        mRegisterImageOne = (ImageView) findViewById(R.id.activity_add_car_base_info_dengji_card_one);
        mRegisterImageTwo = (ImageView) findViewById(R.id.activity_add_car_base_info_dengji_card_two);
        mSaveInfoLayout = (LinearLayout) findViewById(R.id.activity_add_car_base_info_save_layout);
        mSaveLayoutUp = (TextView) findViewById(R.id.activity_add_car_base_info_save_layout_up);
        mSaveLayoutDown = (TextView) findViewById(R.id.activity_add_car_base_info_save_layout_down);

        mNameView = (EditText) findViewById(R.id.activity_add_car_base_info_name);
        mCarNumberView = (EditText) findViewById(R.id.activity_add_car_base_info_card_id);
        mAgentNameView = (EditText) findViewById(R.id.activity_add_car_base_info_agent);
        mPhoneNumView = (EditText) findViewById(R.id.activity_add_car_base_info_phone_number);
        mCarNumView = (EditText) findViewById(R.id.activity_add_car_base_info_car_id);
        mTransactionView = (EditText) findViewById(R.id.activity_add_car_base_info_transaction_num);
        mEngineView = (EditText) findViewById(R.id.activity_add_car_base_info_engine_number);
        mKeyNumView = (EditText) findViewById(R.id.acitivity_add_car_base_info_key_number);
        mCommercialInsuranceRadioGroup = (RadioGroup) findViewById(R.id.activity_add_car_base_info_commercial_insurance);
        mInsuranceImage = (ImageView) findViewById(R.id.activity_add_car_base_info_card_insurance_image);
        mExaminedImage = (ImageView) findViewById(R.id.activity_add_car_base_info_card_examined_image);
        mInvoiceRadioGroup = (RadioGroup) findViewById(R.id.acitivity_add_car_base_info_invoice);
        mInvoiceImage = (ImageView) findViewById(R.id.activity_add_car_base_info_card_invoice_image);
        mTaxOverRadioGroup = (RadioGroup) findViewById(R.id.acitivity_add_car_base_info_tax_over);
        mTaxOverImage = (ImageView) findViewById(R.id.acitivity_add_car_base_info_tax_over_image);
        mInstructionsRadioGroup = (RadioGroup) findViewById(R.id.acitivity_add_car_base_info_car_instructions);
        mShangJianRadioGroup = (RadioGroup) findViewById(R.id.acitivity_add_car_base_info_car_shangjian);
        mCustomRadioGroup = (RadioGroup) findViewById(R.id.acitivity_add_car_base_info_car_custom);

        mCarTextView = (TextView) findViewById(R.id.acitivity_add_car_base_info_brand_text);
        mCityTextView = (TextView) findViewById(R.id.acitivity_add_car_base_info_city_text);
        mColorTextView = (TextView) findViewById(R.id.acitivity_add_car_base_info_color_text);
        mProducedDateTextView = (TextView) findViewById(R.id.acitivity_add_car_base_info_produced_date_text);
        mLicenseDateTextView = (TextView) findViewById(R.id.acitivity_add_car_base_info_license_date_text);
        mExaminedDateTextView = (TextView) findViewById(R.id.acitivity_add_car_base_info_examined_date_text);
        mInsuranceDateTextView = (TextView) findViewById(R.id.acitivity_add_car_base_info_insurance_date_text);
        mTaxDateTextView = (TextView) findViewById(R.id.acitivity_add_car_base_info_tax_date_text);


        // A brand new car has no stored values, so the views keep their layout defaults and every
        // required field must be entered by hand.
        if (getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_CAR) {
            return;
        }

        if (getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_DRAFT_CAR || getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.EDIT_CAR) {
            // 车型信息
            if (getApp().getAddCarInfo().getCarBaseInfo().getBrand_id() != 0) {
                // A brand id of 0 is treated as no model chosen. Only the text view is filled
                // here; checkNext later checks only that this text is not empty, so a prefilled
                // model passes without reopening the picker.
                mCarTextView.setText(getApp().getAddCarInfo().getCarBaseInfo().getSeries_name() + getApp().getAddCarInfo().getCarBaseInfo().getModel_name());
            }
            // 使用性质
            if (getApp().getAddCarInfo().getCarBaseInfo().getUse_type() == CarInfo.USE_TYPE_OPERATING) {
                RadioButton radioButton = (RadioButton) findViewById(R.id.activity_add_car_base_info_use_property_operation);
                radioButton.setChecked(true);
            } else if (getApp().getAddCarInfo().getCarBaseInfo().getUse_type() == CarInfo.USE_TYPE_UN_OPERATING) {
                RadioButton radioButton = (RadioButton) findViewById(R.id.activity_add_car_base_info_use_property_un_operation);
                radioButton.setChecked(true);
            }
            // 车辆所在地
            if (getApp().getAddCarInfo().getCarBaseInfo().getCity_id() != 0) {
                // The city name is looked up again through getConfigObj by id and written back
                // into the model, so the displayed text and the stored name come from the same
                // lookup. A city id of 0 counts as unset.
                getApp().getAddCarInfo().getCarBaseInfo().setCity_name(getApp().getConfigObj().getCityName(getApp().getAddCarInfo().getCarBaseInfo().getCity_id()));
                mCityTextView.setText(getApp().getAddCarInfo().getCarBaseInfo().getCity_name());
            }
            // 行驶里程
            if (getApp().getAddCarInfo().getCarBaseInfo().getMileage() != 0) {
                // A mileage of 0 counts as not entered, so a stored 0 leaves the field empty, and
                // checkNext then rejects the page until a value is typed.
                mMileage.setText(getApp().getAddCarInfo().getCarBaseInfo().getMileage() + "");
            }
            // 车辆颜色
            if (getApp().getAddCarInfo().getCarBaseInfo().getColor_id() != -1) {
                // Colour uses -1 rather than 0 as its unset value; as with the city, the name is
                // resolved again from the config by id and stored back before display.
                getApp().getAddCarInfo().getCarBaseInfo().setColor_name(getApp().getConfigObj().getColorName(getApp().getAddCarInfo().getCarBaseInfo().getColor_id()));
                mColorTextView.setText(getApp().getAddCarInfo().getCarBaseInfo().getColor_name());
            }
            // 过户费用
            if (getApp().getAddCarInfo().getCarBaseInfo().getCharge() == CarInfo.CHARGE_BUYER) {
                // The fee-payer group is checked only for the buyer or seller constant; any other
                // stored value leaves both buttons unchecked.
                RadioButton radioButton = (RadioButton) findViewById(R.id.activity_add_car_base_info_transaction_money_buyer);
                radioButton.setChecked(true);
            } else if (getApp().getAddCarInfo().getCarBaseInfo().getCharge() == CarInfo.CHARGE_SELLER) {
                RadioButton radioButton = (RadioButton) findViewById(R.id.activity_add_car_base_info_transaction_money_seller);
                radioButton.setChecked(true);
            }
            // 生产日期
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getBorn_time())) {
                // The stored time string is formatted by DateUtil with a year-month pattern, so a
                // prefilled date shows without its day, while a date picked in
                // showDatePickWheelDialog shows year, month and day. checkNext tests only that
                // this text is not empty.
                mProducedDateTextView.setText(DateUtil.format(getApp().getAddCarInfo().getCarBaseInfo().getBorn_time(), "yyyy-MM"));
            }
            // 上牌时间
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getRegister_time())) {
                mLicenseDateTextView.setText(DateUtil.format(getApp().getAddCarInfo().getCarBaseInfo().getRegister_time(), "yyyy-MM"));
            }
            // 年审时间
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getExamine_time())) {
                mExaminedDateTextView.setText(DateUtil.format(getApp().getAddCarInfo().getCarBaseInfo().getExamine_time(), "yyyy-MM"));
            }
            // 保险到期时间
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getInsurance_time())) {
                mInsuranceDateTextView.setText(DateUtil.format(getApp().getAddCarInfo().getCarBaseInfo().getInsurance_time(), "yyyy-MM"));
            }
            // 车船到期时间
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getTax_time())) {
                mTaxDateTextView.setText(DateUtil.format(getApp().getAddCarInfo().getCarBaseInfo().getTax_time(), "yyyy-MM"));
            }
            // 车辆质保信息
            if (getApp().getAddCarInfo().getCarBaseInfo().getQa_type() == CarInfo.QUALITY_TYPE_ORIGIN) {
                // The quality type maps onto three buttons; an unknown value leaves the group
                // unchecked and the note disabled.
                RadioButton radioButton = (RadioButton) findViewById(R.id.activity_add_car_base_info_warranty_default);
                radioButton.setChecked(true);
            } else if (getApp().getAddCarInfo().getCarBaseInfo().getQa_type() == CarInfo.QUALITY_TYPE_OUT_TIME) {
                RadioButton radioButton = (RadioButton) findViewById(R.id.activity_add_car_base_info_warranty_out_time);
                radioButton.setChecked(true);
            } else if (getApp().getAddCarInfo().getCarBaseInfo().getQa_type() == CarInfo.QUALITY_TYPE_EXTEND) {
                RadioButton radioButton = (RadioButton) findViewById(R.id.activity_add_car_base_info_warranty_extend);
                radioButton.setChecked(true);
                // setChecked runs here before initEvent registers the warranty listener, so that
                // listener does not react and the note field has to be enabled directly. Without
                // this line, a prefilled extended warranty would leave its note uneditable.
                mWarrantyEdit.setEnabled(true);
                // The note text is restored only when it is not empty, so an extended warranty
                // with an empty stored note leaves an empty field, which checkNext then rejects.
                if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getQa_text())) {
                    mWarrantyEdit.setText(getApp().getAddCarInfo().getCarBaseInfo().getQa_text());
                }
            }
            // 车架号
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getCar_code())) {
                mCheJiaView.setText(getApp().getAddCarInfo().getCarBaseInfo().getCar_code());
            }
            // Each certificate keeps a list in which index 0 is the first photo and index 1 is the
            // second. Each slot shows a local file through showBitmap when one is set and
            // otherwise loads the remote image with the same fixed query parameters. A null or
            // shorter list leaves the missing slots at their layout image.
            List<CarImage> vinCarImageList = getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image();
            CarImage carImage;
            if (vinCarImageList != null) {
                if (vinCarImageList.size() > 0) {
                    carImage = vinCarImageList.get(0);
                    if (!TextUtils.isEmpty(carImage.getLocalPath())) {
                        showBitmap(mCheJiaImageOne, carImage.getLocalPath());
                    } else if (!TextUtils.isEmpty(carImage.getImageUrl())) {
                        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(carImage.getImageUrl(), "type=small&wf=2"), mCheJiaImageOne);
                    }
                }
                if (vinCarImageList.size() > 1) {
                    carImage = vinCarImageList.get(1);
                    if (!TextUtils.isEmpty(carImage.getLocalPath())) {
                        showBitmap(mCheJiaImageTwo, carImage.getLocalPath());
                    } else if (!TextUtils.isEmpty(carImage.getImageUrl())) {
                        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(carImage.getImageUrl(), "type=small&wf=2"), mCheJiaImageTwo);
                    }
                }
            }
            // 登记证号
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getVrc_num())) {
                mRegisterNumView.setText(getApp().getAddCarInfo().getCarBaseInfo().getVrc_num());
            }
            // Registration photos follow the same two-slot rule as the frame-number photos above.
            List<CarImage> vrcImageList = getApp().getAddCarInfo().getCarBaseInfo().getVrc_photo_image();
            if (vrcImageList != null) {
                if (vrcImageList.size() > 0) {
                    carImage = vrcImageList.get(0);
                    if (!TextUtils.isEmpty(carImage.getLocalPath())) {
                        showBitmap(mRegisterImageOne, carImage.getLocalPath());
                    } else if (!TextUtils.isEmpty(carImage.getImageUrl())) {
                        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(carImage.getImageUrl(), "type=small&wf=2"), mRegisterImageOne);
                    }
                }
                if (vrcImageList.size() > 1) {
                    carImage = vrcImageList.get(1);
                    if (!TextUtils.isEmpty(carImage.getLocalPath())) {
                        showBitmap(mRegisterImageTwo, carImage.getLocalPath());
                    } else if (!TextUtils.isEmpty(carImage.getImageUrl())) {
                        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(carImage.getImageUrl(), "type=small&wf=2"), mRegisterImageTwo);
                    }
                }
            }
            // 行驶证档案编号
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getDrl_num())) {
                mLicenseNumber.setText(getApp().getAddCarInfo().getCarBaseInfo().getDrl_num());
            }
            // License photos follow the same two-slot rule as the frame-number photos above.
            List<CarImage> drlCarImageList = getApp().getAddCarInfo().getCarBaseInfo().getDrl_photo_image();
            if (drlCarImageList != null) {
                if (drlCarImageList.size() > 0) {
                    carImage = drlCarImageList.get(0);
                    if (!TextUtils.isEmpty(carImage.getLocalPath())) {
                        showBitmap(mLicenseImageOne, carImage.getLocalPath());
                    } else if (!TextUtils.isEmpty(carImage.getImageUrl())) {
                        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(carImage.getImageUrl(), "type=small&wf=2"), mLicenseImageOne);
                    }
                }
                if (drlCarImageList.size() > 1) {
                    carImage = drlCarImageList.get(1);
                    if (!TextUtils.isEmpty(carImage.getLocalPath())) {
                        showBitmap(mLicenseImageTwo, carImage.getLocalPath());
                    } else if (!TextUtils.isEmpty(carImage.getImageUrl())) {
                        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(carImage.getImageUrl(), "type=small&wf=2"), mLicenseImageTwo);
                    }
                }
            }
            // 登记证的信息内容
            if (getApp().getAddCarInfo().getCarSaveInfo() != null) {
                // 车主名字
                if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getHost_name())) {
                    // This section runs only when the stored AddCarInfo carries owner-document
                    // data. Text fields are filled only when their stored value is not empty.
                    mNameView.setText(getApp().getAddCarInfo().getCarSaveInfo().getHost_name());
                }
                // 车主身份证号
                if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getHost_id())) {
                    mCarNumberView.setText(getApp().getAddCarInfo().getCarSaveInfo().getHost_id());
                }
                // 车主代理人
                if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getAgent())) {
                    mAgentNameView.setText(getApp().getAddCarInfo().getCarSaveInfo().getAgent());
                }
                // 代理人电话
                if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getPhone())) {
                    mPhoneNumView.setText(getApp().getAddCarInfo().getCarSaveInfo().getPhone());
                }
                // 车号牌
                if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getLp_num())) {
                    mCarNumView.setText(getApp().getAddCarInfo().getCarSaveInfo().getLp_num());
                }
                // 过户次数
                if (getApp().getAddCarInfo().getCarSaveInfo().getTransfer_num() != -1) {
                    // A transfer count of -1 means unset. A stored 0 is shown as "0", so it
                    // survives a round trip through checkNext, which parses any non-empty text.
                    mTransactionView.setText(getApp().getAddCarInfo().getCarSaveInfo().getTransfer_num() + "");
                }
                // 发动机号
                if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getEngine_num())) {
                    mEngineView.setText(getApp().getAddCarInfo().getCarSaveInfo().getEngine_num());
                }
                // 钥匙数
                if (getApp().getAddCarInfo().getCarSaveInfo().getKey_num() != -1) {
                    // The key count uses the same -1 unset rule as the transfer count.
                    mKeyNumView.setText(getApp().getAddCarInfo().getCarSaveInfo().getKey_num() + "");
                }
                // 商业保险
                if (getApp().getAddCarInfo().getCarSaveInfo().getCin() == 1) {
                    // Only 1 checks the "has" button and only 0 checks the "has not" button; any
                    // other value leaves the commercial insurance group unchecked.
                    RadioButton radioButton = (RadioButton) findViewById(R.id.activity_add_car_base_info_commercial_insurance_has);
                    radioButton.setChecked(true);
                } else if (getApp().getAddCarInfo().getCarSaveInfo().getCin() == 0) {
                    RadioButton radioButton = (RadioButton) findViewById(R.id.activity_add_car_base_info_commercial_insurance_unhas);
                    radioButton.setChecked(true);
                }
                if (getApp().getAddCarInfo().getCarSaveInfo().getCin_photo_image() != null && (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getCin_photo_image().getLocalPath())
                        || !TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getCin_photo_image().getImageUrl()))) {
                    if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getCin_photo_image().getLocalPath())) {
                        // A single-image field is shown only when its image object exists and has
                        // a local path or URL. The local path wins over the URL, as in the
                        // certificate lists.
                        showBitmap(mInsuranceImage, getApp().getAddCarInfo().getCarSaveInfo().getCin_photo_image().getLocalPath());
                    } else if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getCin_photo_image().getImageUrl())) {
                        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(getApp().getAddCarInfo().getCarSaveInfo().getCin_photo_image().getImageUrl(), "type=small&wf=2"), mInsuranceImage);
                    }
                }
                // 年审照片
                if (getApp().getAddCarInfo().getCarSaveInfo().getExamine_photo_image() != null && (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getExamine_photo_image().getLocalPath())
                        || !TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getExamine_photo_image().getImageUrl()))) {
                    if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getExamine_photo_image().getLocalPath())) {
                        // The examined photo uses the same local-first rule; it has no radio group
                        // of its own on this page.
                        showBitmap(mExaminedImage, getApp().getAddCarInfo().getCarSaveInfo().getExamine_photo_image().getLocalPath());
                    } else if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getExamine_photo_image().getImageUrl())) {
                        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(getApp().getAddCarInfo().getCarSaveInfo().getExamine_photo_image().getImageUrl(), "type=small&wf=2"), mExaminedImage);
                    }
                }
                // 发票
                if (getApp().getAddCarInfo().getCarSaveInfo().getInvoice() == 1) {
                    // Invoice uses the same 1/0 rule, and its photo below is shown independently
                    // of the radio state.
                    RadioButton radioButton = (RadioButton) findViewById(R.id.acitivity_add_car_base_info_invoice_has);
                    radioButton.setChecked(true);
                } else if (getApp().getAddCarInfo().getCarSaveInfo().getInvoice() == 0) {
                    RadioButton radioButton = (RadioButton) findViewById(R.id.acitivity_add_car_base_info_invoice_unhas);
                    radioButton.setChecked(true);
                }
                if (getApp().getAddCarInfo().getCarSaveInfo().getInvoice_photo_image() != null && (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getInvoice_photo_image().getLocalPath())
                        || !TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getInvoice_photo_image().getImageUrl()))) {
                    if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getInvoice_photo_image().getLocalPath())) {
                        showBitmap(mInvoiceImage, getApp().getAddCarInfo().getCarSaveInfo().getInvoice_photo_image().getLocalPath());
                    } else if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getInvoice_photo_image().getImageUrl())) {
                        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(getApp().getAddCarInfo().getCarSaveInfo().getInvoice_photo_image().getImageUrl(), "type=small&wf=2"), mInvoiceImage);
                    }
                }
                // 完税证明
                if (getApp().getAddCarInfo().getCarSaveInfo().getDpp() == 1) {
                    // The tax-paid proof uses the same 1/0 rule, followed by its own photo.
                    RadioButton radioButton = (RadioButton) findViewById(R.id.acitivity_add_car_base_info_tax_over_has);
                    radioButton.setChecked(true);
                } else if (getApp().getAddCarInfo().getCarSaveInfo().getDpp() == 0) {
                    RadioButton radioButton = (RadioButton) findViewById(R.id.acitivity_add_car_base_info_tax_over_unhas);
                    radioButton.setChecked(true);
                }
                if (getApp().getAddCarInfo().getCarSaveInfo().getDpp_photo_image() != null && (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getDpp_photo_image().getLocalPath())
                        || !TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getDpp_photo_image().getImageUrl()))) {
                    if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getDpp_photo_image().getLocalPath())) {
                        showBitmap(mTaxOverImage, getApp().getAddCarInfo().getCarSaveInfo().getDpp_photo_image().getLocalPath());
                    } else if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarSaveInfo().getDpp_photo_image().getImageUrl())) {
                        ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(getApp().getAddCarInfo().getCarSaveInfo().getDpp_photo_image().getImageUrl(), "type=small&wf=2"), mTaxOverImage);
                    }
                }
                // 车辆说明书
                if (getApp().getAddCarInfo().getCarSaveInfo().getManual() == 1) {
                    // Manual, inspection and customs are radio-only flags with the same 1/0 rule
                    // and have no photos.
                    RadioButton radioButton = (RadioButton) findViewById(R.id.acitivity_add_car_base_info_car_instructions_has);
                    radioButton.setChecked(true);
                } else if (getApp().getAddCarInfo().getCarSaveInfo().getManual() == 0) {
                    RadioButton radioButton = (RadioButton) findViewById(R.id.acitivity_add_car_base_info_car_instructions_unhas);
                    radioButton.setChecked(true);
                }
                // 车辆商检
                if (getApp().getAddCarInfo().getCarSaveInfo().getCir() == 1) {
                    RadioButton radioButton = (RadioButton) findViewById(R.id.acitivity_add_car_base_info_car_shangjian_has);
                    radioButton.setChecked(true);
                } else if (getApp().getAddCarInfo().getCarSaveInfo().getCir() == 0) {
                    RadioButton radioButton = (RadioButton) findViewById(R.id.acitivity_add_car_base_info_car_shangjian_unhas);
                    radioButton.setChecked(true);
                }
                // 车辆海关
                if (getApp().getAddCarInfo().getCarSaveInfo().getCc() == 1) {
                    RadioButton radioButton = (RadioButton) findViewById(R.id.acitivity_add_car_base_info_car_custom_has);
                    radioButton.setChecked(true);
                } else if (getApp().getAddCarInfo().getCarSaveInfo().getCc() == 0) {
                    RadioButton radioButton = (RadioButton) findViewById(R.id.acitivity_add_car_base_info_car_custom_unhas);
                    radioButton.setChecked(true);
                }
            }
        }
    }

    /**
     * 初始化点击事件
     */
    private void initEvent() {
        // Every tap is routed through the shared clickListener, which dispatches on the view id. A
        // new clickable view needs both a registration here and a matching case in that switch.
        mNextBtn.setOnClickListener(clickListener);
        mBackButton.setOnClickListener(clickListener);
        mBrandView.setOnClickListener(clickListener);
        mCityView.setOnClickListener(clickListener);
        mColorView.setOnClickListener(clickListener);
        mProducedDate.setOnClickListener(clickListener);
        mLicenseDate.setOnClickListener(clickListener);
        mExaminedDate.setOnClickListener(clickListener);
        mInsuranceDate.setOnClickListener(clickListener);
        mTaxDate.setOnClickListener(clickListener);
        mRegisterImageOne.setOnClickListener(clickListener);
        mRegisterImageTwo.setOnClickListener(clickListener);
        mLicenseImageOne.setOnClickListener(clickListener);
        mLicenseImageTwo.setOnClickListener(clickListener);
        mCheJiaImageOne.setOnClickListener(clickListener);
        mCheJiaImageTwo.setOnClickListener(clickListener);
        // 车辆保险
        mInsuranceImage.setOnClickListener(clickListener);
        mExaminedImage.setOnClickListener(clickListener);
        mInvoiceImage.setOnClickListener(clickListener);
        mTaxOverImage.setOnClickListener(clickListener);
        mSaveLayoutUp.setOnClickListener(clickListener);
        mSaveLayoutDown.setOnClickListener(clickListener);
        // Only the extended option enables the note; the other two options and any unexpected id
        // disable it. Text already typed stays in the disabled field, but checkNext reads it only
        // when extended is checked.
        mWarrantyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.activity_add_car_base_info_warranty_default:
                    case R.id.activity_add_car_base_info_warranty_out_time:
                        mWarrantyEdit.setEnabled(false);
                        break;
                    case R.id.activity_add_car_base_info_warranty_extend:
                        mWarrantyEdit.setEnabled(true);
                        break;
                    default:
                        mWarrantyEdit.setEnabled(false);
                        break;
                }
            }
        });
    }

    /**
     * Dispatches every tap on this page by view id. The photo cases first make sure the target
     * CarImage exists, because clickImageView and the later callbacks fill that exact object.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 下一步
                case R.id.layout_navigation_bar_next:
                    // When GlobalConfig.ADD_CAR_TEST is set, Next skips validation and saving
                    // entirely and opens the appearance page, while this page stays on the back
                    // stack.
                    if (GlobalConfig.ADD_CAR_TEST) {
                        startActivity(new Intent(AddCarBaseInfoActivity.this, AddCarAppearanceActivity.class));
                        break;
                    }
                    // checkNext returns the literal success string when every check passes and a
                    // prompt otherwise. The comparison on the next line must use the same literal,
                    // or every attempt would show a toast.
                    String checkStr = checkNext();
                    if (checkStr.equals("成功")) {
                        AddCarInfo addCarInfo = getApp().getAddCarInfo();
                        // By this point checkNext has copied the form into the model, so both the
                        // base part and the owner part are written to the local database before
                        // any navigation.
                        addCarInfo.setCarBaseInfoForDB(AddCarBaseInfoActivity.this, addCarInfo.getCarBaseInfo());
                        addCarInfo.setCarSaveInfoForDB(AddCarBaseInfoActivity.this, addCarInfo.getCarSaveInfo());
                        AddCarImageTable table = new AddCarImageTable(AddCarBaseInfoActivity.this);
                        // A car that is not being edited and has no images in the table yet is
                        // sent to the image page, and this page finishes. Otherwise the appearance
                        // page opens, and this page stays on the stack for Back.
                        if (addCarInfo.getAddCarInfoType() != AddCarInfo.EDIT_CAR && table.isCarImagesEmpty()) {
                            startActivity(new Intent(AddCarBaseInfoActivity.this, AddCarImageActivity.class));
                            finish();
                        } else {
                            startActivity(new Intent(AddCarBaseInfoActivity.this, AddCarAppearanceActivity.class));
                        }
                    } else {
                        // The toast shows only the first unmet check. Values that checkNext wrote
                        // before reaching that check stay in the model.
                        showToast(checkStr);
                    }
                    break;
                case R.id.layout_navigation_bar_back:
                    finish();
                    break;
                // 车型选择
                case R.id.acitivity_add_car_base_info_brand:
                    // Each picker returns its choice to onActivityResult under its request code; a
                    // cancelled picker changes nothing.
                    startActivityForResult(new Intent(AddCarBaseInfoActivity.this, SelectBrandActivity.class), REQUEST_SELECT_CAR);
                    break;
                // 车辆所在地
                case R.id.acitivity_add_car_base_info_city:
                    startActivityForResult(new Intent(AddCarBaseInfoActivity.this, SelectCityActivity.class), REQUEST_SELECT_CITY);
                    break;
                // 车辆颜色
                case R.id.acitivity_add_car_base_info_color:
                    startActivityForResult(new Intent(AddCarBaseInfoActivity.this, SelectColorActivity.class), REQUEST_SELECT_COLOR);
                    break;
                // 选择生产日期
                case R.id.acitivity_add_car_base_info_produced_date:
                    // The key string must match one of the keys in both if-chains of
                    // showDatePickWheelDialog. An unmatched key would open the dialog at today's
                    // date and store nothing when a date is picked.
                    showDatePickWheelDialog(mProducedDateTextView, "produced");
                    break;
                // 选择上牌时间
                case R.id.acitivity_add_car_base_info_license_date:
                    showDatePickWheelDialog(mLicenseDateTextView, "license");
                    break;
                // 选择年审时间
                case R.id.acitivity_add_car_base_info_examined_date:
                    showDatePickWheelDialog(mExaminedDateTextView, "examined");
                    break;
                // 选择保险到期时间
                case R.id.acitivity_add_car_base_info_insurance_date:
                    showDatePickWheelDialog(mInsuranceDateTextView, "insurance");
                    break;
                // 选择车船到期时间
                case R.id.acitivity_add_car_base_info_tax_date:
                    showDatePickWheelDialog(mTaxDateTextView, "tax");
                    break;
                // 车架号正面照片
                case R.id.activity_add_car_base_info_chejia_one:
                    // First frame-number slot: a missing list is created with two empty CarImage
                    // placeholders, and an empty list gets one, so get(0) always exists before
                    // clickImageView.
                    if (getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image() == null) {
                        List<CarImage> carImageList = new ArrayList<CarImage>();
                        carImageList.add(new CarImage());
                        carImageList.add(new CarImage());
                        getApp().getAddCarInfo().getCarBaseInfo().setVin_photo_image(carImageList);
                    }
                    if (getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image().size() == 0) {
                        getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image().add(new CarImage());
                    }
                    clickImageView(mCheJiaImageOne, getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image().get(0), AddCarImageTable.CAR_CODE_IMAGE);
                    break;
                // 车架号反面
                case R.id.activity_add_car_base_info_chejia_two:
                    // Second slot: a null or empty list is replaced with two placeholders, and a
                    // one-element list gets a second, so get(1) always exists. For example, a list
                    // holding only a first photo grows from size 1 to 2 and keeps that photo at
                    // index 0.
                    if (getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image() == null || getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image().size() == 0) {
                        List<CarImage> carImageList = new ArrayList<CarImage>();
                        carImageList.add(new CarImage());
                        carImageList.add(new CarImage());
                        getApp().getAddCarInfo().getCarBaseInfo().setVin_photo_image(carImageList);
                    }
                    if (getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image().size() < 2) {
                        getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image().add(new CarImage());
                    }
                    clickImageView(mCheJiaImageTwo, getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image().get(1), AddCarImageTable.CAR_CODE_IMAGE_2);
                    break;
                // 登记证正面照片
                case R.id.activity_add_car_base_info_dengji_card_one:
                    // Same slot preparation as the first frame-number photo, applied to the
                    // registration list.
                    if (getApp().getAddCarInfo().getCarBaseInfo().getVrc_photo_image() == null) {
                        List<CarImage> carImageList = new ArrayList<CarImage>();
                        carImageList.add(new CarImage());
                        carImageList.add(new CarImage());
                        getApp().getAddCarInfo().getCarBaseInfo().setVrc_photo_image(carImageList);
                    }
                    if (getApp().getAddCarInfo().getCarBaseInfo().getVrc_photo_image().size() == 0) {
                        getApp().getAddCarInfo().getCarBaseInfo().getVrc_photo_image().add(new CarImage());
                    }
                    clickImageView(mRegisterImageOne, getApp().getAddCarInfo().getCarBaseInfo().getVrc_photo_image().get(0), AddCarImageTable.CAR_REGISTER_IMAGE);
                    break;
                // 登记证反面照片
                case R.id.activity_add_car_base_info_dengji_card_two:
                    // Same slot preparation as the second frame-number photo, applied to the
                    // registration list.
                    if (getApp().getAddCarInfo().getCarBaseInfo().getVrc_photo_image() == null || getApp().getAddCarInfo().getCarBaseInfo().getVrc_photo_image().size() == 0) {
                        List<CarImage> carImageList = new ArrayList<CarImage>();
                        carImageList.add(new CarImage());
                        carImageList.add(new CarImage());
                        getApp().getAddCarInfo().getCarBaseInfo().setVrc_photo_image(carImageList);
                    }
                    if (getApp().getAddCarInfo().getCarBaseInfo().getVrc_photo_image().size() < 2) {
                        getApp().getAddCarInfo().getCarBaseInfo().getVrc_photo_image().add(new CarImage());
                    }
                    clickImageView(mRegisterImageTwo, getApp().getAddCarInfo().getCarBaseInfo().getVrc_photo_image().get(1), AddCarImageTable.CAR_REGISTER_IMAGE_2);
                    break;
                // 行驶证照片正面
                case R.id.activity_add_car_base_info_card_license_one:
                    // Same slot preparation as the first frame-number photo, applied to the
                    // license list.
                    if (getApp().getAddCarInfo().getCarBaseInfo().getDrl_photo_image() == null) {
                        List<CarImage> carImageList = new ArrayList<CarImage>();
                        carImageList.add(new CarImage());
                        carImageList.add(new CarImage());
                        getApp().getAddCarInfo().getCarBaseInfo().setDrl_photo_image(carImageList);
                    }
                    if (getApp().getAddCarInfo().getCarBaseInfo().getDrl_photo_image().size() == 0) {
                        getApp().getAddCarInfo().getCarBaseInfo().getDrl_photo_image().add(new CarImage());
                    }
                    clickImageView(mLicenseImageOne, getApp().getAddCarInfo().getCarBaseInfo().getDrl_photo_image().get(0), AddCarImageTable.CAR_LICENSE_IMAGE);
                    break;
                // 行驶证照片反面
                case R.id.activity_add_car_base_info_card_license_two:
                    // Same slot preparation as the second frame-number photo, applied to the
                    // license list.
                    if (getApp().getAddCarInfo().getCarBaseInfo().getDrl_photo_image() == null || getApp().getAddCarInfo().getCarBaseInfo().getDrl_photo_image().size() == 0) {
                        List<CarImage> carImageList = new ArrayList<CarImage>();
                        carImageList.add(new CarImage());
                        carImageList.add(new CarImage());
                        getApp().getAddCarInfo().getCarBaseInfo().setDrl_photo_image(carImageList);
                    }
                    if (getApp().getAddCarInfo().getCarBaseInfo().getDrl_photo_image().size() < 2) {
                        getApp().getAddCarInfo().getCarBaseInfo().getDrl_photo_image().add(new CarImage());
                    }
                    clickImageView(mLicenseImageTwo, getApp().getAddCarInfo().getCarBaseInfo().getDrl_photo_image().get(1), AddCarImageTable.CAR_LICENSE_IMAGE_2);
                    break;
                // 填写登记证信息
                case R.id.activity_add_car_base_info_save_layout_down:
                    // Expanding shows the owner section and swaps the toggles. Values in a
                    // collapsed section are still read by checkNext, because hiding the section
                    // does not clear its fields.
                    mSaveLayoutUp.setVisibility(View.VISIBLE);
                    mSaveLayoutDown.setVisibility(View.GONE);
                    mSaveInfoLayout.setVisibility(View.VISIBLE);
                    break;
                // 收起登记证信息
                case R.id.activity_add_car_base_info_save_layout_up:
                    // Collapsing hides the owner section and swaps the toggles back.
                    mSaveLayoutUp.setVisibility(View.GONE);
                    mSaveLayoutDown.setVisibility(View.VISIBLE);
                    mSaveInfoLayout.setVisibility(View.GONE);
                    break;
                // 车辆保险图片
                case R.id.activity_add_car_base_info_card_insurance_image:
                    // Single-image documents keep one CarImage each. A missing one is created here
                    // so that clickImageView always receives a non-null object to fill.
                    if (getApp().getAddCarInfo().getCarSaveInfo().getCin_photo_image() == null) {
                        getApp().getAddCarInfo().getCarSaveInfo().setCin_photo_image(new CarImage());
                    }
                    clickImageView(mInsuranceImage, getApp().getAddCarInfo().getCarSaveInfo().getCin_photo_image(), AddCarImageTable.CAR_INSURANCE_IMAGE);
                    break;
                // 车辆年审图片
                case R.id.activity_add_car_base_info_card_examined_image:
                    if (getApp().getAddCarInfo().getCarSaveInfo().getExamine_photo_image() == null) {
                        getApp().getAddCarInfo().getCarSaveInfo().setExamine_photo_image(new CarImage());
                    }
                    clickImageView(mExaminedImage, getApp().getAddCarInfo().getCarSaveInfo().getExamine_photo_image(), AddCarImageTable.CAR_EXAMINED_IMAGE);
                    break;
                // 车辆发票
                case R.id.activity_add_car_base_info_card_invoice_image:
                    if (getApp().getAddCarInfo().getCarSaveInfo().getInvoice_photo_image() == null) {
                        getApp().getAddCarInfo().getCarSaveInfo().setInvoice_photo_image(new CarImage());
                    }
                    clickImageView(mInvoiceImage, getApp().getAddCarInfo().getCarSaveInfo().getInvoice_photo_image(), AddCarImageTable.CAR_INVOICE_IMAGE);
                    break;
                // 车辆完税证明
                case R.id.acitivity_add_car_base_info_tax_over_image:
                    if (getApp().getAddCarInfo().getCarSaveInfo().getDpp_photo_image() == null) {
                        getApp().getAddCarInfo().getCarSaveInfo().setDpp_photo_image(new CarImage());
                    }
                    clickImageView(mTaxOverImage, getApp().getAddCarInfo().getCarSaveInfo().getDpp_photo_image(), AddCarImageTable.CAR_TAX_OVER_IMAGE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点击图片
     *
     * @param imageView 图层
     * @param carImage  图片实体
     * @param dbType    图片类型
     */
    private void clickImageView(ImageView imageView, CarImage carImage, int dbType) {
        // Stores the tapped image, view and table type in the controller before any dialog opens,
        // because the dialog items and the camera, album and crop callbacks read them from there.
        // An image with neither a file path nor a file URL gets dialog type 1. A filled photo of
        // one of the six certificate slots gets type 3, which adds the detail view, and any other
        // filled photo gets type 2.
        mAddCarBaseInfoCtrl.setSelectCarImage(carImage);
        mAddCarBaseInfoCtrl.setSelectImageView(imageView);
        mAddCarBaseInfoCtrl.setSelectCarImageType(dbType);
        if (TextUtils.isEmpty(carImage.getFilePath()) && TextUtils.isEmpty(carImage.getFileUrl())) {
            showCommitImageDialog(1, dbType);
        } else {
            if (imageView.getId() == R.id.activity_add_car_base_info_chejia_one || imageView.getId() == R.id.activity_add_car_base_info_chejia_two
                    || imageView.getId() == R.id.activity_add_car_base_info_card_license_one || imageView.getId() == R.id.activity_add_car_base_info_card_license_two
                    || imageView.getId() == R.id.activity_add_car_base_info_dengji_card_one || imageView.getId() == R.id.activity_add_car_base_info_dengji_card_two) {
                showCommitImageDialog(3, dbType);
            } else {
                showCommitImageDialog(2, dbType);
            }
        }
    }

    /**
     * 拍照弹出框
     *
     * @param type 1:拍照上传 ：2：拍照上传,图片优化，删除标志 ：3直接都有
     */
    private void showCommitImageDialog(int type, final int dbType) {
        // Camera and album are always offered. Type 2 adds optimise and delete, and type 3 adds
        // optimise, detail and delete, so the dialog shows two, four or five items.
        AlertDialog.Builder listBuilder = new AlertDialog.Builder(this);
        final List<String> items = new ArrayList<String>();
        items.add(IMAGE_CAMERA);
        items.add(IMAGE_PHOTO);
        if (type == 2) {
            items.add(IMAGE_BETTER);
            items.add(IMAGE_DELETE);
        } else if (type == 3) {
            items.add(IMAGE_BETTER);
            items.add(IMAGE_DETAIL);
            items.add(IMAGE_DELETE);
        }
        // Runs every time the dialog opens, before any item handler or later result callback reads
        // getTmpPicture.
        mAddCarBaseInfoCtrl.setLocalPicturePath();
        listBuilder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The choice is matched by label rather than by index because the list changes
                // with the type. For example, index 3 is delete in a type 2 dialog but detail in a
                // type 3 dialog.
                if (items.get(i).equals(IMAGE_CAMERA)) {
                    startCamera(mAddCarBaseInfoCtrl.getTmpPicture());
                } else if (items.get(i).equals(IMAGE_PHOTO)) {
                    startPhoto();
                } else if (items.get(i).equals(IMAGE_BETTER)) {
                    // Optimise needs a local file. Without one, the controller downloads the
                    // remote image instead, passing 1 where the detail action passes 2.
                    if (TextUtils.isEmpty(mAddCarBaseInfoCtrl.getSelectCarImage().getLocalPath())) {
                        mAddCarBaseInfoCtrl.startDownload(mAddCarBaseInfoCtrl.getSelectCarImage().getImageUrl(), 1, 0);
                    } else {
                        // With a local file, the editor opens on it. Its result returns through
                        // onActivityResult under REQUEST_ADD or REQUEST_EDIT, and only the
                        // REQUEST_EDIT path also saves to the database.
                        Intent intent = new Intent(AddCarBaseInfoActivity.this, AddCarEditImageActivity.class);
                        intent.putExtra("image_path", mAddCarBaseInfoCtrl.getSelectCarImage().getLocalPath());
                        if (mAddCarBaseInfoCtrl.getSelectCarImage() == null) {
                            startActivityForResult(intent, REQUEST_ADD);
                        } else {
                            startActivityForResult(intent, REQUEST_EDIT);
                        }
                    }
                } else if (items.get(i).equals(IMAGE_DETAIL)) {
                    // The detail type is 1 for frame-number photos, 2 for registration and 3 for
                    // license, and the first and second photos of a document share it. The number
                    // typed in the matching field is stored in the controller and sent as
                    // image_number. The detail item appears only in type 3 dialogs, which only
                    // these six slots receive.
                    int imageType = 1;
                    switch (dbType) {
                        case AddCarImageTable.CAR_LICENSE_IMAGE:
                            imageType = 3;
                            mAddCarBaseInfoCtrl.setSelectNumber(mLicenseNumber.getText().toString());
                            break;
                        case AddCarImageTable.CAR_LICENSE_IMAGE_2:
                            imageType = 3;
                            mAddCarBaseInfoCtrl.setSelectNumber(mLicenseNumber.getText().toString());
                            break;
                        case AddCarImageTable.CAR_REGISTER_IMAGE:
                            imageType = 2;
                            mAddCarBaseInfoCtrl.setSelectNumber(mRegisterNumView.getText().toString());
                            break;
                        case AddCarImageTable.CAR_REGISTER_IMAGE_2:
                            imageType = 2;
                            mAddCarBaseInfoCtrl.setSelectNumber(mRegisterNumView.getText().toString());
                            break;
                        case AddCarImageTable.CAR_CODE_IMAGE:
                            imageType = 1;
                            mAddCarBaseInfoCtrl.setSelectNumber(mCheJiaView.getText().toString());
                            break;
                        case AddCarImageTable.CAR_CODE_IMAGE_2:
                            imageType = 1;
                            mAddCarBaseInfoCtrl.setSelectNumber(mCheJiaView.getText().toString());
                            break;
                    }
                    // Same local-or-download split as optimise: a photo that exists only remotely
                    // is downloaded first, with the detail type passed along.
                    if (TextUtils.isEmpty(mAddCarBaseInfoCtrl.getSelectCarImage().getLocalPath())) {
                        mAddCarBaseInfoCtrl.startDownload(mAddCarBaseInfoCtrl.getSelectCarImage().getImageUrl(), 2, imageType);
                    } else {
                        Intent intent = new Intent(AddCarBaseInfoActivity.this, ImageDetailActivity.class);
                        intent.putExtra("image_path", mAddCarBaseInfoCtrl.getSelectCarImage().getLocalPath());
                        intent.putExtra("image_type", imageType);
                        intent.putExtra("image_number", mAddCarBaseInfoCtrl.getSelectNumber());
                        startActivity(intent);
                    }
                } else if (items.get(i).equals(IMAGE_DELETE)) {
                    // Delete clears the temporary picture, the URL and the local path on the
                    // selected CarImage, and resets the tapped view to the add-image drawable. The
                    // CarImage object stays in its list or field as an empty placeholder.
                    mAddCarBaseInfoCtrl.setTmpPicture("");
                    mAddCarBaseInfoCtrl.getSelectCarImage().setImageUrl("");
                    mAddCarBaseInfoCtrl.getSelectCarImage().setLocalPath("");
                    mAddCarBaseInfoCtrl.getSelectImageView().setImageResource(R.drawable.add_image);
                    // Only new cars and new drafts have their row removed from the image table,
                    // which is created lazily and then reused. For an edited car, only the
                    // in-memory image and the view are cleared.
                    if (getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_CAR || getApp().getAddCarInfo().getAddCarInfoType() == AddCarInfo.NEW_DRAFT_CAR) {
                        if (mAddCarBaseInfoCtrl.getAddCarImageTable() == null) {
                            mAddCarBaseInfoCtrl.setAddCarImageTable(new AddCarImageTable(AddCarBaseInfoActivity.this));
                        }
                        mAddCarBaseInfoCtrl.getAddCarImageTable().deleteImage(mAddCarBaseInfoCtrl.getSelectCarImageType());
                    }
                }
            }
        });
        listBuilder.create();
        listBuilder.show();
    }

    /**
     * 下一步检查
     *
     * @return 检查通过返回"成功"，否则返回提示信息
     */
    private String checkNext() {
        // Checks run in a fixed order: model, use type, city, mileage, fee payer, five dates,
        // warranty, frame number, first frame photo, registration number and license number. The
        // method returns at the first failure. Each value is written into the model as its check
        // passes, so a failed call leaves the earlier values already updated.
        String str = "成功";
        if (TextUtils.isEmpty(mCarTextView.getText())) {
            return "请填写车辆型号";
        } else {
            // The checked button id is mapped to a use type constant; with no button checked, the
            // method returns the prompt.
            int useProperId = mUsePropertyRadioGroup.getCheckedRadioButtonId();
            if (useProperId == R.id.activity_add_car_base_info_use_property_operation) {
                getApp().getAddCarInfo().getCarBaseInfo().setUse_type(CarInfo.USE_TYPE_OPERATING);
            } else if (useProperId == R.id.activity_add_car_base_info_use_property_un_operation) {
                getApp().getAddCarInfo().getCarBaseInfo().setUse_type(CarInfo.USE_TYPE_UN_OPERATING);
            } else {
                return "请填写车辆使用性质";
            }

            if (TextUtils.isEmpty(mCityTextView.getText())) {
                return "请填写车辆所在地";
            } else if (TextUtils.isEmpty(mMileage.getText())) {
                return "请填写车辆行驶里程";
            } else {
                // The mileage text is parsed as a float, so "12.5" is stored as 12.5f. Emptiness
                // is checked just before this line; text that is not yet a number, such as ".",
                // gets the same prompt.
                try {
                    float mileage = Float.parseFloat(mMileage.getText().toString());
                    getApp().getAddCarInfo().getCarBaseInfo().setMileage(mileage);
                } catch (NumberFormatException e) {
                    return "请填写车辆行驶里程";
                }
            }

            // Same id-to-constant mapping for who pays the transfer fee, which is required.
            int moneyId = mBuyMoneyRadioGroup.getCheckedRadioButtonId();
            if (moneyId == R.id.activity_add_car_base_info_transaction_money_buyer) {
                getApp().getAddCarInfo().getCarBaseInfo().setCharge(CarInfo.CHARGE_BUYER);
            } else if (moneyId == R.id.activity_add_car_base_info_transaction_money_seller) {
                getApp().getAddCarInfo().getCarBaseInfo().setCharge(CarInfo.CHARGE_SELLER);
            } else {
                return "请填写过户费用";
            }

            // Dates are checked only for displayed text. Their stored times were written when they
            // were picked or came with the stored AddCarInfo, so nothing is copied here.
            if (TextUtils.isEmpty(mProducedDateTextView.getText())) {
                return "请填写车辆出厂日期";
            } else if (TextUtils.isEmpty(mLicenseDateTextView.getText())) {
                return "请填写车辆上牌时间";
            } else if (TextUtils.isEmpty(mExaminedDateTextView.getText())) {
                return "请填写车辆年审时间";
            } else if (TextUtils.isEmpty(mInsuranceDateTextView.getText())) {
                return "请填写车辆保险截止日期";
            } else if (TextUtils.isEmpty(mTaxDateTextView.getText())) {
                return "请填写车辆车船税有效期";
            }

            // For an extended warranty, the note is required and stored. For the other two
            // options, any earlier qa_text is left as it was.
            int warrantyId = mWarrantyRadioGroup.getCheckedRadioButtonId();
            if (warrantyId == R.id.activity_add_car_base_info_warranty_default) {
                getApp().getAddCarInfo().getCarBaseInfo().setQa_type(CarInfo.QUALITY_TYPE_ORIGIN);
            } else if (warrantyId == R.id.activity_add_car_base_info_warranty_out_time) {
                getApp().getAddCarInfo().getCarBaseInfo().setQa_type(CarInfo.QUALITY_TYPE_OUT_TIME);
            } else if (warrantyId == R.id.activity_add_car_base_info_warranty_extend) {
                getApp().getAddCarInfo().getCarBaseInfo().setQa_type(CarInfo.QUALITY_TYPE_EXTEND);
                if (TextUtils.isEmpty(mWarrantyEdit.getText())) {
                    return "请填写延长质保的备注";
                }
                getApp().getAddCarInfo().getCarBaseInfo().setQa_text(mWarrantyEdit.getText().toString());
            } else {
                return "请填写车辆质保情况";
            }

            //车辆登记证
            getApp().getAddCarInfo().getCarSaveInfo().setHost_name(mNameView.getText().toString());
            getApp().getAddCarInfo().getCarSaveInfo().setHost_id(mCarNumberView.getText().toString());
            getApp().getAddCarInfo().getCarSaveInfo().setAgent(mAgentNameView.getText().toString());
            getApp().getAddCarInfo().getCarSaveInfo().setPhone(mPhoneNumView.getText().toString());
            getApp().getAddCarInfo().getCarSaveInfo().setLp_num(mCarNumView.getText().toString());
            // 过户次数
            if (!TextUtils.isEmpty(mTransactionView.getText())) {
                int transferNum = Integer.parseInt(mTransactionView.getText().toString());
                getApp().getAddCarInfo().getCarSaveInfo().setTransfer_num(transferNum);
            }
            // The frame number is required and stored only once it is non-empty.
            if (TextUtils.isEmpty(mCheJiaView.getText().toString())) {
                return "请填写车架号";
            } else {
                getApp().getAddCarInfo().getCarBaseInfo().setCar_code(mCheJiaView.getText().toString());
            }
            // Only the first frame-number photo is required, and only its file path or file URL
            // counts. The second photo and the registration and license photos are not checked
            // here.
            if (getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image() == null || getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image().size() == 0 ||
                    (TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image().get(0).getFilePath()) && TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getVin_photo_image().get(0).getFileUrl()))) {
                return "请添加车架号照片";
            }
            if (TextUtils.isEmpty(mRegisterNumView.getText())) {
                return "请填写车辆登记证编号";
            } else {
                getApp().getAddCarInfo().getCarBaseInfo().setVrc_num(mRegisterNumView.getText().toString());
            }

            if (TextUtils.isEmpty(mLicenseNumber.getText())) {
                return "请填写行驶证档案编号";
            } else {
                getApp().getAddCarInfo().getCarBaseInfo().setDrl_num(mLicenseNumber.getText().toString());
            }

            // The engine number is copied as typed. The key count below follows the same
            // parse-only-when-present rule as the transfer count.
            getApp().getAddCarInfo().getCarSaveInfo().setEngine_num(mEngineView.getText().toString());
            // 钥匙数量
            if (!TextUtils.isEmpty(mKeyNumView.getText())) {
                int keyNum = Integer.parseInt(mKeyNumView.getText().toString());
                getApp().getAddCarInfo().getCarSaveInfo().setKey_num(keyNum);
            }

            // 是否有商业保险
            int insuranceId = mCommercialInsuranceRadioGroup.getCheckedRadioButtonId();
            if (insuranceId == R.id.activity_add_car_base_info_commercial_insurance_has) {
                getApp().getAddCarInfo().getCarSaveInfo().setCin(1);
            } else if (insuranceId == R.id.activity_add_car_base_info_commercial_insurance_unhas) {
                getApp().getAddCarInfo().getCarSaveInfo().setCin(0);
            }
            // 是否有发票
            int invoiceId = mInvoiceRadioGroup.getCheckedRadioButtonId();
            if (invoiceId == R.id.acitivity_add_car_base_info_invoice_has) {
                getApp().getAddCarInfo().getCarSaveInfo().setInvoice(1);
            } else if (invoiceId == R.id.acitivity_add_car_base_info_invoice_unhas) {
                getApp().getAddCarInfo().getCarSaveInfo().setInvoice(0);
            }
            // 车辆说明书
            int instructionsId = mInstructionsRadioGroup.getCheckedRadioButtonId();
            if (instructionsId == R.id.acitivity_add_car_base_info_car_instructions_has) {
                getApp().getAddCarInfo().getCarSaveInfo().setManual(1);
            } else if (instructionsId == R.id.acitivity_add_car_base_info_car_instructions_unhas) {
                getApp().getAddCarInfo().getCarSaveInfo().setManual(0);
            }
            // 完税证明
            int taxOverId = mTaxOverRadioGroup.getCheckedRadioButtonId();
            if (taxOverId == R.id.acitivity_add_car_base_info_tax_over_has) {
                getApp().getAddCarInfo().getCarSaveInfo().setDpp(1);
            } else if (taxOverId == R.id.acitivity_add_car_base_info_tax_over_unhas) {
                getApp().getAddCarInfo().getCarSaveInfo().setDpp(0);
            }
            // 车辆商检
            int shangjianId = mShangJianRadioGroup.getCheckedRadioButtonId();
            if (shangjianId == R.id.acitivity_add_car_base_info_car_shangjian_has) {
                getApp().getAddCarInfo().getCarSaveInfo().setCir(1);
            } else if (shangjianId == R.id.acitivity_add_car_base_info_car_shangjian_unhas) {
                getApp().getAddCarInfo().getCarSaveInfo().setCir(0);
            }
            // 车辆海关
            int customId = mCustomRadioGroup.getCheckedRadioButtonId();
            if (customId == R.id.acitivity_add_car_base_info_car_custom_has) {
                getApp().getAddCarInfo().getCarSaveInfo().setCc(1);
            } else if (customId == R.id.acitivity_add_car_base_info_car_custom_unhas) {
                getApp().getAddCarInfo().getCarSaveInfo().setCc(0);
            }
        }
        // Reached only when every check above passed.
        return str;
    }

    /**
     * 选择日期
     *
     * @param showTextView 显示所选日期的控件
     * @param dateType     日期类型
     */
    public void showDatePickWheelDialog(final TextView showTextView, final String dateType) {
        // The dialog opens at today by default. For a known key with a stored time, it opens at
        // that stored date instead, parsed back through DateUtil.formatLongToDate.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        //存储对应的时间
        Date date = null;
        // 生产日期
        if (dateType.equals("produced")) {
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getBorn_time())) {
                date = DateUtil.formatLongToDate(getApp().getAddCarInfo().getCarBaseInfo().getBorn_time());
            }
        } else if (dateType.equals("license")) {
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getRegister_time())) {
                date = DateUtil.formatLongToDate(getApp().getAddCarInfo().getCarBaseInfo().getRegister_time());
            }
        } else if (dateType.equals("examined")) {
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getExamine_time())) {
                date = DateUtil.formatLongToDate(getApp().getAddCarInfo().getCarBaseInfo().getExamine_time());
            }
        } else if (dateType.equals("insurance")) {
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getInsurance_time())) {
                date = DateUtil.formatLongToDate(getApp().getAddCarInfo().getCarBaseInfo().getInsurance_time());
            }
        } else if (dateType.equals("tax")) {
            if (!TextUtils.isEmpty(getApp().getAddCarInfo().getCarBaseInfo().getTax_time())) {
                date = DateUtil.formatLongToDate(getApp().getAddCarInfo().getCarBaseInfo().getTax_time());
            }
        }
        if (date != null) {
            c.setTime(date);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            // Calendar.DATE is the same field as DAY_OF_MONTH, so this matches the default taken
            // from today.
            day = c.get(Calendar.DATE);
        }
        // The callback's parameters shadow the outer year, month and day, so the stored value
        // always comes from the user's pick and not from the initial date.
        new DatePickerDialog(this, R.style.shareDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 1 is added for display: 0 shows as 1 and 11 shows
                // as 12. The displayed text and the stored value on the next lines are both built
                // from the callback arguments.
                showTextView.setText(year + "-" +
                        (monthOfYear + 1) + "-" + dayOfMonth);
                // Calendar.getInstance carries the current time of day, and set(year, month, day)
                // leaves hour, minute, second and millisecond untouched, so the stored value is
                // the picked day at the moment of picking rather than at midnight.
                Calendar picked = Calendar.getInstance();
                picked.set(year, monthOfYear, dayOfMonth);
                Log.e("Date", "date:" + picked.getTimeInMillis());
                long date = picked.getTimeInMillis();
                if (dateType.equals("produced")) {
                    // The picked date is in milliseconds and the stored times are seconds kept
                    // as strings. For example, 1500000000123 ms divided by 1000 is stored as
                    // "1500000000". initView and this dialog read these strings back through
                    // DateUtil, so the unit must stay in seconds.
                    getApp().getAddCarInfo().getCarBaseInfo().setBorn_time((date / 1000) + "");
                } else if (dateType.equals("license")) {
                    getApp().getAddCarInfo().getCarBaseInfo().setRegister_time((date / 1000) + "");
                } else if (dateType.equals("examined")) {
                    getApp().getAddCarInfo().getCarBaseInfo().setExamine_time((date / 1000) + "");
                } else if (dateType.equals("insurance")) {
                    getApp().getAddCarInfo().getCarBaseInfo().setInsurance_time((date / 1000) + "");
                } else if (dateType.equals("tax")) {
                    getApp().getAddCarInfo().getCarBaseInfo().setTax_time((date / 1000) + "");
                }
            }
        }, year, month, day).show();
    }

    /**
     * Decodes the local file through ImageUtil with a fixed argument of 200 and shows the bitmap.
     * Every local path on this page is displayed through this method.
     */
    private void showBitmap(ImageView imageView, String imagePath) {
        Bitmap image = ImageUtil.getFileBitmap(imagePath, 200);
        imageView.setImageBitmap(image);
    }

    @Override
    protected void cameraResult(String photoPath) {
        // Camera: the photo is compressed in place and then cropped from the camera file into the
        // temporary picture. A result of 5001 shows a toast and stops, so nothing is cropped,
        // saved or uploaded.
        int result = ImageUtil.compressImgCameraAndZoom(photoPath);
        if (result == 5001) {
            showToast("图片过大，请设置拍照图片质量");
        } else {
            startCropImage(photoPath, mAddCarBaseInfoCtrl.getTmpPicture());
        }
    }

    @Override
    protected void photoResult(String photoPath) {
        // Album: the picked file is compressed into the temporary picture, which is then cropped
        // onto itself. The same 5001 result stops the flow with a toast.
        int result = ImageUtil.compressImgPhotoAndZoom(photoPath, mAddCarBaseInfoCtrl.getTmpPicture());
        if (result == 5001) {
            showToast("图片过大，请设置拍照图片质量");
        } else {
            startCropImage(mAddCarBaseInfoCtrl.getTmpPicture(), mAddCarBaseInfoCtrl.getTmpPicture());
        }
    }

    @Override
    protected void cropImageResult(String photoPath) {
        // The crop output becomes the selected image's local path before showBitmap reads it back
        // from the CarImage and before saveDB runs. Only then does the upload start.
        mAddCarBaseInfoCtrl.getSelectCarImage().setLocalPath(photoPath);
        showBitmap(mAddCarBaseInfoCtrl.getSelectImageView(), mAddCarBaseInfoCtrl.getSelectCarImage().getLocalPath());
        mAddCarBaseInfoCtrl.saveDB();
        getApp().getHttpUploadManager().startUploadFile(mAddCarBaseInfoCtrl.getSelectCarImage(), "https://img.carmarket.example/upload", WebConfig.getUploadImageHeader(this), WebConfig.getUploadImageBodyParams());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here. A cancelled picker or editor changes nothing, and
        // results that are not OK never reach the super call below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_CAR:
                    // Names and ids are copied from the picker's extras. A missing id defaults to
                    // 0, which initView treats as no model chosen.
                    getApp().getAddCarInfo().getCarBaseInfo().setBrand_name(data.getStringExtra("brand_name"));
                    getApp().getAddCarInfo().getCarBaseInfo().setSeries_name(data.getStringExtra("chexi_name"));
                    getApp().getAddCarInfo().getCarBaseInfo().setModel_name(data.getStringExtra("chexing_name"));
                    getApp().getAddCarInfo().getCarBaseInfo().setBrand_id(data.getIntExtra("brand_id", 0));
                    getApp().getAddCarInfo().getCarBaseInfo().setSeries_id(data.getIntExtra("chexi_id", 0));
                    getApp().getAddCarInfo().getCarBaseInfo().setModel_id(data.getIntExtra("chexing_id", 0));
                    // The display joins series and model with a space; checkNext checks only that
                    // this text is not empty.
                    mCarTextView.setText(getApp().getAddCarInfo().getCarBaseInfo().getSeries_name() + " " + getApp().getAddCarInfo().getCarBaseInfo().getModel_name());
                    break;
                case REQUEST_SELECT_CITY:
                    // The city name and id come from the picker's extras, with 0 as the default
                    // id.
                    getApp().getAddCarInfo().getCarBaseInfo().setCity_name(data.getStringExtra("city_name"));
                    getApp().getAddCarInfo().getCarBaseInfo().setCity_id(data.getIntExtra("city_id", 0));
                    mCityTextView.setText(getApp().getAddCarInfo().getCarBaseInfo().getCity_name());
                    break;
                case REQUEST_SELECT_COLOR:
                    // The colour name and id come from the picker's extras, with 0 as the default
                    // id.
                    getApp().getAddCarInfo().getCarBaseInfo().setColor_name(data.getStringExtra("car_color_name"));
                    getApp().getAddCarInfo().getCarBaseInfo().setColor_id(data.getIntExtra("car_color_id", 0));
                    mColorTextView.setText(getApp().getAddCarInfo().getCarBaseInfo().getColor_name());
                    break;
                case REQUEST_ADD:
                    String addPicPath = data.getStringExtra("image_path");
                    // The editor's output path replaces the local path and is shown, then the
                    // upload starts. This path does not call saveDB.
                    mAddCarBaseInfoCtrl.getSelectCarImage().setLocalPath(addPicPath);
                    showBitmap(mAddCarBaseInfoCtrl.getSelectImageView(), mAddCarBaseInfoCtrl.getSelectCarImage().getLocalPath());
                    getApp().getHttpUploadManager().startUploadFile(mAddCarBaseInfoCtrl.getSelectCarImage(), "https://img.carmarket.example/upload", WebConfig.getUploadImageHeader(this), WebConfig.getUploadImageBodyParams());
                    break;
                case REQUEST_EDIT:
                    String editPicPath = data.getStringExtra("image_path");
                    // Same as REQUEST_ADD, except that saveDB runs before the upload, so the
                    // edited path is also stored in the image table.
                    mAddCarBaseInfoCtrl.getSelectCarImage().setLocalPath(editPicPath);
                    showBitmap(mAddCarBaseInfoCtrl.getSelectImageView(), mAddCarBaseInfoCtrl.getSelectCarImage().getLocalPath());
                    mAddCarBaseInfoCtrl.saveDB();
                    getApp().getHttpUploadManager().startUploadFile(mAddCarBaseInfoCtrl.getSelectCarImage(), "https://img.carmarket.example/upload", WebConfig.getUploadImageHeader(this), WebConfig.getUploadImageBodyParams());
                    break;
                default:
                    // Results with other request codes are passed to ProcessImageActivity, which
                    // delivers them through the cameraResult, photoResult and cropImageResult
                    // overrides above.
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }
}

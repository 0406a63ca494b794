/*
 * Shows one car listing and lets the viewer or its owner act on it. The car is taken from the
 * app's parameter store under "car_info" plus the suffix in the intent, and refresh() fills the
 * picture pager, prices, loan line, specs, seller bar and suggestions from it. Every server
 * request made here reports back through the single HttpListener field. Those callbacks update
 * carInfo, broadcast "msg_carinfo_state_change" or "msg_favor_change" and redraw the floating
 * button column that ButtonListPlayer owns. onCreate must run initView, initData and initEvent in
 * that order, because each step reads fields the one before it sets.
 */
package com.torteren.velvivio.activity.car.browse;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.ShareActivity;
import com.torteren.velvivio.activity.addcar.AddCarImageActivity;
import com.torteren.velvivio.activity.fragment.CarComponentView;
import com.torteren.velvivio.activity.fragment.ImagePreviewActivity;
import com.torteren.velvivio.activity.fragment.InspectViewFragment;
import com.torteren.velvivio.activity.fragment.InspectorFragment;
import com.torteren.velvivio.activity.fragment.StarList;
import com.torteren.velvivio.activity.tools.ImageMultiPreviewActivity;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.activity.user.MyCarInfoListActivity;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.db.ConfigTable;
import com.torteren.velvivio.component.db.LogTable;
import com.torteren.velvivio.component.interfaces.InspectorInterface;
import com.torteren.velvivio.component.share.ShareBuilder;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.utils.PublicUtils;
import com.torteren.velvivio.views.ListenScrollView;
import com.torteren.velvivio.views.VerticalScrollView;
import com.torteren.velvivio.views.dialog.CarCheckDialog;
import com.torteren.velvivio.views.dialog.CarConsultDialog;
import com.torteren.velvivio.views.dialog.CarLevelHintDialog;
import com.torteren.velvivio.views.dialog.CarTradeSuccessDialog;
import com.torteren.velvivio.views.dialog.ConfirmDialg;
import com.torteren.velvivio.views.dialog.EssenceAddDialog;
import com.torteren.velvivio.views.dialog.SmsDialog;
import com.torteren.velvivio.views.viewPager.BasePagerAdapter;
import com.torteren.velvivio.views.viewPager.BaseViewPagerHolder;
import com.torteren.velvivio.web.entity.AddCarInfo;
import com.torteren.velvivio.web.entity.CarComponentDescriptor;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.CarInfoPicture;
import com.torteren.velvivio.web.entity.CarModelItem;
import com.torteren.velvivio.web.entity.InspectObj;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.AddCallPhoneCountInterface;
import com.torteren.velvivio.web.interfaces.AwardInterface;
import com.torteren.velvivio.web.interfaces.CarInfoFavorInterface;
import com.torteren.velvivio.web.interfaces.CarInfoViewCountInterface;
import com.torteren.velvivio.web.interfaces.GetSmsInterface;
import com.torteren.velvivio.web.interfaces.GetSuggestCarListInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.SetCarInfoStateInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the share source through getShareMessage and onShareComplete, and as the
 * InspectorInterface provider through getInspectObj. It is also the click handler for most of its
 * own views, dispatching on view id in onClick.
 */
public class CarDetailActivity extends ShareActivity implements View.OnClickListener, InspectorInterface {
	VerticalScrollView scrollContainer;
	LinearLayout layoutContainer;
	View carStateHint;
	ImageView carStateHintImg;
	CarInfo carInfo;
	TextView carTitle;
	TextView carDetail;
	TextView carDescription;
	TextView carSn;
	TextView carSavePrice;
	TextView carUpdateTime;
	TextView carVisitCount;
	View priceContainer;
	TextView carPeerPrice;
	TextView carPeerPriceUnit;
	ImageView carIsSpecialOffer;
	LinearLayout carSale;
	TextView carSaleNum;
	ImageView carInspectImg;
	LinearLayout usedCar;
	TextView carOnlyPrice;
	TextView carTaxPrice;
	LinearLayout newCar;
	TextView newCarPrice;
	View loanContainer;
	TextView loanTxt;
	TextView carMileage;
	ImageView carQa;
	ImageView carQaType;
	TextView carColor;
	TextView carCity;
	TextView carUseType;
	TextView carCharge;
	TextView carRegisterTime;
	TextView carExamineTime;
	TextView carInsuranceTime;
	TextView carTaxTime;
	TextView carQuality;
	TextView epStandards;
	TextView modelShift;
	TextView displacement;
	TextView transferNum;
	View carSameSource;
	View carSamePrice;
	View carSameLevel;
	View suggestContainer;
	View suggestContainer1;
	View suggestContainer2;
	ImageView suggestCarImg1;
	TextView suggestCarTitle1;
	TextView suggestCarPrice1;
	ImageView suggestCarImg2;
	TextView suggestCarTitle2;
	TextView suggestCarPrice2;
	TextView loadPartsBtn;
	LinearLayout partsContainer;
	/**
	 * Four slots indexed by the part type passed to inflateParts: initView puts the interior view
	 * in slot 0, exterior in 1, bone in 2 and control in 3.
	 */
	CarComponentView[] carComponentView = new CarComponentView[4];
	View userBar;
	ImageView userAvatar;
	TextView userNameTxt;
	ImageButton userPhoneBtn;
	ImageButton userConsultBtn;
	StarList userStarContainer;
	LinearLayout partsIn;
	LinearLayout partsOut;
	LinearLayout partsBone;
	LinearLayout partsControl;
	CarCheckDialog carCheckDialog;
	CarLevelHintDialog carLevleHintDialog;
	AlertDialog partsDialog;
	/**
	 * Set to true by the phone button and by the check-car button. A "msg_after_ring" broadcast is
	 * only acted on while this is true, and it is cleared on resume and once that broadcast has
	 * been handled.
	 */
	boolean hasRingBtnClicked = false;
	GetSuggestCarListInterface suggestCarListInterface;
	AddCallPhoneCountInterface addCallPhoneCountInterface;
	TextView pageHint;
	CarInfoFavorInterface carInfoFavorInterface;
	SetCarInfoStateInterface setCarInfoStateInterface;
	CarTradeSuccessDialog carTradeSuccessDialog;
	/**
	 * Rebuilt on every refresh(); the pager touch listener reads its count to tell whether the
	 * last picture is showing.
	 */
	BasePagerAdapter<ImageHolder> imageAdapter;
	CarInfoViewCountInterface carInfoViewCountInterface;
	InspectViewFragment inspectViewFragment;
	InspectorFragment inspectorFragment;
	ConfigTable configTable;
	ImageButton backBtn;
	ButtonListPlayer buttonListPlayer;
	/**
	 * Copy of the seller taken at the start of refresh(). The consult, ring and swipe handlers use
	 * this copy, while some other handlers call carInfo.getBiz() again.
	 */
	UserInfo biz;
	ViewPager viewPager;
	/**
	 * Created lazily in addViewCount together with carInfoViewCountInterface, so a non-null
	 * logTable means the interface exists too.
	 */
	LogTable logTable;
	CarConsultDialog carConsultDialog;
	
	/**
	 * Only for users of type TYPE_NIU_XIAO_ER: it shows the essence dialog and passes the current
	 * carInfo to the app's add-essence collection. It returns true for every user, so the long
	 * press is always consumed.
	 */
	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
            if(getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER)
            {
            	EssenceAddDialog essenceAddDialog = new EssenceAddDialog(CarDetailActivity.this, R.style.noTitleDialog);
            	essenceAddDialog.show();
        		getApp().getAddEssence().addCases(carInfo);
            }
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must precede initView, whose findViewById lookups would otherwise return
		// null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_detail);
        initView();
        initData();
        initEvent();
        checkParam(carInfo);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag set by the phone button, so a ring broadcast only counts if it arrives
		// before the screen is resumed again.
		hasRingBtnClicked = false;
	}
	
	/**
	 * Only plain view lookups happen here. The four buttons of the floating column are looked up
	 * later, in ButtonListPlayer.initView.
	 */
	private void initView(){
		backBtn = (ImageButton)findViewById(R.id.back);
		buttonListPlayer = new ButtonListPlayer();
		viewPager = (ViewPager)findViewById(R.id.activity_car_detail_img_list);
		pageHint = (TextView)findViewById(R.id.activity_car_detail_page_hint);
		scrollContainer = (VerticalScrollView)findViewById(R.id.activity_car_detail_scroll_container);
		layoutContainer = (LinearLayout)findViewById(R.id.activity_car_detail_layout_container);
		carStateHint = findViewById(R.id.activity_car_detail_car_state);
		carStateHintImg = (ImageView)findViewById(R.id.activity_car_detail_car_state_img);
		carTitle = (TextView)findViewById(R.id.activity_car_detail_title);
		carDetail = (TextView)findViewById(R.id.activity_car_detail_new_car_detail);
		carDescription = (TextView)findViewById(R.id.activity_car_detail_description);
		carSn = (TextView)findViewById(R.id.activity_car_detail_sn);
		carSavePrice = (TextView)findViewById(R.id.activity_car_detail_new_car_save_price);
		carUpdateTime = (TextView)findViewById(R.id.activity_car_detail_update_time);
		carVisitCount = (TextView)findViewById(R.id.activity_car_detail_visit_count);
		priceContainer = findViewById(R.id.activity_car_detail_price_container);
		carPeerPrice = (TextView)findViewById(R.id.activity_car_detail_price);
		carPeerPriceUnit = (TextView)findViewById(R.id.activity_car_detail_price_unit);
		carIsSpecialOffer = (ImageView)findViewById(R.id.activity_car_detail_is_special_offer);
		carSale = (LinearLayout)findViewById(R.id.activity_car_detail_sale);
		carSaleNum = (TextView)findViewById(R.id.activity_car_detail_sale_num);
		carInspectImg = (ImageView)findViewById(R.id.activity_car_detail_inspect_img);
		usedCar = (LinearLayout)findViewById(R.id.activity_car_detail_used_car);
		carOnlyPrice = (TextView)findViewById(R.id.activity_car_detail_only_car_price);
		carTaxPrice = (TextView)findViewById(R.id.activity_car_detail_tax);
		newCar = (LinearLayout)findViewById(R.id.activity_car_detail_new_car);
		newCarPrice = (TextView)findViewById(R.id.activity_car_detail_new_car_price);
		loanContainer = findViewById(R.id.activity_car_detail_loan_container);
		loanTxt = (TextView)findViewById(R.id.activity_car_detail_loan_txt);
		carMileage = (TextView)findViewById(R.id.activity_car_detail_mileage);
		carQa = (ImageView)findViewById(R.id.activity_car_detail_qa);
		carQaType = (ImageView)findViewById(R.id.activity_car_detail_qatype);
		carColor = (TextView)findViewById(R.id.activity_car_detail_color);
		carCity = (TextView)findViewById(R.id.activity_car_detail_city);
		carUseType = (TextView)findViewById(R.id.activity_car_detail_use_type);
		carCharge = (TextView)findViewById(R.id.activity_car_detail_charge);
		carRegisterTime = (TextView)findViewById(R.id.activity_car_detail_register_time);
		carExamineTime = (TextView)findViewById(R.id.activity_car_detail_examine_time);
		carInsuranceTime = (TextView)findViewById(R.id.activity_car_detail_insurance_time);
		carTaxTime = (TextView)findViewById(R.id.activity_car_detail_tax_time);
		carQuality = (TextView)findViewById(R.id.activity_car_detail_quality);
		epStandards = (TextView)findViewById(R.id.activity_car_detail_ep_standards);
		modelShift = (TextView)findViewById(R.id.activity_car_detail_model_shift);
		displacement = (TextView)findViewById(R.id.activity_car_detail_displacement);
		transferNum = (TextView)findViewById(R.id.activity_car_detail_transfer_num);
		carSameSource = findViewById(R.id.activity_car_detail_same_car_source);
		carSamePrice = findViewById(R.id.activity_car_detail_same_car_price);
		carSameLevel = findViewById(R.id.activity_car_detail_same_car_level);
		suggestContainer = findViewById(R.id.activity_car_detail_suggest_container);
		suggestContainer1 = findViewById(R.id.activity_car_detail_like_1_container);
		suggestContainer2 = findViewById(R.id.activity_car_detail_like_2_container);
		suggestCarImg1 = (ImageView)findViewById(R.id.activity_car_detail_like_1_img);
		suggestCarTitle1 = (TextView)findViewById(R.id.activity_car_detail_like_1_title);
		suggestCarPrice1 = (TextView)findViewById(R.id.activity_car_detail_like_1_price);
		suggestCarImg2 = (ImageView)findViewById(R.id.activity_car_detail_like_2_img);
		suggestCarTitle2 = (TextView)findViewById(R.id.activity_car_detail_like_2_title);
		suggestCarPrice2 = (TextView)findViewById(R.id.activity_car_detail_like_2_price);
		loadPartsBtn = (TextView)findViewById(R.id.activity_car_detail_load_more);
		partsContainer = (LinearLayout)findViewById(R.id.activity_car_detail_parts_container);
		partsIn = (LinearLayout)findViewById(R.id.item_car_detail_parts_in_container);
		partsOut = (LinearLayout)findViewById(R.id.item_car_detail_parts_out_container);
		partsBone = (LinearLayout)findViewById(R.id.item_car_detail_parts_bone_container);
		partsControl = (LinearLayout)findViewById(R.id.item_car_detail_parts_control_container);
		// The array is filled out of layout order, so the slot index follows the part type rather
		// than the order of these lines.
		carComponentView[1] = (CarComponentView)findViewById(R.id.item_car_detail_parts_out_view);
		carComponentView[0] = (CarComponentView)findViewById(R.id.item_car_detail_parts_in_view);
		carComponentView[2] = (CarComponentView)findViewById(R.id.item_car_detail_parts_bone_view);
		carComponentView[3] = (CarComponentView)findViewById(R.id.item_car_detail_parts_control_view);
		userBar = findViewById(R.id.activity_car_detail_userbar);
		userAvatar = (ImageView)findViewById(R.id.item_car_detail_userbar_avatar);
		userNameTxt = (TextView)findViewById(R.id.item_car_detail_userbar_name);
		userPhoneBtn = (ImageButton)findViewById(R.id.item_car_detail_userbar_phone);
		userConsultBtn = (ImageButton)findViewById(R.id.item_car_detail_userbar_consult);
		userStarContainer = (StarList)findViewById(R.id.item_car_detail_userbar_star);
	}
	
	/**
	 * The car object is handed over through the app's parameter store rather than the intent,
	 * keyed by "car_info" plus the suffix extra.
	 */
	private void initData() {
		String carInfoSuffix = getIntent().getStringExtra("carInfoSuffix");
		carInfo = (CarInfo)getApp().getIntentParams("car_info", carInfoSuffix);
		// Clears the store entry as soon as it is read, so the same object is not held there after
		// the handoff.
		getApp().setIntentParams("car_info", null, carInfoSuffix);
		// With no car to show, this opens the list screen and calls super.finish(). That skips the
		// overridden finish(), which could start the list screen a second time.
		if(carInfo == null)
		{
			startActivity(new Intent(this,CarInfoListActivity.class));
			super.finish();
		}
		else
		{
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The null checks keep a repeated call from adding the same fragment twice.
			if (inspectViewFragment == null)
			{
				inspectViewFragment = new InspectViewFragment();
				fragmentTransaction.add(R.id.activity_car_detail_inspect_ad,inspectViewFragment);
			}
			// The inspector fragment is added only when the car has an inspection; the
			// inspect-view fragment is always added.
			if (carInfo.hasInspect() && inspectorFragment == null)
			{
				inspectorFragment = new InspectorFragment();
				fragmentTransaction.add(R.id.activity_car_detail_inspector,inspectorFragment);
			}
			// The transaction is committed before refresh() so the fragments are attached while
			// the views are filled.
			fragmentTransaction.commit();
			refresh();
		}
	}
	
	/**
	 * Rebuilds every visible field from carInfo. It runs from initData and again when a
	 * state-change broadcast supplies a new car. Each call counts a view if needed, builds a new
	 * pager adapter and page listener, and sends a new suggestion request.
	 */
	public void refresh(){
		biz = carInfo.getBiz();
		addViewCount();
		// One holder per picture, in the car's picture order. For example, three pictures give
		// pages 0 to 2 and a hint of "1/3"; no pictures give an empty pager and the hint "1/0".
		List<ImageHolder> holders = new ArrayList<ImageHolder>();
		for (int i=0; i<carInfo.getPictures().size(); i++)
		{
			ImageHolder holder = new ImageHolder(carInfo.getPictures().get(i).getLink());
			holders.add(holder);
		}
		pageHint.setText("1/" + carInfo.getPictures().size());
		imageAdapter = new BasePagerAdapter<ImageHolder>(holders);
		viewPager.setAdapter(imageAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		
		// Both overlays are hidden first, then at most one is shown. An owner viewing their own
		// car under audit sees the audit badge. Any viewer of a sold car sees the success badge.
		// Any state other than audit or success shows the sale strip.
		carStateHint.setVisibility(View.GONE);
		carSale.setVisibility(View.GONE);
		// Seller and current user are compared by id, so only the owner of an audited car gets the
		// audit badge; other viewers of an audited car see neither overlay.
		if(carInfo.getBiz().getId() == getUserInfo().getId() && carInfo.getState() == CarInfo.STATE_AUDIT)
		{
			carStateHintImg.setImageResource(R.drawable.icon_car_state_audit);
			carStateHint.setVisibility(View.VISIBLE);
		}
		if(carInfo.getState() == CarInfo.STATE_SUCCESS)
		{
			carStateHintImg.setImageResource(R.drawable.icon_car_state_success);
			carStateHint.setVisibility(View.VISIBLE);
		}
		else if (carInfo.getState() != CarInfo.STATE_AUDIT){
			carSale.setVisibility(View.VISIBLE);
			carSale.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			// For a new car the reduction is shown as whole yuan, since the int cast truncates: a
			// down price of 12345.9 shows "12345元". A used car with an inspection shows the
			// inspection image instead.
			if (carInfo.isIs_newcar()){
				carSaleNum.setVisibility(View.VISIBLE);
				carSaleNum.setText((int)(carInfo.getDown_price()) + "元");
				carSaleNum.getPaint().setFakeBoldText(true);
			}
			else if (carInfo.hasInspect()){
				carInspectImg.setVisibility(View.VISIBLE);
			}
		}
		configTable = new ConfigTable(this);
		// Prefers the complete model name from the local config table and falls back to the model
		// name carried by the car. The title keeps a trailing space either way.
		CarModelItem carModelItem = configTable.getCarModeItem(ConfigTable.CAR_MODEL, carInfo.getModel_id());
		String mainTitle = carInfo.getSeries_name() + " " + carInfo.getModel_name() + " ";
		if (carModelItem != null)
		{
			mainTitle = carInfo.getSeries_name() + " " + carModelItem.getCompleteName() + " ";
		}
		carTitle.setText(mainTitle);
		carDescription.setText(carInfo.getDescription());
		carSn.setText("NO." + carInfo.getCar_sn());
		carUpdateTime.setText(DateUtil.format(carInfo.getCreate_time(), "yyyy-MM-dd 发布"));
		carVisitCount.setText(""+carInfo.getBrowse_num());
		carPeerPrice.setText(carInfo.getRetail_priceText());
		carPeerPriceUnit.setText("万");
		// The saving line is hidden only when the displayed retail text is the price-on-request
		// wording, so this test depends on the exact text getRetail_priceText returns.
		if(carPeerPrice.getText().toString().equals("价格面议") != true)
		{
			carSavePrice.setText("已省"+carInfo.getDown_priceText()+"万");
			carSavePrice.setVisibility(View.VISIBLE);
		}
		else
		{
			carSavePrice.setVisibility(View.GONE);
		}
		// New cars show the guide price block and hide the loan line. Used cars show the car-only
		// price and purchase tax, plus a loan line built from the down payment formatted by
		// CarInfo.decimalFormat and the monthly payment in yuan.
		if (carInfo.isIs_newcar()){
			usedCar.setVisibility(View.GONE);
			newCar.setVisibility(View.VISIBLE);
			newCarPrice.setText(carInfo.getGuide_priceText()+"万");
			loanContainer.setVisibility(View.GONE);
		}
		else {
			usedCar.setVisibility(View.VISIBLE);
			newCar.setVisibility(View.GONE);
			carOnlyPrice.setText(carInfo.getGuide_priceText()+"万");
			carTaxPrice.setText(carInfo.getPurchase_taxText()+"万");
			String loadStr = "首付：" + CarInfo.decimalFormat.format(carInfo.getDown_payment()) + "万" + "    月供：" + carInfo.getMonth_payment() + "元";
			loanTxt.setText(loadStr);
		}
		carMileage.setText(carInfo.getMileageText());
		carQa.setVisibility(carInfo.isIs_qa() ? View.VISIBLE : View.GONE);
		// The warranty badge is hidden only for an out-of-warranty car. QUALITY_TYPE_ORIGIN gets
		// the origin icon, and every other value gets the extended-warranty icon.
		if(carInfo.getQa() == CarInfo.QUALITY_TYPE_OUT_TIME)
		{
			carQaType.setVisibility(View.GONE);
		}
		else
		{
			carQaType.setVisibility(View.VISIBLE);
			if(carInfo.getQa() == CarInfo.QUALITY_TYPE_ORIGIN)
			{
				carQaType.setImageResource(R.drawable.icon_quality_origin2);
			}
			else
			{
				carQaType.setImageResource(R.drawable.icon_quality_ext2);
			}
		}
		carColor.setText(getConfigObj().getColorName(carInfo.getColor()));
		carCity.setText(getConfigObj().getCityName(carInfo.getCity()));
		// New cars show fixed placeholder text for use type, charge and the four dates instead of
		// reading those fields.
		carUseType.setText(carInfo.isIs_newcar() ? "新车待售" : carInfo.getUse_type() == CarInfo.USE_TYPE_OPERATING ? "营运" : "非营运");
		carCharge.setText(carInfo.isIs_newcar() ? "无" : carInfo.getCharge() == CarInfo.CHARGE_BUYER ? "买家承担" : "卖家承担");
		carRegisterTime.setText(carInfo.isIs_newcar() ? "无" : DateUtil.format(carInfo.getRegister_time(), "yyyy.MM"));
		carExamineTime.setText(carInfo.isIs_newcar() ? "无" : DateUtil.format(carInfo.getExamine_time(), "yyyy.MM"));
		carInsuranceTime.setText(carInfo.isIs_newcar() ? "无" : DateUtil.format(carInfo.getInsurance_time(), "yyyy.MM"));
		carTaxTime.setText(carInfo.isIs_newcar() ? "无" : DateUtil.format(carInfo.getTax_time(), "yyyy.MM"));
		// A new car or an origin warranty gives the original-warranty text; out of warranty gives
		// the lapsed text; extended appends qa_text. Any other qa value leaves the text from the
		// layout or an earlier refresh.
		if (carInfo.isIs_newcar() || carInfo.getQa() == CarInfo.QUALITY_TYPE_ORIGIN){
			carQuality.setText("原厂质保");
		}
		else {
			if (carInfo.getQa() == CarInfo.QUALITY_TYPE_OUT_TIME){
				carQuality.setText("脱保");
			}
			else if (carInfo.getQa() == CarInfo.QUALITY_TYPE_EXTEND){
				carQuality.setText("延长质保 " + carInfo.getQa_text());
			}
		}
		epStandards.setText(carInfo.getEp_standards());
		modelShift.setText(carInfo.getModel_shift());
		displacement.setText(carInfo.getDisplacement());
		transferNum.setText(carInfo.getTransfer_num() + "次");
		// The URL parameters ask the image service for the avatar size this bar uses.
		ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(biz.getAvatar(), "type=u200&wf=2"), userAvatar);
		String bizName = biz.getShowName();
		// Names longer than four characters keep only their first four, so a six-character name
		// loses its last two before the city suffix is added.
		if (bizName.length() > 4)
		{
			bizName = bizName.substring(0,4);
		}
		userNameTxt.setText(bizName + "(牛人-" + getConfigObj().getCityName(carInfo.getCity()) + ")");
		userStarContainer.refreshButtonState(biz.getStar());
		//获取相似车源信息
		suggestCarListInterface = new GetSuggestCarListInterface(listener, this);
		suggestCarListInterface.request(carInfo.getId());
	}
	
	/**
	 * For each descriptor this stamps the part type, which the part dialog later uses to look up
	 * the part name. It inflates a row numbered p_id + 1 (p_id 0 shows "1") and tags the row with
	 * the descriptor, so onClick can recover it. The whole list is also handed to the matching
	 * component view once per item; an empty list adds no rows and never reaches the component
	 * view.
	 */
	private void inflateParts(final int partType, LinearLayout container, List<CarComponentDescriptor> descriptors) {
		for (CarComponentDescriptor item : descriptors)
		{
			item.setType(partType);
			View layout = getLayoutInflater().inflate(R.layout.item_car_detail_parts_item, null);
			TextView number = (TextView)layout.findViewById(R.id.item_car_detail_parts_item_number);
			TextView description = (TextView)layout.findViewById(R.id.item_car_detail_parts_item_description);
			number.setText(""+(item.getP_id() + 1));
			description.setText(item.getDescription());
			layout.setTag(item);
			layout.setOnClickListener(this);
			container.addView(layout);
            carComponentView[partType].setDescriptors(descriptors,this);
		}
	}

	/**
	 * Wires clicks to this activity's onClick, plus the scroll, long-press and pager touch
	 * handlers, then registers for the three broadcasts handled in onMessageReceive.
	 */
	private void initEvent(){
		backBtn.setOnClickListener(this);
		carDetail.setOnClickListener(this);
		carQa.setOnClickListener(this);
		carQaType.setOnClickListener(this);
		carSameSource.setOnClickListener(this);
		carSameLevel.setOnClickListener(this);
		carSamePrice.setOnClickListener(this);
		// Collapses the floating column once the scroll offset passes 400 while it is expanded.
		// Scrolling back up does not expand it again; only the MORE button does.
		scrollContainer.setOnScrollListener(new ListenScrollView.ListenScrollListener(){

			@Override
			public void onScroll(View v, int l) {
				if (buttonListPlayer.isExpand && l > 400)
				{
					buttonListPlayer.shrink();
				}
			}});
		priceContainer.setOnClickListener(this);
		loanContainer.setOnClickListener(this);
		layoutContainer.setOnLongClickListener(onLongClickListener);
		viewPager.setOnLongClickListener(onLongClickListener);
		// For TYPE_NIU_XIAO_ER users this opens the seller's wap page. Returning false leaves the
		// long press unconsumed.
		userBar.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
	            if(getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER)
	            {
	            	Intent it = new Intent(CarDetailActivity.this,WebViewShareActivity.class);
	    			it.putExtra("url", biz.getWap());
	    			startActivity(it);
	            }
				return false;
			}
		});
		userAvatar.setOnClickListener(this);
		userPhoneBtn.setOnClickListener(this);
		userConsultBtn.setOnClickListener(this);
		loadPartsBtn.setOnClickListener(this);
		// Tracks finger velocity only while the last picture is showing. A fast leftward fling
		// there opens the consult screen, with seller and car passed through the parameter store
		// under their ids.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			private VelocityTracker mVelocityTracker;
			int leftSlideLimit = -1000;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isLastPage;
				// With an empty adapter, count - 1 is -1 and never equals the current item, so the
				// swipe to consult cannot trigger.
				if (viewPager.getCurrentItem() ==  imageAdapter.getCount()-1)
				{
					isLastPage = true;
				}
				else {
					isLastPage = false;
				}
				if (isLastPage)
				{
					if (mVelocityTracker == null) {
						mVelocityTracker = VelocityTracker.obtain();
					}
					mVelocityTracker.addMovement(event);
				}
				switch (event.getAction()) {
		            case MotionEvent.ACTION_UP:
		            	if (isLastPage)
		            	{
		            		if(wantToDragLeft())
		            		{
		            			//点击向左滑，显示 CarConsultActivity
		            			String userInfoSuffix = ""+biz.getId();
		            			String carInfoSuffix = ""+carInfo.getId();
		            	        getApp().setIntentParams("user_info", biz, userInfoSuffix);
		            	        getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
		        				Intent intent = new Intent(CarDetailActivity.this,CarConsultActivity.class);
		        				intent.putExtra("userInfoSuffix", userInfoSuffix);
		        				intent.putExtra("carInfoSuffix", carInfoSuffix);
		        				startActivity(intent);
		        				// Clears the ring flag before moving to the consult screen, so a
		        				// later ring broadcast is not credited to this screen.
		        				hasRingBtnClicked = false;
		        				overridePendingTransition(0, 0);
		            		}
		            	}
		                // The tracker is recycled on every finger-up so the next gesture measures
		                // from scratch.
		                if (mVelocityTracker != null) {
		                    mVelocityTracker.recycle();
		                    mVelocityTracker = null;
		                }
		                break;
		        }
		        // Returning false lets the ViewPager still receive the touch and turn pages
		        // normally.
		        return false;
			}
			
            private boolean wantToDragLeft() {
                if (mVelocityTracker != null) {
                    // Units of 1000 give pixels per second, and negative X means leftward. For
                    // example, -1500 is below the -1000 limit and opens the consult screen, while
                    // -800 does not.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    if (mVelocityTracker.getXVelocity() < leftSlideLimit) {
                        return true;
                    }
                }
                return false;
            }
		
		});
		// startReciveMessage delivers these three actions to onMessageReceive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("msg_carinfo_state_change");
		intentFilter.addAction("msg_consult_success_from_car_detail");
		intentFilter.addAction("msg_after_ring");
		startReciveMessage(intentFilter);
	}
	
	@Override
	protected void onMessageReceive(Intent intent) {
		String action = intent.getAction();
		if ("msg_consult_success_from_car_detail".equals(action) 
				|| ("msg_after_ring".equals(action) && hasRingBtnClicked))
		{
			// The SMS is requested only until getSmsSuccess records that one was sent. The request
			// type follows the action: consult or ring.
			if (!getPu().hasSendSms())
			{
				GetSmsInterface getSmsInterface = new GetSmsInterface(listener, this);
				getSmsInterface.request("msg_consult_success_from_car_detail".equals(action) ? GetSmsInterface.TYPE_CONSULT : GetSmsInterface.TYPE_RING); 
			}
			// The dialog is skipped when another path has already set the shown flag. Because the
			// flag is reset right after, that skip covers only one broadcast. For example, the
			// phone button shows its own dialog and sets the flag, so the following ring broadcast
			// shows none, and the next consult shows it again.
			if (!getPu().hasShowSmsDialog())
			{
				SmsDialog smsDialog = new SmsDialog(this, R.style.noTitleDialog);
				smsDialog.show();
				getPu().setHasShowSmsDialog();
			}
			getPu().resetHasShowSmsDialog();
			// Clearing the flag first means one phone tap is counted only once, even if several
			// ring broadcasts arrive.
			if ("msg_after_ring".equals(action) && hasRingBtnClicked)
			{
				hasRingBtnClicked = false;
				// The analytics event depends on whether the seller's 400 number is the platform's
				// own number from the config.
				if (biz.getPhone400().equals(getConfigObj().getPhone400())){
					PublicUtils.onEvent(this, "Detail_Click_Phone_Self");
				}else {
					PublicUtils.onEvent(this, "Detail_Click_Phone_Biz");
				}
				if(addCallPhoneCountInterface == null)
				{
					addCallPhoneCountInterface = new AddCallPhoneCountInterface(listener,this);
				}
				addCallPhoneCountInterface.request(biz.getId(),biz.getPhone400());
			}
		}
		else if ("msg_carinfo_state_change".equals(action))
		{
			// A missing or zero id does nothing. Otherwise the car is read from the store under
			// "car_info" with no suffix, and the entry is cleared before the redraw.
			int carId = intent.getIntExtra("car_id", 0);
			if (carId != 0){
				carInfo = (CarInfo)getApp().getIntentParams("car_info");
				getApp().setIntentParams("car_info", null);
				this.refresh();
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The button column is set up on first window focus because expand() measures the first
		// button's height, which is still zero before layout.
		if(!buttonListPlayer.isInit)
		{
			buttonListPlayer.initView();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Put the car back so a recreated screen can read it again
		if (carInfo != null) {
			getApp().setIntentParams("car_info", carInfo, getIntent().getStringExtra("carInfoSuffix"));
		}
	}

	/**
	 * One listener shared by every request object this activity creates. Only the callbacks for
	 * requests made here carry logic; the rest log or do nothing.
	 */
	HttpListener listener = new HttpListener() {
		@Override
		public void setCarInfoStateTradeSuccess() {
			dismissNetLoadingDialog();
			if (carTradeSuccessDialog != null)
			{
				carTradeSuccessDialog.dismiss();
			}
			showToast("提交成功");
			carInfo.setState(CarInfo.STATE_SUCCESS);
			buttonListPlayer.refreshBtn();
			Intent intent = new Intent();
			intent.setAction("msg_carinfo_state_change");
			intent.putExtra("carId", carInfo.getId());
			intent.putExtra("state", CarInfo.STATE_SUCCESS);
			sendBroadcast(intent);
			//上一页是我的车源管理页面
			if(getApp().getActivityStackManager().previousActivity(MyCarInfoListActivity.class))
			{
				CarDetailActivity.this.finish();
			}
		}

		@Override
		public void setCarInfoStateTradeFailure(String errorMsg, int code) {
			dismissNetLoadingDialog();
			showToast(errorMsg);
		}
		
		// Both NIU_XIAO_ER trade results reuse the plain trade handlers, so the two paths behave
		// the same.
		@Override
		public void setCarInfoStateTradeXiaoErSuccess() {
			setCarInfoStateTradeSuccess();
		}
		
		@Override
		public void setCarInfoStateTradeXiaoErFailure(String errorMsg, int code) {
			setCarInfoStateTradeFailure(errorMsg, code);
		}

		@Override
		public void setCarInfoStateUpSuccess() {
			dismissNetLoadingDialog();
			// The award prompt takes over only when all of these hold: the config has a non-empty
			// award tip, the user is TYPE_NIU_XIAO_ER, the car has a real id, and the car was
			// under audit or taken down before this change. That branch leaves the button refresh
			// to awardSuccess.
			if(getConfigObj().getCar_tip()!= null && ! TextUtils.isEmpty(getConfigObj().getCar_tip().getAward_tip())
					&& getUserInfo().getUser_type()==UserInfo.TYPE_NIU_XIAO_ER
					&& carInfo.getId()!=0
					&& (carInfo.getState() == CarInfo.STATE_AUDIT || carInfo.getState() == CarInfo.STATE_DOWN))
			{
				show100Dialog();
				carInfo.setState(CarInfo.STATE_UP);
				Intent intent = new Intent();
				intent.setAction("msg_carinfo_state_change");
				intent.putExtra("carId", carInfo.getId());
				intent.putExtra("state", CarInfo.STATE_UP);
				sendBroadcast(intent);
			}
			else
			{
				// Outside the award case, a TYPE_BIZ user's car goes to audit while other users'
				// cars go straight up, and the toast and broadcast state follow that choice.
				if(getUserInfo().getUser_type() == UserInfo.TYPE_BIZ)
				{
					showToast("二手车信息已提交上架审核");
					carInfo.setState(CarInfo.STATE_AUDIT);
					Intent intent = new Intent();
					intent.setAction("msg_carinfo_state_change");
					intent.putExtra("carId", carInfo.getId());
					intent.putExtra("state", CarInfo.STATE_AUDIT);
					sendBroadcast(intent);
				}
				else
				{
					showToast("二手车信息已上架");
					carInfo.setState(CarInfo.STATE_UP);
					Intent intent = new Intent();
					intent.setAction("msg_carinfo_state_change");
					intent.putExtra("carId", carInfo.getId());
					intent.putExtra("state", CarInfo.STATE_UP);
					sendBroadcast(intent);
				}
				buttonListPlayer.refreshBtn();
				//上一页是我的车源管理页面
				if(getApp().getActivityStackManager().previousActivity(MyCarInfoListActivity.class))
				{
					CarDetailActivity.this.finish();
				}
			}
		}

		@Override
		public void setCarInfoStateUpFailure(String errorMsg, int code) {
			dismissNetLoadingDialog();
			showToast(errorMsg);
		}

		@Override
		public void setCarInfoStateDownSuccess() {
			dismissNetLoadingDialog();
			if(getUserInfo().getUser_type() == UserInfo.TYPE_BIZ)
			{
				showToast("二手车信息已完成下架");
			}
			else
			{
				showToast("二手车信息已下架");
			}
			carInfo.setState(CarInfo.STATE_DOWN);
			buttonListPlayer.refreshBtn();
			Intent intent = new Intent();
			intent.setAction("msg_carinfo_state_change");
			intent.putExtra("carId", carInfo.getId());
			intent.putExtra("state", CarInfo.STATE_DOWN);
			sendBroadcast(intent);
			//上一页是我的车源管理页面
			if(getApp().getActivityStackManager().previousActivity(MyCarInfoListActivity.class))
			{
				CarDetailActivity.this.finish();
			}
		}

		@Override
		public void setCarInfoStateDownFailure(String errorMsg, int code) {
			dismissNetLoadingDialog();
			showToast(errorMsg);
		}

		// The favor button was already flipped when tapped. Success only records the new value on
		// carInfo, and failure calls restoreFavorState to put the button back from the unchanged
		// carInfo.
		@Override
		public void addCarInfoFavorSuccess() {
			carInfo.setIs_favor(true);
		}

		@Override
		public void addCarInfoFavorFailure(String errorMsg, int code) {
			restoreFavorState();
		}

		@Override
		public void deleteCarInfoFavorSuccess() {
			carInfo.setIs_favor(false);
		}

		@Override
		public void deleteCarInfoFavorFailure(String errorMsg, int code) {
			restoreFavorState();
		}

		// Writing the local log makes addViewCount skip the request the next time this user opens
		// this car. The shown count is raised by one locally instead of being fetched again.
		@Override
		public void addCarInfoViewCountSuccess() {
			logTable.addLog(getUserInfo().getId(), LogTable.TYPE_CARINFO_VIEW, carInfo.getId());
			carInfo.setBrowse_num(carInfo.getBrowse_num() + 1);
			carVisitCount.setText("" + carInfo.getBrowse_num());
		}

		@Override
		public void addCarInfoViewCountFailure(String errorMsg, int code) {
		}

		@Override
		public void getSmsSuccess() {
			// Sets the flag that onMessageReceive checks before asking for another SMS.
			getPu().sethasSendSms();
		}

		@Override
		public void getSmsFailure(String errorMsg, int code) {
		}

		@Override
		public void awardSuccess() {
			dismissNetLoadingDialog();
			if(getUserInfo().getUser_type() == UserInfo.TYPE_BIZ)
			{
				showToast("二手车信息已提交上架审核");
				carInfo.setState(CarInfo.STATE_AUDIT);
			}
			else
			{
				showToast("二手车信息已上架");
				carInfo.setState(CarInfo.STATE_UP);
			}
			buttonListPlayer.refreshBtn();
		}

		@Override
		public void awardFailure(String content, int code) {
			dismissNetLoadingDialog();
			showToast(content + ",请重试");
			// The award prompt is shown again so the choice can be retried, unless the prompt's
			// own button has already closed this screen.
			if (!isFinishing())
			{
				show100Dialog();
			}
		}
		
		@Override
		public void addCallPhoneCountSuccess() {
			Log.d("test", "add call phone success");
		}

		@Override
		public void addCallPhoneCountFailure(String errorMsg, int code) {
			Log.d("test", "add call phone failure");
		}
		
		@Override
		public void getSuggestCarListSuccess(List<CarInfo> carInfoList) {
			if (carInfoList.size() > 0)
			{
				final CarInfo carInfoSuggest = carInfoList.get(0);
				// Each suggestion image is its first picture, loaded at the small size.
				ImageLoaderManager.getLoader().displayImage(
						Utils.addUrlParameters(carInfoSuggest.getPictures().get(0).getLink(), "type=small&wf=2"), 
						suggestCarImg1);
				CarModelItem carModelItem = configTable.getCarModeItem(ConfigTable.CAR_MODEL, carInfoSuggest.getModel_id());
	            String mainTitle = carInfoSuggest.getSeries_name() + " " + carInfoSuggest.getModel_name() + " ";
	            if (carModelItem != null)
	            {
	            	mainTitle = carInfoSuggest.getSeries_name() + " " + carModelItem.getCompleteName() + " ";
	            }
	            suggestCarTitle1.setText(mainTitle);
	            suggestCarPrice1.setText(carInfoSuggest.getRetail_priceText() + "万");
	            suggestContainer.setVisibility(View.VISIBLE);
	            suggestContainer1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PublicUtils.onEvent(CarDetailActivity.this, "Detail_Click_Suggest_Car");
        				Intent intent = new Intent(CarDetailActivity.this, CarDetailActivity.class);
        				String carInfoSuffix = ""+carInfoSuggest.getId();
        				intent.putExtra("carInfoSuffix", carInfoSuffix);
        				getApp().setIntentParams("car_info", carInfoSuggest, carInfoSuffix);
        				startActivity(intent);
					}
				});
			}
			if (carInfoList.size() > 1)
			{
				final CarInfo carInfoSuggest = carInfoList.get(1);
				ImageLoaderManager.getLoader().displayImage(
						Utils.addUrlParameters(carInfoSuggest.getPictures().get(0).getLink(), "type=small&wf=2"), 
						suggestCarImg2);
				CarModelItem carModelItem = configTable.getCarModeItem(ConfigTable.CAR_MODEL, carInfoSuggest.getModel_id());
				String mainTitle = carInfoSuggest.getSeries_name() + " " + carInfoSuggest.getModel_name() + " ";
	            if (carModelItem != null)
	            {
	            	mainTitle = carInfoSuggest.getSeries_name() + " " + carModelItem.getCompleteName() + " ";
	            }
	            suggestCarTitle2.setText(mainTitle);
	            suggestCarPrice2.setText(carInfoSuggest.getRetail_priceText() + "万");
	            suggestContainer2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PublicUtils.onEvent(CarDetailActivity.this, "Detail_Click_Suggest_Car");
        				Intent intent = new Intent(CarDetailActivity.this, CarDetailActivity.class);
        				String carInfoSuffix = ""+carInfoSuggest.getId();
        				intent.putExtra("carInfoSuffix", carInfoSuffix);
        				getApp().setIntentParams("car_info", carInfoSuggest, carInfoSuffix);
        				startActivity(intent);
					}
				});
			}
		}

		@Override
		public void getSuggestCarListFailure(String errorMsg, int code) {
		}

	};

	/**
	 * The log table and view-count request are created together on first use. A view is reported
	 * to the server only when this user has no local log entry for this car.
	 */
	private void addViewCount() {
		if (logTable == null)
		{
			logTable = new LogTable(this);
			carInfoViewCountInterface = new CarInfoViewCountInterface(listener,this);
		}
		boolean isReaded = logTable.hasLog(getUserInfo().getId(),LogTable.TYPE_CARINFO_VIEW,carInfo.getId());
		if(!isReaded) // 还未读过详情
		{
        	carInfoViewCountInterface.request(carInfo.getId());
        }
	}
	
	/**
	 * Sets favor slot 1 back from carInfo.isIs_favor(), which only the success callbacks change,
	 * and broadcasts that value so other screens match.
	 */
	private void restoreFavorState() {
		buttonListPlayer.setButton(1, carInfo.isIs_favor() ? ButtonListPlayer.BTN_FAVORED : ButtonListPlayer.BTN_FAVOR);
		Intent intent = new Intent();
		intent.setAction("msg_favor_change");
		intent.putExtra("carId", carInfo.getId());
		intent.putExtra("isFavor", carInfo.isIs_favor());
		sendBroadcast(intent);
	}

	/**
	 * One handler for most views on this screen, chosen by view id. Part rows inflated in
	 * inflateParts and component dots share a case and carry their descriptor in the tag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.activity_car_detail_price_container:
		// Only used cars open the loan page. replace fills the three placeholders with the shown
		// title text, the car's sn and its retail price.
		case R.id.activity_car_detail_loan_container:
			if (!carInfo.isIs_newcar()){
				Intent loanIntent = new Intent(this, WebViewShareActivity.class);
				String url = "http://www.carsite.example/usedcar/static/loan.html?car={car}&sn={sn}&price={price}";
				url = url.replace("{car}", carTitle.getText().toString()).replace("{sn}", carInfo.getCar_sn()).replace("{price}", ""+carInfo.getRetail_price());
				loanIntent.putExtra("url", url);
				startActivity(loanIntent);
			}
			break;
		case R.id.activity_car_detail_qa:
			showToast("本车为合作商家保障车");
			break;
		case R.id.activity_car_detail_qatype:
			if (carInfo.getQa() == CarInfo.QUALITY_TYPE_ORIGIN)
			{
				showToast("本车提供原厂质保");
			}
			else
			{
				showToast("本车提供延长质保" + carInfo.getQa_text(), Toast.LENGTH_LONG);
			}
			break;
		case R.id.activity_car_detail_new_car_detail:
			PublicUtils.onEvent(this, "Detail_Click_Parameter");
			Intent detailIntent = new Intent(this,WebViewShareActivity.class);
			detailIntent.putExtra("url", "http://www.carsite.example/secondhand/carinfo/" + carInfo.getId());
			startActivity(detailIntent);
			break;
		// The three similar-car links differ only in the list type constant and the analytics
		// event; each passes the car through the parameter store under its id.
		case R.id.activity_car_detail_same_car_source:
		{
			PublicUtils.onEvent(this, "Detail_To_SameStyle");
			String carInfoSuffix = ""+carInfo.getId();
			Intent intent = new Intent(this,CarLikelyActivity.class);
			intent.putExtra("type", CarLikelyActivity.TYPE_SERIES);
			intent.putExtra("carInfoSuffix", carInfoSuffix);
	        getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
			startActivity(intent);
			break;
		}
		case R.id.activity_car_detail_same_car_price:
		{
			PublicUtils.onEvent(this, "Detail_To_SamePrice");
			String carInfoSuffix = ""+carInfo.getId();
			Intent intent = new Intent(this,CarLikelyActivity.class);
			intent.putExtra("type", CarLikelyActivity.TYPE_PRICE);
			intent.putExtra("carInfoSuffix", carInfoSuffix);
	        getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
			startActivity(intent);
			break;
		}
		case R.id.activity_car_detail_same_car_level:
		{
			PublicUtils.onEvent(this, "Detail_To_SameLevel");
			String carInfoSuffix = ""+carInfo.getId();
			Intent intent = new Intent(this,CarLikelyActivity.class);
			intent.putExtra("type", CarLikelyActivity.TYPE_LEVEL);
			intent.putExtra("carInfoSuffix", carInfoSuffix);
	        getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
			startActivity(intent);
			break;
		}
		// Hiding the button first makes the parts load only once. getBugs() must hold at least
		// four lists, or get throws IndexOutOfBoundsException.
		case R.id.activity_car_detail_load_more:
		{
			PublicUtils.onEvent(this, "Detail_Click_More");
			loadPartsBtn.setVisibility(View.GONE);
			List<CarComponentDescriptor> bugsOut = carInfo.getBugs().get(0);
			List<CarComponentDescriptor> bugsIn = carInfo.getBugs().get(1);
			List<CarComponentDescriptor> bugsBone = carInfo.getBugs().get(2);
			List<CarComponentDescriptor> bugsControl = carInfo.getBugs().get(3);
			inflateParts(0, partsIn, bugsIn);
			inflateParts(1, partsOut, bugsOut);
			inflateParts(2, partsBone, bugsBone);
			inflateParts(3, partsControl, bugsControl);
			partsContainer.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.item_car_detail_parts_item_container:
		case R.id.combine_car_component_dot_img:
		{
			// The tag was set to a CarComponentDescriptor by inflateParts or by the component
			// view, and its type picks the part name from the config.
			final CarComponentDescriptor descriptor = (CarComponentDescriptor)v.getTag();
			partsDialog = new AlertDialog.Builder(this, R.style.shareDialog).create();
			View partsDialogContainer = getLayoutInflater().inflate(R.layout.item_car_detail_parts_dialog, null);
			TextView partsName = (TextView)partsDialogContainer.findViewById(R.id.item_car_detail_parts_dialog_name);
			ImageView partsImg = (ImageView)partsDialogContainer.findViewById(R.id.item_car_detail_parts_dialog_img);
			TextView partsDescription = (TextView)partsDialogContainer.findViewById(R.id.item_car_detail_parts_dialog_description);
			partsName.setText(getConfigObj().getPartName(descriptor.getType(), descriptor.getP_id()));
			ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(descriptor.getP_link(), "type=normal&wf=2"), partsImg);
			// Tapping the part picture opens it full screen at the same normal size used in the
			// dialog.
			partsImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CarDetailActivity.this, ImagePreviewActivity.class);
					intent.putExtra("imgurl", Utils.addUrlParameters(descriptor.getP_link(), "type=normal&wf=2"));
					startActivity(intent);
				}
			});
			partsDescription.setText(descriptor.getDescription());
			partsDialog.setView(partsDialogContainer,0,0,0,0);
			partsDialog.setCanceledOnTouchOutside(true);
			partsDialog.show();
		}
			break;
		case R.id.combine_inspector_view_level_name_container:
		{
			if(carLevleHintDialog == null)
			{
				carLevleHintDialog = new CarLevelHintDialog();
			}
			// The level name view must carry an Integer tag; the hint dialog is created once and
			// reused with each new level.
			int level = (Integer) v.getTag();
			carLevleHintDialog.setLevel(level);
			carLevleHintDialog.show(getFragmentManager(), "carLevelHintDialog");
		}
			break;
		case R.id.item_car_detail_userbar_avatar:
		{
			//上一页是用户车源主页
			if(getApp().getActivityStackManager().previousActivity(UserPageActivity.class))
			{
				finish();
			}
			else
			{
				PublicUtils.onEvent(this, "Detail_To_Expert");
				String userSuffix = ""+carInfo.getBiz().getId();
				Intent intent = new Intent(this,UserPageActivity.class);
				intent.putExtra("userSuffix", userSuffix);
		        getApp().setIntentParams("user_info", carInfo.getBiz(), userSuffix);
				startActivity(intent);
			}
			break;
		}
		case R.id.item_car_detail_userbar_phone:
		{
			// The local biz here is re-read from carInfo, not taken from the field.
			UserInfo biz = carInfo.getBiz();
			callPhone400(biz.getName(), biz.getPhone400());
			// The flag lets the following "msg_after_ring" broadcast count the call. Setting the
			// shown flag stops onMessageReceive from opening a second SMS dialog.
			hasRingBtnClicked = true;
			new SmsDialog(this, R.style.noTitleDialog).show();
			getPu().setHasShowSmsDialog();
			break;
		}
		case R.id.item_car_detail_userbar_consult:
			// The self-consult check uses the biz field set in refresh() and stops before the
			// login prompt.
			if (biz.getId() == getUserInfo().getId())
			{
				showToast("不能对自己咨询");
				return;
			}
			// The extra event marks consult taps made while logged out. The consult dialog itself
			// opens only from the login-success callback.
			if (!getApp().isLogin())
			{
				PublicUtils.onEvent(this, "Detail_Click_Login_Advice");
			}
			showLoginDialog(new BaseActivity.LoginSuccess() {
				@Override
				public void onLoginSuccess() {
					PublicUtils.onEvent(CarDetailActivity.this, "Detail_Click_Advice");
					carConsultDialog = new CarConsultDialog(CarDetailActivity.this, R.style.noTitleDialog, carInfo, getUserInfo(),CarConsultDialog.FROM_CAR_DETAIL);
					carConsultDialog.show();
				}
			});
			break;
		default:break;
		}

	}

	/**
	 * Builds one pager page. The view is inflated once per holder and reused on later calls.
	 */
	class ImageHolder extends BaseViewPagerHolder{
	   
	   String imgUrl;
	   View convertView;
	   
	   public ImageHolder(String imgUrl){
	       this.imgUrl = imgUrl ;
	   }
	   
	   @Override
	   public View getView() {
	       if(convertView == null){
			   convertView = getLayoutInflater().inflate(R.layout.item_resize_image_view, null);
	       }
	       ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgUrl, "type=normal&wf=2"), (ImageView)convertView);
	       convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The preview receives every picture link plus this page's index. indexOf gives
				// the first match, so a duplicated link opens at its first copy, and a missing
				// link gives -1.
				ArrayList<String> picList = new ArrayList<String>();
				for (CarInfoPicture carInfoPicture : carInfo.getPictures()) {
					picList.add(carInfoPicture.getLink());
				}
				int index = picList.indexOf(imgUrl);
				Intent intent = new Intent(CarDetailActivity.this,ImageMultiPreviewActivity.class);
				intent.putStringArrayListExtra("image_multi_preview", picList);
				intent.putExtra("currentIndex", index);
				startActivity(intent);
			}});
	       return convertView;
	   }
	}
	
	/**
	 * A new listener is made on each refresh, so the first slide is logged once per refresh. With
	 * fewer than two pictures the hint is left as set by refresh().
	 */
	class PageChangeListener extends ViewPager.SimpleOnPageChangeListener{
		
		boolean isSlideLogged = false;
		@Override
		public void onPageSelected(int position) {
			if (!isSlideLogged){
				PublicUtils.onEvent(CarDetailActivity.this, "Detail_Slide_Pic");
				isSlideLogged = true;
			}
			int count = carInfo.getPictures().size();
			if (count >= 2)
			{
				pageHint.setText((position + 1) + "/" + count);
				// Once the user pages through pictures, the sale strip over them is hidden and is
				// not shown again until refresh().
				carSale.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public InspectObj getInspectObj() {
		return carInfo.getInspect();
	}

	/**
	 * Drives the floating column of four ImageButtons. Each button's tag holds its BTN_ type and
	 * its icon comes from buttonsMap, while visiableBtnCount limits how many show. Slot 0 shows
	 * MORE when shrunk and SHARE when expanded.
	 */
	class ButtonListPlayer {
		public static final int BTN_MORE = 0;
		public static final int BTN_SHARE = 1;
		public static final int BTN_FAVOR = 2;
		public static final int BTN_FAVORED = 3;
		public static final int BTN_REPORT = 4;
		public static final int BTN_CHECK_CAR = 5;
		public static final int BTN_MODIFY = 6;
		public static final int BTN_FINISH_TRADE = 7;
		public static final int BTN_RETRY_MSG = 8;
		public static final int BTN_DOWN = 9;
		public static final int BTN_UP = 10;
		
		private HashMap<Integer, Integer> buttonsMap;
		List<ImageButton> buttons;
		boolean isInit = false;
		boolean isExpand = true;
		int visiableBtnCount = 4;
		
		public View.OnClickListener onClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Created lazily here so the retry, up and down branches, and the confirm
				// callbacks they open, can all use it.
				if (setCarInfoStateInterface == null)
				{
					setCarInfoStateInterface = new SetCarInfoStateInterface(listener,CarDetailActivity.this);
				}
				int type  = 0;
				// A button with no Integer tag fails the cast and the click is ignored.
				try {
					type	= (Integer) v.getTag();
				} catch (Exception e) {
					return;
				}
				switch (type) {
				case BTN_MORE:
					expand();
					break;
				case BTN_SHARE:
					PublicUtils.onEvent(CarDetailActivity.this, "Detail_Click_Share_Button");
					openShareDialog();
					break;
				// The favor button flips at once, before the server answers. The add or delete
				// callbacks later keep or revert it.
				case BTN_FAVOR: {
					PublicUtils.onEvent(CarDetailActivity.this, "Detail_Click_Favor_Button");
					if (carInfoFavorInterface == null)
					{
						carInfoFavorInterface = new CarInfoFavorInterface(listener, CarDetailActivity.this);
					}
					carInfoFavorInterface.requestAdd(carInfo.getId());
					setButton(1, BTN_FAVORED);
					Intent intent = new Intent();
					intent.setAction("msg_favor_change");
					intent.putExtra("carId", carInfo.getId());
					intent.putExtra("isFavor", true);
					sendBroadcast(intent);
					break;
				}
				case BTN_FAVORED: {
					if (carInfoFavorInterface == null)
					{
						carInfoFavorInterface = new CarInfoFavorInterface(listener, CarDetailActivity.this);
					}
					carInfoFavorInterface.requestDelete(carInfo.getId());
					setButton(1, BTN_FAVOR);
					Intent intent = new Intent();
					intent.setAction("msg_favor_change");
					intent.putExtra("carId", carInfo.getId());
					intent.putExtra("isFavor", false);
					sendBroadcast(intent);
					break;
				}
				case BTN_REPORT:
				{
					PublicUtils.onEvent(CarDetailActivity.this, "Detail_Click_Report_Button");
					Intent reportIntent = new Intent(CarDetailActivity.this, CarInfoReportActivity.class);
					reportIntent.putExtra("carId", carInfo.getId());
					startActivity(reportIntent);
					break;
				}
				case BTN_CHECK_CAR:
				{
					PublicUtils.onEvent(CarDetailActivity.this, "Detail_Click_Tips_Button");
					// The stored text wins over the built-in text. The dialog is built once, with
					// the seller at that time, and it sets the ring flag so a call placed from the
					// dialog is handled like the phone button.
					String msg = getPu().getString("KEY_CHECK_MSG", null);
					if(msg == null)
					{
						msg = "亲，还在担心二手车质量无法保证？本平台为你提供史上最安全二手车交易合同范本；通过本平台购买的二手车辆还可享受免费360度检测，并且获赠高赔付额的专属二手车质量保险。";
					}
					if (carCheckDialog == null)
					{
						carCheckDialog = new CarCheckDialog(CarDetailActivity.this, R.style.noTitleDialog, carInfo.getBiz(),msg);
					}
					hasRingBtnClicked = true;
					carCheckDialog.show();
					break;
				}
				case BTN_MODIFY:
				{
					PublicUtils.onEvent(CarDetailActivity.this, "Detail_To_Modify_Button");
					Intent intent = new Intent(CarDetailActivity.this,AddCarImageActivity.class);
					// The car is passed under "car_info_modify" with no suffix, and a fresh
					// add-car draft is marked as an edit before the editor opens.
					getApp().setIntentParams("car_info_modify", carInfo);
					getApp().setAddCarInfo(new AddCarInfo());
					getApp().getAddCarInfo().setAddCarInfoType(AddCarInfo.EDIT_CAR);
					startActivity(intent);
					break;
				}
				case BTN_FINISH_TRADE:
					PublicUtils.onEvent(CarDetailActivity.this, "Detail_To_MakeDeal_Button");
					if (carTradeSuccessDialog == null)
					{
						// The dialog gets the shared listener, so its result lands in the
						// setCarInfoStateTrade callbacks; the NIU_XIAO_ER flag is fixed when the
						// dialog is first built.
						carTradeSuccessDialog = new CarTradeSuccessDialog(CarDetailActivity.this, 
								R.style.noTitleDialog, listener, carInfo.getId(),getUserInfo().getUser_type()==UserInfo.TYPE_NIU_XIAO_ER);
					}
					carTradeSuccessDialog.show();
					break;
				case BTN_RETRY_MSG:
				{
					PublicUtils.onEvent(CarDetailActivity.this, "Detail_To_ReMessage_Button");
					showNetLoadingDialog("正在提交...");
					// Asks the server to set the sale state again; the answer goes to the trade
					// callbacks.
					setCarInfoStateInterface.request(carInfo.getId(),CarInfo.STATE_SUCCESS);
					break;
				}
				case BTN_DOWN: {
					String message = "您确认对该车辆进行下架处理？";
					// Taking the car down or putting it up only happens after the confirm dialog's
					// OK; cancel does nothing.
					new ConfirmDialg(CarDetailActivity.this, R.style.noTitleDialog, message, new ConfirmDialg.ConfirmListener() {
						@Override
						public void onOk() {
							PublicUtils.onEvent(CarDetailActivity.this, "Detail_To_OffSale_Button");
							showNetLoadingDialog("正在提交...");
							setCarInfoStateInterface.request(carInfo.getId(),CarInfo.STATE_DOWN);
						}

						@Override
						public void onCancel() {
						}
					}).show();
					break;
				}
				case BTN_UP: {
					String message = "您确认对该车辆进行上架处理？";
					new ConfirmDialg(CarDetailActivity.this, R.style.noTitleDialog, message, new ConfirmDialg.ConfirmListener() {
						@Override
						public void onOk() {
							PublicUtils.onEvent(CarDetailActivity.this, "Detail_To_OnSale_Button");
							showNetLoadingDialog("正在提交...");
							setCarInfoStateInterface.request(carInfo.getId(),CarInfo.STATE_UP);
						}

						@Override
						public void onCancel() {
						}
					}).show();
					break;
				}
				default:
					break;
				}

			}
		};

		/**
		 * Runs once. It binds the four buttons, maps each BTN_ type to its icon, fills the slots
		 * for the current car and opens the column, and only then marks itself initialised.
		 */
		public void initView() {
			if (!isInit)
			{
				buttons = new ArrayList<ImageButton>();
				ImageButton btn0 = (ImageButton) findViewById(R.id.icon_list_0);
				ImageButton btn1 = (ImageButton) findViewById(R.id.icon_list_1);
				ImageButton btn2 = (ImageButton) findViewById(R.id.icon_list_2);
				ImageButton btn3 = (ImageButton) findViewById(R.id.icon_list_3);
				btn0.setOnClickListener(onClickListener);
				btn1.setOnClickListener(onClickListener);
				btn2.setOnClickListener(onClickListener);
				btn3.setOnClickListener(onClickListener);
				buttons.add(btn0); 
				buttons.add(btn1); 
				buttons.add(btn2); 
				buttons.add(btn3); 
				buttonsMap = new HashMap<Integer, Integer>();
				buttonsMap.put(BTN_MORE, R.drawable.icon_more);
				buttonsMap.put(BTN_SHARE, R.drawable.icon_share);
				buttonsMap.put(BTN_FAVOR, R.drawable.icon_favor);
				buttonsMap.put(BTN_FAVORED, R.drawable.icon_favored);
				buttonsMap.put(BTN_REPORT, R.drawable.icon_report);
				buttonsMap.put(BTN_CHECK_CAR, R.drawable.icon_check_car);
				buttonsMap.put(BTN_MODIFY, R.drawable.icon_modify);
				buttonsMap.put(BTN_FINISH_TRADE, R.drawable.icon_trade_success);
				buttonsMap.put(BTN_RETRY_MSG, R.drawable.icon_retry_msg);
				buttonsMap.put(BTN_DOWN, R.drawable.icon_car_godown);
				buttonsMap.put(BTN_UP, R.drawable.icon_car_goup);
				refreshBtn();
				expand();
				isInit = true;
			}
		}
		
		/**
		 * The owner's button set appears only when the car is manageable and the previous screen
		 * is the user's own car list. Every other case gets the viewer set.
		 */
		public void refreshBtn() {
			if(carInfo.isIs_manage() && getApp().getActivityStackManager().previousActivity(MyCarInfoListActivity.class))
			{
				resetMerchantBtn();
			}
			else
			{
				resetUserBtn();
			}
		}

		/**
		 * Slot 0 is always SHARE, and the state decides the rest. For example, STATE_DOWN for a
		 * TYPE_BIZ user gives share, modify, up and 3 visible buttons, while an unknown state
		 * leaves only share visible.
		 */
		private void resetMerchantBtn() {
			setButton(0, BTN_SHARE);
			visiableBtnCount = 1;
			switch (carInfo.getState()) {
			case CarInfo.STATE_DOWN:
			{
					setButton(1, BTN_MODIFY);
					visiableBtnCount = 2;
					if(getUserInfo().getUser_type() == UserInfo.TYPE_BIZ || getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER)
					{
						setButton(2, BTN_UP);
						visiableBtnCount = 3;
					}
				break;
			}
			case CarInfo.STATE_UP:				//已上架
			{
				setButton(1, BTN_MODIFY);
				setButton(2, BTN_FINISH_TRADE);
				setButton(3, BTN_DOWN);
				visiableBtnCount = 4;
				break;
			}
			case CarInfo.STATE_AUDIT:	//待审核
			{
				setButton(1, BTN_MODIFY);
				visiableBtnCount = 2;
				if(getUserInfo().getUser_type() == UserInfo.TYPE_BIZ)
				{
					// TYPE_BIZ users cannot push an audited car up themselves, so they keep two
					// buttons; only TYPE_NIU_XIAO_ER gets the up button here.
					visiableBtnCount = 2;
				}
				else if(getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER)
				{
					setButton(2, BTN_UP);
					visiableBtnCount = 3;
				}
				break;
			}
			case CarInfo.STATE_SUCCESS:
			case CarInfo.STATE_SUCCESS_BY_NIU_XIAO_ER:
			{
				setButton(1, BTN_RETRY_MSG);
				visiableBtnCount = 2;
				break;
			}
			default:
				break;
			}
			// Hides any slot left over from an earlier, larger set beyond the new count.
			refreshVisiableState();
		}

		/**
		 * Viewers always get four buttons: share, favor or favored from carInfo, report and check
		 * car.
		 */
		private void resetUserBtn() {
			setButton(0, BTN_SHARE);
			if (carInfo.isIs_favor())
			{
				setButton(1, BTN_FAVORED);
			}
			else
			{
				setButton(1, BTN_FAVOR);
			}
			setButton(2,BTN_REPORT);
			setButton(3,BTN_CHECK_CAR);
			visiableBtnCount = 4;
			refreshVisiableState();
		}
		
		private void refreshVisiableState()
		{
			for (int i=0;i<buttons.size();i++)
			{
				buttons.get(i).setVisibility(i < visiableBtnCount ? View.VISIBLE : View.GONE);	
			}
		}
		
		/**
		 * Spreads the column downward by one step per slot. The step is the first button's height
		 * plus the margin; for example, height 120 and margin 20 move slots 1 to 3 by 140, 280 and
		 * 420 px.
		 */
		public void expand() {
			int delta = buttons.get(0).getHeight() + getResources().getDimensionPixelSize(R.dimen.car_detail_btn_margin); 
			AnimatorSet set = new AnimatorSet();
			ObjectAnimator yTrans1 = ObjectAnimator.ofFloat(buttons.get(1), "translationY", delta * 1);
			ObjectAnimator yTrans2 = ObjectAnimator.ofFloat(buttons.get(2), "translationY", delta * 2);
			ObjectAnimator yTrans3 = ObjectAnimator.ofFloat(buttons.get(3), "translationY", delta * 3);
			set.playTogether(yTrans1, yTrans2, yTrans3);
			set.setDuration(100);
			set.addListener(new AnimatorListenerAdapter(){

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					// When the animation starts, slot 0 becomes SHARE again and only the first
					// visiableBtnCount buttons are made visible.
					setButton(0, BTN_SHARE);
					for (int i=0;i<visiableBtnCount; i++)
					{
						buttons.get(i).setVisibility(View.VISIBLE);	
					}
				}});
			set.start();
			isExpand = true;
		}
		
		/**
		 * Slides slots 1 to 3 back under slot 0 over 200 ms. isExpand becomes false at once, so
		 * further scrolling does not start a second shrink.
		 */
		public void shrink() {
			try {
				AnimatorSet set = new AnimatorSet();
				ObjectAnimator yTrans1 = ObjectAnimator.ofFloat(buttons.get(1), "translationY", 0);
				ObjectAnimator yTrans2 = ObjectAnimator.ofFloat(buttons.get(2), "translationY", 0);
				ObjectAnimator yTrans3 = ObjectAnimator.ofFloat(buttons.get(3), "translationY", 0);
				set.playTogether(yTrans1, yTrans2, yTrans3);
				set.setDuration(200);
				set.addListener(new AnimatorListenerAdapter(){
	
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						onShrinkEnd();
					}});
				set.start();
				isExpand = false;
			} catch (Exception e) {
				Log.e("test", "shrink:"  + e.toString());
				onShrinkEnd();
			}
		}
		
		/**
		 * The end state of a shrink: slot 0 becomes MORE, and the other three are hidden whatever
		 * the current count.
		 */
		private void onShrinkEnd()
		{
			setButton(0, BTN_MORE);
			buttons.get(1).setVisibility(View.GONE);	
			buttons.get(2).setVisibility(View.GONE);	
			buttons.get(3).setVisibility(View.GONE);	
		}

		/**
		 * index must be 0 to 3 and type a key of buttonsMap, or the unboxing throws. Callers must
		 * wait until initView has created buttons and buttonsMap.
		 */
		public void setButton(int index, int type)
		{
			ImageButton btn = buttons.get(index);
			btn.setImageResource(buttonsMap.get(type));
			btn.setTag(type);
		}
	}

	@Override
	protected ShareBuilder.ShareMessage getShareMessage(SHARE_MEDIA type, int customType) {
		// The share content comes from the share data carried by the car.
		return carInfo.getShare().toShareMessage(type);
	}
	
	@Override
	protected void onShareComplete() {
		// Every completed share ends with the SMS dialog, with no shown-flag check.
		SmsDialog smsDialog = new SmsDialog(this, R.style.noTitleDialog);
		smsDialog.show();
	}
	
	/**
	 * A prompt that cannot be cancelled. Each answer sends an award request, 1 for the first
	 * button and 0 for the second, and the reply arrives in awardSuccess or awardFailure. When the
	 * previous screen is the own car list, this screen closes before that reply.
	 */
	public void show100Dialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(getConfigObj().getCar_tip().getAward_tip());
		builder.setTitle("提示");
		builder.setPositiveButton("符合", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showNetLoadingDialog(getText(R.string.network_submit).toString());
				AwardInterface awardInterface = new AwardInterface(listener, CarDetailActivity.this);
				awardInterface.request(carInfo.getId(), 1);
				//上一页是我的车源管理页面
				if(getApp().getActivityStackManager().previousActivity(MyCarInfoListActivity.class))
				{
					CarDetailActivity.this.finish();
				}
			}
		});
        builder.setNegativeButton("不符合",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showNetLoadingDialog(getText(R.string.network_submit).toString());
				AwardInterface awardInterface = new AwardInterface(listener, CarDetailActivity.this);
				awardInterface.request(carInfo.getId(), 0);
				//上一页是我的车源管理页面
				if(getApp().getActivityStackManager().previousActivity(MyCarInfoListActivity.class))
				{
					CarDetailActivity.this.finish();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * If this detail screen is the only activity left, the car list is started first so leaving it
	 * does not empty the app. The isFinishing check keeps a second finish() call from starting the
	 * list again.
	 */
	@Override
	public void finish() {
		//如果只剩当前页面，则启动 CarInfoListActivity
		if(!isFinishing() && getApp().getActivityStackManager().isOnlyActivity(CarDetailActivity.class))
		{
			startActivity(new Intent(this,CarInfoListActivity.class));
		}
		super.finish();
	}
}

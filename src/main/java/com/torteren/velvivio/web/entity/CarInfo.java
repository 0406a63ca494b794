/*
 * Models one car listing as a mutable bean: base specs, registration numbers and their photos,
 * warranty, prices and finance figures, seller, share data and status, plus int code constants for
 * use type, transfer side, warranty and listing state. Most getters return a field as stored. The
 * Text getters turn mileage and prices into display strings through one shared DecimalFormat.
 * Photo URLs arrive as string lists, and the ForString methods read each string list and append
 * wrapped CarImage entries to the matching image list. Several int codes start at UNKNOW_DATA
 * (-1), and share is created on first access.
 */
package com.torteren.velvivio.web.entity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CarInfo {
	
	// 使用性质
	public static final int USE_TYPE_UN_OPERATING = 0; // "非运营";
	public static final int USE_TYPE_OPERATING  = 1; // = "运营";
	
	// 过户
	public static final int CHARGE_BUYER = 0;
	public static final int CHARGE_SELLER = 1; 
	

	// 质保时间
	public static final int QUALITY_TYPE_ORIGIN = 0;// = "原车质保";
	public static final int QUALITY_TYPE_OUT_TIME = 1;// = "质保过期";
	public static final int QUALITY_TYPE_EXTEND  = 2;// = "延长质保";
	
	/**
	 * Shared by every Text getter. The pattern "0.##" prints at most two decimals and drops
	 * trailing zeros, so 12.0 becomes "12" and 12.5 stays "12.5". The field is public, static and
	 * non-final, so reassigning it changes the output of every instance.
	 */
	public static DecimalFormat decimalFormat = new DecimalFormat("0.##");
	public CarInfo(){}
	public List<CarInfoPicture> getPictures() {
		return pictures;
	}

	public void setPictures(List<CarInfoPicture> pictures) {
		this.pictures = pictures;
	}

	public int getUse_type() {
		return use_type;
	}

	public void setUse_type(int use_type) {
		this.use_type = use_type;
	}

	public float getMileage() {
		return mileage;
	}

	/**
	 * Returns "0公里" for a new car, whatever mileage holds. Otherwise mileage is read in units of
	 * 10,000 km. Below 1 it is multiplied by 10000 and truncated by the int cast, so 0.5 gives
	 * "5000公里". From 1 up it is formatted as is, so 12.5 gives "12.5万公里" and 3.0 gives "3万公里".
	 */
	public String getMileageText() {
		if(is_newcar){
			return "0公里";
		}
		if(mileage < 1){
			return (int)(mileage * 10000)  + "公里";
		}
		return decimalFormat.format(mileage) + "万公里";
	}

	public void setMileage(float mileage) {
		this.mileage = mileage;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getCharge() {
		return charge;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public String getRegister_time() {
		return register_time;
	}

	public void setRegister_time(String register_time) {
		this.register_time = register_time;
	}

	public String getExamine_time() {
		return examine_time;
	}

	public void setExamine_time(String examine_time) {
		this.examine_time = examine_time;
	}

	public String getInsurance_time() {
		return insurance_time;
	}

	public void setInsurance_time(String insurance_time) {
		this.insurance_time = insurance_time;
	}

	public String getTax_time() {
		return tax_time;
	}

	public void setTax_time(String tax_time) {
		this.tax_time = tax_time;
	}

	public int getQa() {
		return qa;
	}

	public void setQa(int qa) {
		this.qa = qa;
	}

	public String getQa_text() {
		return qa_text;
	}

	public void setQa_text(String qa_text) {
		this.qa_text = qa_text;
	}

	public List<List<CarComponentDescriptor>> getBugs() {
		return bugs;
	}

	public void setBugs(List<List<CarComponentDescriptor>> bugs) {
		this.bugs = bugs;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Deprecated, yet still backed by is_bargain, which starts false in this class.
	 */
	@Deprecated
	public boolean isIs_bargain() {
		return is_bargain;
	}
	@Deprecated
	public void setIs_bargain(boolean isSpecialOffer) {
		this.is_bargain = isSpecialOffer;
	}

	public int getBrowse_num() {
		return browse_num;
	}

	public void setBrowse_num(int browse_num) {
		this.browse_num = browse_num;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}

	public int getModel_id() {
		return model_id;
	}

	public void setModel_id(int model_id) {
		this.model_id = model_id;
	}

	public int getSeries_id() {
		return series_id;
	}

	public void setSeries_id(int series_id) {
		this.series_id = series_id;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public float getRetail_price() {
		return retail_price;
	}

	public String getRetail_priceText() {
		return decimalFormat.format(retail_price);
	}

	public void setRetail_price(float retail_price) {
		this.retail_price = retail_price;
	}

	public boolean isIs_qa() {
		return is_qa;
	}

	public void setIs_qa(boolean is_qa) {
		this.is_qa = is_qa;
	}

	public boolean isIs_compensate() {
		return is_compensate;
	}

	public void setIs_compensate(boolean is_compensate) {
		this.is_compensate = is_compensate;
	}

	public String getBorn_time() {
		return born_time;
	}

	public void setBorn_time(String born_time) {
		this.born_time = born_time;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getSeries_name() {
		return series_name;
	}

	public void setSeries_name(String series_name) {
		this.series_name = series_name;
	}

	public String getModel_name() {
		return model_name;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public String getModel_year() {
		return model_year;
	}

	public void setModel_year(String model_year) {
		this.model_year = model_year;
	}

	public String getModel_shift() {
		return model_shift;
	}

	public void setModel_shift(String model_shift) {
		this.model_shift = model_shift;
	}

	public String getEp_standards() {
		return ep_standards;
	}

	public void setEp_standards(String ep_standards) {
		this.ep_standards = ep_standards;
	}

	
	/**
	 * state carries one of the STATE_ codes declared below, from 0 to 5. The setter stores any int
	 * without a range check.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {//0下架, 1上架
		this.state = state;
	}

	public float getGuide_price() {
		return guide_price;
	}

	public String getGuide_priceText() {
		return decimalFormat.format(guide_price);
	}

	public void setGuide_price(float guide_price) {
		this.guide_price = guide_price;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getColor_name() {
		return color_name;
	}

	public void setColor_name(String color_name) {
		this.color_name = color_name;
	}

	public boolean isIs_favor() {
		return is_favor;
	}

	public void setIs_favor(boolean is_favor) {
		this.is_favor = is_favor;
	}

	public UserInfo getBiz() {
		return biz;
	}

	public void setBiz(UserInfo biz) {
		this.biz = biz;
	}

	public boolean isIs_special_supply() {
		return is_special_supply;
	}

	public void setIs_special_supply(boolean is_special_supply) {
		this.is_special_supply = is_special_supply;
	}

	public String getShare_link() {
		return share_link;
	}

	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}

	public String getCar_code() {
		return car_code;
	}

	public void setCar_code(String car_code) {
		this.car_code = car_code;
	}

	public boolean isIs_newcar() {
		return is_newcar;
	}

	public void setIs_newcar(boolean is_newcar) {
		this.is_newcar = is_newcar;
	}

	public String getArticle_remark() {
		return article_remark;
	}

	public void setArticle_remark(String article_remark) {
		this.article_remark = article_remark;
	}

	public float getPurchase_tax() {
		return purchase_tax;
	}

	public String getPurchase_taxText()  {
		return decimalFormat.format(purchase_tax);
	}

	public void setPurchase_tax(float purchase_tax) {
		this.purchase_tax = purchase_tax;
	}

	public String getNewcar_cfg() {
		return newcar_cfg;
	}

	public void setNewcar_cfg(String newcar_cfg) {
		this.newcar_cfg = newcar_cfg;
	}

	public String getCar_sn() {
		return car_sn;
	}

	public void setCar_sn(String car_sn) {
		this.car_sn = car_sn;
	}

	public float getDown_price() {
		return down_price;
	}

	/**
	 * Unlike the other price texts, this one divides by 10000 before formatting. A down_price of
	 * 150000 gives "15" and 125000 gives "12.5".
	 */
	public String getDown_priceText()  {
		return decimalFormat.format(down_price/10000);
	}

	public void setDown_price(float down_price) {
		this.down_price = down_price;
	}

	/**
	 * Never returns null: an unset or null link comes back as "".
	 */
	public String getModi_link() {
		return modi_link == null ? "" : modi_link;
	}

	public void setModi_link(String modi_link) {
		this.modi_link = modi_link;
	}

	public boolean isIs_yijia() {
		return is_yijia;
	}

	public void setIs_yijia(boolean is_yijia) {
		this.is_yijia = is_yijia;
	}

	public int getBiz_id() {
		return biz_id;
	}

	public void setBiz_id(int biz_id) {
		this.biz_id = biz_id;
	}

	public String getNiurenName() {
		return niurenName;
	}

	public void setNiurenName(String niurenName) {
		this.niurenName = niurenName;
	}

	public boolean isIs_manage() {
		return is_manage;
	}

	public List<String> getVin_photo() {
		return vin_photo;
	}

	public void setVin_photo(List<String> vin_photo) {
		this.vin_photo = vin_photo;
	}

	public List<CarImage> getVin_photo_list() {
		return vin_photo_list;
	}

	public void setVin_photo_list(List<CarImage> vin_photo_list) {
		this.vin_photo_list = vin_photo_list;
	}

	/**
	 * Wraps each URL in vin_photo in a new CarImage and appends it to vin_photo_list in order. The
	 * target list is not cleared first, so a second call duplicates every entry. Both lists start
	 * as empty ArrayLists, but the setters accept null. A null vin_photo, or a null vin_photo_list
	 * with any URL to add, throws NullPointerException.
	 */
	public void setVin_photo_listForString() {
		CarImage carImage;
		for (String url : vin_photo) {
			carImage = new CarImage();
			carImage.setImageUrl(url);
			vin_photo_list.add(carImage);
		}

	}

	public String getDrl_num() {
		return drl_num;
	}

	public void setDrl_num(String drl_num) {
		this.drl_num = drl_num;
	}
	public void setIs_manage(boolean is_manage) {
		this.is_manage = is_manage;
	}
	public String getVrc_num() {
		return vrc_num;
	}
	public void setVrc_num(String vrc_num) {
		this.vrc_num = vrc_num;
	}
	public List<String> getVrc_photo() {
		return vrc_photo;
	}
	public void setVrc_photo(List<String> vrc_photo) {
		this.vrc_photo = vrc_photo;
	}
	public List<String> getDrl_photo() {
		return drl_photo;
	}
	public void setDrl_photo(List<String> drl_photo) {
		this.drl_photo = drl_photo;
	}
	public List<CarImage> getVrc_photo_list() {
		return vrc_photo_list;
	}
	public void setVrc_photo_list(List<CarImage> vrc_photo_list) {
		this.vrc_photo_list = vrc_photo_list;
	}
	
	/**
	 * Does the same conversion for the vrc lists: one CarImage per vrc_photo URL is appended to
	 * vrc_photo_list without clearing it.
	 */
	public void setVrc_photo_listForString() {
		CarImage carImage;
		for (String url : vrc_photo) {
			carImage = new CarImage();
			carImage.setImageUrl(url);
			vrc_photo_list.add(carImage);
		}
	}
	public List<CarImage> getDrl_photo_list() {
		return drl_photo_list;
	}
	public void setDrl_photo_list(List<CarImage> drl_photo_list) {
		this.drl_photo_list = drl_photo_list;
	}
	
	/**
	 * Does the same conversion for the drl lists, with the same behavior on null lists and
	 * repeated calls.
	 */
	public void setDrl_photo_listForString() {
		CarImage carImage;
		for (String url : drl_photo) {
			carImage = new CarImage();
			carImage.setImageUrl(url);
			drl_photo_list.add(carImage);
		}
	}
	/**
	 * Adds purchase_tax to guide_price in float arithmetic, then formats the sum. For example,
	 * 12.5 and 1.07 give "13.57".
	 */
	public String getGuide_priceTaxText() {
		return decimalFormat.format(this.guide_price + this.purchase_tax);
	}
	/**
	 * Creates and stores an empty ShareInfo on first access, so this getter never returns null.
	 * After setShare(null), the next call creates a fresh one.
	 */
	public ShareInfo getShare() {
		if(share == null){
			share = new ShareInfo();
		}
		return share;
	}
	public void setShare(ShareInfo share) {
		this.share = share;
	}
	public int getTransfer_num() {
		return transfer_num;
	}
	public void setTransfer_num(int transfer_num) {
		this.transfer_num = transfer_num;
	}
	public String getDisplacement() {
		return displacement;
	}
	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}
	public InspectObj getInspect() {
		return inspect;
	}
	
	/**
	 * True only when an inspection object exists and its inspector is set; an InspectObj with a
	 * null inspector counts as no inspection.
	 */
	public boolean hasInspect() {
		return inspect != null && inspect.getInspector() != null;
	}
	
	
	public void setInspect(InspectObj inspect) {
		this.inspect = inspect;
	}
	/**
	 * Fields are package-private. use_type, color, charge, qa and type start at UNKNOW_DATA (-1);
	 * this forward reference compiles because UNKNOW_DATA is a static constant. The other ints and
	 * floats start at 0, and most Strings start at null, except vrc_num, drl_num and niurenName,
	 * which start at "".
	 */
	int id;
	/**
	 **************************基础信息*****************************
	 */
	// 品牌id
	int brand_id;
	// 品牌名
	String brand_name;
	// 车系id
	int series_id;
	// 车系名
	String series_name;
	// 车型id
	int model_id;
	// 车型名
	String model_name;
	// 年款
	String model_year;
	// 变速箱
	String model_shift;
	// 排放标准
	String ep_standards;
	// 排量
	String displacement;
	// 使用性质
	int use_type = UNKNOW_DATA;
	// 上牌城市
	int city;
	// 里程数
	float mileage;
	// 车身颜色
	int color = UNKNOW_DATA;
	// 过户
	int charge = UNKNOW_DATA;
	// 过户次数
	int transfer_num;
	// 初次上牌日期
	String born_time;
	// 注册日期
	String register_time;
	// 年检日期
	String examine_time;
	// 保险到期日期
	String insurance_time;
	// 购置税
	String tax_time;
	// 质保条件
	int qa = UNKNOW_DATA;
	// 质保条件内容
	String qa_text;
	// 新车板块配置
	String newcar_cfg;
	// 车架号(VIN)
	String car_code;
	// 车架号图片
	List<String> vin_photo = new ArrayList<String>();
	// 商家id
	int biz_id;
	// vin图片list
	List<CarImage> vin_photo_list = new ArrayList<CarImage>();
	// 机动车登记编号
	String vrc_num= "";
	// vrc图片list
	List<CarImage> vrc_photo_list = new ArrayList<CarImage>();
	// 机动车登记编号图片
	List<String> vrc_photo= new ArrayList<String>();
	// 驾驶证号(DLR)
	String drl_num= "";
	// 驾驶证号图片list
	List<CarImage> drl_photo_list = new ArrayList<CarImage>();
	// 驾驶证图片
	List<String> drl_photo = new ArrayList<String>(); 
	
	// 车源描述
	String description;
	// 三包条件类型
	int type = UNKNOW_DATA;
	// 三包损坏条件
	List<List<CarComponentDescriptor>> bugs;
	String article_remark;
	// 购置税
	float purchase_tax;
	// 零售价格
	float retail_price;
	// 指导价
	float guide_price; 
	// 上牌城市
	String city_name;
	
	// 金融
	float down_price; // 首付
	String modi_link;  //试算
	
	// 颜色
	String color_name;
	// 优先推荐
	boolean is_special_supply ;
	// 特价车
	boolean is_bargain;
	// 是否一家
	boolean is_yijia = true;
	// 是否被收藏
	boolean is_favor;
	// 是否质保
	boolean is_qa;
	// 是否三包
	boolean is_compensate;
	// 车状态
	int state;
	// 分享链接
	String share_link;
	// 分享内容
	ShareInfo share;

	// 是否管理
	boolean is_manage = false;
	// 关联鸟人昵称 ,只在管理车辆时,需要显示
	String niurenName = "";
	//车源编号
	String car_sn;
	// 新车board
	boolean is_newcar;
	// 金融分期首月 首付
	float down_payment;
	// 首月还款
	int month_payment;
	// 展示车辆图片
	List<CarInfoPicture> pictures;
	// 浏览次数
	int browse_num;
	// 创建时间
	String create_time;
	// 商家
	UserInfo biz;
	// 车辆状态
	public static final int STATE_DOWN = 0; // "已下架";
	public static final int STATE_UP= 1; // "已上架";;
	public static final int STATE_AUDIT  = 2; // "待审核";
	public static final int STATE_SUCCESS  = 3; // "已售出";
	public static final int STATE_SUCCESS_BY_NIU_XIAO_ER = 4; // "鸟小二已售出";
	public static final int STATE_DELETED  = 5; // "已删除";


	// 未知数据
	public static final int UNKNOW_DATA = -1; 
	
	InspectObj inspect;

	/**
	 * down_payment is a separate field from down_price; no Text getter reads it and it is never
	 * divided by 10000.
	 */
	public float getDown_payment() {
		return down_payment;
	}

	public void setDown_payment(float down_payment) {
		this.down_payment = down_payment;
	}

	/**
	 * month_payment is stored as an int, unlike the float price fields.
	 */
	public int getMonth_payment() {
		return month_payment;
	}

	public void setMonth_payment(int month_payment) {
		this.month_payment = month_payment;
	}
}

/*
 * Holds the editable base details of one car as a mutable bean: brand, series, model, use type,
 * city, mileage, color, transfer side, key dates, warranty, registration numbers, three photo
 * lists, price, an associated person and an edit-state number. String fields start at "" and
 * use_type, color_id and qa_type start at -1, so unset values read as empty or -1 rather than
 * null. Each of the three photo lists can be replaced whole through its setter, or grown from
 * plain URLs through its ForUrl method, which wraps each URL in a new CarImage.
 */
package com.torteren.velvivio.web.entity;

import java.util.ArrayList;
import java.util.List;

public class CarBaseInfo {
	private int id;
	// 品牌和车系
	private int brand_id;
	private String brand_name = "";
	private int series_id;
	private String series_name = "";
	// 车型
	private int model_id;
	private String model_name = "";
	// 使用性质
	private int use_type = -1;
	// 上牌地
	private int city_id;
	private String city_name = "";
	// 行驶里程
	private float mileage;
	// 车身颜色
	public static final int CORLOR_NONE = -1;
	/**
	 * color_id starts at CORLOR_NONE (-1), and qa_type further down starts from the same constant,
	 * so both read -1 until they are set.
	 */
	private int color_id = CORLOR_NONE;
	private String color_name = "";
	// 过户
	private int charge; // 0 买家，1 卖家 
	
	/**
	 * The five date fields are plain strings that default to ""; nothing in this class parses them
	 * or checks their format.
	 */
	private String born_time  = ""; // 初次上牌日期
	private String register_time  = ""; // 注册日期 
	private String examine_time  = ""; // 年检日期
	private String insurance_time  = ""; // 保险日期 
	private String tax_time  = "";       // 购置税
	
	
	
	// 质保条件
	private int qa_type = CORLOR_NONE;
	private String qa_text = "";
	
	// 车架号
	private String car_code = "";

	// 车架号照片
	private List<CarImage> vin_photo_image;

	private String vrc_num = "";
	// 机动车登记证照片
	private List<CarImage> vrc_photo_image;
	// 行驶证号
	private String drl_num = "";
	// 行驶证照片
	private List<CarImage> drl_photo_image;

	// 车源描述
	private String description = "";

	// 价格
	private float price;
	/**
	 * is_bargain starts true. Its getter is named is_bargain() rather than the usual isX form.
	 */
	private boolean is_bargain = true;
	// 鸟人
	private int niuren_id;
	private String niuren_name = "";
	// 编辑车的状态
	private int editCarState = 0;
	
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

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public int getSeries_id() {
		return series_id;
	}

	public void setSeries_id(int series_id) {
		this.series_id = series_id;
	}

	public String getSeries_name() {
		return series_name;
	}

	public void setSeries_name(String series_name) {
		this.series_name = series_name;
	}

	public int getModel_id() {
		return model_id;
	}

	public void setModel_id(int model_id) {
		this.model_id = model_id;
	}

	public String getModel_name() {
		return model_name;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public int getUse_type() {
		return use_type;
	}

	public void setUse_type(int use_type) {
		this.use_type = use_type;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public float getMileage() {
		return mileage;
	}

	public void setMileage(float mileage) {
		this.mileage = mileage;
	}

	public int getColor_id() {
		return color_id;
	}

	public void setColor_id(int color_id) {
		this.color_id = color_id;
	}

	public String getColor_name() {
		return color_name;
	}

	public void setColor_name(String color_name) {
		this.color_name = color_name;
	}

	public int getCharge() {
		return charge;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public String getBorn_time() {
		return born_time;
	}

	public void setBorn_time(String born_time) {
		this.born_time = born_time;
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

	public int getQa_type() {
		return qa_type;
	}

	public void setQa_type(int qa_type) {
		this.qa_type = qa_type;
	}

	public String getQa_text() {
		return qa_text;
	}

	public void setQa_text(String qa_text) {
		this.qa_text = qa_text;
	}

	public String getCar_code() {
		return car_code;
	}

	public void setCar_code(String car_code) {
		this.car_code = car_code;
	}

	/**
	 * Unlike the vrc and drl getters, this getter does not create the list. It returns null until
	 * setVin_photo_image or setVin_photo_imageForUrl has run.
	 */
	public List<CarImage> getVin_photo_image() {
		return vin_photo_image;
	}

	public void setVin_photo_image(List<CarImage> vin_photo) {
		this.vin_photo_image = vin_photo;
	}

	/**
	 * Creates an empty list if none exists, then appends one new CarImage per URL in list order.
	 * It never clears the list, so two calls with ["a","b"] leave four images. urlList must be
	 * non-null, or the for loop throws NullPointerException.
	 */
	public void setVin_photo_imageForUrl(List<String> urlList) {
		if (vin_photo_image == null) {
			vin_photo_image = new ArrayList<CarImage>();
		}
		CarImage carImage;
		for (String url : urlList) {
			carImage = new CarImage();
			carImage.setImageUrl(url);
			vin_photo_image.add(carImage);
		}
	}

	public String getVrc_num() {
		return vrc_num;
	}

	public void setVrc_num(String vrc_num) {
		this.vrc_num = vrc_num;
	}

	/**
	 * Creates and stores an empty list on first access, so callers always get a non-null list they
	 * can add to directly. After setVrc_photo_image(null), the next call creates a fresh list.
	 */
	public List<CarImage> getVrc_photo_image() {
		if(vrc_photo_image == null){
			vrc_photo_image = new ArrayList<CarImage>();
		}
		return vrc_photo_image;
	}

	public void setVrc_photo_image(List<CarImage> vrc_photo) {
		this.vrc_photo_image = vrc_photo;
	}

	/**
	 * Appends in the same way as setVin_photo_imageForUrl, but to the vrc list. Because
	 * getVrc_photo_image returns this same list object, images added there and here end up
	 * together.
	 */
	public void setVrc_photo_imageForUrl(List<String> urlList) {
		if (vrc_photo_image == null) {
			vrc_photo_image = new ArrayList<CarImage>();
		}
		CarImage carImage;
		for (String url : urlList) {
			carImage = new CarImage();
			carImage.setImageUrl(url);
			vrc_photo_image.add(carImage);
		}
	}

	public String getDrl_num() {
		return drl_num;
	}

	public void setDrl_num(String drl_num) {
		this.drl_num = drl_num;
	}

	/**
	 * Creates the list on first access in the same way as getVrc_photo_image, so it never returns
	 * null.
	 */
	public List<CarImage> getDrl_photo_image() {
		if(drl_photo_image == null){
			drl_photo_image = new ArrayList<CarImage>();
		}
		return drl_photo_image;
	}

	public void setDrl_photo_image(List<CarImage> drl_photo) {
		this.drl_photo_image = drl_photo;
	}

	/**
	 * Appends one CarImage per URL to drl_photo_image, creating the list if it is null. Existing
	 * entries are kept, and a null urlList throws.
	 */
	public void setDrl_photo_imageForUrl(List<String> urlList) {
		if (drl_photo_image == null) {
			drl_photo_image = new ArrayList<CarImage>();
		}
		CarImage carImage;
		for (String url : urlList) {
			carImage = new CarImage();
			carImage.setImageUrl(url);
			drl_photo_image.add(carImage);
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public boolean is_bargain() {
		return is_bargain;
	}

	public void setIs_bargain(boolean is_bargain) {
		this.is_bargain = is_bargain;
	}

	public int getNiuren_id() {
		return niuren_id;
	}

	public void setNiuren_id(int niuren_id) {
		this.niuren_id = niuren_id;
	}

	public String getNiuren_name() {
		return niuren_name;
	}

	public void setNiuren_name(String niuren_name) {
		this.niuren_name = niuren_name;
	}

	/**
	 * editCarState starts at 0 and is only stored and returned; this class gives it no meaning.
	 */
	public int getEditCarState() {
		return editCarState;
	}

	public void setEditCarState(int editCarState) {
		this.editCarState = editCarState;
	}

}

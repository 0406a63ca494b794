/*
 * Holds one consult record that can only be read, since every field has a getter and none has a
 * setter. It includes the asking user and the car's price and names.
 */
package com.torteren.velvivio.web.entity;

/**
 * A consult on a car, with the car's names copied in. create_time is in unix seconds.
 */
public class ConsultObj {
	private int id;
	private String brand_name;
	private String series_name;
	private String model_name;
	private String model_shift;
	private String ep_standards;
	/**
	 * A float rather than text, unlike create_time.
	 */
	private float retail_price;
	private int city;
	private String content;
	private String create_time;
	/**
	 * The user who asked, as a nested UserInfo object.
	 */
	private UserInfo user;

	public int getId() {
		return id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getSeries_name() {
		return series_name;
	}

	public String getModel_name() {
		return model_name;
	}

	public String getModel_shift() {
		return model_shift;
	}

	public String getEp_standards() {
		return ep_standards;
	}

	public float getRetail_price() {
		return retail_price;
	}

	public int getCity() {
		return city;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public UserInfo getUser() {
		return user;
	}
}

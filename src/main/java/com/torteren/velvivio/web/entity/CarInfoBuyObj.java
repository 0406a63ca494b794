/*
 * Holds one buy-intent record. Its fields are filled through setters, and the budget is read back
 * only as text. getBudgetText formats that text with the shared decimalFormat of CarInfo.
 */
package com.torteren.velvivio.web.entity;

/**
 * A buy intent (求购). budget is in 万元 and create_time in unix seconds.
 */
public class CarInfoBuyObj {
	private String brand_name;
	private String series_name;
	private String model_name;
	/**
	 * The city is kept as a number, not a name.
	 */
	private int city;
	private float budget;
	private String create_time;
	private String description;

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

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public void setBudget(float budget) {
		this.budget = budget;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Formats with the shared decimalFormat of CarInfo, so the text follows that pattern.
	 */
	public String getBudgetText() {
		return CarInfo.decimalFormat.format(budget);
	}
}

package com.torteren.velvivio.web.entity;

/**
 * A closed deal (sh/deal/list). deal_price is in 万元, deal_time in unix seconds; show is set when is_show.
 */
public class TradeInfo {
	private int car_id;
	private int biz_id;
	private String series_name;
	private String model_name;
	private String deal_price;
	private String deal_time;
	private boolean is_show;
	private ShaidanInfo show;

	public int getCar_id() {
		return car_id;
	}

	public int getBiz_id() {
		return biz_id;
	}

	public String getSeries_name() {
		return series_name;
	}

	public String getModel_name() {
		return model_name;
	}

	public String getDeal_price() {
		return deal_price;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public boolean isIs_show() {
		return is_show;
	}

	public ShaidanInfo getShow() {
		return show;
	}
}

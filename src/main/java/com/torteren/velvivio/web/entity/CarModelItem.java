/*
 * A model entry built on ConfigItem whose full name puts the model year first, so "2016" and
 * "1.6L" give "2016款 1.6L". With no year set, the full name is just the name.
 */
package com.torteren.velvivio.web.entity;

import android.text.TextUtils;

public class CarModelItem extends ConfigItem{
	String YearName;

	public String getYearName() {
		return YearName;
	}

	public void setYearName(String yearName) {
		YearName = yearName;
	}
	
	public String getCompleteName() {
		return TextUtils.isEmpty(YearName) ? name : YearName +"款 " + name;
	}
}

/*
 * Describes a user or business account with profile fields, counters, codes and share data, and
 * supplies names for display and for sorting through BaseSortModel. Most String fields start as ""
 * so their getters return non-null unless a setter or deserializer stores null; niuxr is created
 * up front and share lazily in getShare. user_type is compared with the TYPE_ constants to choose
 * the display name and whether adding cars applies.
 */
package com.torteren.velvivio.web.entity;

import android.text.TextUtils;

import com.torteren.velvivio.views.widget.sectionSelector.BaseSortModel;

public class UserInfo implements BaseSortModel {
	/**
	 * Values held in user_type; getShowName and isAddCar test only TYPE_BIZ and TYPE_USER.
	 */
	public static final int TYPE_USER = 0;
	public static final int TYPE_BIZ = 1;

	public static final int TYPE_NIU_XIAO_ER = 2;

	private int id;
	private String name="";
	private String real_name="";
	private String avatar="";
	private String title="";
	private String summary="";
	private String phone="";
	private int focus_num;
	private int comment_num;
	private int star;
	private boolean is_focus;
	private String phone400 = "";
	private String my_code = "";
	private String biz_code = "";
	private int user_type;
	private String wap;
	private NiuxrInfo niuxr = new NiuxrInfo();

	/**
	 * These counts are kept as strings, unlike the int counters above.
	 */
	String all_car_count;
	String sell_car_count;

	ShareInfo share;

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	String share_link;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getFocus_num() {
		return focus_num;
	}

	public void setFocus_num(int focus_num) {
		this.focus_num = focus_num;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public boolean isIs_focus() {
		return is_focus;
	}

	public void setIs_focus(boolean is_focus) {
		this.is_focus = is_focus;
	}

	public String getPhone400() {
		return phone400;
	}

	public void setPhone400(String phone400) {
		this.phone400 = phone400;
	}

	public String getShare_link() {
		return share_link;
	}

	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getMy_code() {
		return my_code;
	}

	public void setMy_code(String my_code) {
		this.my_code = my_code;
	}

	public String getBiz_code() {
		return biz_code;
	}

	public void setBiz_code(String biz_code) {
		this.biz_code = biz_code;
	}

	public NiuxrInfo getNiuxr() {
		return niuxr;
	}

	public void setNiuxr(NiuxrInfo niuxr) {
		this.niuxr = niuxr;
	}

	public String getWap() {
		return wap;
	}

	public void setWap(String wap) {
		this.wap = wap;
	}

	/**
	 * Only business accounts prefer real_name: a TYPE_BIZ user with real_name "" shows name, one
	 * with real_name "Li" shows "Li"; every other type shows name.
	 */
	public String getShowName() {
		if (user_type == TYPE_BIZ) {
			if (TextUtils.isEmpty(real_name)) {
				return name;
			} else {
				return real_name;
			}
		} else {
			return name;
		}
	}

	/**
	 * True for every type other than TYPE_USER, including TYPE_NIU_XIAO_ER and any unlisted value.
	 */
	public boolean isAddCar(){
		return user_type != TYPE_USER;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Set from outside through setSortLetters; nothing here derives it from the name.
	 */
	String sortLetters;

	/**
	 * Unlike getShowName, this prefers real_name for every user type, so the sort key and the
	 * displayed name can differ for non-business users.
	 */
	@Override
	public String getNameForCompare() {
		if (TextUtils.isEmpty(real_name)) {
			return name;
		} else {
			return real_name;
		}
	}

	/**
	 * Creates and keeps an empty ShareInfo on first access, so callers never get null; later calls
	 * return that same instance until setShare replaces it.
	 */
	public ShareInfo getShare() {
		if (share == null) {
			share = new ShareInfo();
		}
		return share;
	}

	public void setShare(ShareInfo share) {
		this.share = share;
	}

	public String getAll_car_count() {
		return all_car_count;
	}

	public void setAll_car_count(String all_car_count) {
		this.all_car_count = all_car_count;
	}

	public String getSell_car_count() {
		return sell_car_count;
	}

	public void setSell_car_count(String sell_car_count) {
		this.sell_car_count = sell_car_count;
	}
}

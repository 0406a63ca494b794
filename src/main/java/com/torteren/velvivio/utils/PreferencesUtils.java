/*
 * Wraps one private SharedPreferences file behind typed getters and setters, one pair per named
 * key, plus public string and int access for any other key. Every setter writes through its own
 * editor with apply, so the new value is visible to reads at once while saving to disk happens in
 * the background. Nothing is cached in this class; each getter reads the stored value when it is
 * called.
 */
package com.torteren.velvivio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. The selected city starts as nationwide ("全国", id -1), the entry
 * CityLocationActivity puts first.
 */
public class PreferencesUtils {
	/**
	 * Renaming this file name or any key below makes the app read the defaults instead of what
	 * users already saved.
	 */
	private static final String PREFERENCES_NAME = "niuer_preferences";
	private static final String KEY_LOC_CITY = "KEY_LOC_CITY";
	private static final String KEY_LOC_CITY_ID = "KEY_LOC_CITY_ID";
	private static final String KEY_SELECT_CITY = "KEY_SELECT_CITY";
	private static final String KEY_SELECT_CITY_ID = "KEY_SELECT_CITY_ID";
	private static final String KEY_SUGGEST_CITY = "KEY_SUGGEST_CITY";
	private static final String KEY_SUGGEST_CITY_ID = "KEY_SUGGEST_CITY_ID";
	private static final String KEY_SEARCH_HISTORY = "KEY_SEARCH_HISTORY";
	private static final String KEY_START_AD_IMG = "KEY_START_AD_IMG";
	private static final String KEY_START_AD_WAP = "KEY_START_AD_WAP";
	private static final String KEY_HAS_SEND_SMS = "KEY_HAS_SEND_SMS";
	private static final String KEY_HAS_SHOW_SMS_DIALOG = "KEY_HAS_SHOW_SMS_DIALOG";
	private static final String KEY_SHOW_MAIN_HELP = "KEY_SHOW_MAIN_HELP";

	private SharedPreferences sp;

	public PreferencesUtils(Context context) {
		sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key gives defValue; a key that was stored under another type makes the read throw
	 * ClassCastException.
	 */
	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	/**
	 * Private, so the boolean flags change only through the named methods below.
	 */
	private boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	private void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public String getLocCity() {
		return getString(KEY_LOC_CITY, "");
	}

	public void setLocCity(String city) {
		putString(KEY_LOC_CITY, city);
	}

	public void setLocCityId(int cityId) {
		putInt(KEY_LOC_CITY_ID, cityId);
	}

	public String getSelectCity() {
		return getString(KEY_SELECT_CITY, "全国");
	}

	/**
	 * The name and id are written by separate setters, so a caller has to set both to keep them in
	 * step.
	 */
	public void setSelectCity(String city) {
		putString(KEY_SELECT_CITY, city);
	}

	public int getSelectCityId() {
		return getInt(KEY_SELECT_CITY_ID, -1);
	}

	public void setSelectCityId(int cityId) {
		putInt(KEY_SELECT_CITY_ID, cityId);
	}

	public String getSuggestCity() {
		return getString(KEY_SUGGEST_CITY, "");
	}

	public int getSuggestCityId() {
		// Unlike the selected city, the suggested city defaults to id 0 and an empty name.
		return getInt(KEY_SUGGEST_CITY_ID, 0);
	}

	/**
	 * The past search words joined by commas, newest first; "" when there are none.
	 */
	public String getSearchHistory() {
		return getString(KEY_SEARCH_HISTORY, "");
	}

	/**
	 * The caller builds the joined string; nothing here trims, orders or removes duplicates.
	 */
	public void setSearchHistory(String history) {
		putString(KEY_SEARCH_HISTORY, history);
	}

	public String getStartAdImg() {
		return getString(KEY_START_AD_IMG, "");
	}

	public void setStartAdImg(String img) {
		putString(KEY_START_AD_IMG, img);
	}

	public String getStartAdWap() {
		return getString(KEY_START_AD_WAP, "");
	}

	public void setStartAdWap(String wap) {
		putString(KEY_START_AD_WAP, wap);
	}

	/**
	 * False until sethasSendSms is called; this class has no method that clears it again.
	 */
	public boolean hasSendSms() {
		return getBoolean(KEY_HAS_SEND_SMS, false);
	}

	public void sethasSendSms() {
		putBoolean(KEY_HAS_SEND_SMS, true);
	}

	/**
	 * Unlike the SMS-sent flag, this one can be cleared by resetHasShowSmsDialog, which lets the
	 * dialog be shown again.
	 */
	public boolean hasShowSmsDialog() {
		return getBoolean(KEY_HAS_SHOW_SMS_DIALOG, false);
	}

	public void setHasShowSmsDialog() {
		putBoolean(KEY_HAS_SHOW_SMS_DIALOG, true);
	}

	public void resetHasShowSmsDialog() {
		putBoolean(KEY_HAS_SHOW_SMS_DIALOG, false);
	}

	/**
	 * Defaults to true, so the help counts as due on first run until setNotShowMainHelpAgain
	 * stores false.
	 */
	public boolean shouldShowMainHelpAgain() {
		return getBoolean(KEY_SHOW_MAIN_HELP, true);
	}

	public void setNotShowMainHelpAgain() {
		putBoolean(KEY_SHOW_MAIN_HELP, false);
	}
}

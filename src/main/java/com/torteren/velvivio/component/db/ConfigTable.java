/*
 * Stores many kinds of reference data in one config table. Each row is tagged by a type code (the
 * constants below), a parent id and an item id; for example, series rows use the brand id as
 * parent and model rows use the series id. A unique index on those three columns, together with
 * TableBase's replace into, means that writing an existing triple overwrites that row instead of
 * adding one. Typed getters turn rows back into brand, series or model item lists. addConfigValue
 * and getConfigValue keep a single string per type at parent 0 and id 0.
 */
package com.torteren.velvivio.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.torteren.velvivio.web.entity.CarBrandItem;
import com.torteren.velvivio.web.entity.CarModelItem;
import com.torteren.velvivio.web.entity.CarSeriesItem;
import com.torteren.velvivio.web.entity.ConfigItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigTable extends TableBase {

	/**
	 * These codes are stored in config_type. They do not run in declaration order: APP_SHARE is
	 * 17, while the three after it are 14 to 16.
	 */
	public static final int CITYS = 1;
	public static final int CAR_BRAND = 2;
	public static final int CAR_SERIES = 3;
	public static final int CAR_MODEL = 4;
	public static final int PARTS_IN = 5;
	public static final int PARTS_OUT = 6;
	public static final int PARTS_BONE = 7;
	public static final int PARTS_CONTROL = 8;

	public static final int LEVEL = 9;
	public static final int COLOR = 10;
	public static final int SORT = 11;
	public static final int PRICE = 12;
	public static final int CHECK = 13;

	public static final int APP_SHARE = 17;
	public static final int CAR_CITY = 14;
	public static final int NEW_CAR_CITY = 15;
	public static final int PHONE_400 = 16; //移动端联系电话

	public ConfigTable(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return "config";
	}

	@Override
	protected ArrayList<String> initColumns() {
		String sColumns = "_id,config_type,config_parent_id,config_id,config_name,ext1,ext2,ext3";
		ArrayList<String> columns = new ArrayList<String>();
		columns.addAll(Arrays.asList(sColumns.split(",")));
		return columns;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
				"create table IF NOT EXISTS " + getTableName()
						+ "(_id INTEGER PRIMARY KEY autoincrement,"
						+ "config_type INTEGER,config_parent_id INTEGER,config_id INTEGER,config_name varchar(255),ext1 varchar(255),ext2 varchar(255),ext3 varchar(255))");
		// The unique index makes (type, parent, id) the row identity that replace into acts on.
		db.execSQL("create  unique index " + getTableName()
				+ "_type_pid_id on " + getTableName()
				+ "(config_type,config_parent_id,config_id)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addConfig(int configType, int configParentId,
			ConfigItem configItem) {
		Row r = new Row();
		r.put("config_type", configType);
		r.put("config_parent_id", configParentId);
		r.put("config_id", configItem.getId());
		r.put("config_name", configItem.getName());
		// Only car model items carry the year name in ext1, and other rows leave the ext columns
		// null. Because replace deletes the old row, rewriting an item without ext1 also drops any
		// earlier year name.
		if (configType == ConfigTable.CAR_MODEL
				&& configItem instanceof CarModelItem) {
			Log.d("test", "car model:" + ((CarModelItem) configItem).getYearName());
			r.put("ext1", ((CarModelItem) configItem).getYearName());
		}
		this.insertOrUpdate(r, false);
	}

	public void addConfig(int configType, ConfigItem configItem) {
		this.addConfig(configType, 0, configItem);
	}
	
	/**
	 * 把配置信息作为值加入数据库
	 * 
	 * @param configType
	 *            配置key
	 * @param configName
	 *            配置值
	 */
	public void addConfigValue(int configType, String configName) {
		Row r = new Row();
		r.put("config_type", configType);
		// The fixed parent 0 and id 0 give each type a single slot, so a second call for the same
		// type replaces the first value.
		r.put("config_parent_id", 0);
		r.put("config_id", 0);
		r.put("config_name", configName);
		this.insertOrUpdate(r, false);
		
	}
	
	
	
	public String getConfigValue(Integer configType){
		List<Row> rowList = this.getConfigRows(configType, 0);
		// Returns an empty string, not null, when no value has been stored.
		return rowList.size() > 0 ? rowList.get(0).getString("config_name"):"";
		
	}

	public void addConfigs(int configType, int configParentId,
			List<? extends ConfigItem> configItemList) {
		for (ConfigItem configItem : configItemList) {
			this.addConfig(configType, configParentId, configItem);
		}
	}

	public void addConfigs(int configType,
			List<? extends ConfigItem> configItemList) {
		this.addConfigs(configType, 0, configItemList);
	}

	private List<Row> getConfigRows(Integer configType, Integer configParentId) {
		// There is no order by clause, so the list comes back in whatever order SQLite returns.
		return this.getRows("*",
				"where config_type = ? and config_parent_id = ?",
				new String[] { configType.toString(),
						configParentId.toString() });
	}

	public List<ConfigItem> getConfigs(Integer configType,
			Integer configParentId) {
		List<Row> rowList = this.getConfigRows(configType, configParentId);
		List<ConfigItem> configItemList = new ArrayList<ConfigItem>();
		for (Row row : rowList) {
			// These are plain ConfigItem objects, so any ext1 year name stored on the row is not
			// carried over.
			ConfigItem configItem = new ConfigItem();
			configItem.setId(row.getInt("config_id"));
			configItem.setName(row.getString("config_name"));
			configItemList.add(configItem);
		}
		return configItemList;
	}

	public List<ConfigItem> getConfigs(Integer configType) {
		// Parent 0 is the top level, used for types stored without a parent, such as brands.
		return this.getConfigs(configType, 0);
	}

	public List<CarBrandItem> getCarBrandList() {
		List<Row> rowList = this.getConfigRows(CAR_BRAND, 0);
		List<CarBrandItem> configItemList = new ArrayList<CarBrandItem>();
		for (Row row : rowList) {
			CarBrandItem configItem = new CarBrandItem();
			configItem.setId(row.getInt("config_id"));
			configItem.setName(row.getString("config_name"));
			configItemList.add(configItem);
		}
		return configItemList;
	}

	public List<CarSeriesItem> getCarSeriesList(int brandId) {
		List<Row> rowList = this.getConfigRows(CAR_SERIES, brandId);
		List<CarSeriesItem> configItemList = new ArrayList<CarSeriesItem>();
		for (Row row : rowList) {
			CarSeriesItem configItem = new CarSeriesItem();
			configItem.setId(row.getInt("config_id"));
			configItem.setName(row.getString("config_name"));
			configItemList.add(configItem);
		}
		return configItemList;
	}

	public List<CarModelItem> getCarModelList(int seriesId) {
		List<Row> rowList = this.getConfigRows(CAR_MODEL, seriesId);
		List<CarModelItem> configItemList = new ArrayList<CarModelItem>();
		for (Row row : rowList) {
			CarModelItem configItem = new CarModelItem();
			configItem.setId(row.getInt("config_id"));
			configItem.setName(row.getString("config_name"));
			configItem.setYearName(row.getString("ext1"));
			configItemList.add(configItem);
		}
		return configItemList;
	}

	public CarModelItem getCarModeItem(Integer configType, Integer configId) {
		// Matches type and id across all parents and returns the first row found, or null when
		// none match.
		List<Row> rowList = this.getRows("*", "where config_type = ? and config_id = ?",
								 new String[] { configType.toString(),
								configId.toString() });
		for (Row row : rowList) {
			CarModelItem configItem = new CarModelItem();
			configItem.setId(row.getInt("config_id"));
			configItem.setName(row.getString("config_name"));
			configItem.setYearName(row.getString("ext1"));
			
			return configItem;
		}

		return null;
	}

	/**
	 * 页面上show是否有"不知道年款",逻辑:读取configType=4时,type取最后一条记录,取值为ext1
	 */
	public boolean isHasYearName() {
		// Rows are sorted by config_id descending and the last element is taken, so this reads the
		// model with the smallest config_id. For ids 9, 5 and 2, it checks ext1 of id 2, and an
		// empty or null ext1 gives false.
		List<Row> rowList = this.getRows("*",
				"where config_type = ?  order by config_id desc", new String[] {
						String.valueOf(CAR_MODEL) });
		if (rowList.size() > 0) {
			Row row = rowList.get(rowList.size() - 1);
			String yearName = row.getString("ext1");
			if (!TextUtils.isEmpty(yearName))
				return true;
			else
				return false;
		}
		return false;
	}

	// 返回某个类型表中id最大值，如果没有则返回为0；
	public int getMaxCarBrandId() {
		List<Row> rowList = this
				.getRows("*",
						"where config_type = ? and config_parent_id = ? order by config_id desc limit 1",
						new String[] { String.valueOf(CAR_BRAND), "0" });
		// limit 1 after the descending sort returns the highest brand id at parent 0. When no
		// brand rows exist, the list is empty and the result is 0.
		return rowList.size() > 0 ? rowList.get(0).getInt("config_id") : 0;
	}

	public int getMaxCarSeriesId() {
		// Unlike the brand query, this ignores the parent, so it returns the highest series id
		// across all brands.
		List<Row> rowList = this
				.getRows("*",
						"where config_type = ?  order by config_id desc limit 1",
						new String[] { String.valueOf(CAR_SERIES) });
		return rowList.size() > 0 ? rowList.get(0).getInt("config_id") : 0;
	}

	public int getMaxCarModelId() {
		// This also ignores the parent, so it returns the highest model id across all series.
		List<Row> rowList = this
				.getRows("*",
						"where config_type = ?  order by config_id desc limit 1",
						new String[] { String.valueOf(CAR_MODEL) });
		return rowList.size() > 0 ? rowList.get(0).getInt("config_id") : 0;
	}

}

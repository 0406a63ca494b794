/*
 * Stores a draft of a car's base details (brand, series, model, city, colour, dates,
 * quality-assurance type and text, and document numbers) as a row in add_car_base_info.
 * setCarBaseInfo truncates the table before inserting, and getCarBaseInfo builds a new CarBaseInfo
 * from the rows read back. The initColumns list, the CREATE statement and the keys used by put and
 * get name the same columns and must be kept in step when a field is added.
 */
package com.torteren.velvivio.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torteren.velvivio.web.entity.CarBaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddCarBaseInfoTable extends TableBase {

	public AddCarBaseInfoTable(Context ctx) {
		super(ctx);
	}

	@Override
	protected String getTableName() {
		return "add_car_base_info";
	}

	@Override
	protected ArrayList<String> initColumns() {
		final String columns = "_id,brand_id,brand_name,series_id,series_name,model_id,model_name,use_type,"
				+ "city_id,city_name,mileage,color_id,color_name,charge,born_time,register_time,examine_time,"
				+ "insurance_time,tax_time,qa_type,qa_text,car_code,vrc_num,drl_num";
		ArrayList<String> cols = new ArrayList<String>();
		cols.addAll(Arrays.asList(columns.split(",")));
		return cols;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS "
				+ getTableName()
				+ "(_id INTEGER PRIMARY KEY autoincrement,brand_id INTEGER,brand_name varchar(255),series_id INTEGER,"
				+ "series_name varchar(255),model_id INTEGER,model_name varchar(255),use_type varchar(255),city_id INTEGER,"
				+ "city_name varchar(255),mileage varchar(255),color_id INTEGER,color_name varchar(255),charge INTEGER,"
				+ "born_time varchar(255),register_time varchar(255),examine_time varchar(255),insurance_time varchar(255),"
				+ "tax_time varchar(255),qa_type INTEGER,qa_text varchar(255),car_code varchar(255),vrc_num varchar(255),"
				+ "drl_num varchar(255))");
	}

	/**
	 * The only handled step is 1 to 2, which just runs onCreate; since the statement uses IF NOT
	 * EXISTS, an existing table keeps its old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		final int version_1 = 1, version_2 = 2;
		if (oldVersion == version_1 && newVersion == version_2) {
			onCreate(db);
		}
	}

	public void setCarBaseInfo(CarBaseInfo carBaseInfo) {
		// Runs truncate before the row is built, then the single row is inserted with the same
		// false flag the other tables pass to insertOrUpdate.
		deleteCarBaseInfo();
		Row row = new Row();
		row.put("brand_id", carBaseInfo.getBrand_id());
		row.put("brand_name", carBaseInfo.getBrand_name());
		row.put("series_id", carBaseInfo.getSeries_id());
		row.put("series_name", carBaseInfo.getSeries_name());
		row.put("model_id", carBaseInfo.getModel_id());
		row.put("model_name", carBaseInfo.getModel_name());
		// use_type and mileage go into varchar columns and are read back with getInt and getFloat
		// in getCarBaseInfo.
		row.put("use_type", carBaseInfo.getUse_type());
		row.put("city_id", carBaseInfo.getCity_id());
		row.put("city_name", carBaseInfo.getCity_name());
		row.put("mileage", carBaseInfo.getMileage());
		row.put("color_id", carBaseInfo.getColor_id());
		row.put("color_name", carBaseInfo.getColor_name());
		row.put("charge", carBaseInfo.getCharge());
		row.put("born_time", carBaseInfo.getBorn_time());
		row.put("register_time", carBaseInfo.getRegister_time());
		row.put("examine_time", carBaseInfo.getExamine_time());
		row.put("insurance_time", carBaseInfo.getInsurance_time());
		row.put("tax_time", carBaseInfo.getTax_time());
		row.put("qa_type", carBaseInfo.getQa_type());
		row.put("qa_text", carBaseInfo.getQa_text());
        row.put("car_code", carBaseInfo.getCar_code());
		row.put("vrc_num", carBaseInfo.getVrc_num());
		row.put("drl_num", carBaseInfo.getDrl_num());
		insertOrUpdate(row, false);
	}

	private List<Row> getConfigRows() {
		// Descending _id order means the loop in getCarBaseInfo ends on the lowest _id, so with
		// several rows the oldest row's values are kept.
		return getRows("*", "order by _id desc", new String[] {});
	}

	public CarBaseInfo getCarBaseInfo() {
		List<Row> rows = getConfigRows();
		// A new object is returned even when there are no rows, so callers get CarBaseInfo's
		// default field values rather than null.
		CarBaseInfo carBaseInfo = new CarBaseInfo();
		for (Row row : rows) {
			carBaseInfo.setBrand_id(row.getInt("brand_id"));
			carBaseInfo.setBrand_name(row.getString("brand_name"));
			carBaseInfo.setSeries_id(row.getInt("series_id"));
			carBaseInfo.setSeries_name(row.getString("series_name"));
			carBaseInfo.setModel_id(row.getInt("model_id"));
			carBaseInfo.setModel_name(row.getString("model_name"));
			carBaseInfo.setUse_type(row.getInt("use_type"));
			carBaseInfo.setCity_id(row.getInt("city_id"));
			carBaseInfo.setCity_name(row.getString("city_name"));
			carBaseInfo.setMileage(row.getFloat("mileage"));
			carBaseInfo.setColor_id(row.getInt("color_id"));
			carBaseInfo.setColor_name(row.getString("color_name"));
			carBaseInfo.setCharge(row.getInt("charge"));
			carBaseInfo.setBorn_time(row.getString("born_time"));
			carBaseInfo.setRegister_time(row.getString("register_time"));
			carBaseInfo.setExamine_time(row.getString("examine_time"));
			carBaseInfo.setInsurance_time(row.getString("insurance_time"));
			carBaseInfo.setTax_time(row.getString("tax_time"));
			carBaseInfo.setQa_type(row.getInt("qa_type"));
			carBaseInfo.setQa_text(row.getString("qa_text"));
            carBaseInfo.setCar_code(row.getString("car_code"));
			carBaseInfo.setVrc_num(row.getString("vrc_num"));
			carBaseInfo.setDrl_num(row.getString("drl_num"));
		}
		return carBaseInfo;
	}

	/*
	 * 删除配置信息。
	 */
	public void deleteCarBaseInfo() {
		truncate();
	}

}

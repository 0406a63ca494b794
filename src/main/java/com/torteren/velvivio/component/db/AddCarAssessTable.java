/*
 * Keeps one car assessment record (description, price, bargain flag, niuren id and name) in the
 * add_car_assess SQLite table. setCarAssess truncates the table and inserts a fresh row, and
 * getCarAssess copies stored values into a CarBaseInfo the caller supplies.
 */
package com.torteren.velvivio.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torteren.velvivio.web.entity.CarBaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddCarAssessTable extends TableBase {

	public AddCarAssessTable(Context ctx) {
		super(ctx);
	}

	@Override
	protected String getTableName() {
		return "add_car_assess";
	}

	@Override
	protected ArrayList<String> initColumns() {
		final String columns = "_id,assess_string,price,is_bargain,niuren_id,niuren_name";
		ArrayList<String> cols = new ArrayList<String>();
		cols.addAll(Arrays.asList(columns.split(",")));
		return cols;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS "
				+ getTableName()
				+ "(_id INTEGER PRIMARY KEY autoincrement,assess_string varchar(255),price varchar(255),is_bargain INTEGER,niuren_id INTEGER,niuren_name varchar(255))");
	}

	/**
	 * Only the upgrade from 1 to 2 runs onCreate, and IF NOT EXISTS leaves an existing table
	 * untouched; other version pairs do nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		final int version_1 = 1, version_2 = 2;
		if (oldVersion == version_1 && newVersion == version_2) {
			onCreate(db);
		}
	}

	public void setCarAssess(CarBaseInfo carInfo) {
		Row row = new Row();
		row.put("assess_string", carInfo.getDescription());
		row.put("price", carInfo.getPrice());
		// Stored as 1 or 0 and read back with == 1, so any other stored value reads as false.
		row.put("is_bargain", carInfo.is_bargain() ? 1 : 0);
		row.put("niuren_id", carInfo.getNiuren_id());
		row.put("niuren_name", carInfo.getNiuren_name());
		deleteAssess();
		insertOrUpdate(row, false);
	}

	private List<Row> getConfigRows() {
		return getRows("*", "order by _id", new String[] {});
	}

	public void getCarAssess(CarBaseInfo carBaseInfo) {
		List<Row> rows = getConfigRows();
		// With no rows the CarBaseInfo is left unchanged; with several, ascending _id order means
		// the row with the highest _id sets the final values.
		for (Row row : rows) {
			carBaseInfo.setDescription(row.getString("assess_string"));
			carBaseInfo.setPrice(row.getFloat("price"));
			carBaseInfo.setIs_bargain(row.getInt("is_bargain") == 1);
			carBaseInfo.setNiuren_id(row.getInt("niuren_id"));
			carBaseInfo.setNiuren_name(row.getString("niuren_name"));
		}
	}

	/*
	 * 删除配置信息。
	 */
	public void deleteAssess() {
		truncate();
	}

}

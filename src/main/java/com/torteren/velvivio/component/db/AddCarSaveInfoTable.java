/*
 * Keeps one saved car-archive record in the add_car_save_info table. setCarSaveInfo clears the
 * table and writes the given CarSaveInfo as a new row, and getCarSaveInfo reads the rows back into
 * a CarSaveInfo. The column list appears twice, in initColumns and in the create statement, and
 * both must keep the same order because rows are read back by column position. All reads and
 * writes go through TableBase, which builds the SQL and turns cursors into Row maps.
 */
package com.torteren.velvivio.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torteren.velvivio.web.entity.CarSaveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddCarSaveInfoTable extends TableBase {

	public AddCarSaveInfoTable(Context context) {
		super(context);

	}

	@Override
	protected String getTableName() {
		return "add_car_save_info";
	}

	@Override
	protected ArrayList<String> initColumns() {
		// The order must match the create statement, because CursorHelper reads each name from the
		// cursor column at the same position in select * results.
		String sColumns = "_id,host_name,host_id,agent,phone,lp_num,transfer_num,engine_num,key_num,has_cin,has_invoice,has_dpp,has_manual,has_cir,has_cc";
		ArrayList<String> columns = new ArrayList<String>();
		columns.addAll(Arrays.asList(sColumns.split(",")));
		return columns;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
				"create table IF NOT EXISTS " + getTableName()
						+ "(_id INTEGER PRIMARY KEY autoincrement,"
						+ "host_name varchar(255),host_id varchar(255),agent varchar(255),phone varchar(255),lp_num varchar(255),"
						+ "transfer_num INTEGER,engine_num varchar(255),key_num INTEGER,has_cin INTEGER,has_invoice INTEGER,has_dpp INTEGER,"
						+ "has_manual INTEGER,has_cir INTEGER,has_cc INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from version 1 to 2 creates the table, and any other version pair leaves
		// it untouched. IF NOT EXISTS keeps this harmless when the table is already there.
		if (oldVersion == 1 && newVersion == 2) {
			onCreate(db);
		}
	}
	
	// 添加车辆存档信息
	public void setCarSaveInfo(CarSaveInfo carSaveInfo){
		// Clearing first keeps at most one row in the table. If the insert below then fails, the
		// table is left empty.
		deleteCarSaveInfo();
		Row r = new Row();
		
		r.put("host_name",carSaveInfo.getHost_name());
		r.put("host_id", carSaveInfo.getHost_id());
		r.put("agent", carSaveInfo.getAgent());
		r.put("phone", carSaveInfo.getPhone());
		r.put("lp_num", carSaveInfo.getLp_num());
		r.put("transfer_num", carSaveInfo.getTransfer_num());
		r.put("engine_num", carSaveInfo.getEngine_num());
		r.put("key_num", carSaveInfo.getKey_num());
		r.put("has_cin", carSaveInfo.getCin());
		r.put("has_invoice", carSaveInfo.getInvoice());
		r.put("has_dpp", carSaveInfo.getDpp());
		r.put("has_manual", carSaveInfo.getManual());
		r.put("has_cir", carSaveInfo.getCir());
		r.put("has_cc", carSaveInfo.getCc());
		
		// false selects replace into. _id is not set here, so SQLite assigns a new one.
		insertOrUpdate(r, false);
		
	}
	
	private List<Row> getConfigRows() {
		return this.getRows("*", "order by _id desc", new String[] {});
	}
	
	// 获取车辆存档信息
	public CarSaveInfo getCarSaveInfo(){
		List<Row> rowList = this.getConfigRows();
		CarSaveInfo carSaveInfo = new CarSaveInfo();
		// Rows arrive newest first and each one overwrites every field, so when several rows exist
		// the one with the lowest _id wins. With no rows, the object is returned without any
		// setter being called.
		for (Row row : rowList) {
			carSaveInfo.setHost_name(row.getString("host_name"));
			carSaveInfo.setHost_id(row.getString("host_id"));
			carSaveInfo.setAgent(row.getString("agent"));
			carSaveInfo.setPhone(row.getString("phone"));
			carSaveInfo.setLp_num(row.getString("lp_num"));
			
			// getInt yields 0 for a null column, so counts and flags that were never set read back
			// as 0.
			carSaveInfo.setTransfer_num(row.getInt("transfer_num"));
			carSaveInfo.setEngine_num(row.getString("engine_num"));
			carSaveInfo.setKey_num(row.getInt("key_num"));
			carSaveInfo.setCin(row.getInt("has_cin"));
			carSaveInfo.setInvoice(row.getInt("has_invoice"));
			carSaveInfo.setDpp(row.getInt("has_dpp"));
			carSaveInfo.setManual(row.getInt("has_manual"));
			carSaveInfo.setCir(row.getInt("has_cir"));
			carSaveInfo.setCc(row.getInt("has_cc"));
		}		
		return carSaveInfo;
	}
	
	// 删除车辆存档信息
	public void deleteCarSaveInfo() {
		truncate();
	}

}

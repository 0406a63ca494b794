/*
 * Stores reported car problems in add_car_problem, each with a component id, photo path, upload
 * URL and description, tagged with a part type from the PART_TYPE constants. addProblemList
 * replaces every row of one type, addProblem appends a single row, and getProblems rebuilds
 * CarComponentDescriptor objects for a type.
 */
package com.torteren.velvivio.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torteren.velvivio.web.entity.CarComponentDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddCarProblemTable extends TableBase {

	public AddCarProblemTable(Context ctx) {
		super(ctx);
	}

	@Override
	protected String getTableName() {
		return "add_car_problem";
	}

	@Override
	protected ArrayList<String> initColumns() {
		final String columns = "_id,problem_type,problem_id,problem_path,problem_url,problem_des";
		ArrayList<String> cols = new ArrayList<String>();
		cols.addAll(Arrays.asList(columns.split(",")));
		return cols;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS "
				+ getTableName()
				+ "(_id INTEGER PRIMARY KEY autoincrement,problem_type INTEGER,problem_id INTEGER,"
				+ "problem_path varchar(255),problem_url varchar(255),problem_des varchar(255))");
	}

	/**
	 * As in the other tables, only the 1 to 2 step acts, and it only creates the table when it is
	 * absent.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		final int version_1 = 1, version_2 = 2;
		if (oldVersion == version_1 && newVersion == version_2) {
			onCreate(db);
		}
	}

	/**
	 * Appends without clearing, so calling it twice with the same descriptor stores two rows.
	 */
	public void addProblem(int type, CarComponentDescriptor carComponentDescriptor) {
		Row row = new Row();
		row.put("problem_type", type);
		row.put("problem_id", carComponentDescriptor.getP_id());
		row.put("problem_path", carComponentDescriptor.getFilePath());
		row.put("problem_url", carComponentDescriptor.getFileUrl());
		row.put("problem_des", carComponentDescriptor.getDescription());
		insertOrUpdate(row, false);
	}

	/**
	 * Clears this type's rows first; an empty list just removes them, and rows of other types are
	 * untouched.
	 */
	public void addProblemList(int type, List<CarComponentDescriptor> carComponentDescriptors) {
		deleteProblem(type);
		for (CarComponentDescriptor carComponentDescriptor : carComponentDescriptors) {
			Row row = new Row();
			row.put("problem_type", type);
			row.put("problem_id", carComponentDescriptor.getP_id());
			row.put("problem_path", carComponentDescriptor.getFilePath());
			row.put("problem_url", carComponentDescriptor.getFileUrl());
			row.put("problem_des", carComponentDescriptor.getDescription());
			insertOrUpdate(row, false);
		}
	}

	private List<Row> getConfigRows(Integer problemType) {
		return getRows("*", "where problem_type = ?", new String[] { problemType.toString() });
	}

	/**
	 * Returns an empty list, not null, when the type has no rows.
	 */
	public List<CarComponentDescriptor> getProblems(Integer problemType) {
		List<Row> rows = getConfigRows(problemType);
		List<CarComponentDescriptor> carComponentDescriptorList = new ArrayList<CarComponentDescriptor>();

		for (Row row : rows) {
			CarComponentDescriptor item = new CarComponentDescriptor();
			item.setP_id(row.getInt("problem_id"));
			item.setFilePath(row.getString("problem_path"));
			item.setFileUrl(row.getString("problem_url"));
			item.setDescription(row.getString("problem_des"));
			carComponentDescriptorList.add(item);
		}
		return carComponentDescriptorList;
	}

	/*
	 * 删除指定类型的问题。
	 */
	public void deleteProblem(Integer problemType) {
		deleteRows("where problem_type=?", new String[] { problemType.toString() });
	}

	/**
	 * Removes rows of all types at once through TableBase.truncate, unlike deleteProblem, which
	 * filters by problem_type.
	 */
	public void deleteProblemAll() {
		truncate();
	}
	/**
	 * 车内部分
	 **/
	public static final int PART_TYPE_IN = 0;
	/**
	 * 车外部分
	 **/
	public static final int PART_TYPE_OUT = 1;
	/**
	 * 车骨架部分
	 **/
	public static final int PART_TYPE_BONE = 2;
	/**
	 * 车表盘部分
	 **/
	public static final int PART_TYPE_CONTROL = 3;

}

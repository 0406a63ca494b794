/*
 * Turns SQLite cursors into lists of Row maps keyed by the column names a table declares. Every
 * value is read as a string, and the cursor is closed once it has been read.
 */
package com.torteren.velvivio.component.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CursorHelper {
	public ArrayList<String> columns;

	public CursorHelper(ArrayList<String> columns) {
		this.columns = columns;
	}

	// 得到指定列值
	private Object getValue(Cursor cur, String name) {

		Object obj = null;
		// The name's position in the list is used as the cursor column index. The query must
		// therefore return columns in the list's order, as select * does when the create statement
		// declares them that way.
		int index = columns.indexOf(name);
		obj = cur.getString(index);
		return obj;
	}

	// 得到行
	private Row getRow(Cursor cur) {

		Row row = new Row();
		for (int i = 0; i < this.columns.size(); i++) {
			row.put(this.columns.get(i),
					this.getValue(cur, this.columns.get(i)));
		}
		return row;
	}

	/**
	 * 从游标中获取行集
	 * 
	 * @param cur
	 *            游标
	 * @return 行集
	 */
	public List<Row> getRows(Cursor cur) {
		List<Row> rows = new ArrayList<Row>();
		// The finally block closes the cursor even if reading a row throws, so callers must not
		// use the cursor afterwards.
		try {
			while (cur.moveToNext()) {
				rows.add(getRow(cur));
			}
		} finally {
			cur.close();
		}
		return rows;
	}

	public LinkedList<Row> getLinkedRows(Cursor cur) {
		LinkedList<Row> rows = new LinkedList<Row>();
		try {
			while (cur.moveToNext()) {
				rows.add(getRow(cur));
			}
		} finally {
			cur.close();
		}
		return rows;
	}
}

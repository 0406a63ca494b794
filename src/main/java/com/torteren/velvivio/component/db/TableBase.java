package com.torteren.velvivio.component.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the table name, the columns and the schema steps. All tables share one
 * database handle from DBase.
 */
public abstract class TableBase {

	protected  Context context;
	protected DBase dbase;
 
	protected SQLiteDatabase db;
	protected  String tableName;
	protected  ArrayList<String> columns;
	protected  CursorHelper cursorHelper;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public TableBase(Context context) {
		this.context = context;
		this.dbase = DBase.getDBase(context);
		this.db = DBase.getDb(context);
		// These abstract calls run in the superclass constructor, before subclass fields are
		// initialized. Implementations must not depend on subclass instance state.
		tableName = getTableName();
		columns = initColumns();
		cursorHelper = new CursorHelper(columns);
	}

	/**
	 * 返回表名
	 * 
	 * @return 表名
	 */
	protected abstract String getTableName();

	/**
	 * 初始化列
	 * 
	 * @return 列
	 */
	protected abstract ArrayList<String> initColumns();

	/**
	 * 建表
	 * 
	 * @param db
	 *            数据库
	 */
	public abstract void onCreate(SQLiteDatabase db);

	/**
	 * 升级数据库
	 * 
	 * @param db
	 *            数据库
	 * @param oldVersion
	 *            旧版本
	 * @param newVersion
	 *            新版本
	 */
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);
 
	/**
	 * 分别执行一条插入或更新语句
	 * 
	 * @param cols
	 *            字段
	 * @param values
	 *            值
	 * @param isInsertOnly
	 *            为true时只插入，否则替换
	 * @return 执行成功为true，否则为false
	 */
	protected Boolean insertOrUpdate(String[] cols,
			Object[] values ,boolean isInsertOnly ) {
		
		// An empty column list executes nothing and reports success.
		if (cols.length <= 0)
			return true;
		String sql;
		if(isInsertOnly){
			sql = "insert into " + tableName + "(" + cols[0];
		}else{
			// When a unique key conflicts, "replace into" deletes the old row and inserts a new
			// one. Columns not supplied end up null or default, and _id changes.
			sql = "replace into " + tableName + "(" + cols[0];
		}
		String sval = "?";
		for (int i = 1; i < cols.length; i++) {
			sql += "," + cols[i];
			sval += "," + "?";
		}

		sql += ")values(" + sval + ")";
		
		try {
			// Only SQLiteException is caught. Other runtime exceptions reach the caller.
			db.execSQL(sql, values);
		} catch (SQLiteException e) {
			
			Log.d("test", "SQLiteException:" + e.toString());
			return false;
		}
		return true;
	}

	/**
	 * 分别执行一条插入或更新语句
	 * 
	 * @param r
	 *            键值对
	 * @param isInsertOnly
	 *            为true时只插入，否则替换
	 * @return 执行成功为true，否则为false
	 */
	protected Boolean insertOrUpdate(Row r ,boolean isInsertOnly) {
		String[] cols = new String[r.size()];
		Object[] values = new Object[r.size()];

		int i = 0;
		// HashMap order is arbitrary, but cols and values are filled in the same pass, so the
		// pairs stay aligned.
		for (String key : r.keySet()) {
			cols[i] = key;
			values[i] = r.get(key);
			i++;
		}
		return insertOrUpdate(cols, values, isInsertOnly);
	}

	/**
	 * 执行一条插入语句
	 * 
	 * @param cols
	 *            字段
	 * @param values
	 *            值
	 * @return 执行成功为true，否则为false
	 */
	public Boolean addRow(String[] cols, Object[] values) {
		return insertOrUpdate(cols, values, true);
	}

	/**
	 * 执行一条插入语句
	 * 
	 * @param r
	 *            键值对
	 * @return 执行成功为true，否则为false
	 */
	public Boolean addRow(Row r) {
		return insertOrUpdate(r, true);
	}

	/**
	 * 分别执行一条插入或更新语句
	 * 
	 * @param cols
	 *            字段
	 * @param values
	 *            值
	 * @return 执行成功为true，否则为false
	 */
	public Boolean replaceRow(String[] cols, Object[] values) {
		return insertOrUpdate(cols, values, false);
	}

	/**
	 * 分别执行一条插入或更新语句
	 * 
	 * @param r
	 *            键值对
	 * @return 执行成功为true，否则为false
	 */
	public Boolean replaceRow(Row r) {
		return insertOrUpdate(r, false);
	}
 
	/**
	 * 清空表
	 */
	public void truncate() {
		// Skipped when db is null; the other methods do not check.
		if (db != null) {
			String sql = "delete from " + tableName;
			db.execSQL(sql);
		}
	}

 
	/**
	 * 清空表
	 */
	public void truncate(SQLiteDatabase sDb) {
 	 
			String sql = "delete from " + tableName;
			sDb.execSQL(sql);
 
	}
	/**
	 * 删除行
	 * 
	 * @param expression
	 *            条件
	 * @param values
	 *            值
	 */
	public void deleteRows(String expression, Object[] values) {
		// The expression is appended as raw SQL and must include its own "where". An empty
		// expression deletes every row.
		String sql = "delete from " + tableName + " " + expression;
		db.execSQL(sql, values);
	}

	/**
	 * 更新行
	 * 
	 * @param cols
	 *            字段
	 * @param values
	 *            值
	 * @param expression
	 *            条件
	 */
	public void updateRows(String[] cols, Object[] values, String expression) {
		if (cols.length <= 0)
			return;
		String sql = "update " + tableName + " set " + cols[0] + "=?";
		for (int i = 1; i < cols.length; i++) {
			sql += ", " + cols[i] + "=?";
		}

		// values must list the set values first, in cols order, followed by the expression's bind
		// arguments.
		sql += " " + expression;
		db.execSQL(sql, values);
	}

	/**
	 * 查询符合条件的行,返回游标
	 * 
	 * @param cols
	 *            字段
	 * @param expression
	 *            条件
	 * @param selectionArgs
	 *            值
	 * @return 游标
	 */
	private Cursor queryRows(String cols, String expression,
			String[] selectionArgs) {

		// Callers pass "*" so the columns come back in table order, as CursorHelper requires.
		String sql = "select " + cols + " from " + tableName + " " + expression;
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * 查询符合条件的行，返回行集
	 * 
	 * @param cols
	 *            字段
	 * @param expression
	 *            条件
	 * @param selectionArgs
	 *            值
	 * @return 行集
	 */
	public List<Row> getRows(String cols, String expression,
			String[] selectionArgs) {

		Cursor cur = queryRows(cols, expression, selectionArgs);
		return cursorHelper.getRows(cur);
	}

}

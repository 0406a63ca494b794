/*
 * Records per-user flags in the log table: whether a user has viewed a target, and which ad URL a
 * user closed or read. Each flag is a row keyed by user, type and target id. A unique index on
 * those three columns means writes through replace into overwrite any row with the same key, and
 * each check returns true when a matching row exists.
 */
package com.torteren.velvivio.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogTable extends TableBase {

	public LogTable(Context context) {
		super(context);
	}


	/**
	 * Type codes stored in the type column.
	 */
	public static final int TYPE_CARINFO_VIEW = 0;
	public static final int TYPE_AD_CLOSE_URL = 1;
	public static final int TYPE_AD_READ_URL = 2;
	@Override
	protected String getTableName() {
		return "log";
	}

	@Override
	protected ArrayList<String> initColumns() {
		String sColumns = "_id,user_id,type,target_id,is_logged,ext1,ext2,ext3";
		ArrayList<String> columns = new ArrayList<String>();
		columns.addAll(Arrays.asList(sColumns.split(",")));
		return columns;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS " + getTableName()
				+ "(_id INTEGER PRIMARY KEY autoincrement,"
				+ "user_id INTEGER,type INTEGER,target_id INTEGER,is_logged BOOLEAN,ext1 varchar(255),"
				+ "ext2 varchar(255),ext3 varchar(255))");
		// The index is unique on (user_id, type, target_id). The ad methods always use target_id
		// 0, so each user holds one closed URL and one read URL at a time.
		db.execSQL("create  unique index " + getTableName()
				+ "_utt on " + getTableName()  + "(user_id,type,target_id)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}

	public boolean hasLog(Integer userId, Integer type, Integer targetId) {
		List<Row> rows = this.getRows("*", "where user_id = ? and type = ? and target_id = ?",
				new String[] { userId.toString() , type.toString() , targetId.toString()});
		// True once addLog has stored this triple; nothing in this class removes it.
		return rows.size() > 0;
	}

	public void addLog(int userId , int type ,int targetId) {
		Row r = new Row();
		r.put("user_id", userId);
		r.put("type", type );
		r.put("target_id", targetId);
		r.put("is_logged", true);
		insertOrUpdate(r , false);
	}
	
	
	public boolean isAdClosed(Integer userId,String url) {
		// An empty or null url returns false without querying the table.
		if(!TextUtils.isEmpty(url)){
			List<Row> rows = this.getRows("*", "where user_id = ? and type = ? and target_id = 0 and ext1 = ?",
					new String[] { userId.toString() , TYPE_AD_CLOSE_URL+"" , url});
			return rows.size() > 0;
		}else{
			return false;
		}
	}
	
	public void setAdClosed(int userId ,String url){
		Row r = new Row();
		r.put("user_id", userId);
		r.put("type", TYPE_AD_CLOSE_URL );
		// target_id 0 plus the unique index means this replaces the user's earlier closed URL.
		// After setAdClosed(5, "a") and then setAdClosed(5, "b"), isAdClosed(5, "a") returns
		// false.
		r.put("target_id", 0);
		r.put("is_logged", true);
		// The URL is kept in ext1 and must match exactly in isAdClosed.
		r.put("ext1", url);
		insertOrUpdate(r , false);
	}
	
	public boolean isAdReaded(Integer userId,String url) {
		if(!TextUtils.isEmpty(url)){
			List<Row> rows = this.getRows("*", "where user_id = ? and type = ? and target_id = 0 and ext1 = ?",
					new String[] { userId.toString() , TYPE_AD_READ_URL+"" , url});
			return rows.size() > 0;
		}else{
			return false;
		}
	}
	
	public void setAdReaded(int userId ,String url){
		Row r = new Row();
		r.put("user_id", userId);
		r.put("type", TYPE_AD_READ_URL );
		// Uses the same single slot per user as the closed URL, but under TYPE_AD_READ_URL.
		r.put("target_id", 0);
		r.put("is_logged", true);
		r.put("ext1", url);
		insertOrUpdate(r , false);
	}
	
	
}

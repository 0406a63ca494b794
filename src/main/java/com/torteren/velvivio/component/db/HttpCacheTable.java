/*
 * Caches text values under string keys in the http_cache table, one row per key. A unique index on
 * key lets setValue overwrite an existing entry through TableBase's replace into. getValue returns
 * the stored text or null, and deleteValue removes the key's row.
 */
package com.torteren.velvivio.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于http请求后，数据缓存，比如车辆，检测信息。
 * key 为http请求参数，value 为json串
 */
public class HttpCacheTable extends TableBase {

	public HttpCacheTable(Context context) {
		super(context);
	}


	@Override
	protected String getTableName() {
		return "http_cache";
	}

	@Override
	protected ArrayList<String> initColumns() {
		// An anonymous ArrayList subclass filled in an instance initializer. The serialVersionUID
		// is present because ArrayList is Serializable.
		return new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
				add("_id");
				add("key");
				add("value");
			}
		};
	}

	public static final String KEY_IMAGE_SLIDER_LIST = "KEY_IMAGE_SLIDER_LIST";	//图片轮询列表
	public static final String KEY_INSPECT_LEVEL = "KEY_INSPECT_LEVEL";			//车况级别
	public static final String KEY_INSPECT_ICON = "KEY_INSPECT_ICON";			//平台icon
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS " + getTableName()
				+ "(_id INTEGER PRIMARY KEY autoincrement,"
				+ "key varchar(255),value text )");
		// Unique on key, so replace into keeps exactly one row per key.
		db.execSQL("create unique index " + getTableName()
				+ "_k on " + getTableName()  + "(key)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


	}

	public String getValue(String key) {
		// A null key throws NullPointerException at key.toString().
		List<Row> rows = getRows("*", "where key=?",
				new String[] { key.toString() });
		// null means the key was never set or has been deleted.
		return rows.size() == 0 ? null : rows.get(0).getString("value");
	}

	public boolean setValue(String key, String value) {
		Row r = new Row();
		r.put("key", key);
		r.put("value", value);
		// Returns false when SQLite throws, because TableBase catches the SQLiteException and logs
		// it.
		return this.insertOrUpdate(r, false);
	}

	public void deleteValue(String key) {
		deleteRows("where key=?", new String[] { key.toString() });
	}

}

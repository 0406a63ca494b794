package com.torteren.velvivio.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the one database "my.db" that every TableBase shares. Version 2 added the add-car
 * tables, which create themselves in their onUpgrade from 1 to 2.
 */
public class DBase extends SQLiteOpenHelper {
	private static final String DB_NAME = "my.db";
	private static final int DB_VERSION = 2;

	private static DBase dbase;
	private static SQLiteDatabase db;

	private Context context;

	private DBase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * A helper whose database has been closed is replaced, so the next getDb opens it again.
	 */
	public static synchronized DBase getDBase(Context context) {
		if (dbase == null || (db != null && !db.isOpen())) {
			dbase = new DBase(context.getApplicationContext());
			db = null;
		}
		return dbase;
	}

	public static synchronized SQLiteDatabase getDb(Context context) {
		DBase helper = getDBase(context);
		if (db == null) {
			db = helper.getWritableDatabase();
		}
		return db;
	}

	/**
	 * The table constructors call getDb, so db must already hold the database being created or
	 * upgraded; otherwise they would open it again from inside its own open.
	 */
	private List<TableBase> getTables(SQLiteDatabase sdb) {
		db = sdb;
		return Arrays.<TableBase> asList(new ConfigTable(context), new HttpCacheTable(context),
				new LogTable(context), new AddCarAssessTable(context), new AddCarBaseInfoTable(context),
				new AddCarImageTable(context), new AddCarProblemTable(context),
				new AddCarSaveInfoTable(context));
	}

	@Override
	public void onCreate(SQLiteDatabase sdb) {
		for (TableBase table : getTables(sdb)) {
			table.onCreate(sdb);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
		for (TableBase table : getTables(sdb)) {
			table.onUpgrade(sdb, oldVersion, newVersion);
		}
	}
}

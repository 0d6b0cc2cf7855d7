/*
 * Keeps stats records in one SQLite table of autoincrement _id, json text and flag text. insert
 * adds a row, query returns every row oldest first as DataInfo, and deleteJson removes rows by
 * their json text. Each method catches and prints its own exceptions, so a failure shows only as
 * an id of 0 or -1, a table left as it was, or a shorter list.
 */
package com.brivalin.comm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stats records not yet delivered to the platform: the json and its flag.
 */
public class DbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which loses every record
	 * not yet delivered.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "xo_stats_db";
	private static final String TABLE_NAME = "stats_list";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_JSON = "json";
	public static final String FIELD_FLAG = "flag";

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("Create table " + TABLE_NAME + "(" + FIELD_ID + " integer primary key autoincrement," + FIELD_JSON + " text," + FIELD_FLAG + " text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public long insert(String json, String flag) {
		long ret = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put(FIELD_JSON, json);
			cv.put(FIELD_FLAG, flag);
			// Returns the new row id. SQLiteDatabase.insert returns -1 on its own errors, and the
			// catch leaves 0 when an exception is thrown.
			ret = getWritableDatabase().insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void deleteJson(String json) {
		try {
			// Deletes by content, so all rows whose json text is equal go at once, duplicates
			// included.
			getWritableDatabase().delete(TABLE_NAME, FIELD_JSON + "=?", new String[] {json});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<DataInfo> query() {
		ArrayList<DataInfo> list = new ArrayList<DataInfo>();
		Cursor cursor = null;
		try {
			// Sorting by _id ascending gives insertion order, since the id autoincrements.
			cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, FIELD_ID + " asc");
			while (cursor.moveToNext()) {
				DataInfo dataInfo = new DataInfo();
				dataInfo.json = cursor.getString(cursor.getColumnIndex(FIELD_JSON));
				dataInfo.flag = cursor.getString(cursor.getColumnIndex(FIELD_FLAG));
				list.add(dataInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * The fields are package-private and set only by query, so callers read them through the
	 * getters.
	 */
	public static class DataInfo {
		String json;
		String flag;

		public String getJson() {
			return json;
		}

		public String getFlag() {
			return flag;
		}
	}
}

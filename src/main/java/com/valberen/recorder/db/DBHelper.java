/*
 * Opens recorder.db at schema version 1 and on first use creates a single video table keyed by
 * path, so a second row with the same path is rejected; upload defaults to 0.
 */
package com.valberen.recorder.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 视频数据库: video(path, duration, upload)
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "recorder.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table video(path text primary key, duration integer, upload integer default 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

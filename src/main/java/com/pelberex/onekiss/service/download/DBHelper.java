/*
 * Creates the SQLite file with two tables matched by url. img_url pairs an image id with a url.
 * download_info holds one row per download segment, with its inclusive byte range and the bytes
 * written so far.
 */
package com.pelberex.onekiss.service.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载数据库：图片地址（img_url）与分段下载进度（download_info）
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table img_url(_id integer primary key autoincrement, img_id integer, url char)");
		db.execSQL("create table download_info(_id integer primary key autoincrement, thread_id integer, "
				+ "start_pos integer, end_pos integer, compelete_size integer, url char)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them, so saved download progress is
		// lost on upgrade.
		db.execSQL("drop table if exists img_url");
		db.execSQL("drop table if exists download_info");
		onCreate(db);
	}
}

/*
 * Stores and looks up image URLs keyed by img_id in the img_url SQLite table through one shared
 * DBHelper. getInstance lazily builds a single instance from the first caller's context, and every
 * later caller shares it and its helper. Inserts run one statement per row with no enclosing
 * transaction.
 */
package com.pelberex.onekiss.service.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelberex.onekiss.bean.ImgUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片下载地址业务数据库操作类
 * 
 */
public class ImgUrlDao {
	private DBHelper dbHelper = null;
	private static ImgUrlDao instance = null;

	/**
	 * 获取实例单例模式
	 * 
	 * @param context
	 * @return 图片下载地址业务数据库操作类
	 */
	public synchronized static ImgUrlDao getInstance(Context context) {
		if (instance == null) {
			instance = new ImgUrlDao(context);
		}
		return instance;
	}

	/**
	 * 构造方法私有化,外界只能通过getInstance方法才能获取到该类的引用
	 * 
	 * @param context
	 */
	private ImgUrlDao(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
	}

	/**
	 * 保存图片下载信息
	 * 
	 * @param infos
	 */
	public void saveImgUrls(List<ImgUrl> infos) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Each row is its own execSQL, so a failure partway through leaves the earlier rows
		// inserted.
		for (ImgUrl info : infos) {
			String sql = "insert into img_url(img_id,url) values (?,?)";
			Object[] bindArgs = { info.getImg_id(), info.getUrl() };
			database.execSQL(sql, bindArgs);
		}
	}

	public void saveImgUrl(ImgUrl info) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		String sql = "insert into img_url(img_id,url) values (?,?)";
		Object[] bindArgs = { info.getImg_id(), info.getUrl() };
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 查询图片下载信息
	 * 
	 * @param urlstr
	 * @return 下载信息集合
	 */
	public List<ImgUrl> getInfos(String urlstr) {
		List<ImgUrl> list = new ArrayList<ImgUrl>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "select img_id,url from img_url where url=?";
		// Only exact url matches are returned; an unknown url yields an empty list.
		Cursor cursor = database.rawQuery(sql, new String[] { urlstr });
		while (cursor.moveToNext()) {
			ImgUrl info = new ImgUrl(cursor.getInt(0), cursor.getString(1));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * 更新图片下载信息
	 * 
	 * @param img_id
	 *            图片下载地址id
	 * @param urlstr
	 *            图片下载地址
	 * 
	 */
	public void updataInfos(int img_id, String urlstr) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "update img_url set url=? where img_id=?";
		// Bind order matches the placeholders: url first, then img_id.
		Object[] bindArgs = { urlstr, img_id };
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 关闭SQLiteDatabase
	 */
	public void closeDb() {
		dbHelper.close();
	}

	/**
	 * 删除下载信息
	 * 
	 * @param url
	 *            图片下载地址
	 */
	public void delete(String url) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		database.delete("img_url", "url=?", new String[] { url });
		// Closes the shared database handle after each delete.
		database.close();
	}
}

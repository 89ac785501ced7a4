/*
 * Opens one SQLite database per account through OrmLite and keeps one helper per account in a
 * static map, so every caller asking for the same account shares one open helper. The first open
 * of a file creates a table for each bean class in TABLES. A version change drops all of those
 * tables and then recreates them, so every stored row is lost on an upgrade.
 */
package com.pelberex.onekiss.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelberex.onekiss.bean.BillingDetail;
import com.pelberex.onekiss.bean.CardOperationState;
import com.pelberex.onekiss.bean.MetroHistoryLineBean;
import com.pelberex.onekiss.bean.MetroLineBean;
import com.pelberex.onekiss.bean.MetroStationBean;
import com.pelberex.onekiss.bean.OperationBean;
import com.pelberex.onekiss.bean.SystemMsg;
import com.pelberex.onekiss.bean.UploadBuyResult;
import com.pelberex.onekiss.bean.UploadGiveTicketResult;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库：每个账号一个数据库文件
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on existing files, which discards the rows of every
	 * listed table.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Tables are created and dropped in this order; a class added here gets its table on the next
	 * create or upgrade.
	 */
	private static final Class<?>[] TABLES = { SystemMsg.class, OperationBean.class, CardOperationState.class,
			UploadBuyResult.class, UploadGiveTicketResult.class, MetroStationBean.class, MetroLineBean.class,
			MetroHistoryLineBean.class, BillingDetail.class };
	/**
	 * Only read and written inside the synchronized getHelper; nothing in this class removes an
	 * entry, so a helper lives as long as the process.
	 */
	private static final Map<String, DatabaseHelper> HELPERS = new HashMap<String, DatabaseHelper>();

	private DatabaseHelper(Context context, String account) {
		// For account "abc" the file is onekiss_abc.db; a null account gives onekiss_null.db.
		super(context, "onekiss_" + account + ".db", null, DATABASE_VERSION);
	}

	public static synchronized DatabaseHelper getHelper(Context context, String account) {
		DatabaseHelper helper = HELPERS.get(account);
		if (helper == null) {
			// The application context is stored so the cached helper does not keep an activity
			// alive.
			helper = new DatabaseHelper(context.getApplicationContext(), account);
			HELPERS.put(account, helper);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			// A failed create is rethrown unchecked, so the open fails instead of going on with
			// tables missing.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// The true flag makes OrmLite ignore errors, such as a table that does not exist
				// yet.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Runs only after every drop has finished, so the tables are rebuilt empty.
		onCreate(database, connectionSource);
	}
}

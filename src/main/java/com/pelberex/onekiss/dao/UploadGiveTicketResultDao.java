/*
 * Records wallet gift-ticket upload results in the account's database through one shared, lazily
 * built instance. Entries are added once per distinct content, removed one at a time and listed in
 * full. SQL errors are dropped without logging, so failure shows only as a 0 count or an empty
 * list.
 */
package com.pelberex.onekiss.dao;

import android.content.Context;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.bean.UploadGiveTicketResult;
import com.pelberex.onekiss.db.DatabaseHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传钱包送票结果
 * @ClassName: UploadGiveTicketResultDao  
 *
 */
public class UploadGiveTicketResultDao {


	private static UploadGiveTicketResultDao instance = null;
	private DatabaseHelper helper;
	private Dao<UploadGiveTicketResult, Integer> uploadGiveTicketResultDaoOpen;

	public UploadGiveTicketResultDao(Context context) {
		try {
			String account = SharePreferenceManager.instance().getAccount(
					context);

			if (StringUtils.isEmptyNull(account)) {
				return;
			}
			helper = DatabaseHelper.getHelper(context, account);
			uploadGiveTicketResultDaoOpen = helper.getDao(UploadGiveTicketResult.class);
		} catch (java.sql.SQLException e) {

		}
	}

	/**
	 * The synchronized second check stops two threads from each constructing an instance. The
	 * Context passed on later calls is ignored.
	 */
	public static UploadGiveTicketResultDao getInstance(Context context) {
		if (instance == null) {
			synchronized (UploadGiveTicketResultDao.class) {
				if (instance == null) {
					instance = new UploadGiveTicketResultDao(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 增加一条记录，如果表中已经存在相同的数据，就不再增加
	 */
	public int addOneData(UploadGiveTicketResult uploadGiveTicketResult) {
		try {
			if (uploadGiveTicketResultDaoOpen != null) {

				// A non-empty match list means an identical row is already stored, so nothing is
				// inserted and 0 is returned.
				List<UploadGiveTicketResult> historyResults = uploadGiveTicketResultDaoOpen
						.queryForMatching(uploadGiveTicketResult);
				if (historyResults.size() == 0) {
					return uploadGiveTicketResultDaoOpen.create(uploadGiveTicketResult);
				}

			}
		} catch (java.sql.SQLException e) {

		}
		return 0;
	}

	public int deletOneData(UploadGiveTicketResult uploadGiveTicketResult) {
		try {
			if (uploadGiveTicketResultDaoOpen != null) {
				// Deletes by the entity's id and returns the number of rows removed: 1 for a
				// stored row, 0 if none matched. 0 is also returned when the Dao is missing.
				return uploadGiveTicketResultDaoOpen.delete(uploadGiveTicketResult);
			}
		} catch (java.sql.SQLException e) {

		}
		return 0;
	}

	public List<UploadGiveTicketResult> getAllUploadGiveTicketResult() {

		try {
			if (uploadGiveTicketResultDaoOpen != null) {
				return uploadGiveTicketResultDaoOpen.queryForAll();
			}
		} catch (java.sql.SQLException e) {

		}
		// Returns an empty list, never null, when the Dao is missing or the query fails.
		return new ArrayList<UploadGiveTicketResult>();
	}
}

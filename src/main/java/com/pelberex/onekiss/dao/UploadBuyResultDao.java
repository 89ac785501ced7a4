/*
 * Keeps wallet ticket-purchase upload results in the account database through a lazily created
 * shared instance. addOneData inserts only when no identical row exists, deletOneData removes one
 * row, and getAllUploadBuyResult lists them all. Every SQLException is swallowed without logging,
 * so failure shows only as a 0 or an empty result.
 */
package com.pelberex.onekiss.dao;

import android.content.Context;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.bean.UploadBuyResult;
import com.pelberex.onekiss.db.DatabaseHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传钱包购票结果
 * @ClassName: UploadBuyResultDao  
 *
 */
public class UploadBuyResultDao {

	private static UploadBuyResultDao instance = null;
	private DatabaseHelper helper;
	private Dao<UploadBuyResult, Integer> uploadBuyResultDaoOpen;

	public UploadBuyResultDao(Context context) {
		try {
			String account = SharePreferenceManager.instance().getAccount(
					context);

			if (StringUtils.isEmptyNull(account)) {
				return;
			}
			helper = DatabaseHelper.getHelper(context, account);
			uploadBuyResultDaoOpen = helper.getDao(UploadBuyResult.class);
		} catch (java.sql.SQLException e) {

		}
	}

	/**
	 * Double-checked creation builds one instance per process. The account is read only at that
	 * moment, so later account changes do not rebind it, and an instance created without an
	 * account stays inert.
	 */
	public static UploadBuyResultDao getInstance(Context context) {
		if (instance == null) {
			synchronized (UploadBuyResultDao.class) {
				if (instance == null) {
					instance = new UploadBuyResultDao(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 增加一条记录，如果表中已经存在相同的数据，就不再增加
	 */
	public int addOneData(UploadBuyResult uploadBuyResult) {
		try {
			if (uploadBuyResultDaoOpen != null) {

				// queryForMatching compares the object's non-default fields joined with AND. For
				// example, adding the same result twice returns 1 the first time (create's row
				// count) and 0 the second, when one match is found.
				List<UploadBuyResult> historyResults = uploadBuyResultDaoOpen
						.queryForMatching(uploadBuyResult);
				if (historyResults.size() == 0) {
					return uploadBuyResultDaoOpen.create(uploadBuyResult);
				}

			}
		} catch (java.sql.SQLException e) {

		}
		return 0;
	}
	
	/*
	 * 删除一条数据
	 */
	public int deletOneData(UploadBuyResult uploadBuyResult){
		try {
			if(uploadBuyResultDaoOpen != null){
				return uploadBuyResultDaoOpen.delete(uploadBuyResult);
			}
		} catch (java.sql.SQLException e) {
			
		}
		return 0;
	}

	public List<UploadBuyResult> getAllUploadBuyResult() {

		try {
			if (uploadBuyResultDaoOpen != null) {				
				return uploadBuyResultDaoOpen.queryForAll();
			}
		} catch (java.sql.SQLException e) {

		}
		// Returns an empty list, never null, so callers can iterate without a null check.
		return new ArrayList<UploadBuyResult>();
	}

}

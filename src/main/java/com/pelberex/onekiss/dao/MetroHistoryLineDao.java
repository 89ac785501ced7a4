/*
 * Keeps metro query-history rows in the account's database via ORMLite. Each method has the same
 * null-Dao guard and swallows SQLException after printing it. The Dao is built in the constructor;
 * after that, add, bulk add, read-all, count and clear can be called in any order.
 */
package com.pelberex.onekiss.dao;

import android.content.Context;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.bean.MetroHistoryLineBean;
import com.pelberex.onekiss.db.DatabaseHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * 查询历史数据库操作类
 * @ClassName: MetroHistoryLineDao  
 *
 */
public class MetroHistoryLineDao {

	private  Dao<MetroHistoryLineBean, Integer> metroStationDaoOpen;
	private DatabaseHelper helper;

	public MetroHistoryLineDao(Context context) {
		try {
			String account = SharePreferenceManager.instance().getAccount(context);
		
			// No account means no helper, so the Dao stays null and later calls silently skip the
			// database.
			if (StringUtils.isEmptyNull(account)) {
				return;
			}
			helper = DatabaseHelper.getHelper(context, account); 
			metroStationDaoOpen = helper.getDao(MetroHistoryLineBean.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	public void add(MetroHistoryLineBean cardOperationState) {
		try {
			if(metroStationDaoOpen != null){
				metroStationDaoOpen.create(cardOperationState);
				System.out.println("成功增加一条写卡状态数据");
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void addAllMetroHistoryLines(List<MetroHistoryLineBean> systemMsgs) {
		try {
			if(metroStationDaoOpen != null){
				for(MetroHistoryLineBean systemMsg:systemMsgs){
					metroStationDaoOpen.create(systemMsg);
				}
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public List<MetroHistoryLineBean> getAllMetroHistoryLines() {
		try {
			if(metroStationDaoOpen != null){
				return metroStationDaoOpen.queryForAll();
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns 0 both for an empty table and when the Dao is missing or counting fails, so callers
	 * cannot tell these apart.
	 */
	public long sizes() {
		try {
			if(metroStationDaoOpen != null){
				return metroStationDaoOpen.countOf();
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void deleteAll() {
		try {
			if(metroStationDaoOpen != null){
				// This raw SQL names the table directly, bypassing the entity mapping, so the
				// string must track the table name MetroHistoryLineBean maps to.
				metroStationDaoOpen.executeRaw("delete from metro_history_line");
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
}

/*
 * Persists metro line records for the current account through ORMLite. The Dao is created once in
 * the constructor, and every method is a no-op when it could not be created. Failures are printed,
 * not thrown, so callers see only null, 0 or nothing.
 */
package com.pelberex.onekiss.dao;

import android.content.Context;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.bean.MetroLineBean;
import com.pelberex.onekiss.db.DatabaseHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * 地铁线路数据库操作类
 * @ClassName: MetroLineDao  
 *
 */
public class MetroLineDao {

	private  Dao<MetroLineBean, Integer> daoOpen;
	private DatabaseHelper helper;

	public MetroLineDao(Context context) {
		try {
			String account = SharePreferenceManager.instance().getAccount(context);
		
			if (StringUtils.isEmptyNull(account)) {
				return;
			}
			helper = DatabaseHelper.getHelper(context, account); 
			daoOpen = helper.getDao(MetroLineBean.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	public void add(MetroLineBean cardOperationState) {
		try {
			if(daoOpen != null){
				daoOpen.create(cardOperationState);
				System.out.println("成功增加一条写卡状态数据");
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts in list order without a transaction. The first failing create stops the loop, and
	 * the rows created before it remain.
	 */
	public void addAllMetroLines(List<MetroLineBean> systemMsgs) {
		try {
			if(daoOpen != null){
				for(MetroLineBean systemMsg:systemMsgs){
					daoOpen.create(systemMsg);
				}
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public List<MetroLineBean> getAllMetroLines() {
		try {
			if(daoOpen != null){
				return daoOpen.queryForAll();
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		// Callers must null-check the result: null means no Dao or a failed query.
		return null;
	}
	public long sizes() {
		try {
			if(daoOpen != null){
				return daoOpen.countOf();
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void deleteAll() {
		try {
			if(daoOpen != null){
				// Clears every line row in one statement rather than deleting entity by entity.
				daoOpen.executeRaw("delete from metro_line");
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
}

/*
 * Reads and writes metro station records in the per-account ORMLite database, guarding each call
 * on a Dao resolved in the constructor. deleteAll and addAllMetroStations run as separate
 * statements. A caller replacing the data can therefore be left with an empty or partial table if
 * an insert fails in between.
 */
package com.pelberex.onekiss.dao;

import android.content.Context;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.bean.MetroStationBean;
import com.pelberex.onekiss.db.DatabaseHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * 地铁站点数据库操作类
 * @ClassName: MetroStationDao  
 *
 */
public class MetroStationDao {

	/**
	 * Null after construction without an account or after a failed getDao; all methods check it
	 * before touching the database.
	 */
	private  Dao<MetroStationBean, Integer> daoOpen;
	private DatabaseHelper helper;

	public MetroStationDao(Context context) {
		try {
			String account = SharePreferenceManager.instance().getAccount(context);
		
			if (StringUtils.isEmptyNull(account)) {
				return;
			}
			helper = DatabaseHelper.getHelper(context, account); 
			daoOpen = helper.getDao(MetroStationBean.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	public void add(MetroStationBean cardOperationState) {
		try {
			if(daoOpen != null){
				daoOpen.create(cardOperationState);
				System.out.println("成功增加一条写卡状态数据");
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void addAllMetroStations(List<MetroStationBean> systemMsgs) {
		try {
			if(daoOpen != null){
				for(MetroStationBean systemMsg:systemMsgs){
					daoOpen.create(systemMsg);
				}
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public List<MetroStationBean> getAllMetroStations() {
		try {
			if(daoOpen != null){
				return daoOpen.queryForAll();
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns 0 for an empty table, and also for a missing Dao or an SQLException.
	 */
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
				daoOpen.executeRaw("delete from metro_station");
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
}

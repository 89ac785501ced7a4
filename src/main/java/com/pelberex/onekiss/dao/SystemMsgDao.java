/*
 * Stores system messages for the logged-in account and returns them newest first. It resolves an
 * ORMLite Dao in its constructor and leaves it null when no account is stored, which makes every
 * call a no-op.
 */
package com.pelberex.onekiss.dao;

import android.content.Context;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.bean.SystemMsg;
import com.pelberex.onekiss.db.DatabaseHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * 系统消息数据库操作类
 * @ClassName: SystemMsgDao  
 *
 */
public class SystemMsgDao {
	private  Dao<SystemMsg, Integer> systemMsgDaoOpen;
	private DatabaseHelper helper;
	
	public SystemMsgDao(Context context) {
		try {
			String account = SharePreferenceManager.instance().getAccount(context);
		
			if (StringUtils.isEmptyNull(account)) {
				return;
			}
			helper = DatabaseHelper.getHelper(context, account); 
			systemMsgDaoOpen = helper.getDao(SystemMsg.class);
		} catch (java.sql.SQLException e) {
		
			e.printStackTrace();
		}
	}
	public void add(SystemMsg systemMsg) {
		try {
			if(systemMsgDaoOpen != null){
				systemMsgDaoOpen.create(systemMsg);
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void addAllSystemMsgs(List<SystemMsg> systemMsgs) {
		try {
			if(systemMsgDaoOpen != null){
				for(SystemMsg systemMsg:systemMsgs){
					systemMsgDaoOpen.create(systemMsg);
				}
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public List<SystemMsg> getAllSystemMsgs() {
		try {
			if(systemMsgDaoOpen != null){
				// Passing false to orderBy sorts descending on CREATE_TIME, so the most recent
				// message comes first. The column name must match the one SystemMsg maps.
				return systemMsgDaoOpen.queryBuilder().orderBy("CREATE_TIME", false).query();
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	public long sizes() {
		try {
			if(systemMsgDaoOpen != null){
				return systemMsgDaoOpen.countOf();
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		// 0 covers both an empty table and an unavailable Dao or failed count.
		return 0;
	}
}

/*
 * Persists operation message records for the logged-in account through ORMLite. Records can be
 * removed either all at once or by a given list of entities. The constructor sets up the Dao; each
 * method then checks it and prints, rather than throws, any SQLException, so a missing account
 * makes the whole class inert.
 */
package com.pelberex.onekiss.dao;

import android.content.Context;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.bean.OperationBean;
import com.pelberex.onekiss.db.DatabaseHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * 操作消息数据库操作类
 * @ClassName: OperationBeanDao  
 *
 */
public class OperationBeanDao {
	private  Dao<OperationBean, Integer> operationDaoOpen;
	private DatabaseHelper helper;

	public OperationBeanDao(Context context) {
		try {
			String account = SharePreferenceManager.instance().getAccount(context);
		
			if (StringUtils.isEmptyNull(account)) {
				return;
			}
			helper = DatabaseHelper.getHelper(context, account); 
			operationDaoOpen = helper.getDao(OperationBean.class);
		} catch (java.sql.SQLException e) {
			
			e.printStackTrace();
		}
	}
	public void add(OperationBean systemMsg) {
		try {
			if(operationDaoOpen != null){
				operationDaoOpen.create(systemMsg);
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void addAllSystemMsgs(List<OperationBean> systemMsgs) {
		try {
			// Unlike the other bulk inserts in these DAOs, a null or empty list is skipped here
			// before iterating. Rows are still created one at a time with no transaction.
			if(operationDaoOpen != null && systemMsgs != null && systemMsgs.size() > 0){
				for(OperationBean systemMsg:systemMsgs){
					operationDaoOpen.create(systemMsg);
				}
			}
		} catch (java.sql.SQLException e) {
			
			e.printStackTrace();
		}
	}

	public List<OperationBean> getAllOperationMsgs() {
		try {
			if(operationDaoOpen != null){
				return operationDaoOpen.queryForAll();
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	public long sizes() {
		try {
			if(operationDaoOpen != null){
				return operationDaoOpen.countOf();
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void deleteAll() {
		try {
			if(operationDaoOpen != null){
				// Removes all operation rows in a single raw statement; the table name is written
				// out here rather than taken from the OperationBean mapping.
				operationDaoOpen.executeRaw("delete from tb_operation");
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletion matches each entity by its id, so list items must carry the ids assigned when they
	 * were stored.
	 */
	public void deleteOperationMsgs(List<OperationBean> operationMsgs) {
		try {
			if(operationDaoOpen != null){
				operationDaoOpen.delete(operationMsgs);
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
}

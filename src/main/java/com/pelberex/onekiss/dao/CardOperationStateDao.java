/*
 * Stores and reads card-write status rows through an ORMLite Dao bound to the logged-in account.
 * The constructor resolves the Dao once, and every other method checks it for null first. Without
 * an account, all calls do nothing and reads return null or 0. SQL errors are printed and
 * swallowed, never rethrown.
 */
package com.pelberex.onekiss.dao;

import android.content.Context;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.bean.CardOperationState;
import com.pelberex.onekiss.db.DatabaseHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * 写卡数据库操作类
 * @ClassName: CardOperationStateDao  
 *
 */
public class CardOperationStateDao {

	/**
	 * Stays null when no account is stored or the Dao lookup fails; each method treats null as
	 * "database unavailable".
	 */
	private  Dao<CardOperationState, Integer> systemMsgDaoOpen;
	private DatabaseHelper helper;

	public CardOperationStateDao(Context context) {
		try {
			String account = SharePreferenceManager.instance().getAccount(context);
		
			// Returning early leaves both fields null, which turns the instance into a no-op.
			if (StringUtils.isEmptyNull(account)) {
				return;
			}
			helper = DatabaseHelper.getHelper(context, account); 
			systemMsgDaoOpen = helper.getDao(CardOperationState.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	public void add(CardOperationState cardOperationState) {
		try {
			if(systemMsgDaoOpen != null){
				systemMsgDaoOpen.create(cardOperationState);
				System.out.println("成功增加一条写卡状态数据");
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows are created one by one with no surrounding transaction. A failure partway leaves the
	 * earlier rows stored and skips the rest.
	 */
	public void addAllCardOPerationStates(List<CardOperationState> systemMsgs) {
		try {
			if(systemMsgDaoOpen != null){
				for(CardOperationState systemMsg:systemMsgs){
					systemMsgDaoOpen.create(systemMsg);
				}
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public List<CardOperationState> getAllCardOperationStates() {
		try {
			if(systemMsgDaoOpen != null){
				return systemMsgDaoOpen.queryForAll();
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		// Null means there is no Dao or the query failed; an empty table yields an empty list
		// instead.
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
		return 0;
	}

	public void deleteAll() {
		try {
			if(systemMsgDaoOpen != null){
				systemMsgDaoOpen.executeRaw("delete from tb_card_operation_state");
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteCardOperationStates(List<CardOperationState> cardOperationStates) {
		try {
			if(systemMsgDaoOpen != null){
				systemMsgDaoOpen.delete(cardOperationStates);
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
}

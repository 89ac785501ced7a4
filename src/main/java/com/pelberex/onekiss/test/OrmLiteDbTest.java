/*
 * Android instrumentation tests that run SystemMsgDao against the test context's database: one
 * adds messages and one reads them back and logs them.
 */
package com.pelberex.onekiss.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.pelberex.onekiss.bean.SystemMsg;
import com.pelberex.onekiss.dao.SystemMsgDao;

import java.util.ArrayList;
import java.util.List;

public class OrmLiteDbTest extends AndroidTestCase{
	String tag = "OrmLiteDbTest";
    public void testAddSystemMsg(){
    	List<SystemMsg> lists = new ArrayList<SystemMsg>();
    	SystemMsgDao systemMsgDao = new SystemMsgDao(getContext());
    	// The list is empty, so this checks only that a bulk add of zero rows runs without
    	// throwing.
    	systemMsgDao.addAllSystemMsgs(lists);
    }
    
    public void testGetSystemMsgList(){
    	SystemMsgDao tDao = new SystemMsgDao(getContext());
    	List<SystemMsg> articles = tDao.getAllSystemMsgs();
    	// Calls toString on the returned list, so the test fails with an exception if the DAO
    	// returns null.
    	Log.d(tag, articles.toString());
    }
}

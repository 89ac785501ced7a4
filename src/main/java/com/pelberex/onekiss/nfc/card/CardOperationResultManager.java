/*
 * Saves the outcome of a card operation as a CardOperationState row in the local database. Each
 * row is stamped with the user id, the current time, and device and app details from the
 * application's OS snapshot. The state is stored as decimal text, so 4 becomes "4". One shared
 * instance serves all callers.
 */
package com.pelberex.onekiss.nfc.card;

import android.content.Context;

import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.bean.CardOperationState;
import com.pelberex.onekiss.bean.OSBuildBean;
import com.pelberex.onekiss.dao.CardOperationStateDao;
import com.pelberex.onekiss.util.DateUtil;
import com.pelberex.onekiss.util.SharePreferenceManager;

/**
 * 记录写卡操作结果（3 失败，4 成功），由交易记录回传上报
 */
public class CardOperationResultManager {

	private static final CardOperationResultManager INSTANCE = new CardOperationResultManager();

	public static CardOperationResultManager getInstance() {
		return INSTANCE;
	}

	public void saveCardOperationState(Context context, String serviceId, int state, String remark) {
		// The OS snapshot must already be set in ApplicationController; a null one throws here,
		// before anything is saved.
		OSBuildBean os = ApplicationController.getInstance().getOsBuild();
		CardOperationState operationState = new CardOperationState();
		operationState.setUserId(SharePreferenceManager.instance().getUserId(context));
		operationState.setServiceId(serviceId);
		operationState.setState(String.valueOf(state));
		operationState.setRemark(remark);
		operationState.setCreateTime(DateUtil.getNowDate());
		operationState.setModel(os.getModel());
		operationState.setManufacturer(os.getManufacturer());
		operationState.setSdk(os.getSdk());
		operationState.setRelease(os.getRelease());
		operationState.setAppVersion(os.getAppVersion());
		// A new DAO is made for each call, so nothing is held between saves.
		new CardOperationStateDao(context).add(operationState);
	}
}

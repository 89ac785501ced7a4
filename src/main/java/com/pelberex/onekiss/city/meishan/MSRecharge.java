/*
 * Meishan bus card recharge as a lazily created singleton that overrides CityCardRecharge hooks:
 * card writes go through MSCpuCardWriter, the server time is kept in a static field, and both the
 * service request and the completion report carry an extra MsInfo block.
 */
package com.pelberex.onekiss.city.meishan;

import android.nfc.Tag;

import com.pelberex.onekiss.bean.GetServiceRequest;
import com.pelberex.onekiss.bean.MSGetServiceRequestMsInfo;
import com.pelberex.onekiss.bean.MSPayCompletionRequestMsInfo;
import com.pelberex.onekiss.city.CityCardRecharge;
import com.pelberex.onekiss.simCardtools.StringEncode;

import org.json.JSONObject;

import java.util.Map;

/**
 * 眉山公交卡充值：共同流程见 CityCardRecharge；眉山写卡器，请求与上报带 MsInfo
 */
public class MSRecharge extends CityCardRecharge {

	/** 服务器的圈存时间，用于显示充值时间 */
	public static String buyTime = "";

	private static MSRecharge instance;

	private MSRecharge() {
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public synchronized static MSRecharge instance() {
		if (instance == null) {
			instance = new MSRecharge();
		}
		return instance;
	}

	@Override
	protected String nfcInitRecharge(String AID, String apdu, Tag tag) {
		return MSCpuCardWriter.getInstance().initRecharge(AID, apdu, tag);
	}

	@Override
	protected String nfcRecharge(String AID, String creditApdu, Tag tag) {
		return MSCpuCardWriter.getInstance().Recharge(AID, creditApdu, tag);
	}

	@Override
	protected void setBuyTime(String transTime) {
		buyTime = transTime;
	}

	@Override
	protected JSONObject serviceRequest(GetServiceRequest request, int serviceType, int failCount,
			String cardserialId, String cardNo) {
		MSGetServiceRequestMsInfo msInfo = new MSGetServiceRequestMsInfo();
		// The MsInfo fields are filled only for UseType ONE; e.g. failCount 1 gives Presstimes "2"
		// and WriteAgain "1", and serviceType 3 gives Cardtype "01".
		if (ONE.equals(request.UseType)) {
			msInfo.Presstimes = String.valueOf(failCount + 1);
			msInfo.Cardtype = serviceType == 3 ? "01" : "02";
			msInfo.Cardserial = cardserialId;
			msInfo.WriteAgain = failCount > 0 ? "1" : "0";
			msInfo.Tradeno = tradeno;
			msInfo.Cardno = cardNo;
			msInfo.Sstimes = StringEncode.hex16To10String(request.TransSerialNumber);
		}
		JSONObject body = toJson(request);
		// If MsInfo cannot be added, the body goes out without it.
		try {
			body.put("MsInfo", toJson(msInfo));
		} catch (Exception e) {
		}
		return body;
	}

	@Override
	protected void putCompletionInfo(Map<String, Object> params, String tradeno, String creditCardNumber,
			String sstimes, String taccode) {
		MSPayCompletionRequestMsInfo msInfo = new MSPayCompletionRequestMsInfo();
		msInfo.Tradeno = tradeno;
		msInfo.Cardno = creditCardNumber;
		msInfo.Sstimes = sstimes;
		msInfo.Taccode = taccode;
		// Here MsInfo is added as the bean itself, not converted to JSON as in serviceRequest.
		params.put("MsInfo", msInfo);
	}
}

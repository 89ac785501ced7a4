package com.pelberex.onekiss.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class JsonHelper {
	public static final String CODE = "CODE";
	
	public static final String SUCCESS_CODE = "0000";
	public static final String FAILED_CODE = "0001";
	
	private Gson gson;
	private JsonObject obj;
	
	private static JsonHelper instance;
	
	private JsonHelper() {
		gson = new Gson();
	}
	
	public static synchronized JsonHelper instance() {
		if ( instance == null ) instance = new JsonHelper();
		return instance;
	}
	
	/**
	 * @param transactionCode 交易流水号
	 * @param merchantNumber 商户号
	 * @param orderNum 订单号
	 * @param tradingDate 交易时间
	 * @param transactionAmount 交易金额
	 * @param nameOfTheOrder 订单名称
	 * @param merchantUrl 商户URL
	 * @param commodityInformation 商品信息
	 * @param phoneNum 电话号码
	 * @param documentType 证件类型
	 * @param documentNumber 证件号码
	 * @param customerUniqueIdentificationCode 用户唯一标识码
	 * @return
	 */
	public String cdBandPay(String transactionCode,String merchantNumber,String orderNum,String tradingDate,
			String transactionAmount ,String nameOfTheOrder ,String merchantUrl ,String commodityInformation,String phoneNum,
			String documentType, String documentNumber, String customerUniqueIdentificationCode) {
	
		String json = HttpNet.instance().cdBandPay(transactionCode,merchantNumber,orderNum,tradingDate,transactionAmount,nameOfTheOrder,merchantUrl,commodityInformation,phoneNum,
				documentType,documentNumber, customerUniqueIdentificationCode);
		return json;
		
	}
	
}

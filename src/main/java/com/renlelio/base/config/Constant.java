package com.renlelio.base.config;

public class Constant {
	public static final String CLIENT_NAME = "client_name";
	public static final String WIFI_ON_OFF = "wifi_state";
	public static final String CHARSET = "UTF-8";

	/** Handler.what.DidLoadData */
	public static final int WHAT_DID_LOAD_DATA = 0;
	/** Handler.what.did refer for data */
	public static final int WHAT_DID_REFER = 1;
	/** Handler.what.did more for data */
	public static final int WHAT_DID_MORE = 2;

	/** APP更新 */
	public static final String CAP_APP_UPDATE = "05";

	/** 用户信息 */
	public static final String LOGIN_INFO = "LoginInfo";
	/** 执行结果 */
	public static final String ORDER_CODE = "orderCode";

	/** 数据长度 */
	public static final int CODE_LENGTH = 4;

	/** 银行卡激活状态 2：未激活 */
	public static final String CARD_DETAIL_STATUS_2 = "2";

	/** 查询优惠券数量 查询标志 1：未过期 */
	public static final String SEARCH_COUPON_NUM_FLAG_1 = "1";
	/** 查询优惠券数量 查询标志 2：已使用 */
	public static final String SEARCH_COUPON_NUM_FLAG_2 = "2";
	
	/** 查询Plance码状态 流水状态 1：待支付 */
	public static final String TRANS_STATUS_1 = "1";
	/** 查询Plance码状态 流水状态 1：待支付 */
	public static final String TRANS_STATUS_1_DESC = "待支付";
	/** 查询Plance码状态 流水状态 2：交易成功 */
	public static final String TRANS_STATUS_2 = "2";
	/** 查询Plance码状态 流水状态 2：交易成功 */
	public static final String TRANS_STATUS_2_DESC = "交易成功";
	/** 查询Plance码状态 流水状态 3：交易失败 */
	public static final String TRANS_STATUS_3 = "3";
	/** 查询Plance码状态 流水状态 3：交易失败 */
	public static final String TRANS_STATUS_3_DESC = "交易失败";
	
	/** 查询交易明细 交易类型 0：不限 */
	public static final String TRANS_RECORD_TRANS_TYPE_0 = "0";
	/** 查询交易明细 交易类型 1：充值（返现） */
	public static final String TRANS_RECORD_TRANS_TYPE_1 = "1";
	/** 查询交易明细 交易类型 1：充值（返现） */
	public static final String TRANS_RECORD_TRANS_TYPE_1_DESC = "充值";
	/** 查询交易明细 交易类型 2：消费（扣款） */
	public static final String TRANS_RECORD_TRANS_TYPE_2 = "2";
	/** 查询交易明细 交易类型 2：消费（扣款） */
	public static final String TRANS_RECORD_TRANS_TYPE_2_DESC = "消费";
	/** 查询交易明细 交易类型 3：撤销 */
	public static final String TRANS_RECORD_TRANS_TYPE_3 = "3";
	/** 查询交易明细 交易类型 3：撤销 */
	public static final String TRANS_RECORD_TRANS_TYPE_3_DESC = "撤销";
	/** 查询交易明细 交易类型 4：退货 */
	public static final String TRANS_RECORD_TRANS_TYPE_4 = "4";
	/** 查询交易明细 交易类型 4：退货 */
	public static final String TRANS_RECORD_TRANS_TYPE_4_DESC = "退货";
	/** 查询交易明细 交易类型 5：转账 */
	public static final String TRANS_RECORD_TRANS_TYPE_5 = "5";
	/** 查询交易明细 交易类型 5：转账 */
	public static final String TRANS_RECORD_TRANS_TYPE_5_DESC = "转账";
	

	/** 短信验证码发送类型 1：默认 */
	public static final String SMS_CODE_TYPE_1 = "1";
	/** 短信验证码发送类型 2：重置密码 */
	public static final String SMS_CODE_TYPE_2 = "2";
	/** 短信验证码发送类型 3：设置或修改手势密码 */
	public static final String SMS_CODE_TYPE_3 = "3";
	/** 短信验证码发送类型 4：微信充值 */
	public static final String SMS_CODE_TYPE_4 = "4";
	/** 短信验证码发送类型 5：主扫下单 */
	public static final String SMS_CODE_TYPE_5 = "5";
	/** 短信验证码发送类型 6：生成plance交易密钥 */
	public static final String SMS_CODE_TYPE_6 = "6";
	
	/** 业务办理类型 01：获取Plance码 */
	public static final String OPRTYPE_LOAD = "01";
	/** 业务办理类型 05：获取账户信息 */
	public static final String OPRTYPR_OBTAIN_ACCOUNTMES = "05";
	
	/** 业务办理类型 01：获取Plance码 */
	public static final String OPRTYPE_DOWN = "01";
	/** 业务办理类型 02：Plance码生成结果通知 */
	public static final String OPRTYPE_LOADRESULT_INFORM = "02";
	/** 业务办理类型 03：获取公钥 */
	public static final String OPRTYPE_OBTAIN_PUBLICKEY = "03";
	/** 业务办理类型 04：Plance码撤销 */
	public static final String OPRTYPR_REVERSAL = "04";
	/** 业务办理类型 04：删除Plance码 */
	public static final String OPRTYPE_DELETE = "04";
	/** 如没有适合的类型，则传此值 业务办理类型 06：其他 */
	public static final String OPRTYPR_OTHER = "06";
	/** 业务办理类型 07：保存余额 */
	public static final String SAVE_BALANCE = "07";
	
	public static final String TRANS_TYPE_01 = "01";
	
	public static final String CARD_PATH = "/sdcard/CardImage/";

	public static final int PORT = 443;
	/**
	 * 私有模式
	 */
	public static final int MODE_PRIVATE = 0x0000;
	
	// 报文格式
	/** JSON */
	public static final int MES_FORMAT_JSON = 0;
	/** XML */
	public static final int MES_FORMAT_XML = 1;
	
	/** 免密开关 开 */
	public static final String CARD_FREEPWD_SWITCH_ON = "1";
	/** 免密开关 关 */
	public static final String CARD_FREEPWD_SWITCH_OFF = "2";
}

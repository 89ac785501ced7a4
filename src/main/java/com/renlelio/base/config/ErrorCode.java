/*
 * Groups numeric and string result codes. The int groups reuse small values, so a code means
 * something only alongside the operation that returned it.
 */
package com.renlelio.base.config;

/**
 * 错误码
 */
public class ErrorCode {
	/**
	 * Acceptance results use 0 and 3, leaving 1 and 2 to the verification pair below.
	 */
	public static final int ACCEPT_SUCCESS = 0; // 受理成功
	public static final int ACCEPT_FAIL = 3; // 受理失败

	public static final int AUTH_SUCCESS = 1; // 验证成功
	public static final int AUTH_FAIL = 2; // 验证失败

	/**
	 * Card states take 0 to 4 across these lines, out of source order, and 255 sits apart from
	 * that range.
	 */
	public static final int NOT_ACTIVE = 0;// 未激活
	public static final int NORMAL = 1;// 正常

	public static final int LOCK = 4;// 锁定
	public static final int FREEZE = 3;// 冻结
	public static final int REPORT_THE_LOSS= 2;// 挂失
	public static final int NOT_OPEN = 255;// 未开通

	/**
	 * The value 9 equals STATU_OTHER_ERROR, so the two cannot be told apart by value.
	 */
	public static final int ALREADY_PIN = 9;

	/**
	 * Password status codes 0 to 2 collide with ACCEPT_SUCCESS, AUTH_SUCCESS and AUTH_FAIL, and
	 * with the card states.
	 */
	public static final int STATUS_SUCCESS = 0; // 状态获取成功
	public static final int STATUS_PASSWORD_ERROR = 1; // 密码错误
	public static final int STATUS_PASSWORD_LOCK = 2; // 密码锁死
	public static final int STATU_OTHER_ERROR = 9; // 其它原因

	/**JSON解析错误*/
	public final static String JSON_PARSE_ERROR = "00040000";
	/** 密钥错误 */
	public final static String SECRET_KEY_ERROR = "01000001";
	/** 脚本未就绪 */
	public final static String SCRIPT_NOT_READY = "02000002";
	/** 个人化成功 */
	public final static String PERSONALIZATION_SUCCESS = "02000000";
	/** 个人化失败 */
	public final static String PERSONALIZATION_FAIL = "02000001";
	/** 已经个人化 */
	public final static String PERSONALIZATION_COMPLETE = "02000003";
	/** 成功 */
	public final static String OPERATION_SUCCESS = "00300000";
	/** 没有达到目标状态 */
	public final static String DO_NOT_SAME_AS_DESIRED_STATE = "00311000";
	
	/** 系统异常 */
	public final static String SYSTEM_UNUSUAL = "003010000";
	
	/** 操作成功 */
	public final static String OPRRESULT_SUCCESS = "00000000";
	
	/** 操作失败 */
	public final static String OPERATE_FAIL ="00000001";
	/** 命令ID为空 */
	public final static String COMMAND_ID_NULLITY ="00000002";
	/**无权限操作 */
	public final static String NO_OPERATION_PERMISSIONS ="00000003";
	/** 业务条件不满足 */
	public final static String CONDITIONS_ARE_NOT_SATISFIED ="00000004";
	/**系统异常  */
	public final static String SYSTEM_ERROR ="00000005";
	/**参数值错误  */
	public final static String PRARMETER_VALUES_ERROR ="00000006";
	/**用户卡信息为空 */
	public final static String USER_CARD_MESSAGE_NULLITY ="00000007";
	/**业务状态无效  */
	public final static String BUSINESS_STATE_IS_INVALID ="00000008";
	/**卡片状态为空  */
	public final static String CARD_STATE_NULLITY ="00000009";
	
	/**号码长度错误 */
	public final static String NUM_LENGTH_ERROR = "00040001";
}

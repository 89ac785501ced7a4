/*
 * Holds the string response codes and their paired message texts that interface handlers return,
 * grouped by operation: signature and session checks, login, card opening, consumption, password
 * changes, coupon and order lookups, and small-amount password-free settings. Many codes have a
 * matching _DESC constant carrying the Chinese message for the same case. Short codes such as "01"
 * to "04" are reused by many groups with different meanings, so a code only makes sense together
 * with the operation that returned it. All values are strings and must be compared by content, so
 * "01" and "1" never match.
 */
package com.renlelio.base.config;

/**
 * 返回接口参数类
 */
public class ResultCode {
	/**
	 * 验签失败
	 */
	public static final String SIGN_PARAMS_RESULT_ERROR="98";
	
	/**
	 * Same value "97" as COMMON_RESULT_ERROR_97 and SET_PAY_PASSWORD_CODE_97, so a caller testing
	 * for "97" cannot tell which of these constants produced a response.
	 */
	public static final String SESSION_NOT_LAWFUL_RESULT_ERROR="97";
	/**
	 * 返回结果 00：成功 其他：失败
	 */
	public static final String DOWNLOADAPPLET_RESULT_SUCCESS="00";
	/**
	 * 返回结果 00：成功 其他：失败
	 */
	public static final String DOWNLOADAPPLET_RESULT_ERROR="01";
	
	/**
	 * 删除applet成功
	 */
	public static final String DELETE_APPLET_RESULT_SUCCESS="00";
	/**
	 * 删除applet失败
	 */
	public static final String DELETE_APPLET_RESULT_ERROR="01";
	
	/**
	 * 返回结果 成功
	 */
	public static final String URL_RESULT_SUCCESS_CODE_0000="0000";
	/**
	 * 返回结果 异常
	 */
	public static final String URL_RESULT_SUCCESS_CODE_9999="9999";
	/**
	 * 返回结果 请求参数错误
	 */
	public static final String URL_RESULT_SUCCESS_CODE_9998="9998";
	/**
	 * 返回结果 没有登录或session过期
	 */
	public static final String URL_RESULT_SUCCESS_CODE_1111="1111";
	/**
	 * 校验验证码返回码 验证码不正确
	 */
	public static final String HOME_LOGIN_CHECK_PIC_CODE_01="01";
	
	/**
	 * 获取启动图片和版本更新 返回码 不需要进行版本更新 
	 */
	public static final String HOME_LOADING_UPDATE_CODE_01="01";
	
	/**
	 * 获取启动图片和版本更新 返回码 需要进行版本更新
	 */
	public static final String HOME_LOADING_UPDATE_CODE_02="02";
	
	/**
	 * 登录 返回码 密码错误
	 */
	public static final String HOME_LOGIN_ERROR_CODE_01="01";
	/**
	 * 登录 返回码描述 密码错误
	 */
	public static final String HOME_LOGIN_ERROR_CODE_01_DESC="密码错误";
	/**
	 * 登录 返回码 用户名不存在
	 */
	public static final String HOME_LOGIN_ERROR_CODE_02="02";
	/**
	 * 登录 返回码描述 用户名不存在
	 */
	public static final String HOME_LOGIN_ERROR_CODE_02_DESC="用户名不存在";
	/**
	 * 登录 返回码 验证码不正确
	 */
	public static final String HOME_LOGIN_ERROR_CODE_03="03";
	/**
	 * 登录 返回码描述 验证码不正确
	 */
	public static final String HOME_LOGIN_ERROR_CODE_03_DESC="验证码不正确";
	
	
	
	
	
	/**
	 * 公共的返回结果 调用接口成功 
	 */
	public static final String COMMON_RESULT_SUCCESS="00";
	/**
	 * 公共的返回结果 调用接口成功 
	 */
	public static final String COMMON_RESULT_SUCCESS_DESC=" 调用接口成功";
	/**
	 * 公共的返回结果 失败
	 */
	public static final String COMMON_RESULT_ERROR_99="99";
	/**
	 * 公共的返回结果 失败
	 */
	public static final String COMMON_RESULT_ERROR_99_DESC="失败";
	
	/**
	 * 公共的返回结果 账号已在其他客户端登录
	 */
	public static final String COMMON_RESULT_ERROR_97="97";
	/**
	 * 公共的返回结果 账号已在其他客户端登录
	 */
	public static final String COMMON_RESULT_ERROR_97_DESC="您的账号已在其他客户端登录，如非本人操作，请尽快修改登录密码。";
	/**
	 * 公共的返回结果 验签失败
	 */
	public static final String COMMON_RESULT_ERROR_98="98";
	
	/**
	 * Message for COMMON_RESULT_ERROR_98; SIGN_PARAMS_RESULT_ERROR holds the same "98", so this
	 * text fits either constant.
	 */
	public static final String COMMON_RESULT_ERROR_98_DESC="验签失败";
	
	/**
	 * Has no _DESC partner, and its value "02" is shared with the card, payment and password
	 * groups, where it means something different for each operation.
	 */
	public static final String COMMON_RESULT_ERROR_02="02";
	/**
	 * 公共的返回结果 网络连接失败
	 */
	public static final String COMMON_RESULT_ERROR_100="100";
	
	/**
	 * Codes 100 to 102 form a three-digit family apart from the two-digit per-operation codes and
	 * the four-digit URL codes, so a string test for "100" never matches "10"
	 * (PAY_CONSUME_CODE_10).
	 */
	public static final String COMMON_RESULT_ERROR_100_DESC=" 网络连接失败";
	
	/**
	 * 公共的返回结果JSON解析失败
	 */
	public static final String COMMON_RESULT_ERROR_101="101";
	public static final String COMMON_RESULT_ERROR_101_DESC="JSON解析失败";
	/**
	 * 公共的返回结果（失败）
	 */
	public static final String COMMON_RESULT_ERROR_102="102";
	/**
	 * Same text as COMMON_RESULT_ERROR_99_DESC, so a client showing only the message cannot tell
	 * 99 from 102 and must check the code.
	 */
	public static final String COMMON_RESULT_ERROR_102_DESC="失败";
	/**
	 * 校验成功
	 */
	public static final String ACCOUNT_CHECK_VALIDATE_CODE_01="01";
	
	/**
	 * 校验失败
	 */
	public static final String ACCOUNT_CHECK_VALIDATE_CODE_02="02";
	
	/**
	 * 为空时返回
	 */
	public static final String ACCOUNT_CHECK_VALIDATE_CODE_03="03";
	
	
	
	/**
	 * 获取开卡状态 返回码 会员卡不存在
	 */
	public static final String CARD_GET_OPEN_CARD_STATUS_CODE_01="01";
	/**
	 *  07=商户所发会员卡已达上限
	 */
	public static final String CARD_OPEN_CARD_CODE_07="07";
	/**
	 * Card opening uses 02 to 09, with CARD_GET_OPEN_CARD_STATUS_CODE_01 filling the 01 slot for a
	 * missing card; 07 to 09 are declared before 02 to 06, but only the string values matter.
	 */
	public static final String CARD_OPEN_CARD_CODE_07_DESC="商户所发会员卡已达上限";
	
	/**
	 *  08=会员卡状态异常
	 */
	public static final String CARD_OPEN_CARD_CODE_08="08";
	public static final String CARD_OPEN_CARD_CODE_08_DESC="会员卡状态异常";
	
	/**
	 *  09=用户认证未通过
	 */
	public static final String CARD_OPEN_CARD_CODE_09="09";
	public static final String CARD_OPEN_CARD_CODE_09_DESC="用户认证未通过";

	
	/**
	 *  01=会员卡不存在
	 */
	public static final String CARD_GET_OPEN_CARD_STATUS_CODE_01_DESC="会员卡不存在";
	
	/**
	 *  02=会员卡类型不存在
	 */
	public static final String CARD_OPEN_CARD_CODE_02="02";
	public static final String CARD_OPEN_CARD_CODE_02_DESC="会员卡类型不存在";
	/**
	 *  03=会员卡类型状态异常
	 */
	public static final String CARD_OPEN_CARD_CODE_03="03";
	public static final String CARD_OPEN_CARD_CODE_03_DESC="会员卡类型状态异常";
	
	
	/**
	 *  04=商户状态异常
	 */
	public static final String CARD_OPEN_CARD_CODE_04="04";
	public static final String CARD_OPEN_CARD_CODE_04_DESC="商户状态异常";
	
	/**
	 *  05=用户状态异常
	 */
	public static final String CARD_OPEN_CARD_CODE_05="05";
	public static final String CARD_OPEN_CARD_CODE_05_DESC="用户状态异常";
	
	
	/**
	 *  06=用户已申请过会员卡
	 */
	public static final String CARD_OPEN_CARD_CODE_06="06";
	public static final String CARD_OPEN_CARD_CODE_06_DESC="用户已申请过会员卡";
	
	
	
	
	/**
	 * 消费
	 */
	public static final String PAY_CONSUME_CODE_01="01";
	/**
	 * Consumption codes are grouped by tens: 01 to 03 cover the user and password input, 10 to 16
	 * the card, its account and merchant, 20 and 21 coupons, and 30 to 33 amount limits.
	 */
	public static final String PAY_CONSUME_CODE_01_DESC="用户状态异常";
	
	public static final String PAY_CONSUME_CODE_02="02";
	public static final String PAY_CONSUME_CODE_02_DESC="未输入支付密码";
	
	public static final String PAY_CONSUME_CODE_03="03";
	public static final String PAY_CONSUME_CODE_03_DESC="未输入支付密码";
	
	public static final String PAY_CONSUME_CODE_10="10";
	public static final String PAY_CONSUME_CODE_10_DESC="会员卡状态异常";
	
	public static final String PAY_CONSUME_CODE_11="11";
	public static final String PAY_CONSUME_CODE_11_DESC="会员卡账户异常";
	
	public static final String PAY_CONSUME_CODE_12="12";
	public static final String PAY_CONSUME_CODE_12_DESC="会员卡所属商户状态异常";
	
	public static final String PAY_CONSUME_CODE_13="13";
	public static final String PAY_CONSUME_CODE_13_DESC="出帐方账户余额不足";
	
	public static final String PAY_CONSUME_CODE_14="14";
	public static final String PAY_CONSUME_CODE_14_DESC="调用消费折扣出错";
	
	public static final String PAY_CONSUME_CODE_15="15";
	public static final String PAY_CONSUME_CODE_15_DESC="支付密码输入次数超出上限";
	
	public static final String PAY_CONSUME_CODE_16="16";
	public static final String PAY_CONSUME_CODE_16_DESC="出账会员卡被列入黑名单";
	
	public static final String PAY_CONSUME_CODE_20="20";
	public static final String PAY_CONSUME_CODE_20_DESC="此用户没有该优惠券";
	
	public static final String PAY_CONSUME_CODE_21="21";
	public static final String PAY_CONSUME_CODE_21_DESC="优惠券已使用";
	
	/**
	 * 30 and 31 report a user-configured limit above the system default, while 32 and 33 report an
	 * actual single or daily amount over the limit.
	 */
	public static final String PAY_CONSUME_CODE_30="30";
	public static final String PAY_CONSUME_CODE_30_DESC="用户设置的单笔最大消费额度大于系统默认值";
	
	public static final String PAY_CONSUME_CODE_31="31";
	public static final String PAY_CONSUME_CODE_31_DESC="用户设置的日累计消费额度大于系统默认值";
	
	public static final String PAY_CONSUME_CODE_32="32";
	public static final String PAY_CONSUME_CODE_32_DESC="单笔消费最大额度已超上限";
	
	public static final String PAY_CONSUME_CODE_33="33";
	public static final String PAY_CONSUME_CODE_33_DESC="日累计消费最大额度已超上限";
	
	
	/**
	 * 首页活动列表错误码
	 */
	public static final String ACTIVITY_LIST_ERROR_CODE_16="16";
	
	
	/**
	 * 个人设置，密码设置
	 */
	public static final String PERSONAL_UPDATE_PWD_CODE_01="01";
	public static final String PERSONAL_UPDATE_PWD_CODE_01_DESC="旧密码不正确";
	
	public static final String PERSONAL_UPDATE_PWD_CODE_02="02";
	public static final String PERSONAL_UPDATE_PWD_CODE_02_DESC="用户不存在";
	
	public static final String PERSONAL_UPDATE_PWD_CODE_03="03";
	public static final String PERSONAL_UPDATE_PWD_CODE_03_DESC="新密码不符合规范";
	
	public static final String PERSONAL_UPDATE_PWD_CODE_04="04";
	public static final String PERSONAL_UPDATE_PWD_CODE_04_DESC="密码类型错误";
	
	/**
	 * 个人设置，密码重置
	 */
	public static final String PERSONAL_RESET_PWD_CODE_04="04";
	/**
	 * Same code and text as PERSONAL_UPDATE_PWD_CODE_04, so update and reset report a wrong
	 * password type identically.
	 */
	public static final String PERSONAL_RESET_PWD_CODE_04_DESC="密码类型错误";
	
	public static final String PERSONAL_RESET_PWD_CODE_01="01";
	public static final String PERSONAL_RESET_PWD_CODE_01_DESC="手机号码不存在";
	
	public static final String PERSONAL_RESET_PWD_CODE_02="02";
	public static final String PERSONAL_RESET_PWD_CODE_02_DESC="验证码不正确";
	
	public static final String PERSONAL_RESET_PWD_CODE_03="03";
	public static final String PERSONAL_RESET_PWD_CODE_03_DESC="重置密码不符合规则";
	
	
	
	
	/**
	 * 设置支付密码
	 */
	public static final String SET_PAY_PASSWORD_CODE_01="01";
	/**
	 * The payment-password groups use 01 to 03 differently. When setting a password, 02 means a
	 * nonconforming password and 03 a wrong verification code; reset swaps them. A handler must
	 * use its own operation's constant, not a shared number.
	 */
	public static final String SET_PAY_PASSWORD_CODE_01_DESC="会员卡状态异常";
	
	public static final String SET_PAY_PASSWORD_CODE_02="02";
	public static final String SET_PAY_PASSWORD_CODE_02_DESC="密码不规范";
	
	public static final String SET_PAY_PASSWORD_CODE_03="03";
	public static final String SET_PAY_PASSWORD_CODE_03_DESC="验证码不正确";
	
	/**
	 * Shares "97" with COMMON_RESULT_ERROR_97 but carries a session-timeout text instead of the
	 * other-client-login one.
	 */
	public static final String SET_PAY_PASSWORD_CODE_97="97";
	public static final String SET_PAY_PASSWORD_CODE_97_DESC="会话超时";
	
	
	/**
	 * 重置支付密码
	 */
	public static final String RESET_PAY_PASSWORD_CODE_01="01";
	public static final String RESET_PAY_PASSWORD_CODE_01_DESC="会员卡状态异常";
	
	public static final String RESET_PAY_PASSWORD_CODE_02="02";
	public static final String RESET_PAY_PASSWORD_CODE_02_DESC="验证码不正确";
	
	public static final String RESET_PAY_PASSWORD_CODE_03="03";
	public static final String RESET_PAY_PASSWORD_CODE_03_DESC="密码不规范";
	
	public static final String RESET_PAY_PASSWORD_CODE_04="04";
	public static final String RESET_PAY_PASSWORD_CODE_04_DESC="会员卡不存在";
	
	/**
	 * 修改支付密码
	 */
	public static final String UPDATE_PAY_PASSWORD_CODE_01="01";
	/**
	 * For an update, 01 means an invalid card, whereas set and reset use 01 for an abnormal card
	 * status.
	 */
	public static final String UPDATE_PAY_PASSWORD_CODE_01_DESC="无效的会员卡";
	
	public static final String UPDATE_PAY_PASSWORD_CODE_02="02";
	public static final String UPDATE_PAY_PASSWORD_CODE_02_DESC="原支付密码错误";
	
	public static final String UPDATE_PAY_PASSWORD_CODE_03="03";
	public static final String UPDATE_PAY_PASSWORD_CODE_03_DESC="密码不符合规则";
	
	public static final String UPDATE_PAY_PASSWORD_CODE_04="04";
	public static final String UPDATE_PAY_PASSWORD_CODE_04_DESC="会员卡不存在";

	
	
	/**
	 * 优惠券列表错误码
	 */
	public static final String COUPON_LIST_CODE_01="16";
	/**
	 * Named _01 but holds "16", the same value as ACTIVITY_LIST_ERROR_CODE_16, so comparisons must
	 * use the constant, not the number in its name.
	 */
	public static final String COUPON_LIST_CODE_01_DESC="不存在有效优惠券";
	
	/**
	 * Reuses the four-digit URL codes: "9998" equals URL_RESULT_SUCCESS_CODE_9998, and "9999"
	 * below equals URL_RESULT_SUCCESS_CODE_9999.
	 */
	public static final String COUPON_LIST_CODE_02="9998";
	public static final String COUPON_LIST_CODE_02_DESC="请求入参错误";
	
	public static final String COUPON_LIST_CODE_03="9999";
	public static final String COUPON_LIST_CODE_03_DESC="系统内部错误";
	


	
	/**
	 * 根据会员卡获取订单信息
	 */
	public static final String PAY_GET_CARD_AND_ORDER_INFO_CODE_01="01";
	/**
	 * Here a missing card is 02, while open-card status uses 01 for the same text.
	 */
	public static final String PAY_GET_CARD_AND_ORDER_INFO_CODE_01_DESC="订单不存在";
	
	public static final String PAY_GET_CARD_AND_ORDER_INFO_CODE_02="02";
	public static final String PAY_GET_CARD_AND_ORDER_INFO_CODE_02_DESC="会员卡不存在";
	
	
	/**
	 * 卡所有交易记录查询
	 */
	public static final String ACCOUNT_CARD_TRANS_RECORD_LIST_CODE_24="24";
	public static final String ACCOUNT_CARD_TRANS_RECORD_LIST_CODE_24_DESC="会员卡不存在";
	
	/**
	 * 小额免密设置(开启、关闭)
	 */
	public static final String CARD_SET_FREEPWD_CODE_04="04";
	/**
	 * The free-password setting defines only 04 for an abnormal card status and 02 for a limit
	 * outside the allowed range.
	 */
	public static final String CARD_SET_FREEPWD_CODE_04_DESC="会员卡状态异常";
	public static final String CARD_SET_FREEPWD_CODE_02="02";
	public static final String CARD_SET_FREEPWD_CODE_02_DESC="限额超出指定范围";
	
	/**
	 * 获取小额免密信息
	 */
	public static final String CARD_SEARCH_FREEPWD_CODE_06="06";
	/**
	 * The free-password lookup uses 06 for an invalid card, distinct from the setting operation's
	 * 04.
	 */
	public static final String CARD_SEARCH_FREEPWD_CODE_06_DESC="无效的会员卡信息";

}

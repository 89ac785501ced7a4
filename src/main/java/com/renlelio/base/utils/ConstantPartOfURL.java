/*
 * Holds relative request paths for a client-side service, each of the form
 * "client/<action>.action" with no scheme or host, so they only become full addresses once joined
 * to a base address. The one exception is the plugin path, which sits under "plugin/" instead.
 */
package com.renlelio.base.utils;

public class ConstantPartOfURL {
    public static final String URL_SEARCH_USER_INFO = "client/searchUserInfo.action"; // 切换用户调用的方法
    public static final String URL_PWD_CORRECT = "client/pwdCorrect.action"; // 交易密码核对
    public static final String URL_SEND_MESSAGE = "client/sendMessage.action"; // 发送短信验证码
    public static final String URL_REGISTER = "client/regUser.action"; // 用户注册
    public static final String URL_QUERY_BALANCE = "client/queryBalance.action"; // 余额查询
    public static final String URL_COUPON_LIST_QUERY = "client/showCoupon.action"; // 优惠券列表查询
    public static final String URL_QUERY_ACTIVITY_LIST = "client/showActivity.action"; // 促销活动列表查询
    public static final String URL_QUERY_ACTIVITY_DETAIL = "client/showActivityDetail.action"; // 促销活动详情查询
    public static final String URL_QUERY_AD_LIST = "client/queryAdList.action"; // 公告列表查询
    public static final String URL_QUERY_AD_DETAIL = "client/queryAdDetail.action"; // 公告详情查询
    public static final String URL_CARD_DETAILS = "client/cardDetails.action"; // 卡类详情查询
    public static final String URL_MYCARD_DETAILS = "client/personalCardDetails.action"; // 我的卡类查询
    public static final String URL_CONSUME = "client/consume.action"; // 用户二维码消费成功后工单调用接口
    public static final String URL_QUERY_ORDER_RESULT = "client/queryOrderResult.action"; // 查询工单频率
    /**
     * Payment password set, update and reset are three separate paths; each value keeps the payPwd
     * prefix.
     */
    public static final String URL_PAY_PWD_SET = "client/payPwdSet.action"; // 支付密码设置
    public static final String URL_PAY_PWD_UPDATE = "client/payPwdUpdate.action"; // 支付密码修改
    public static final String URL_PAY_PWD_RESET = "client/payPwdReset.action"; // 支付密码重置
    public static final String URL_RECHARGE_ORDER = "client/saveRechargeOrder.action"; // 获取充值订单
    public static final String URL_SEARCH_COUPON_NUM = "client/searchCouponNum.action"; // 优惠券数量查询
    public static final String URL_SAFETYEXIT = "client/exit.action"; // 安全退出app
    public static final String URL_QUERY_TRANSDETAIL = "client/queryTransDetail.action"; // 交易详情查询
    public static final String URL_QUERY_BRANCH_MERCHANT = "client/branchMechant.action"; // 商户列表
    public static final String URL_GET_CARD_NAME = "client/queryCtypeName.action"; // 卡类名称查询
    public static final String URL_COUPON_AMOUNT_QUERY = "client/couponAmountQuery.action"; // 现金抵用券金额查询
    public static final String URL_APPLY_PRODUCT = "client/applyProduct.action"; // 卡产品申请
    public static final String URL_PERSONAL_CARD = "client/personalCard.action"; // “我的卡”画面中卡片排序
    public static final String URL_SEARCH_FREEPWD = "client/searchFreepwd.action"; // 免密支付设置查询
    public static final String URL_SET_FREEPWD = "client/setFreepwd.action"; // 免密支付设置
    /**
     * Task paths: saveTask stores a claimed task while receiveIns lists the claimed ones, so the
     * name URL_RECEIVE_TASK points at the listing call, not at claiming.
     */
    public static final String URL_SAVE_TASK = "client/saveTask.action"; // 领取任务保存接口
    public static final String URL_RECEIVE_TASK = "client/receiveIns.action"; // 获取已领取任务列表接口
    public static final String URL_QUERY_TRANS_RECORDS = "client/queryTransRecords.action"; // 查询任务记录
    public static final String URL_DETECTION = "client/detection.action"; // 任务检测接口
    public static final String URL_QUERY_USER_TRANS_RECORDS = "client/queryUserTransRecords.action";// 查询用户已完成的任务列表
    /**
     * Shares its name with ConstantInterfaceUtils.URL_USER_LOGIN, which holds the dotted
     * "user.login" instead, so static-importing both classes on demand makes the bare name
     * ambiguous.
     */
    public static final String URL_USER_LOGIN = "client/userLogin.action";// 用户登陆接口
    public static final String URL_OPEN_CARD = "client/openCard.action";// 开卡接口
    /**
     * Picture-code requests come as a set: URL_IS_EXIST_PIC_CODE asks whether one is needed, this
     * path sends it and URL_CHECK_PIC_MESSAGE verifies it.
     */
    public static final String URL_SEND_PIC_MESSAGE = "client/sendPicMessage.action";// 发送图片验证码接口
    public static final String URL_CHECK_MESSAGE = "client/checkMessage.action";// 校验短信验证码接口
    public static final String URL_CHECK_PIC_MESSAGE = "client/checkPicMessage.action";// 校验图片验证码
    public static final String URL_PWD_RESET = "client/pwdReset.action";// 重置密码接口
    public static final String URL_IS_EXIST_PIC_CODE = "client/isExistPicCode.action";// 是否需要输入图片验证码接口
    public static final String URL_GET_AUTH_CODE = "client/authCode.action";// 获取验证码接口
    public static final String URL_HISTORY_COUPON_LIST_QUERY = "client/searchHistoryCouponList.action"; // 已使用优惠券列表查询
    /**
     * The three SSD paths fetch, check and sync the same data, per their comments; only the verb
     * in the value differs.
     */
    public static final String URL_SEARCH_SSD = "client/searchSSD.action"; // 获取国密数据接口
    public static final String URL_CHECK_USER_SSD = "client/checkUserSSD.action"; // 校验国密数据接口
    public static final String URL_SYN_USER_SSD = "client/synUserSSD.action"; // 同步国密数据接口
    public static final String URL_GET_PHONESTATUS = "client/getPhoneStatus.action"; // 获取手机号状态
    /**
     * Has no comment; the value names an open-card status query, separate from URL_OPEN_CARD,
     * which opens the card.
     */
    public static final String URL_GET_OPEN_CARD_STATUS = "client/getOpenCardStatus.action";
    public static final String URL_GET_CARD_AND_ORDER_INFO = "client/getCardAndOrderInfo.action";
    public static final String URL_IS_SET_CARD_PWD = "client/isSetCardPwd.action"; //取得移动支付交易密码是否已经设置
    /**
     * Pulls up an order, per its comment; its value uses get while URL_RECHARGE_ORDER uses save.
     */
    public static final String URL_GET_PAY_ORDER = "client/getPayOrder.action";//订单拉起接口
    
    
    /** 插件部分 */
    public static final String URL_GET_SESSION = "plugin/getSession.action";
}

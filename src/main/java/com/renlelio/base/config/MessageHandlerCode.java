/*
 * Named int codes report the outcome of each client operation, such as phone lookup, secure
 * channel, card opening, passwords, coupons, SSD and task handling, so producer and consumer code
 * compare plain numbers. The values group loosely by thousand (1008–1029, 2008–2043, 3012–3027,
 * 4000–4022, 5000–5010), and declaration order does not follow numeric order. In the
 * success/failure pairs the failure code is the success code plus one, for example 2026 and 2027.
 * Some values are shared by two constants (2022–2025, 2028, 2029), so a receiver cannot tell those
 * operations apart by the number alone.
 */
package com.renlelio.base.config;

/**
 * Only holds public static final int constants, which Java inlines at compile time into the
 * classes that read them. Changing a value therefore reaches other classes only when they are
 * recompiled.
 */
public class MessageHandlerCode {

    /**
     * 获取手机号成功
     */
    public static final int MSG_GET_PHONENUM_SUCESS = 5000;

    /**
     * 获取手机号失败
     */
    public static final int MSG_GET_PHONENUM_FAILED = 5001;

    /**
     * 开通安全通道
     */
    public static final int MSG_OPEN_CHANNEL_SUCESS = 5002;
    /**
     * 打开安全通道失败
     */
    public static final int MSG_OPEN_CHANNEL_FAILED = 5003;
    /**
     * 打开安全通道正在进行
     */
    public static final int MSG_OPEN_CHANNEL_PROCESSING = 5004;
    /**
     * 未知操作
     */
    public static final int MSG_UNKNOEN_OP = 5005;
    /**
     * 未知的返回状态码
     */
    public static final int MSG_UNKNOEN_STATE = 5006;
    /**
     * 手机端物理验证成功
     */
    public static final int MSG_AUTH_SUCESS = 5007;
    /**
     * 手机端物理验证失败
     */
    public static final int MSG_AUTH_FAILED = 5008;
    /**
     * 给短信网关发送认证短信成功
     */
    public static final int MSG_NOTICEAUTH_SUCCESS = 5009;
    /**
     * 给短信网关发送认证短信失败
     */
    public static final int MSG_NOTICEAUTH_FAILED = 5010;

    /**
     * 查询开卡状态成功
     */
    public static final int MSG_GET_OPEN_CARD_STATUS_RESULT_SUCCESS = 1008;
    /**
     * 查询开卡状态失败
     */
    public static final int MSG_GET_OPEN_CARD_STATUS_RESULT_ERROR = 1009;
    /**
     * 获取卡密反馈成功
     */
    public static final int MSG_DOWNLOAD_IMAGE_CODE_IMAGE_SUCESS = 1010;
    /**
     * 获取卡密反馈失败
     */
    public static final int MSG_DOWNLOAD_IMAGE_CODE_IMAGE_ERROR = 1011;
    /**
     * 开卡结果反馈成功
     */
    public static final int MSG_OPEN_CARD_RESULT_SUCCESS = 1012;
    /**
     * 开卡结果反馈失败
     */
    public static final int MSG_OPEN_CARD_RESULT_ERROR = 1013;
    /**
     * 查询用户卡列表及订单信息成功
     */
    public static final int MSG_GET_CARD_AND_ORDER_INFO_RESULT_SUCCESS = 1014;
    /**
     * 查询用户卡列表及订单信息失败
     */
    public static final int MSG_GET_CARD_AND_ORDER_INFO_RESULT_ERROR = 1015;
    /**
     * 查询免密支付开通状态成功
     */
    public static final int MSG_SEARCH_FREEPWD_RESULT_SUCCESS = 1016;
    /**
     * 查询免密支付开通状态失败
     */
    public static final int MSG_SEARCH_FREEPWD_RESULT_ERROR = 1017;
    /**
     * 获取消费结果成功
     */
    public static final int MSG_CONSUME_RESULT_SUCCESS = 1018;
    /**
     * 获取消费结果失败
     */
    public static final int MSG_CONSUME_RESULT_ERROR = 1019;
    /**
     * 查询用户交易流水明细成功
     */
    public static final int MSG_QUERY_USER_TRANS_RECORDS_RESULT_SUCCESS = 1020;
    /**
     * 查询用户交易流水明细失败
     */
    public static final int MSG_QUERY_USER_TRANS_RECORDS_RESULT_ERROR = 1021;
    /**
     * 查询用户单卡交易流水明细成功
     */
    public static final int MSG_QUERY_CARD_TRANS_RECORDS_RESULT_SUCCESS = 1022;
    /**
     * 查询用户单卡交易流水明细失败
     */
    public static final int MSG_QUERY_CARD_TRANS_RECORDS_RESULT_ERROR = 1023;
    /**
     * 更新密码结果反馈成功
     */
    public static final int MSG_UPDATE_PWD_RESULT_SUCCESS = 1024;
    /**
     * 更新密码结果反馈失败
     */
    public static final int MSG_UPDATE_PWD_RESULT_ERROR = 1025;
    /**
     * 重置密码结果反馈成功
     */
    public static final int MSG_RESET_PWD_RESULT_SUCCESS = 1026;
    /**
     * 重置密码结果反馈失败
     */
    public static final int MSG_RESET_PWD_RESULT_ERROR = 1027;
    /**
     * 设置免密支付反馈成功
     */
    public static final int MSG_SET_FREEPWD_RESULT_SUCCESS = 1028;
    /**
     * 设置免密支付反馈失败
     */
    public static final int MSG_SET_FREEPWD_RESULT_ERROR = 1029;

    /**
     * 保存充值订单成功
     */
    public static final int MSG_SAVE_RECHARGE_ORDER_SUCCESS = 2028;
    /**
     * 保存充值订单失败
     */
    public static final int MSG_SAVE_RECHARGE_ORDER_ERROR = 2029;
    /**
     * 设置支付密码成功
     */
    public static final int MSG_SET_PAY_PWD_SUCCESS = 2028;
    /**
     * 设置支付密码失败
     */
    public static final int MSG_SET_PAY_PWD_ERROR = 2029;
    /**
     * 查询用户订单信息成功
     */
    public static final int MSG_QUERY_ORDER_RESULT_SUCCESS = 2030;
    /**
     * 查询用户订单信息失败
     */
    public static final int MSG_QUERY_ORDER_RESULT_ERROR = 2031;
    /**
     * 更新支付密码保存成功
     */
    public static final int MSG_UPDATE_PAY_PWD_SUCCESS = 2034;
    /**
     * 更新支付密码保存失败
     */
    public static final int MSG_UPDATE_PAY_PWD_ERROR = 2035;
    /**
     * 重置支付密码保存成功
     */
    public static final int MSG_RESET_PAY_PWD_SUCCESS = 2032;
    /**
     * 重置支付密码保存失败
     */
    public static final int MSG_RESET_PAY_PWD_ERROR = 2033;

    /**
     * 下载图片成功
     */
    public static final int MSG_DOWNLOAD_IMAGE_SUCESS = 2008;
    /**
     * 下载图片失败
     */
    public static final int MSG_DOWNLOAD_IMAGE_ERROR = 2009;

    /**
     * 登录成功
     */
    public static final int MSG_LOGIN_SUCCESS = 2018;
    /**
     * 登录失败
     */
    public static final int MSG_LOGIN_ERROR = 2019;

    /***
     * 查询用户卡列表成功
     */
    public static final int MSG_USER_CARD_LIST_SUCCESS = 2020;
    /***
     * 查询用户卡列表失败
     */
    public static final int MSG_USER_CARD_LIST_ERROR = 2021;
    /***
     * 查询用户卡详情成功
     */
    public static final int MSG_USER_CARD_DETAILS_SUCCESS = 2022;
    /***
     * 查询用户卡详情失败
     */
    public static final int MSG_USER_CARD_DETAILS_ERROR = 2023;

    /***
     * 下载卡片图片成功
     */
    public static final int MSG_DOWNLOAD_CARD_IMAGE_SUCCESS = 2022;
    /***
     * 下载卡片图片失败
     */
    public static final int MSG_DOWNLOAD_CARD_IMAGE_ERROR = 2023;

    /***
     * 查询是否设置单卡密码
     */
    public static final int MSG_IS_SET_CARD_PWD_SUCCESS = 2024;
    /**
     * Failure of the card-password-set query, one above its success code 2024;
     * MSG_SCOUPON_AMOUNT_ERROR below carries the same 2025, so a switch cannot list both as case
     * labels.
     */
    public static final int MSG_IS_SET_CARD_PWD_ERROR = 2025;

    /***
     * 查询卡余额
     */
    public static final int MSG_QUERY_BALANCE_SUCCESS = 2026;
    /**
     * Failure of the balance query, one above MSG_QUERY_BALANCE_SUCCESS (2026); 2026 and 2027 are
     * not reused elsewhere in this class.
     */
    public static final int MSG_QUERY_BALANCE_ERROR = 2027;

    /***
     * 获取可用优惠券数量
     */
    public static final int MSG_COUPON_AMOUNT_SUCCESS = 2024;
    /**
     * Pairs with MSG_COUPON_AMOUNT_SUCCESS (2024) even though the name is spelled SCOUPON; both
     * values equal the card-password-set pair above, so context must say which request the code
     * answers.
     */
    public static final int MSG_SCOUPON_AMOUNT_ERROR = 2025;

    /***
     * 查询活动列表成功
     */
    public static final int MSG_ACTIVITY_LIST_SUCCESS = 2036;
    /***
     * 查询活动列表失败
     */
    public static final int MSG_ACTIVITY_LIST_ERROR = 2037;
    /***
     * 查询活动详情成功
     */
    public static final int MSG_ACTIVITY_DETAIL_SUCCESS = 2038;
    /***
     * 查询活动详情失败
     */
    public static final int MSG_ACTIVITY_DETAIL_ERROR = 2039;

    /***
     * 查询卡优惠券列表成功
     */
    public static final int MSG_COUPON_LIST_SUCCESS = 2040;
    /***
     * 查询卡优惠券列表失败
     */
    public static final int MSG_SCOUPON_LIST_ERROR = 2041;

    /***
     * 查询历史优惠券列表成功
     */
    public static final int MSG_HISTORY_COUPON_LIST_SUCCESS = 2042;
    /***
     * 查询历史优惠券列表失败
     */
    public static final int MSG_HISTORY_SCOUPON_LIST_ERROR = 2043;

    /***
     * 查询卡分店成功
     */
    public static final int MSG_QUERY_BRANCH_MERCHANT_SUCCESS = 3026;
    /***
     * 查询根据商户获取分店失败
     */
    public static final int MSG_QUERY_BRANCH_MERCHANT_ERROE = 3027;

    /***
     * 获取到用户信息
     */
    public static final int MSG_USER_INFO_SUCCESS = 3020;
    /***
     * 获取用户信息失败
     */
    public static final int MSG_USER_INFO_ERROR = 3021;
    /***
     * 退出成功
     */
    public static final int MSG_SAFETYEXIT_SUCCESS = 3022;
    /***
     * 退出失败
     */
    public static final int MSG_SAFETYEXIT_ERROR = 3023;
    /***
     * 查询交易详情成功
     */
    public static final int MSG_QUERY_TRANSACTION_DETAIL_SUCCESS = 3024;
    /***
     * 查询交易详情失败
     */
    public static final int MSG_QUERY_TRANSACTION_DETAIL_ERROR = 3025;
    /***
     * 查询注册成功
     */
    public static final int MSG_REGISTER_SUCCESS = 3018;
    /***
     * 查询注册失败
     */
    public static final int MSG_REGISTER_ERROR = 3019;

    /***
     * 查询验证码验证成功
     */
    public static final int MSG_CHECKCODE_SUCCESS = 3016;
    /***
     * 查询验证码验证失败
     */
    public static final int MSG_CHECKCODE_ERROR = 3017;
    /***
     * 查询发送短信验证码成功
     */
    public static final int MSG_SEND_CODE_SUCCESS = 3014;
    /***
     * 查询发送短信验证码失败
     */
    public static final int MSG_SEND_CODE_ERROR = 3015;
    /***
     * 查询根据手机号查询用户信息成功
     */
    public static final int MSG_GETPHONESTATUS_SUCCESS = 3012;
    /***
     * 查询根据手机号查询用户信息失败
     */
    public static final int MSG_GETPHONESTATUS_ERROR = 3013;

    /***
     * 安装指令结束
     */
    public static final int EXCUTE_INSTRUCTION_SUCCESS = 4015;

    /***
     * 安装指令执行失败
     */
    public static final int EXCUTE_INSTRUCTION_FAIL = 4016;

    /***
     * 安装指令进度修改
     */
    public static final int UPDATE_PROGRESS = 4014;
    /***
     * 接收安装指令
     */
    public static final int MSG_RECEIVE_INS_SUCCESS = 4012;

    /***
     * 接收安装指令失败
     */
    public static final int MSG_RECEIVE_INS_ERROR = 4013;

    /***
     * 保存任务
     */
    public static final int MSG_SAVE_TASK_SUCCESS = 4010;

    /***
     * 保存任务失败
     */
    public static final int MSG_SAVE_TASK_ERROR = 4011;

    /***
     * 获取卡名功能
     */
    public static final int MSG_GETCARDNAME_SUCCESS = 4002;

    /**
     * Failure of the card-name request, one above MSG_GETCARDNAME_SUCCESS (4002).
     */
    public static final int MSG_GETCARDNAME_ERROR = 4003;
    //申请SSD
    /***
     * 申请SSD成功
     */
    public static final int MSG_APPLY_PRODUCT_SUCCESS = 4004;

    /***
     * 申请SSD失败
     */
    public static final int MSG_APPLY_PRODUCT_ERROR = 4005;
    /***
     * 检查用户是否申请ssd
     */
    public static final int MSG_CHECK_USER_SSD_PRODUCT_SUCCESS = 4006;

    /**
     * Failure of the check for whether the user has applied for an SSD, one above the success code
     * 4006.
     */
    public static final int MSG_CHECK_USER_SSD_PRODUCT_ERROR = 4007;
    //同步用户ssd列表
    public static final int MSG_SYN_USER_SSD_SUCCESS = 4008;

    /**
     * Failure of the user SSD list sync, one above MSG_SYN_USER_SSD_SUCCESS (4008).
     */
    public static final int MSG_SYN_USER_SSD_ERROR = 4009;
    // 根据SSDID查询用户SSD
    /***
     * 根据SSDID查询用户SSD成功
     */
    public static final int MSG_SEARCHSSD_SUCCESS = 4000;
    /**
     * Failure of the SSD lookup by SSDID; with success at 4000 this pair opens the 4000 block even
     * though it is declared late.
     */
    public static final int MSG_SEARCHSSD_ERROR = 4001;
    // 根据SSDID查询用户SSD ,处理任务
    /***
     * 处理任务成功
     */
    public static final int MSG_RECEIVE_TASK_SUCCESS = 4019;
    /**
     * Failure of task handling, one above MSG_RECEIVE_TASK_SUCCESS (4019); the session-key pair
     * 4017 and 4018 sits between the install-instruction codes and this pair numerically.
     */
    public static final int MSG_RECEIVE_TASK_ERROR = 4020;

    //获取sessionkey

    public static final int MSG_GETSESSION_SUCCESS = 4017;
    /**
     * Failure of obtaining the session key, one above MSG_GETSESSION_SUCCESS (4017).
     */
    public static final int MSG_GETSESSION_ERROR = 4018;
    //获取支付订单
    public static final int MSG_GET_PAY_ORDER_SUCCESS = 4021;
    /**
     * Failure of fetching the pay order, one above 4021; 4022 is the highest value in the 4000
     * block.
     */
    public static final int MSG_GET_PAY_ORDER_ERROR = 4022;



}

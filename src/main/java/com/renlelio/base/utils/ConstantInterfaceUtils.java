/*
 * Holds shared string constants for a service API: dotted method names such as "user.login", the
 * JSON keys under which results and errors come back, and the error codes those results carry. The
 * method names are dotted identifiers rather than paths, unlike the ".action" paths in
 * ConstantPartOfURL. Codes are strings, so they must be compared with equals against the returned
 * text, not as numbers.
 */
package com.renlelio.base.utils;

public class ConstantInterfaceUtils {
    /* ***********接口************ */
    public static final String URL_GETMONEY_TIME = "services.bank.arrivetime";// 到账时间查询接口
    public static final String URL_MAXMONEY = "services.bank.quota";// 银行卡限额
    public static final String URL_SERVICES_SMS_SEND = "services.sms.send";// 发送短信验证码
    public static final String URL_SERVICES_SMS_CHECK = "services.sms.check";// 校验短信
    public static final String URL_USER_LOGIN = "user.login";// 登录接口
    public static final String URL_USER_REGISTER = "user.register";// 账户注册
    public static final String URL_ACCOUNT_BANK_CANCEL = "account.bank.cancel";// 银行卡解绑
    public static final String URL_TRADE_BILL_LIST = "trade.bill.list";// 获取交易账单列表
    public static final String URL_ACCOUNT_FUND_LIST = "account.fund.list";// 获取资金列表
    public static final String URL_SERVICE_APP_LIST = "services.app.list";// 获取支持第三方列表
    public static final String URL_SERVICE_APP_GET = "services.app.get";// 获取第三方详情
    public static final String URL_GET_ACCOUNT_INFO = "user.get";// 获取账户详情
    public static final String URL_TRADE_BILL_GET = "trade.bill.get";// 获取交易详情
    public static final String URL_USER_PWD_MODIFY = "user.pwd.modify";// 用户修改登录密码
    public static final String URL_CHANGE_ACCOUNT_SEX = "user.gender.update";// 账户性别修改
    /**
     * The value is spelled user.avtar.modify and must be sent exactly as written.
     */
    public static final String URL_CHANGE_IMAGE = "user.avtar.modify";// 账户头像修改
    public static final String URL_BING_PHONE_NUM = "user.mphone.bind";// 绑定手机号
    public static final String URL_ACCOUNT_FUND_GET = "account.fund.get";// 获取资金详情
    public static final String URL_ACCOUNT_PWD_UPDATE = "account.pwd.update";// 资金密码更新
    public static final String URL_USER_PWD_FIND = "user.pwd.find";// 找回登录密码
    public static final String URL_MYBANK_LIST = "account.bank.list";// 我的银行卡列表
    public static final String URL_TRADE_RECHARGE_ADD = "trade.recharge.add";// 充值
    public static final String URL_ACCOUNT_BALANCE_GET = "account.balance.get";// 查询余额
    /**
     * Named without the URL_ prefix that the other method names share, so a search for URL_
     * constants misses it.
     */
    public static final String TRADE_CASH_ADD = "trade.cash.add";// 提现
    public static final String URL_UNBING_PHONE_NUM = "user.mphone.unbind";// 解绑手机号
    public static final String URL_BANK_REAL_NAME_A = "user.auth.bank";// 银行卡实名认证A类
    public static final String URL_ACCOUNT_BANK_ADD = "account.bank.add";// 添加银行卡
    public static final String URL_CHANGE_ACCOUNT_NAME = "user.uname.update";// 昵称修改
    /**
     * Unlike the other services. names, this one has a single segment after the prefix.
     */
    public static final String URL_TRANSFER_SEARCHBANK = "services.listcard";// 根据银行代码查询银行信息
    public static final String URL_TRANSFER_USERTOCARD = "trade.transfer.card";// 转账-用户转银行卡
    public static final String URL_ID_REAL_NAME_A = "user.auth.idno";// 身份证认证A类
    public static final String URL_USER_APP_ADD = "user.app.add";// 授权第三放支付
    public static final String URL_USER_APP_LIST = "user.app.list";// 已授权第三方列表
    public static final String URL_USER_APP_REMOVE = "user.app.remove";// 解绑第三方
    public static final String URL_USER_MPHONE_CHECK = "user.mphone.check";// 校验手机号码
    public static final String URL_TRANSFER_USERTOUSER = "trade.transfer.account";// 用户转用户
    public static final String URL_TRANSFER_CARDTOCARD = "trade.transfer.cardtocard";// 卡转卡
    public static final String URL_TRANSFER_LIST = "trade.transfer.history";// 转账列表
    public static final String URL_SERVICES_BANK_ISCREDIT = "services.bank.iscredit"; // 检查是否信用卡
    // 获取默认支付方式
    public static final String URL_GET_THE_DEFAULT_PAYMENT = "trade.paymethod.get";
    // 设置默认支付方式
    public static final String URL_SET_THE_DEFAULT_PAYMENT = "trade.paymethod.setting";
    /**
     * Keys read from an error object; ERROR_MSG_MSG and RESUTL_MSG share the value "msg", so both
     * name the same JSON field.
     */
    public static final String ERROR_MSG_CODE = "code";
    public static final String ERROR_MSG_MSG = "msg";
    public static final String ERROR_MSG_SUB_CODE = "sub_code";
    public static final String ERROR_MSG_SUB_MSG = "sub_msg";
    /**
     * Result keys, spelled RESUTL_ as they stand; JsonUtil.getZQJSON follows the same path by
     * literal, reading msg then info_msg, and getZQJSONError reads msg then error_msg.
     */
    public static final String RESUTL_STATUS = "status";
    public static final String RESUTL_INFO_MSG = "info_msg";
    public static final String RESUTL_MSG = "msg";
    public static final String RESUTL_INFO = "info";
    public static final String RESUTL_ERROR_MSG = "error_msg";

    // 返回code
    public static final String RESULT_CODE = "resultCode";

    /**
     * Pairs with RESULT_CODE, the key "resultCode", as the key of the text that describes that
     * code.
     */
    public static final String RESUTL_DESC = "resultDesc";

    // 返回密码错误
    public static final String ERROR_CODE_1001 = "1001";
    // 重新登录
    public static final String ERROR_CODE_1002 = "1002";
    // 您输入的密码错误三次，账户已锁定
    public static final String ERROR_CODE_1003 = "1003";
    // 旧密码不能与新密码相同
    public static final String ERROR_CODE_1004 = "1004";

    /**
     * This code carries no description; like the others it is compared as text, so "200" never
     * equals a numeric 200.
     */
    public static final String ERROR_CODE_200 = "200";
    // 当前手机号已经注册
    public static final String ERROR_CODE_2000 = "2000";
    // 短信校验失败
    public static final String ERROR_CODE_2001 = "2001";
    // 用户名已存在
    public static final String ERROR_CODE_2002 = "2002";
    // 账户注册失败
    public static final String ERROR_CODE_2003 = "2003";
    /**
     * Kept as text like every other code here; the names only repeat the values, so a code's
     * meaning has to come from where it is compared.
     */
    public static final String ERROR_CODE_400 = "400";
    public static final String ERROR_CODE_404 = "404";
    public static final String ERROR_CODE_410 = "410";
    // 设置资金密码失败（银行异常）
    public static final String ERROR_CODE_5002 = "5002";
    // 添加银行卡失败
    public static final String ERROR_CODE_5003 = "5003";
    // 资金密码错误，修改失败
    public static final String ERROR_CODE_5004 = "5004";
    // 查询余额失败
    public static final String ERROR_CODE_5005 = "5005";
    /**
     * 503 and 700 have no description here; 503 is a different string from the four-digit 5002 to
     * 5005 above.
     */
    public static final String ERROR_CODE_503 = "503";
    public static final String ERROR_CODE_700 = "700";
}

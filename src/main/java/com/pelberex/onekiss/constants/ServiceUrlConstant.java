/*
 * Collects the backend endpoint locations used by the app. It holds a few root domains, plus
 * request URLs built by appending path segments to three base values read from
 * ApplicationController: SERVICE_URL (account, service, card-info and ticket calls), SERVICE_URL2
 * (detail records) and TRADING_SERVICE_URL (orders, payment, refunds and card initialisation).
 * Every concatenation runs once, during class initialisation and in textual order. Whatever
 * ApplicationController holds at that moment is fixed into the derived strings. The nested Release
 * enum names the build variants.
 */
package com.pelberex.onekiss.constants;

import com.pelberex.onekiss.ApplicationController;

/**
 * 服务URL
 */
public class ServiceUrlConstant {

    /**
     * A bare path with no host part; callers must prefix it with a domain themselves, unlike the
     * constants below that already carry their base.
     */
    public static final String TELECOM_PLUG_URL = "/vendor/app/telecomKap";

    /**
     * Copied once from ApplicationController when this class initialises. Although the field is
     * not final, reassigning it later changes only this field, not the URL constants already
     * concatenated from it. It must stay declared above its users: if it were moved below, those
     * initialisers would read null and produce strings such as "nullsendcode".
     */
    public static String SERVICE_URL = ApplicationController.SERVICE_URL;

    /**
     * Base for the three detail-record endpoints near the end of the class (balance, recharge and
     * transaction records). Like SERVICE_URL, it is non-final, and later writes do not reach the
     * constants already built from it.
     */
    public static String SERVICE_URL2 = ApplicationController.SERVICE_URL2;

    /**
     * Base for every ordering, payment, refund, ticket-claim and card-initialisation path in this
     * class. Each path is appended with no separator, so any trailing slash must come from this
     * value.
     */
    public static final String TRADING_SERVICE_URL = ApplicationController.TRADING_SERVICE_URL;

    /**
     * The root domains here are full scheme-plus-host strings and are not combined with any path
     * inside this class. Their names line up with several Release entries (KISS, KISS_V2,
     * KISS_TFT, KISS_TFT_TEST, DEV, DEMO, CHENGDU_METRO).
     */
    public static final String DOMAIN_KISS_DEMO = "https://appdemo.service.example";
    /**
     * KISS发布版域名
     */
    public static final String DOMAIN_KISS = "https://app.service.example";
    /**
     * KISS_V2发布版域名
     */
    public static final String DOMAIN_KISS_V2 = "https://appv2.service.example";

    /**
     * The only two domains here that pin an explicit port (25000); the others rely on the HTTPS
     * default of 443.
     */
    public static final String DOMAIN_KISS_TFT = "https://ticket.service.example:25000";

    /**
     * The test counterpart of DOMAIN_KISS_TFT, using the same port and scheme.
     */
    public static final String DOMAIN_KISS_TFT_TEST = "https://ticket-test.service.example:25000";

    /**
     * Development-environment root, matching the DEV release entry.
     */
    public static final String DOMAIN_KISS_DEV = "https://appdev.service.example";

    /**
     * Unlike the other domains, this is a raw private-network IP address rather than a hostname.
     */
    public static final String DOMAIN_KISS_CHENGDU_METRO = "https://192.168.10.5";

    /**
     * Demo测试域名
     */
    public static final String DOMAIN_DEMO = "https://demo.service.example";

    // 无账户支付接口
    public static String CD_BANK_SERVICE_URL = SERVICE_URL + "pay/cdbankPay";


    // 发送验证码
    public static final String SEND_CODE_URL = SERVICE_URL + "sendcode";
    // 注册接口
    public static final String REGIST_URL = SERVICE_URL + "regist";
    // 用户卷
    public static final String COUPONS_URL = SERVICE_URL + "userVolume";
    // 使用现金卷
    public static final String COUPONS_USE_URL = SERVICE_URL + "useVolume";
    // 检测版本
    public static final String CHECK_VERSION_URL = SERVICE_URL + "kissVerByChannel";
    // 登录
    public static final String LOGIN_URL = SERVICE_URL + "login";
    // 忘记密码
    public static final String RETRIEVE_PASSWORD_URL = SERVICE_URL + "retrievePassword";
    // 修改密码
    public static final String UPDATE_PASSWORD = SERVICE_URL + "updatePassword";
    // 获取城市
    public static final String CITYS_URL = SERVICE_URL + "citys";
    // 根据名称获取城市
    public static final String CITY_BY_NAME_URL = SERVICE_URL + "cityByName";
    // 首页服务推荐
    public static final String RECOMM_BY_SERVICE_URL = SERVICE_URL + "serviceRecommByCode";
    // 首页广告
    public static final String Ad_URL = SERVICE_URL + "advePicByCode";
    // 全部服务
    public static final String ALL_SERVICE_URL = SERVICE_URL + "serviceAll";
    // 我的服务列表
    public static final String SERVICE_LIST_URL = SERVICE_URL + "serviceList";
    // 用户服务记录
    public static final String USER_SERVICE_URL = SERVICE_URL + "userService";
    // 用户历史服务
    public static final String REFUND_USER_SERVICE_URL = SERVICE_URL + "refundUserService";
    // 服务详情
    public static final String VCARD_PACK_URL = SERVICE_URL + "vcardPack";
    // 删除虚拟卡
    public static final String DELETE_USERVCARD_URL = SERVICE_URL + "deleteUserVcard";
    // 删除用户服务
    public static final String DELETE_USERSERVICE_URL = SERVICE_URL + "deleteUserService";

    //服务详情
    public static final String ETICKET_PACK_URL = SERVICE_URL + "eticketPack";
    //电子票申领
    public static final String OPEN_SERVICE_REQUEST = TRADING_SERVICE_URL + "business";
    //卡初始化（获取密钥）
    public static final String GET_KEY = TRADING_SERVICE_URL + "cardinit";
    //个人信息
    public static final String USER_INFO = SERVICE_URL + "user";
    //未读电子票和优惠卷次数
    public static final String USREAD_ETICKET = SERVICE_URL + "unreadEticketAndVolume";
    //未读新闻数量
    public static final String UNREAD_NEWS = SERVICE_URL + "unreadNews";
    //    充值或支付详情
    public static final String BILL_DETAIL = SERVICE_URL + "getPaymentInfo";
    //    未读新消息数量
    public static final String UNREAD_NEWNO = SERVICE_URL + "unreadNewNo";

    //    服务电子票详情
    public static final String SERVICE_ETICKET_DETAIL = SERVICE_URL + "serviceEticketDetail";

    //    电子票详情
    public static final String ETICKET_DETAIL = SERVICE_URL + "eticketDetail";

    //注销登录
    public static final String LOG_OUT = SERVICE_URL + "logout";
    //   服务虚拟卡详情
    public static final String SERVICE_VCARD_DETAIL = SERVICE_URL + "serviceVcardDetail";
    //   虚拟卡开通详情
    public static final String SERVICE_VCARD_OPEN_DETAIL = SERVICE_URL + "vcardDetail";
    //   开通虚拟卡
    public static final String SERVICE_VCARD_OPEN = SERVICE_URL + "openVcard";
    //虚拟卡充值
    public static final String SERVICE_VCARD_RECHARGE_INFO = SERVICE_URL + "vcardRechargeInfo";
    //实体卡充值
    public static final String SERVICE_RCARD_RECHARGE_INFO = SERVICE_URL + "rcardRechargeInfo";
    // 提交订单
    public static final String SUBMIT_ORDER_URL = TRADING_SERVICE_URL + "order";
    // 发起支付（请求数字签名）
    public static final String PAY_REQUEST_URL = TRADING_SERVICE_URL + "payrqst";
    // 获取支付结果
    public static final String PAY_RESULT_URL = TRADING_SERVICE_URL + "payresult";
    // 获取授权ID
    public static final String PAY_CONFIRM_URL = TRADING_SERVICE_URL + "getservice";
    // 获取结果
    public static final String PAY_COMPLETION_URL = TRADING_SERVICE_URL + "order";
    //    支付方式 （服务）
    public static final String SERVICE_PAY_TYPE = SERVICE_URL + "servicePayType";
    //    用户操作行为
    public static final String USER_OPERATION = SERVICE_URL + "userOperation";
    //    用户实名认证
    public static final String AUTH = SERVICE_URL + "updateUser";
    //   退货申请
    public static final String REFUND_APPLY = TRADING_SERVICE_URL + "returnapply";
    //   退货请求
    public static final String REFUND_REQUEST = TRADING_SERVICE_URL + "returnrqst";
    //    退货确认
    public static final String REFUND_CONFONFIRM = TRADING_SERVICE_URL + "returnconfirm";
    // 现金劵领取历史
    public static final String USREAD_DRAWVOLUME = SERVICE_URL + "drawVolume";
    //   领取用户免费票请求
    public static final String RECEIVE_COMPLIMENTARY_TICKET = TRADING_SERVICE_URL + "gettickets";

    //    判断用户是否在线
    public static final String CHECKUSERON = SERVICE_URL + "checkUserON";
    //    推送ChannelId上传
    public static final String UPLOAD_CHANNELID = SERVICE_URL + "setChannelId";
    // 服务开通
    public static final String SERVICE_OPEN = SERVICE_URL + "saveUserService";
    //自贡虚拟卡开通和充值
    public static final String ZI_GONG_ONE_AND_TOW = TRADING_SERVICE_URL + "zgcardinit";
    //自贡IC卡充值
    public static final String ZI_GONG_RECHARGE = TRADING_SERVICE_URL + "zgtreload";
    //上传手机信息
    public static final String UPLOAD_USER_PHONE_INFO = SERVICE_URL + "savePhoneUseInfo";
    //成都地铁服务详情
    public static final String CHENGDU_METRO_SERVICE_DETAIL = SERVICE_URL + "cdMetroServiceInfo";
    //成都地铁切换路线
    public static final String CHENGDU_METRO_LINEANDSTATION = SERVICE_URL + "cdMetroLineAndStation";
    //成都地铁计算价格
    public static final String CHENGDU_METRO_PRICE = SERVICE_URL + "cdMetroStationFare";
    //绵阳IC卡充值
    public static final String MIAN_YANG_RECHARGE = TRADING_SERVICE_URL + "mztreload";
    //绵阳IC卡初始化
    public static final String MIAN_YANG_PERSONALIZATION = TRADING_SERVICE_URL + "mztcardinit";

    //车载ETC充值服务开通或充值
    public static final String CITICBANK_ETC_RECHARGE_REQUEST = TRADING_SERVICE_URL + "zxreload";
    //车载ETC充值初始化
    public static final String GET_INIT_RECHARGE_APDU = TRADING_SERVICE_URL + "reloadinit";

    //虚拟卡黑名单
    public static final String VCARD_BLACK_LIST = SERVICE_URL + "vcradBlaclist";

    //无账户登录接口
    public static final String FreeLogin = SERVICE_URL + "freeLogin";
    /**
     * 天府通电子票初识化
     */
    public static final String TIAN_FU_TONG_CARD = TRADING_SERVICE_URL + "tftcard";

    /**
     * 平安银行充值接口路由
     */
    public static final String PING_AN_BANK_URL = ApplicationController.DOMAIN + "/pay/pinganbankPay";

    /**
     * Enumerates the release variants. Only some entries have a matching DOMAIN_ constant in this
     * class, while the city-specific UAT and production entries have none here. Inserting entries
     * in the middle shifts the ordinal() of every later constant.
     */
    public enum Release {
        KISS,
        KISS_V2,
        KISS_TFT,
        KISS_TFT_TEST,
        DEV,
        TEST,
        DEMO,
        CHENGDU_METRO,
        KISS_GUANGAN_UAT, KISS_YIBIN_UAT, KISS_ABA_UAT, KISS_GUANGAN, KISS_YIBIN, KISS_ABA, KISS_NANCHONG_UAT, KISS_NANCHONG
    }

    //金融ic卡车载
    public static final String ICCARD_OPEN_SERVICE_REQUEST = TRADING_SERVICE_URL + "icbusiness";

    /**
     * 银行卡消费初始化
     */
    public static final String CARD_CONSUME_INIT = TRADING_SERVICE_URL + "consumerqst";

    /**
     * This resolves to the same "consumerqst" path as CARD_CONSUME_INIT, so the two names produce
     * identical request URLs.
     */
    public static final String CARD_CONSUME_REQUEST = TRADING_SERVICE_URL + "consumerqst";

    /**
     * Also the same "consumerqst" path. The init, request and confirm steps all post to one URL
     * and differ only in what the caller sends, in the same way that SUBMIT_ORDER_URL and
     * PAY_COMPLETION_URL both end in "order".
     */
    public static final String CARD_CONSUME_CONFIRM = TRADING_SERVICE_URL + "consumerqst";

    //详情服务（余额记录）
    public static final String SERVICE_MESS_BALANCE_DETAIL = SERVICE_URL2 + "selectYe";

    //详情服务（充值记录）
    public static final String SERVICE_MESS_RECHARGE_DETAIL = SERVICE_URL2 + "recharge";

    //详情服务（交易记录）
    public static final String SERVICE_MESS_TXNDATAS = SERVICE_URL2 + "txnDatas";

    /**
     * Qualifying the base with the class name has the same effect as the unqualified
     * TRADING_SERVICE_URL used elsewhere. The path follows the city reload pattern of zgtreload
     * and mztreload.
     */
    public static final String YBRELOAD_URL = ServiceUrlConstant.TRADING_SERVICE_URL + "ybreload";

}

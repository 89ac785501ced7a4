/*
 * Shows the detail of one payment order. onCreate reads the order id from the intent's
 * "paymentOrderId" extra, then posts userId, token and that id to the bill-detail service. A
 * successful reply goes through loadBillDetailInfo, which parses it into a BillingDetail, fills
 * the labels in updateViewContent and stores the raw reply in a cache keyed per user and order. On
 * a network error the cached text for the same key is read back and rendered without being saved
 * again. A service error reply, or an empty reply or cache result, closes the screen.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelberex.onekiss.R;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.app.AppManager;
import com.pelberex.onekiss.bean.BillingDetail;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.CacheDataHelper;
import com.pelberex.onekiss.net.CacheDataResultListener;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.util.CommonUtils;
import com.pelberex.onekiss.util.DateUtil;
import com.pelberex.onekiss.util.DensityUtil;
import com.pelberex.onekiss.util.MathExtend;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.TitleBuilder;
import com.pelberex.onekiss.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class BillDetailActivity extends OneKissBaseActivity {
	private Activity activity;
	
	private String paymentOrderId;
	private LinearLayout layoutBody;
	private TextView tvServiceName,tvMoney,tvTradeState,tvOrderIdName,tvOrderId,tvBillStateName,tvBillState,
	tvPayTypeName,tvPayType,tvTenantName,tvTenant,tvTradingTimeName,tvTradingTime;
	
	/**
	 * Last parsed reply; it is set only in loadBillDetailInfo and read by updateViewContent.
	 */
	private BillingDetail billingDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);
		activity = this;
		initTitleBar();
		// initView has to run before getBillDetailInfo, because it reads paymentOrderId, which the
		// request and the cache key use, and it binds the views that the response callback writes
		// to.
		initView();
		getBillDetailInfo();
	}
	
	
	private void initTitleBar() {
		new TitleBuilder(this)
		.setLeftImage(com.pelberex.onekiss.R.drawable.iv_back)
		.setTitleText("账单明细")
		.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back always reports RESULT_OK to the caller, whatever the load outcome was.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	
	@Override
	public void initView() {
		paymentOrderId = getIntent().getStringExtra("paymentOrderId");
		
		layoutBody = (LinearLayout) findViewById(com.pelberex.onekiss.jtt.R.id.layoutBody);
		tvServiceName = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvServiceName);
		tvMoney = (TextView) findViewById(com.pelberex.onekiss.R.id.tvMoney);
		tvTradeState = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvTradeState);
		tvOrderIdName = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvOrderIdName);
		tvOrderId = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvOrderId);
		tvBillStateName = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvBillStateName);
		tvBillState = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvBillState);
		tvPayTypeName = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvPayTypeName);
		tvPayType = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvPayType);
		tvTenantName = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvTenantName);
		tvTenant = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvTenant);
		tvTradingTimeName = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvTradingTimeName);
		tvTradingTime = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tvTradingTime);
		
		TextView tvCopyRight = (TextView) findViewById(com.pelberex.onekiss.R.id.tvCopyRight);
		ServiceUrlConstant.Release release = AppManager.getInstance().getServerEnvironment();
		String verName;
		switch (release) {
		case KISS:
			verName = getString(com.pelberex.onekiss.jtt.R.string.version_beta);
			break;
		case KISS_V2:
			verName = getString(com.pelberex.onekiss.jtt.R.string.version_beta_v2);
			break;
		case DEV:
			verName = getString(com.pelberex.onekiss.jtt.R.string.version_dev);
			break;
		case TEST:
			verName = getString(com.pelberex.onekiss.jtt.R.string.version_test);
			break;
		default:
			verName = getString(com.pelberex.onekiss.jtt.R.string.version_beta_v2);
			break;
		}
		
		tvCopyRight.setText(getText(com.pelberex.onekiss.R.string.copyright) + CommonUtils.getVersion(this) + verName);
		tvCopyRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.showToast(BillDetailActivity.this, "手机屏幕分辨率:"+DensityUtil.getScreenWidth(BillDetailActivity.this)+"*"+DensityUtil.getScreenHeight(BillDetailActivity.this), Toast.LENGTH_LONG);
			}
		});
	}
	
	
	private void getBillDetailInfo() {
		String url = ServiceUrlConstant.BILL_DETAIL;
		Map<String, String> params = new HashMap<String, String>();
		final String userId = SharePreferenceManager.instance().getUserId(activity);
		final String token = SharePreferenceManager.instance().getToken(activity);
		params.put("userId", userId);
		params.put("token", token);
		params.put("paymentOrderId",paymentOrderId);
		// The cache key is the URL, "_", the user id, "_" and the order id, so cached entries are kept per user and order.
		final String cacheUrl = url+"_"+userId+"_"+paymentOrderId;
		VolleyNetworkHelper.doPostResultString(activity, url, params, "正在查询，请稍候...", new VolleyNetworkHelper.PostResponseCallBack() {
			@Override
			public void SuccResponse(String res) {
				loadBillDetailInfo(cacheUrl, res, false);
			}
			
			@Override
			public void NetErrorResponse() {
				// With no network, the reply last saved for this user and order is read with the
				// long cache model. It is passed on with fromCache true so that it is not written
				// back.
				CacheDataHelper.getInstance(activity).getJSONCache(cacheUrl,CacheDataHelper.ConfigCacheModel.CONFIG_CACHE_MODEL_LONG,new CacheDataResultListener() {
					@Override
					public void backCacheDataResult(String res) {
						loadBillDetailInfo(cacheUrl, res, true);
					}
				});
			}
			
			@Override
			public void LogoutResponse() {
			}
			
			@Override
			public void ErrorResponse(String code, String msg) {
				// A service-side error closes the screen, and this callback shows no message of
				// its own.
				finish();
			}
		}, true);
	}
	/**
	 * There are three outcomes. Null or empty text, whether it came from the network or from the
	 * cache, shows the network-error toast and finishes. Text that parses to null keeps the screen
	 * open and shows a toast. A parsed object is displayed and, only when it came from the
	 * network, saved under cacheUrl.
	 */
	private void loadBillDetailInfo(String cacheUrl, String res, boolean fromCache) {
		if (!StringUtils.isEmptyNull(res)) {
			billingDetail = JSON.parseObject(res, BillingDetail.class);
			if (billingDetail!=null) {
				updateViewContent();
				if (!fromCache) {
					CacheDataHelper.getInstance(activity).saveJSONCache(res, cacheUrl);
				}
			}
			else {
				ToastUtils.showToast(getApplicationContext(), "服务器未返回数据", Toast.LENGTH_SHORT);
			}
		}
		else {
			ToastUtils.showToast(activity, activity.getString(com.pelberex.onekiss.jtt.R.string.net_err), Toast.LENGTH_LONG);
			finish();
		}
	}
	/**
	 * TXN_TYPE 1 is shown with a plus sign, and types 2 and 3 with a minus sign, so type 2 with
	 * TXN_AMT 1500 shows -15.00元. Within each type, TXN_STATE 0, 1 and 2 pick the success, failure
	 * and in-progress texts, and any other state leaves those two views unchanged. An unlisted
	 * type sets no labels at all, yet the body is still made visible at the end.
	 */
	private void updateViewContent() {
		tvServiceName.setText(billingDetail.getSERVICE_NAME());
		String money = getYuan(billingDetail.getTXN_AMT());
		String time = DateUtil.dateTransformation(billingDetail.getTXN_TIME());
		String paytype = getPaymentType(billingDetail.getPAYMENT_TYPE());
		switch (billingDetail.getTXN_TYPE()) {
		case 1:
			tvMoney.setText("+"+money+"元");
			/**
			 * 	1 充值
	 			2 退款
	 			3 冲正
			 */
			if (billingDetail.getTXN_STATE()==0) {
				tvTradeState.setText("充值成功");
				tvBillState.setText("支付完成");
			}
			else if (billingDetail.getTXN_STATE()==1) {
				tvTradeState.setText("充值失败");
				tvBillState.setText("支付失败");
			}
			else if (billingDetail.getTXN_STATE()==2) {
				tvTradeState.setText("交易请求中");
				tvBillState.setText("正在处理");
			}
			tvOrderIdName.setText("订单号");
			tvOrderId.setText(billingDetail.getPAYMENT_ORDER_ID());
			tvBillStateName.setText("订单状态");
			tvPayTypeName.setText("支付方式");
			tvPayType.setText(paytype);
			tvTenantName.setText("商户名称");
			tvTenant.setText(billingDetail.getMERCHANT_NAME());
			tvTradingTimeName.setText("充值时间");
			tvTradingTime.setText(time);
			break;
		case 2:
			tvMoney.setText("-"+money+"元");
			if (billingDetail.getTXN_STATE()==0) {
				tvTradeState.setText("退款成功");
				tvBillState.setText("退款完成");
			}
			else if (billingDetail.getTXN_STATE()==1) {
				tvTradeState.setText("退款失败");
				tvBillState.setText("退款失败");
			}
			else if (billingDetail.getTXN_STATE()==2) {
				tvTradeState.setText("交易请求中");
				tvBillState.setText("正在处理");
			}
			tvOrderIdName.setText("退单号");
			tvOrderId.setText(billingDetail.getPAYMENT_ORDER_ID());
			tvBillStateName.setText("退单状态");
			tvPayTypeName.setText("支付方式");
			tvPayType.setText(paytype);
			tvTenantName.setText("商户名称");
			tvTenant.setText(billingDetail.getMERCHANT_NAME());
			tvTradingTimeName.setText("退款时间");
			tvTradingTime.setText(time);
			break;
		case 3:
			tvMoney.setText("-"+money+"元");
			if (billingDetail.getTXN_STATE()==0) {
				tvTradeState.setText("撤销成功");
				tvBillState.setText("撤销完成");
			}
			else if (billingDetail.getTXN_STATE()==1) {
				tvTradeState.setText("撤销失败");
				tvBillState.setText("撤销失败");
			}
			else if (billingDetail.getTXN_STATE()==2) {
				tvTradeState.setText("交易请求中");
				tvBillState.setText("正在处理");
			}
			tvOrderIdName.setText("撤销单号");
			tvOrderId.setText(billingDetail.getPAYMENT_ORDER_ID());
			tvBillStateName.setText("撤销状态");
			tvPayTypeName.setText("支付方式");
			tvPayType.setText(paytype);
			tvTenantName.setText("商户名称");
			tvTenant.setText(billingDetail.getMERCHANT_NAME());
			tvTradingTimeName.setText("撤销时间");
			tvTradingTime.setText(time);
			break;
		}
		layoutBody.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps the numeric PAYMENT_TYPE to a payment channel name. Zero, or any value outside 1 to 5,
	 * gives 未知.
	 */
	private String getPaymentType(int type) {
		String str = "未知";
		switch (type) {
		case 1:
			str = "银联";
			break;
		case 2:
			str = "成都银行";
			break;
		case 3:
			str = "微信";
			break;
		case 4:
			str = "翼支付";
			break;
		case 5:
			str = "支付宝";
			break;
		}
		return str;
	}


	private String getMoney(String money) {
		String s = null;
		if (money.length() > 0) {
			double x = Double.parseDouble(money);
			DecimalFormat df = new DecimalFormat("#0.00");
			s = df.format(x);
		} else {
			s = String.valueOf("0.00");
		}
		return s;
	}
	/**
	 * 分转元
	 * @param fen
	 * @return
	 */
	private String getYuan(long fen) {
		// Positive fen amounts are divided by 100 to two places and formatted with two decimals,
		// so 12345 gives 123.45. Zero or a negative value is returned as the plain integer, so 0
		// gives "0" rather than "0.00".
		String s = null;
		if(fen > 0){
			double x =MathExtend.divide(fen , 100.0, 2);
			DecimalFormat df = new DecimalFormat("#0.00");
			s = df.format(x);
		}else {
			s = String.valueOf(fen);
		}
		return s;
	}
	
	@Override
	public Activity getCurrentActivity() {
		return null;
	}
}

/*
 * Shows the user's coupons in a list. onCreate sets up the title bar and binds an empty list to
 * CouponsItemAdapter. It then posts the stored user id and token to the coupons address. The reply
 * is parsed as a JSON array of CouponsBean and handed to the adapter. A logout reply clears the
 * token and opens the login screen.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.adapter.CouponsItemAdapter;
import com.pelberex.onekiss.bean.CouponsBean;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.TitleBuilder;
import com.pelberex.onekiss.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券
 */
public class CouponsActivity extends OneKissBaseActivity {

	private Activity activity;
	private CouponsItemAdapter adapter;
	private TextView myText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons);
		activity = this;
		new TitleBuilder(this).setLeftImage(R.drawable.iv_back).setTitleText(getString(R.string.couponsActivity))
				.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// initView must run before loadCoupons, because the callbacks use adapter and myText.
		initView();
		loadCoupons();
	}

	@Override
	public void initView() {
		ListView listView = (ListView) findViewById(R.id.mListView);
		myText = (TextView) findViewById(R.id.myText);
		// The empty view shows whenever the adapter has no rows, so the messages set below are
		// visible only while the list is empty.
		listView.setEmptyView(myText);
		adapter = new CouponsItemAdapter(this, new ArrayList<CouponsBean>());
		listView.setAdapter(adapter);
	}

	private void loadCoupons() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", SharePreferenceManager.instance().getUserId(this));
		params.put("token", SharePreferenceManager.instance().getToken(this));
		VolleyNetworkHelper.doPostResultString(this, ServiceUrlConstant.COUPONS_URL, params, "努力加载中...",
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						List<CouponsBean> list = JSON.parseArray(result, CouponsBean.class);
						// A null or empty list shows the no-coupons text, and the adapter is left
						// as it is.
						if (list == null || list.isEmpty()) {
							myText.setText("暂无优惠券");
						} else {
							adapter.refreshList(list, null);
						}
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						myText.setText("加载失败，请重试");
						ToastUtils.showToast(activity, msg, Toast.LENGTH_LONG);
					}

					@Override
					public void NetErrorResponse() {
						myText.setText("加载失败，请重试");
						ToastUtils.showToast(activity, getString(com.pelberex.onekiss.jtt.R.string.net_err), Toast.LENGTH_LONG);
					}

					@Override
					public void LogoutResponse() {
						// The saved token is cleared before the login screen opens, and this
						// screen finishes so that back does not return to it.
						SharePreferenceManager.instance().saveToken(activity, "");
						Intent intent = new Intent(activity, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}, true);
	}

	@Override
	public Activity getCurrentActivity() {
		return this;
	}
}

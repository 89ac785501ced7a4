/*
 * Shows the signed-in user's profile (account, ID document type, masked document number and
 * verification state) and lets the user sign out or open the verification center. onCreate reads
 * the stored token. With no token it sends the user to LoginActivity under request code 1.
 * Otherwise getInfo posts the userId and token to the user-info service. A successful reply is
 * parsed and shown by loadPersonInfo and updateViewContent, then cached under the service URL plus
 * the userId; a network failure falls back to that cache. The verification state is also kept in
 * SharePersistent under "auth_state", so fillAuthViewState can draw it before any reply arrives.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.uitl.SharePersistent;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.PersonInfoItem;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.CacheDataHelper;
import com.pelberex.onekiss.net.CacheDataResultListener;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.TitleBuilder;
import com.pelberex.onekiss.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PersonInfoActivity extends OneKissBaseActivity implements android.view.View.OnClickListener {

	private TextView tvName;
	private TextView tvPhoneString;
	private TextView tvIDCardType;
	private TextView tvIDCard;
	private Button btnSignOut;
	
	//认证
	private LinearLayout layout_auth;//认证中心
	/**
	 * Extra key used both to send personInfoItem to AuthCenterActivity and to read the updated
	 * item back in onActivityResult.
	 */
	public static String REQUEST_AUTH = "auth";
	/**
	 * Request code for the verification center, kept apart from code 1, which onActivityResult
	 * treats as the login result.
	 */
	private final static int REQUEST_AUTH_CODE = 0x100;
	private ImageView iv_auth;
	private ImageView iv_rightImg;
	/**
	 * Values read by fillAuthViewState: 2 is under review, 3 is approved, and 1 or any other value
	 * is unverified.
	 */
	private int auth_state;
	
	TitleBuilder titleBuilder;
	PersonInfoItem personInfoItem;
	
	private Activity activity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		
		activity = this;
		
		// initView runs before the token check, so the last saved verification state is drawn even
		// when a login is still pending.
		initView();
		initTitleBar();
		initEvent();
		
		String token = SharePreferenceManager.instance().getToken(this);
		// The activity's own intent is reused with its class switched to LoginActivity and is_skip
		// set; onActivityResult refetches on RESULT_OK and closes this screen otherwise.
		if(StringUtils.isEmptyNull(token)) {
			Intent intent = this.getIntent();
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("is_skip", true);
			startActivityForResult(intent,1);
		} else {
			getInfo();
		}
		
		//将当前的activity加入ApplicationController
		ApplicationController.getInstance().addCurrentActivity(this);
	}
	
	/**
	 * The cache key is the URL plus "_" plus the userId, so each user's profile is cached
	 * separately; for userId "42" the key ends in "_42".
	 */
	private void getInfo() {
		final String url = ServiceUrlConstant.USER_INFO;
		Map<String,String> params = new HashMap<String, String>();
		final String userId = SharePreferenceManager.instance().getUserId(activity);
		final String token = SharePreferenceManager.instance().getToken(activity);
		params.put("userId",userId);
		params.put("token", token);
		
		final String cacheUrl = url+"_"+userId;
		
		VolleyNetworkHelper.doPostResultString(activity, url, params, "正在获取数据，请稍候...", new VolleyNetworkHelper.PostResponseCallBack() {
			@Override
			public void ErrorResponse(String code, String message) {
				// A server-side error closes the screen rather than showing stale data.
				PersonInfoActivity.this.finish();
			}
			
			@Override
			public void NetErrorResponse() {
				// Reads the long-lived cache and passes its result with cache set to true, so
				// loadPersonInfo does not save it again.
				CacheDataHelper.getInstance(activity).getJSONCache(cacheUrl, CacheDataHelper.ConfigCacheModel.CONFIG_CACHE_MODEL_LONG, new CacheDataResultListener() {
					@Override
					public void backCacheDataResult(String result) {
						loadPersonInfo(cacheUrl,result,true);
					}
				});
			}
			
			@Override
			public void SuccResponse(String result) {
				loadPersonInfo(cacheUrl,result,false);
			}
			
			@Override
			public void LogoutResponse() {
				// Clears the stored token and userId, then reopens login under request code 1, the
				// same path onCreate takes when no token is stored.
				SharePreferenceManager.instance().saveToken(activity, "");
				SharePreferenceManager.instance().saveUserId(activity, "");
				Intent intent = PersonInfoActivity.this.getIntent();
				intent.setClass(PersonInfoActivity.this, LoginActivity.class);
				intent.putExtra("is_skip", true);
				PersonInfoActivity.this.startActivityForResult(intent,1);
			}
		},true);
	}
	
	/**
	 * 根据返回的json数据加载用户信息
	 * @param url
	 * @param result
	 * @param cache
	 */
	private void loadPersonInfo(String url, String result, boolean cache) {
		// An empty or null result, whether it comes from the server or the cache, shows the
		// network-error toast and closes the screen.
		if(!StringUtils.isEmptyNull(result)) {
			personInfoItem = JSON.parseObject(result, PersonInfoItem.class);
			if(personInfoItem != null) {
				updateViewContent();
				
				// Only fresh server data is written to the cache; data that came from the cache is
				// left as it is.
				if(!cache) {
					CacheDataHelper.getInstance(activity).saveJSONCache(result, url);
				}
			} else {
				ToastUtils.showToast(getApplicationContext(), "服务器返回数据为空", Toast.LENGTH_SHORT);
			}
		} else {
			ToastUtils.showToast(activity, activity.getString(com.pelberex.onekiss.jtt.R.string.net_err), Toast.LENGTH_LONG);
			finish();
		}
	}

	/**
	 * 退出登录
	 */
	private void signOut(){
		// The error and logout callbacks below do nothing. On success LoginActivity is started
		// without a request code, so its result never reaches onActivityResult here.
		Map<String, String> params = new HashMap<>();
		params.put("userId", SharePreferenceManager.instance().getUserId(this));
		params.put("token", SharePreferenceManager.instance().getToken(this));
		
		VolleyNetworkHelper.doPostResultString(activity, ServiceUrlConstant.LOG_OUT, params, "正在退出，请稍等...", new VolleyNetworkHelper.PostResponseCallBack() {
			@Override
			public void ErrorResponse(String code, String message) {
			}
			
			@Override
			public void NetErrorResponse() {
				ToastUtils.showToast(activity, activity.getString(com.pelberex.onekiss.jtt.R.string.net_err), Toast.LENGTH_LONG);
			}
			
			@Override
			public void SuccResponse(String result) {
				ApplicationController.getInstance().logout();
				//设置跳过
				Intent intent = PersonInfoActivity.this.getIntent();
				intent.putExtra("is_skip", true);
				intent.setClass(PersonInfoActivity.this,LoginActivity.class);
				PersonInfoActivity.this.startActivity(intent);
				ToastUtils.showToast(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT);
			}
			
			@Override
			public void LogoutResponse() {
			}
		}, true);
	}
	
	private View.OnClickListener authClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The profile is null until a reply or cached copy has been parsed, so the
			// verification center cannot be opened before then.
			if(personInfoItem == null) {
				ToastUtils.showToast(getApplicationContext(), "个人信息为空", Toast.LENGTH_SHORT);
			} else {
				Intent intent = PersonInfoActivity.this.getIntent();
				intent.putExtra(REQUEST_AUTH, personInfoItem);
				intent.setClass(PersonInfoActivity.this, AuthCenterActivity.class);
				startActivityForResult(intent, REQUEST_AUTH_CODE);
			}
		}
	};
	
	private void initTitleBar() {
		titleBuilder = new TitleBuilder(this)
		.setLeftImage(R.drawable.iv_back)
		.setTitleText(getString(R.string.personInfoActivity))
		.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void initView() {
		tvName = (TextView) findViewById(R.id.tv_name1);
		tvPhoneString = (TextView) findViewById(R.id.tv_phoneString);
		tvIDCardType = (TextView) findViewById(R.id.tv_idCardType);
		tvIDCard = (TextView) findViewById(R.id.tv_idCard);
		btnSignOut = (Button) findViewById(R.id.btn_SignOut);
		
		layout_auth = (LinearLayout) findViewById(R.id.layout_auth);
		iv_auth = (ImageView) findViewById(R.id.iv_auth);
		layout_auth.setOnClickListener(authClickListener);
		iv_rightImg = (ImageView) findViewById(R.id.iv_rightImg);
		
		// Draws the verification row from the last saved state; updateViewContent replaces it once
		// the profile loads.
		auth_state = SharePersistent.getInt(this, "auth_state");
		fillAuthViewState(auth_state);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// For code 1 the profile is fetched again with the new token. For REQUEST_AUTH_CODE the
		// verification center returns the updated item under REQUEST_AUTH, and it is shown only if
		// present.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 登录
				//重新获取个人信息
				getInfo();
				break;
			case REQUEST_AUTH_CODE:
				personInfoItem = (PersonInfoItem) data.getSerializableExtra(REQUEST_AUTH);
				if(personInfoItem != null) {
					updateViewContent();
				}
				break;
			}
		} else {				
			// A cancelled login closes this screen because there is no profile to show; any other
			// cancelled request leaves the screen open.
			switch(requestCode) {
			case 1://（登录）
				finish();
				break;
			default:
				break;	
			}
		}
	}
	
	/**
	 * 填充认证中心界面
	 */
	private void fillAuthViewState(int auth_state) {
		// States 2 and 3 disable the row and hide the arrow so the verification center cannot be
		// reopened; state 1 and all other values keep it clickable.
		switch(auth_state){
		case 1:
			iv_auth.setImageResource(R.drawable.auth_unaudit);
			layout_auth.setEnabled(true);
			iv_rightImg.setVisibility(View.VISIBLE);
			break;
		case 2://审核中  不允许用户使用点击进入认证中心
			iv_auth.setImageResource(R.drawable.auth_auditing);
			layout_auth.setEnabled(false);
			iv_rightImg.setVisibility(View.GONE);
			break;
		case 3://审核通过 不允许用户使用点击进入认证中心
			iv_auth.setImageResource(R.drawable.auth_audited);
			layout_auth.setEnabled(false);
			iv_rightImg.setVisibility(View.GONE);
			break;
		default://未认证
			iv_auth.setImageResource(R.drawable.auth_unaudit);
			layout_auth.setEnabled(true);
			iv_rightImg.setVisibility(View.VISIBLE);
			break;
		
		}
	}
	
	private void initEvent() {
		btnSignOut.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_SignOut:
			signOut();
			break;
		}
	}
	
	/**
	 * 更新用户信息
	 */
	private void updateViewContent() {
		tvName.setText(personInfoItem.getACC_ID());
		String idCardType = "";
		// Only types above 0 go through the switch: types 1 to 7 get their labels, types above 7
		// leave the label empty, and 0 or below shows 身份证.
		if(personInfoItem.getPAPER_TYPE() >0) {
			int type = personInfoItem.getPAPER_TYPE();
			switch(type) {
			case 0:
				idCardType = "身份证";
				break;
			case 1:
				idCardType = "护照";
				break;
			case 2:
				idCardType = "军官证";
				break;
			case 3:
				idCardType = "士兵证";
				break;
			case 4:
				idCardType = "武警身份证";
				break;
			case 5:
				idCardType = "港澳台通行证";
				break;
			case 6:
				idCardType = "台胞证";
				break;
			case 7:
				idCardType = "驾驶证";
				break;
			}
			tvIDCardType.setText(idCardType);
		} else {
			tvIDCardType.setText("身份证");
		}
		tvPhoneString.setText(personInfoItem.getACC_ID());
		if(!StringUtils.isEmptyNull(personInfoItem.getPAPER_NO())) {
			String no = "";
			// Numbers longer than 14 characters keep the first 6 characters and everything from
			// index 14 on, with ten asterisks in place of characters 6 to 13. For an 18-character
			// number this gives 6 leading characters, ten asterisks and the last 4. Shorter
			// numbers are shown in full.
			if(personInfoItem.getPAPER_NO().length()>14) {
				no = personInfoItem.getPAPER_NO().substring(0, 6);
				no += "**********";
				no += personInfoItem.getPAPER_NO().substring(14);
			} else {
				no = personInfoItem.getPAPER_NO();
			}
			tvIDCard.setText(no);
		} else {
			// With no document number, twenty asterisks are shown instead.
			tvIDCard.setText("********************");
		}
		
		// The server's AUTH_TYPE overwrites the saved state, so the next visit draws the current
		// state before the request finishes.
		auth_state = personInfoItem.getAUTH_TYPE();//个人信息获取后认证中心item项的状态值进行更改
		SharePersistent.savePerference(this, "auth_state", auth_state);
		fillAuthViewState(auth_state);
	}

	@Override
	public Activity getCurrentActivity() {
		// Returns the reference set in onCreate; it is null before that point.
		return activity;
	}
}

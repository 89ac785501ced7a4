/*
 * Shows the system messages stored for the current account and refreshes them from the server.
 * onCreateView first lists what is already saved, then posts for unread messages. A non-empty
 * reply is saved and the list is rebuilt from the store, so the screen always reads the database
 * and never the reply itself. msgs is built in the same loop as the adapter rows, and the click
 * listener relies on that to map a row position to its message. A tapped message opens its bill
 * detail or its link.
 */
package com.pelberex.onekiss.message.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.BaseFragment;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.activity.AboutUsActivity;
import com.pelberex.onekiss.activity.BillDetailActivity;
import com.pelberex.onekiss.bean.SystemMsg;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.dao.SystemMsgDao;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息：向服务器取未读消息并保存，列出全部已存消息（新的在前）；无网络时列出已存消息
 */
public class FragmentMessageMSG extends BaseFragment {

	private Activity activity;
	private ListView listView;
	/**
	 * Replaced, not changed in place, on each refresh; it must stay in step with the rows given to
	 * the adapter.
	 */
	private List<SystemMsg> msgs = new ArrayList<SystemMsg>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_message_list, container, false);
		listView = (ListView) view.findViewById(R.id.mListView);
		TextView empty = (TextView) view.findViewById(R.id.myText);
		empty.setText("暂无消息");
		listView.setEmptyView(empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes msgs directly, which is valid because row i was built from
				// msgs.get(i).
				openMsg(msgs.get(position));
			}
		});
		// Saved messages are shown before the request goes out, so the list is filled while the
		// network call runs.
		showSavedMsgs();
		getUnreadMsgs();
		return view;
	}

	private void showSavedMsgs() {
		List<SystemMsg> saved = new SystemMsgDao(activity).getAllSystemMsgs();
		// A null result from the DAO becomes an empty list, so the row loop and the click handler
		// do not meet null.
		msgs = saved == null ? new ArrayList<SystemMsg>() : saved;
		List<String> rows = new ArrayList<String>();
		for (SystemMsg msg : msgs) {
			// Each row has three lines: name, info and time. A null info or time gives an empty
			// line, but a null name is printed as "null".
			rows.add(msg.getNEW_SYS_NAME() + "\n" + (msg.getNEWS_SYS_INFO() == null ? "" : msg.getNEWS_SYS_INFO())
					+ "\n" + (msg.getCREATE_TIME() == null ? "" : msg.getCREATE_TIME()));
		}
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
	}

	/**
	 * 未读消息：保存后刷新列表
	 */
	private void getUnreadMsgs() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", SharePreferenceManager.instance().getUserId(activity));
		params.put("token", SharePreferenceManager.instance().getToken(activity));
		// A null dialog message means no progress dialog is shown; the final true lets Volley
		// cache this request.
		VolleyNetworkHelper.doPostResultString(activity, ServiceUrlConstant.UNREAD_NEWS, params, null,
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String res) {
						// An empty RESLUT means nothing is unread; otherwise it is parsed as a
						// JSON array of SystemMsg.
						List<SystemMsg> news = StringUtils.isEmptyNull(res) ? null : JSON.parseArray(res, SystemMsg.class);
						if (news != null && news.size() > 0) {
							new SystemMsgDao(activity).addAllSystemMsgs(news);
							// Reloads from the store rather than appending news, so stored and new
							// messages come back in the DAO's order.
							showSavedMsgs();
						}
					}

					// Server errors, network failures and logout all leave the saved list on
					// screen unchanged.
					@Override
					public void ErrorResponse(String code, String msg) {
					}

					@Override
					public void NetErrorResponse() {
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * 有订单的消息打开账单明细，有链接的打开网页
	 */
	private void openMsg(SystemMsg msg) {
		// A payment order id takes priority over a link; a message with neither does nothing when
		// tapped.
		if (!StringUtils.isEmptyNull(msg.getPAYMENT_ORDER_ID())) {
			Intent intent = new Intent(activity, BillDetailActivity.class);
			intent.putExtra("paymentOrderId", msg.getPAYMENT_ORDER_ID());
			startActivity(intent);
		} else if (!StringUtils.isEmptyNull(msg.getLINK_URL())) {
			AboutUsActivity.openLink(activity, msg.getLINK_URL(), msg.getNEW_SYS_NAME());
		}
	}
}

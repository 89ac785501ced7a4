package com.pelberex.onekiss.message.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberex.onekiss.BaseFragment;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.SystemMsg;
import com.pelberex.onekiss.dao.SystemMsgDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息：本地保存的系统消息
 */
public class FragmentMessageMSG extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.mListView);
		TextView empty = (TextView) view.findViewById(R.id.myText);
		empty.setText("暂无消息");
		listView.setEmptyView(empty);
		List<String> rows = new ArrayList<String>();
		List<SystemMsg> msgs = new SystemMsgDao(getActivity()).getAllSystemMsgs();
		if (msgs != null) {
			for (SystemMsg msg : msgs) {
				rows.add(msg.getNEW_SYS_NAME() + "\n" + (msg.getNEWS_SYS_INFO() == null ? "" : msg.getNEWS_SYS_INFO())
						+ "\n" + (msg.getCREATE_TIME() == null ? "" : msg.getCREATE_TIME()));
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
		return view;
	}
}

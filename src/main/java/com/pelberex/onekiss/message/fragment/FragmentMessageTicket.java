/*
 * Lists the card transactions saved locally, one row per record with its type, its amount in yuan
 * and its time. The list is built once, when the view is created.
 */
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
import com.pelberex.onekiss.bean.OperationBean;
import com.pelberex.onekiss.dao.OperationBeanDao;
import com.pelberex.onekiss.util.MathExtend;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录：本地保存的卡片交易（充值、消费）
 */
public class FragmentMessageTicket extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.mListView);
		TextView empty = (TextView) view.findViewById(R.id.myText);
		empty.setText("暂无交易记录");
		listView.setEmptyView(empty);
		List<String> rows = new ArrayList<String>();
		List<OperationBean> records = new OperationBeanDao(getActivity()).getAllOperationMsgs();
		// A null result leaves rows empty, so the empty view with its text is shown.
		if (records != null) {
			for (OperationBean record : records) {
				// 1 充值（圈存），2 复合消费，3 消费
				String type = record.getOpertionType() == 1 ? "充值" : "消费";
				// money is divided by 100 to two decimals, so a stored 1050 is shown as 10.5 yuan.
				rows.add(type + " " + MathExtend.divide(record.getMoney(), 100.0, 2) + "元\n" + record.getCreateTime());
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
		return view;
	}
}

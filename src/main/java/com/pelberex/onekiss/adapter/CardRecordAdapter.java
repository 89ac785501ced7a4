/*
 * Binds a list of card transaction records to item_card_record rows, each showing the date, the
 * type joined to the amount, and the record's over text. The adapter keeps the caller's list
 * reference and does not copy it, so a caller that changes the list must call
 * notifyDataSetChanged.
 */
package com.pelberex.onekiss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.nfc.card.TransactionRecord;

import java.util.ArrayList;

/**
 * 卡片交易明细列表
 */
public class CardRecordAdapter extends BaseAdapter {

	private final ArrayList<TransactionRecord> list;
	private final LayoutInflater inflater;

	public CardRecordAdapter(Context context, ArrayList<TransactionRecord> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set on each call to overwrite the previous
		// row's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_card_record, parent, false);
		}
		TransactionRecord record = list.get(position);
		((TextView) convertView.findViewById(R.id.tvRecordDate)).setText(record.getDate());
		((TextView) convertView.findViewById(R.id.tvRecordMoney)).setText(record.getType() + record.getMoney());
		((TextView) convertView.findViewById(R.id.tvRecordOver)).setText(record.getOver() == null ? "" : record.getOver());
		return convertView;
	}
}

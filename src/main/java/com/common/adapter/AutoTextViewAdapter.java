/*
 * Dropdown adapter for an AutoCompleteTextView whose suggestions are exactly the public list that
 * callers fill. Its filter hands back the whole list and only refreshes the view, so typed text
 * never narrows the choices.
 */
package com.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动补全的候选项，由调用方填写 mList；不再过滤
 */
public class AutoTextViewAdapter extends BaseAdapter implements Filterable {

	/**
	 * Callers add and clear entries directly; the count, the items and the filter all read this
	 * list live.
	 */
	public final List<String> mList = new ArrayList<String>();
	private final Context context;

	public AutoTextViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row only when it is a TextView; otherwise it inflates the platform's
		// one-line dropdown layout.
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: (TextView) View.inflate(context, android.R.layout.simple_dropdown_item_1line, null);
		view.setText(mList.get(position));
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// The constraint is ignored, so the results always hold the whole list; for
				// example, typing "ab" still shows every entry.
				results.values = mList;
				results.count = mList.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Refreshing here makes entries added to mList since the last filter pass appear
				// in the dropdown.
				notifyDataSetChanged();
			}
		};
	}
}

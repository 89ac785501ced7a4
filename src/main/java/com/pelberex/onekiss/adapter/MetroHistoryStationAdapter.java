/*
 * Binds recorded metro trips to rows of two text fields, one for the start station and one for the
 * end station. The constructor stores the caller's list, and reloadAllService swaps in a new one
 * and triggers a redraw. getView reads the stored list directly for each visible position.
 */
package com.pelberex.onekiss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelberex.onekiss.bean.MetroHistoryLineBean;
import com.pelberex.onekiss.jtt.R;

import java.util.List;

/**
 * Recent metro trips, one row per start and end station pair. Layout and ids come from the R class
 * of com.pelberex.onekiss.jtt.
 */
public class MetroHistoryStationAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list reference. A null list makes getCount throw.
	 */
	private List<MetroHistoryLineBean> historyLineBeans;
	private LayoutInflater mInflater;
	private Context context;

	public MetroHistoryStationAdapter(Context context,
			List<MetroHistoryLineBean> list) {
		this.historyLineBeans = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void reloadAllService(List<MetroHistoryLineBean> list) {
		this.historyLineBeans = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return historyLineBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return historyLineBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, then its two text views are cached in a ViewHolder tag
			// for reuse when the row is recycled.
			convertView = mInflater.inflate(
					R.layout.layout_history_metrolines, null);
			holder = new ViewHolder();
			holder.tvBeginStation = (TextView) convertView
					.findViewById(R.id.tvBeginStation);
			holder.tvEndStation = (TextView) convertView
					.findViewById(R.id.tvEndStation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MetroHistoryLineBean historyLineBean = historyLineBeans.get(position);
		holder.tvBeginStation.setText(historyLineBean.getSTART_STATION_NAME());
		holder.tvEndStation.setText(historyLineBean.getEND_STATION_NAME());
		return convertView;
	}

	private class ViewHolder {
		TextView tvBeginStation;
		TextView tvEndStation;
	}

}

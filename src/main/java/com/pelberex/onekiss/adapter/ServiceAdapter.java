/*
 * Feeds a grid of service entries, each showing a name and a logo loaded from the network, with at
 * most one position highlighted. Callers replace the list, the highlighted position and the cache
 * flag together through checkedList, which then redraws; getView reads all three fields.
 */
package com.pelberex.onekiss.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.ServiceBean;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.view.custom.CustomNetworkImageView;

import java.util.List;

/**
 * 服务网格：图标与名称，选中项高亮
 */
public class ServiceAdapter extends BaseAdapter {

	private final Activity activity;
	private List<ServiceBean> list;
	/**
	 * Index of the highlighted row. The initial -1 matches no position, so nothing is highlighted.
	 */
	private int selected = -1;
	/**
	 * Passed to showImageByNetworkImageView for every logo.
	 */
	private boolean isShowCache;

	public ServiceAdapter(Activity activity, List<ServiceBean> list) {
		this.activity = activity;
		this.list = list;
	}

	/**
	 * 刷新列表并选中 position（-1 不选中）
	 */
	public void checkedList(List<ServiceBean> list, int position, boolean isShowCache) {
		this.list = list;
		this.selected = position;
		this.isShowCache = isShowCache;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception, so the adapter can exist before
		// any data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_more_list, parent, false);
		}
		ServiceBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getSERVICE_NAME());
		// service_logo is passed for both drawable arguments of the image loader.
		VolleyNetworkHelper.showImageByNetworkImageView(activity, bean.getSERVICE_LOGO(),
				(CustomNetworkImageView) convertView.findViewById(R.id.iv_headImg), R.drawable.service_logo,
				R.drawable.service_logo, isShowCache);
		// The shared row layout has a right-side image, which is hidden on every service row.
		convertView.findViewById(R.id.iv_rightImg).setVisibility(View.GONE);
		// Both branches set a background, so a recycled row that was highlighted loses the
		// highlight when it is reused for another position.
		convertView.setBackgroundResource(position == selected ? R.color.btn_orange_pressed : R.color.transparent);
		return convertView;
	}
}

/*
 * Shows the full service catalog, one row per service with a logo, a name and an arrow image. The
 * row count always follows the catalog list. A second list, of services the user has opened, only
 * decides which arrow a row shows. reloadAllService and reloadUserService each update their own
 * list plus the shared cache flag, and each triggers a redraw, so they can be called independently
 * and in either order.
 */
package com.pelberex.onekiss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.ServiceBean;
import com.pelberex.onekiss.bean.UserOpenServiceBean;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.view.custom.CustomNetworkImageView;

import java.util.List;

public class MoreAdapter extends BaseAdapter {

	/**
	 * Stays null until reloadUserService is called; isOpenService then treats every service as not
	 * opened.
	 */
	private List<UserOpenServiceBean> userList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Drives getCount, getItem and getView; it must not be null.
	 */
	private List<ServiceBean> list;
	private boolean isShowCache = false;

	public MoreAdapter(Context context, List<ServiceBean> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void reloadAllService(List<ServiceBean> list, boolean isShowCache) {
		this.list = list;
		this.isShowCache = isShowCache;
		notifyDataSetChanged();
	}

	public void reloadUserService(List<UserOpenServiceBean> userList,
			boolean isShowCache) {
		this.userList = userList;
		this.isShowCache = isShowCache;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_more_list, null);
			holder = new ViewHolder();
			holder.headImage = (CustomNetworkImageView) convertView
					.findViewById(R.id.iv_headImg);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rightImage = (ImageView) convertView
					.findViewById(R.id.iv_rightImg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServiceBean moreItemInfo = (ServiceBean) list.get(position);

		VolleyNetworkHelper.showImageByNetworkImageView(context,
				moreItemInfo.getSERVICE_LOGO(), holder.headImage,
				R.drawable.rectangle, R.drawable.rectangle, isShowCache);
		holder.name.setText(moreItemInfo.getSERVICE_NAME());
		// Made visible on every bind, because the same row layout is also used with the arrow
		// hidden.
		holder.rightImage.setVisibility(View.VISIBLE);
		// Service types 1 and 2 that the user has not opened yet show the "open" arrow
		if (isOpenService(moreItemInfo.getSERVICE_ID())) {
			// An opened service always gets the page arrow, whatever its type. For example, id 7
			// of type 1 that appears in userList shows iv_list2page, while unopened id 8 of type 2
			// shows iv_list2open and an unopened type 3 falls through to the page arrow.
			holder.rightImage.setImageResource(R.drawable.iv_list2page);
		} else if (moreItemInfo.getSERVICE_TYPE() == 1) {
			holder.rightImage.setImageResource(R.drawable.iv_list2open);
		} else if (moreItemInfo.getSERVICE_TYPE() == 2) {
			holder.rightImage.setImageResource(R.drawable.iv_list2open);
		} else {
			holder.rightImage.setImageResource(R.drawable.iv_list2page);
		}
		return convertView;
	}

	/**
	 * Linear scan of the opened-service list that stops at the first matching id, so duplicate
	 * entries change nothing. A null or empty list returns false.
	 */
	private boolean isOpenService(int serviceId) {
		if (userList != null && userList.size() > 0) {
			for (UserOpenServiceBean item : userList) {
				if (item.getSERVICE_ID() == serviceId) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	private class ViewHolder {
		CustomNetworkImageView headImage;
		TextView name;
		ImageView rightImage;
	}

}

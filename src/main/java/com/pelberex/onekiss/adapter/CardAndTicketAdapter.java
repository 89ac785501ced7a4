/*
 * Shows a list of services the user has opened, each row with a logo loaded over the network and a
 * service name. The constructor stores the caller's list reference. reloadUserService replaces
 * that list and the image-cache flag, then asks the list view to redraw. getView then reads both
 * values for every visible row.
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
import com.pelberex.onekiss.bean.UserOpenServiceBean;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.view.custom.CustomNetworkImageView;

import java.util.List;

public class CardAndTicketAdapter extends BaseAdapter {

	private List<UserOpenServiceBean> userList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Passed to the image helper on every bind; it stays false until reloadUserService supplies a
	 * value.
	 */
	private boolean isShowCache = false;

	public CardAndTicketAdapter(Context context,
			List<UserOpenServiceBean> userList) {
		this.userList = userList;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void reloadUserService(List<UserOpenServiceBean> userList,
			boolean isShowCache) {
		this.userList = userList;
		this.isShowCache = isShowCache;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Both the row count and getItem read the stored list directly, so a null list passed to
		// the constructor or to reloadUserService throws here.
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a new row is inflated and its child views are looked up once, then
		// kept in a ViewHolder tag so later binds skip findViewById.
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
		UserOpenServiceBean moreItemInfo = (UserOpenServiceBean) getItem(position);

		VolleyNetworkHelper.showImageByNetworkImageView(context,
				moreItemInfo.getSERVICE_LOGO(), holder.headImage,
				R.drawable.rectangle, R.drawable.rectangle, isShowCache);
		holder.name.setText(moreItemInfo.getSERVICE_NAME());
		// This row layout is shared with the full service catalog, but here the right-hand arrow
		// is hidden on every row.
		holder.rightImage.setVisibility(View.GONE);

		return convertView;
	}

	private class ViewHolder {
		CustomNetworkImageView headImage;
		TextView name;
		ImageView rightImage;
	}

}

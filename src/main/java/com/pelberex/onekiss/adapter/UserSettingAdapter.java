/*
 * Renders a fixed three-row settings menu from NAMES. Extra text and a new-version marker for each
 * row are held in arrays parallel to NAMES. setShowCache and setShowNew each write one slot and
 * redraw; positions outside 0 to 2 make the array write throw.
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

/**
 * 设置菜单：0 修改密码、1 版本更新（可标记新版本）、2 清除缓存（显示缓存大小）
 */
public class UserSettingAdapter extends BaseAdapter {

	private static final String[] NAMES = { "修改密码", "版本更新", "清除缓存" };

	private final LayoutInflater inflater;
	/**
	 * One entry per name; an empty entry means no suffix is shown.
	 */
	private final String[] values = { "", "", "" };
	/**
	 * Each entry defaults to false, so no marker shows until setShowNew sets one.
	 */
	private final boolean[] showNew = new boolean[NAMES.length];

	public UserSettingAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setShowCache(int position, String size) {
		// Null is stored as empty text so getView can call length() without a null check.
		values[position] = size == null ? "" : size;
		notifyDataSetChanged();
	}

	public void setShowNew(int position, boolean isNew) {
		showNew[position] = isNew;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_personcenter_list, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.iv_headImg)).setImageResource(com.pelberex.onekiss.jtt.R.drawable.setting);
		String value = values[position];
		((TextView) convertView.findViewById(R.id.tv_name)).setText(NAMES[position]
				+ (value.length() > 0 ? "（" + value + "）" : ""));
		((ImageView) convertView.findViewById(R.id.iv_rightImg)).setImageResource(R.drawable.iv_list2page);
		// Visibility is set both ways so a recycled row does not keep another row's marker.
		convertView.findViewById(R.id.ivHasNew).setVisibility(showNew[position] ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

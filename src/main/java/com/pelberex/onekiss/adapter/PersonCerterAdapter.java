/*
 * Builds a fixed personal-center menu from two parallel resource arrays, where index i gives both
 * the icon and the label of row i. getCount uses the icon array's length. getView reads both
 * arrays by position. getItem returns one map from the list that getDate rebuilds on every call.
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

import java.util.ArrayList;
import java.util.HashMap;

public class PersonCerterAdapter extends BaseAdapter {

	/**
	 * Must stay the same length and order as personCerterName. getCount uses this array's length,
	 * so a shorter name array would throw in getView.
	 */
	public static final int[] personCerterImg = {R.drawable.iv_personinfo,
													R.drawable.iv_coupons,
													R.drawable.iv_userprotocol,
													R.drawable.use_guide,
													R.drawable.iv_about,
													com.pelberex.onekiss.jtt.R.drawable.setting};
	public static final int[] personCerterName = {R.string.personInfoActivity,
									                R.string.couponsActivity,
									                R.string.protocolActivity,
									                R.string.use_guide,
									                R.string.aboutActivity,
									                com.pelberex.onekiss.jtt.R.string.setting};

	/**
	 * Returns a new list of maps keyed "resImg" and "resName" on each call. getItem calls it per
	 * lookup, so every call allocates the whole menu to return one entry.
	 */
	public ArrayList<HashMap<String, Object>> getDate() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < personCerterImg.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("resImg", personCerterImg[i]);
			map.put("resName",personCerterName[i]);
			list.add(map);
		}
		return list;
	}

	private Context context;
	private LayoutInflater mInflater;
	public PersonCerterAdapter(Context context) {
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return personCerterImg.length;
	}

	@Override
	public Object getItem(int position) {
		return  getDate().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_personcenter_list,
					null);
			holder = new ViewHolder();
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.iv_headImg);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rightImage = (ImageView) convertView
					.findViewById(R.id.iv_rightImg);
			holder.ivNew = (ImageView) convertView.findViewById(R.id.ivHasNew);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.headImage.setImageResource(personCerterImg[position]);
		// The int overload of setText treats the value as a string resource id, which is what
		// personCerterName holds.
		holder.name.setText(personCerterName[position]);
		// Every menu row gets the same page arrow, so recycled rows need no per-item reset here.
		holder.rightImage.setImageResource(R.drawable.iv_list2page);

		return convertView;
	}
	private class ViewHolder {
		ImageView headImage;
		TextView name;
		ImageView rightImage;
		ImageView ivNew;
	}

}

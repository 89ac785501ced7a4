/*
 * Lists city names for picking one. The selected city's name is drawn in the orange-pressed color,
 * and a GPS marker appears beside the city whose name matches the located one. setSelectedCity
 * only stores the two names and does not call notifyDataSetChanged. The caller must therefore set
 * them before the list is first drawn, or refresh the adapter afterwards, for the change to show.
 */
package com.pelberex.onekiss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.City;

import java.util.List;

public class CityItemAdapter extends BaseAdapter {
	private Context context;
	private List<City> list;
	private int pos = -1;
	private LayoutInflater inflater = null;
	private String selCityName;
	private String gpsCityName;

	public CityItemAdapter(Context context, List<City> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	public void setSelectedCity(String selCityName, String gpsCityName) {
		this.selCityName = selCityName;
		this.gpsCityName = gpsCityName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		City city = (City) getItem(position);
		ItemLayout itemLayout = null;
		if (null == convertView) {
			itemLayout = new ItemLayout();
			convertView = inflater.inflate(
					R.layout.choose_city_popup_item_layout, parent, false);
			itemLayout.cityNameTv = (TextView) convertView
					.findViewById(R.id.cityNameTv);
			itemLayout.ivGps = (ImageView) convertView.findViewById(R.id.ivGps);
			convertView.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}

		itemLayout.cityNameTv.setText(city.CITY_NAME);

		// equals is called on the city's name, so a null selCityName simply matches no row, while
		// a city with a null CITY_NAME would throw.
		if (city.CITY_NAME.equals(selCityName)) {
			itemLayout.cityNameTv.setTextColor(context.getResources()
					.getColor(R.color.btn_orange_pressed));
		} else {
			itemLayout.cityNameTv.setTextColor(context.getResources().getColor(
					R.color.black));
		}

		// With no located city name, the marker is hidden on every row. Otherwise it shows only on
		// the row whose name equals it exactly.
		if (StringUtils.isEmptyNull(gpsCityName)) {
			itemLayout.ivGps.setVisibility(View.GONE);
		} else if (city.CITY_NAME.equals(gpsCityName)) {
			itemLayout.ivGps.setVisibility(View.VISIBLE);
		} else {
			itemLayout.ivGps.setVisibility(View.GONE);
		}

		return convertView;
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

	private class ItemLayout {

		TextView cityNameTv;

		ImageView ivGps;

	}
}

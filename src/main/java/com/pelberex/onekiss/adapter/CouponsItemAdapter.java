/*
 * Shows a list of coupons with name, face value in yuan, expiry date, optional service restriction
 * and used state. A check mark appears on the coupon whose id equals the selected bean's.
 * refreshList replaces the list and the selection together and redraws. getView then converts the
 * stored amount with getYuan and formats the end time through DateUtil.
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
import com.pelberex.onekiss.bean.CouponsBean;
import com.pelberex.onekiss.util.DateUtil;
import com.pelberex.onekiss.util.MathExtend;

import java.text.DecimalFormat;
import java.util.List;

public class CouponsItemAdapter extends BaseAdapter {
	private List<CouponsBean> list;
	private LayoutInflater inflater = null;
	/**
	 * Compared by VOLUME_INFO_ID rather than identity, so a separately loaded bean with the same
	 * id still marks the matching row.
	 */
	private CouponsBean selectedCouponsBean;

	public CouponsItemAdapter(Context context, List<CouponsBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void refreshList(List<CouponsBean> list, CouponsBean selBean) {
		this.list = list;
		this.selectedCouponsBean = selBean;

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemLayout itemLayout = null;
		if (null == convertView) {
			itemLayout = new ItemLayout();
			convertView = inflater.inflate(R.layout.item_coupon, parent, false);
			itemLayout.tvName = (TextView) convertView
					.findViewById(R.id.tv_couponsName);
			itemLayout.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_couponsMoney);
			itemLayout.tvTime = (TextView) convertView
					.findViewById(R.id.tv_couponsTime);
			itemLayout.tvState = (TextView) convertView
					.findViewById(R.id.tv_useState);
			itemLayout.ivSelCoupse = (ImageView) convertView
					.findViewById(R.id.iv_selectCoupon);
			itemLayout.tvServiceName = (TextView) convertView
					.findViewById(R.id.tv_serviceName);
			convertView.setTag(itemLayout);
		} else {
			itemLayout = (ItemLayout) convertView.getTag();
		}

		CouponsBean coupons = (CouponsBean) getItem(position);

		itemLayout.tvName.setText(coupons.getVOLUME_NAME());
		itemLayout.tvPrice.setText(getYuan(coupons.getVOLUME_PAR()));
		// The end time goes through DateUtil.timeFormat with mode 1, after a fixed validity
		// prefix.
		itemLayout.tvTime.setText("有效期："
				+ DateUtil.timeFormat(coupons.getEND_TIME(), 1));
		// A null service name clears the restriction text, so a recycled row does not show another
		// coupon's limit.
		if (coupons.getSERVICE_NAME() != null) {
			itemLayout.tvServiceName.setText("限" + coupons.getSERVICE_NAME()
					+ "使用！");
		} else {
			itemLayout.tvServiceName.setText("");
		}
		if (selectedCouponsBean != null) {
			if (selectedCouponsBean.getVOLUME_INFO_ID() == coupons
					.getVOLUME_INFO_ID()) {
				itemLayout.ivSelCoupse.setVisibility(View.VISIBLE);
			} else {
				itemLayout.ivSelCoupse.setVisibility(View.GONE);
			}
		} else {
			itemLayout.ivSelCoupse.setVisibility(View.GONE);
		}

		// State 0 and 1 map to the unused and used labels. Any other value falls back to the
		// unused label.
		switch (coupons.getVOLUME_STATE()) {
		case 0:
			itemLayout.tvState.setText("未使用");
			break;
		case 1:
			itemLayout.tvState.setText("已使用");
			break;
		default:
			itemLayout.tvState.setText("未使用");
			break;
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

	/**
	 * Converts an amount in fen to a yuan string with one decimal place. Positive values are
	 * divided by 100 with MathExtend at scale 1, then formatted with "#0.0": 1250 becomes "12.5"
	 * and 300 becomes "3.0". Zero or negative amounts skip the division and are printed as the raw
	 * integer, so 0 gives "0".
	 */
	private String getYuan(long fen) {
		String s;
		if (fen > 0) {
			double x = MathExtend.divide(fen, 100.00, 1);

			DecimalFormat df = new DecimalFormat("#0.0");
			s = df.format(x);
		} else {
			s = String.valueOf(fen);
		}
		return s;
	}

	private class ItemLayout {
		public ImageView ivSelCoupse;

		public TextView tvName;

		public TextView tvPrice;

		public TextView tvServiceName;

		public TextView tvState;

		public TextView tvTime;
	}

}

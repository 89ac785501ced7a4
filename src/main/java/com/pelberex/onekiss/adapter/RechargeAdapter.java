/*
 * Backs a list of recharge amounts, held as integer fen, showing each as a yuan label with a 元
 * suffix and highlighting one chosen position. reloadRechargeList swaps the data and setSelected
 * marks a position, and both trigger a redraw. getView restyles every row from selIndex, so
 * selection is by position only and is kept when the list is replaced.
 */
package com.pelberex.onekiss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.util.DensityUtil;
import com.pelberex.onekiss.util.MathExtend;

import java.text.DecimalFormat;
import java.util.List;

public class RechargeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private List<Integer> list;
	private int screenWidth;
	/**
	 * -1 matches no position, so no row is highlighted until setSelected is called.
	 */
	private int selIndex =-1;
	
	public RechargeAdapter(Context context,List<Integer> list) {
		this.list=list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		screenWidth=DensityUtil.getScreenWidth(context);
	}	
	
	public void reloadRechargeList(List<Integer> list){
		this.list=list;
		notifyDataSetChanged();
	}
	
	public void setSelected(int position){
		selIndex=position;
		notifyDataSetChanged();
	}
	
	public int getSelectedIndex(){
		return selIndex;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_recharge, null);
			holder = new ViewHolder();
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int money= list.get(position).intValue();
		
		// Both branches set background and text colour because a recycled row may still carry the
		// other style.
		if(selIndex==position){
			holder.tvMoney.setBackgroundResource(R.drawable.btn_selected_drawable);
			holder.tvMoney.setTextColor(context.getResources().getColor(R.color.text_36px));
		}else{
			holder.tvMoney.setBackgroundResource(R.drawable.btn_normal_drawable);
			holder.tvMoney.setTextColor(context.getResources().getColor(R.color.text_32px));
		}
		holder.tvMoney.setText(new StringBuilder(String.valueOf(getYuan(money))).append("元").toString());
		return convertView;
	}
	
	/**
	 * Whole yuan print without decimals, so 500 becomes "5". Other positive amounts go through
	 * MathExtend.divide at scale 2 and the #0.00 pattern, so a quotient of 1.5 shows as 1.50. Zero
	 * or negative input is printed as the raw fen number.
	 */
	private String getYuan(long fen){
		String str="";
		if(fen>0){
			if (fen%100==0) {
				str=String.valueOf(fen/100);
			}else{
				double yuan=MathExtend.divide(fen,100.0,2);
				DecimalFormat df = new DecimalFormat("#0.00");
				str=df.format(yuan);
			}	
		}else{
			str=String.valueOf(fen);
		}
		return str;
	}

	private class ViewHolder {
		TextView tvMoney;
	}
	

}

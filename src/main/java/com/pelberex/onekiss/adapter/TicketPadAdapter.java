/*
 * Backs an adapter view of TicketItem entries, drawing each with a price-based background, its
 * count, and a highlight on the ticket the caller marks as chosen. checkedList replaces the data
 * and the chosen item together and then redraws. getView compares each row's item with that choice
 * by reference, so the chosen object must be the same instance held in the list.
 */
package com.pelberex.onekiss.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelberex.onekiss.bean.TicketItem;
import com.pelberex.onekiss.jtt.R;
import com.pelberex.onekiss.util.MathExtend;

import java.text.DecimalFormat;
import java.util.List;

public class TicketPadAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context context;
	private List<TicketItem> list;
	private TicketItem selectedTicket;//当前选择支付优惠券

	public TicketPadAdapter(Context context,List<TicketItem> list) {
		mInflater = LayoutInflater.from(context);
		this.list=list;
		this.context = context;
	}	
	
	public void checkedList(List<TicketItem> list,TicketItem selectedTicket){
		this.list=list;
		this.selectedTicket=selectedTicket;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_ticket, null);
			// View ids are looked up through com.pelberex.onekiss.R, while the layout and
			// drawables come from the imported R class.
			holder.iv_selected_bg=(ImageView)convertView.findViewById(com.pelberex.onekiss.R.id.iv_ticket_selected);
			holder.layout_ticket=(LinearLayout)convertView.findViewById(com.pelberex.onekiss.R.id.layout_ticket);
			holder.tv_number=(TextView)convertView.findViewById(com.pelberex.onekiss.R.id.tv_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TicketItem ticketInfo=(TicketItem)getItem(position);
		// Background and count are set only for a non-negative count; a negative count leaves
		// whatever a recycled view last showed.
		if(ticketInfo.getETICKET_NUM()>=0){
			// A price of 200 selects image_ticket_2; 100 and any other price fall back to
			// image_ticket_1.
			if(ticketInfo.getPRICE().intValue()==200){
				holder.layout_ticket.setBackgroundResource(R.drawable.image_ticket_2);
			}else if(ticketInfo.getPRICE().intValue()==100){
				holder.layout_ticket.setBackgroundResource(R.drawable.image_ticket_1);
			}else{
				holder.layout_ticket.setBackgroundResource(R.drawable.image_ticket_1);
			}
			holder.tv_number.setText(new StringBuilder().append(ticketInfo.getETICKET_NUM()).toString());
		}
			
		// Both states set visibility and row colour, so a recycled view never keeps a previous
		// row's highlight.
		if(isChecked(ticketInfo)){
			holder.iv_selected_bg.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(Color.LTGRAY);
		}else{
			holder.iv_selected_bg.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView iv_selected_bg;
		LinearLayout layout_ticket;
		TextView tv_number;
	}
	
	/**
	 * Compares by identity, so an equal but distinct TicketItem is not selected, and a null
	 * selection matches nothing.
	 */
	private boolean isChecked(TicketItem ticketItem){
		return selectedTicket!=null&&selectedTicket==ticketItem;
	}
	
	/**
	 * Always formats with #0.00, so a quotient of 1.0 shows as 1.00 rather than the whole-number
	 * form RechargeAdapter uses.
	 */
	private String getYuan(int fen){
		double yuan=MathExtend.divide(fen,100.0,2);
		DecimalFormat df = new DecimalFormat("#0.00");
		String str=df.format(yuan);
		return str;
	}

	/**
	 * Sets the given layout's background as a side effect and returns a title. Types 1 to 4 each
	 * get their own title, 3 and 4 share the red background, and any other type is handled like
	 * type 1.
	 */
	private String getTicketTitle(int type,LinearLayout layout_bg){
		String title="";
		switch (type) {
		case 1:
			layout_bg.setBackgroundResource(com.pelberex.onekiss.R.drawable.bg_ticketpad_green);
			title="公交票";
			break;
		case 2:
			layout_bg.setBackgroundResource(com.pelberex.onekiss.R.drawable.bg_ticketpad_blue);
			title="地铁票";
			break;
		case 3:
			layout_bg.setBackgroundResource(com.pelberex.onekiss.R.drawable.bg_ticketpad_red);
			title="门票";
			break;
		case 4:
			layout_bg.setBackgroundResource(com.pelberex.onekiss.R.drawable.bg_ticketpad_red);
			title="电影票";
			break;

		default:
			layout_bg.setBackgroundResource(com.pelberex.onekiss.R.drawable.bg_ticketpad_green);
			title="公交票";
			break;
		}
		return title;
	}
}

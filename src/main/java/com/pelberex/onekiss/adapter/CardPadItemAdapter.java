/*
 * Renders card entries in a list. Each row shows the card's name, points, picture, number, a type
 * label and a type-specific background. The one entry the caller marks as selected is highlighted,
 * and taps on a row's recharge button go to a listener. checkedList replaces the list, the
 * selection and the image-cache flag together before a single redraw. Because the click handler
 * reads the listener field at tap time, setRechargeButtonClickListener can be called before or
 * after rows are bound.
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

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.CardPadItem;
import com.pelberex.onekiss.net.VolleyNetworkHelper;

import java.util.List;

public class CardPadItemAdapter extends BaseAdapter {
	private Context context;
	private List<CardPadItem> list;
	private LayoutInflater inflater = null;
	/**
	 * Matched by object identity in isChecked, so this must be the same instance held in list, not
	 * an equal copy.
	 */
	private CardPadItem selCardPad;
	private boolean isShowCache = false;
	/**
	 * May be null; recharge taps are then ignored.
	 */
	private OnRechargeButtonClickListener rechargeButtonClickListener;

	/**
	 * Callback that receives the card whose recharge button was tapped.
	 */
	public interface OnRechargeButtonClickListener {
		public void onRechargeButtonClick(CardPadItem cardPadItem);
	}

	public CardPadItemAdapter(Context context, List<CardPadItem> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	/**
	 * All three fields change before the one notifyDataSetChanged call, so the redraw never mixes
	 * an old list with a new selection.
	 */
	public void checkedList(List<CardPadItem> list, CardPadItem selCardPad,
			boolean isShowCache) {
		this.list = list;
		this.selCardPad = selCardPad;
		this.isShowCache = isShowCache;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();

			// Passing the parent with attachToRoot false applies the row's layout params without
			// attaching it; the list view attaches the row itself.
			convertView = inflater.inflate(R.layout.view_cardpag, parent, false);
			holder.layCardpad = (LinearLayout) convertView
					.findViewById(R.id.lay_cardpad);
			holder.tvCardType = (TextView) convertView
					.findViewById(R.id.tv_cardType);
			holder.tvCardPoint = (TextView) convertView
					.findViewById(R.id.tv_cardPoint);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivCardPagImg = (ImageView) convertView
					.findViewById(R.id.cardPagIv);
			holder.iv_selected_bg = (ImageView) convertView
					.findViewById(R.id.iv_ticket_selected);
			holder.btnRecharge = (TextView) convertView
					.findViewById(R.id.btn_Recharge);
			holder.tvCardCode = (TextView) convertView
					.findViewById(R.id.tv_cardCode);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CardPadItem cardPad = (CardPadItem) getItem(position);
		cardPad.getCARD_AID();

		holder.tvName.setText(cardPad.getNAME());

		// CHARGE_MONEY 1 shows the recharge button. CHARGE_MONEY 2 hides it with INVISIBLE, which
		// keeps its space in the row.
		int CHARGE_MONEY = cardPad.getCHARGE_MONEY();
		switch (CHARGE_MONEY) {
		case 1:
			holder.btnRecharge.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.btnRecharge.setVisibility(View.INVISIBLE);
			break;
		}
		holder.tvCardPoint.setText(cardPad.getVCARD_INTEGRAL());

		VolleyNetworkHelper.loadImageByVolley(context, cardPad.getVCARD_PIC(),
				holder.ivCardPagImg, R.drawable.rectangle,
				R.drawable.rectangle, isShowCache);

		// A null or empty card number clears the text, so a recycled row does not keep the
		// previous card's "No:" value.
		if (StringUtils.isEmptyNull(cardPad.getVCARD())) {
			holder.tvCardCode.setText("");
		} else {
			holder.tvCardCode.setText("No:" + cardPad.getVCARD());
		}

		// Card type 1, 2 and 3 each pick a label and a matching background drawable, e.g. type 2
		// gives the member-card label and iv_cardpad2.
		int cardType = cardPad.getVCARD_TYPE();
		switch (cardType) {
		case 1:
			holder.tvCardType.setText("门禁卡");
			holder.layCardpad.setBackgroundResource(R.drawable.iv_cardpad3);
			break;
		case 2:
			holder.tvCardType.setText("会员卡");
			holder.layCardpad.setBackgroundResource(R.drawable.iv_cardpad2);
			break;
		case 3:
			holder.tvCardType.setText("记账卡");
			holder.layCardpad.setBackgroundResource(R.drawable.iv_cardpad1);
			break;
		}

		cardPad.getOPEN_TYPE();
		cardPad.getSERVICE_ID();

		// Both branches set the check mark and the background explicitly, because a recycled row
		// may still carry the previous item's highlight.
		if (isChecked(cardPad)) {
			holder.iv_selected_bg.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(Color.LTGRAY);
		} else {
			holder.iv_selected_bg.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.WHITE);
		}
		// A fresh listener is attached on each bind and captures this position's final cardPad, so
		// a recycled button always reports the card it currently shows.
		holder.btnRecharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rechargeButtonClickListener != null) {
					rechargeButtonClickListener.onRechargeButtonClick(cardPad);
				}
			}
		});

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

	private boolean isChecked(CardPadItem cardPadItem) {
		// Identity comparison: it is true only when selCardPad is the exact object at this
		// position.
		return selCardPad != null && selCardPad == cardPadItem;
	}

	private class ViewHolder {

		public TextView tvCardCode;

		public LinearLayout layCardpad;

		public TextView tvCardPoint;

		public TextView tvCardType;

		public TextView tvName;

		public ImageView ivCardPagImg;

		public ImageView iv_selected_bg;

		public TextView btnRecharge;

	}

	public void setRechargeButtonClickListener(
			OnRechargeButtonClickListener rechargeButtonClickListener) {
		this.rechargeButtonClickListener = rechargeButtonClickListener;
	}

}

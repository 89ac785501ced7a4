/*
 * Shows a wheel picker of identity-document types inside a dialog and reports the chosen type and
 * its code to a registered listener. The wheel's change listener keeps selIndex in step with the
 * wheel, and both listeners restyle the visible item views so the current entry stands out.
 * Clicking the confirm button or the outer layout dismisses the dialog, but only the confirm
 * button reports a selection.
 */
package com.pelberex.onekiss.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.view.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.common.view.wheel.widget.views.OnWheelChangedListener;
import com.common.view.wheel.widget.views.OnWheelScrollListener;
import com.common.view.wheel.widget.views.WheelView;
import com.pelberex.onekiss.R;

import java.util.ArrayList;

public class ChooseIDTypeDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Parallel to arrIdCardCodes: entry i here pairs with code i there, so index 4 yields the
	 * resident identity card and code "0". Both arrays must keep the same length and order.
	 */
	private String[] arrIdCardTypes = { "护照", "军官证", "士兵证", "武装警察身份证", "居民身份证", "港澳台通行证", "台胞证", "驾驶证" };

	private String[] arrIdCardCodes = { "1", "2", "3", "4", "0", "5", "6", "7" };

	private WheelView wvIdCard;

	private View lyIdCard;

	private TextView btnSure;
	
    private IdCardTextAdapter idCardAdapter;

	private OnIdCardClickCListener onIdCardClickCListener;

	/**
	 * Overwritten in onCreate with length / 2, so this initial 3 never reaches the wheel.
	 */
	private int selIndex = 3;

	private Context context;

	/**
	 * Text sizes for the highlighted entry and the other entries, used both by the adapter and by
	 * setTextviewSize.
	 */
	private int maxsize = 15;

	private int minsize = 11;

	public ChooseIDTypeDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
		// Touching outside the dialog cancels it without calling the listener.
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_myinfo_change);
		wvIdCard = (WheelView) findViewById(R.id.wv_address_province);
		lyIdCard = findViewById(R.id.ly_myinfo_changeaddress_child);
		btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);

		lyIdCard.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		
		// With eight types this is 8 / 2 = 4, so the wheel opens on the fifth entry and a confirm
		// with no scrolling reports that entry.
		selIndex = arrIdCardTypes.length / 2;
		idCardAdapter = new IdCardTextAdapter(context, arrIdCardTypes,selIndex, maxsize, minsize);
		wvIdCard.setVisibleItems(5);
		wvIdCard.setViewAdapter(idCardAdapter);
		wvIdCard.setCurrentItem(selIndex);
		
		wvIdCard.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 改变文字的大小
				String currentText = (String) idCardAdapter.getItemText(wheel.getCurrentItem());
				// The confirm click reads this field, so it must be updated on every change and
				// not only when scrolling ends.
				selIndex = wheel.getCurrentItem();
				setTextviewSize(currentText, idCardAdapter); // 调用设置TextView文字颜色/背景／大小的方法

			}
		});

		wvIdCard.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			// Restyles again once scrolling stops, so the settled item is the one left
			// highlighted.
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) idCardAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, idCardAdapter);
			}
		});
	}
	
	/**
	 * Matches views by their displayed text and not by position. Every view whose text equals
	 * curriteItemText gets the large orange style, and all other views get the small black style
	 * on white.
	 */
	public void setTextviewSize(String curriteItemText, IdCardTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(maxsize);
				textvew.setTextColor(context.getResources().getColor(R.color.btn_orange));
				textvew.setBackgroundColor(context.getResources().getColor(R.color.background_color));
			} else {
				textvew.setTextSize(minsize);
				textvew.setTextColor(context.getResources().getColor(R.color.black));
				textvew.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
		}
	}

	public interface OnIdCardClickCListener {

		public void onClick(String type, String code);
	}

	public void setOnIdCardClickListener(OnIdCardClickCListener onIdCardClickCListener) {
		this.onIdCardClickCListener = onIdCardClickCListener;
	}

	/**
	 * Supplies the labels from list through the item_idcard layout, with its text view set by
	 * setItemTextResource.
	 */
	private class IdCardTextAdapter extends AbstractWheelTextAdapter {
		String[] list;

		protected IdCardTextAdapter(Context context, String[] list,
				int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_idcard, 0, currentItem,
					maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return list.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Appending "" turns the element into a String, so a null element shows as "null".
			return list[index] + "";
		}
	}

	@Override
	public void onClick(View v) {
		// Any click dismisses the dialog, but the listener fires only for the confirm button and
		// only when a listener has been set.
		if (v == btnSure && null != onIdCardClickCListener) {
			onIdCardClickCListener.onClick(arrIdCardTypes[selIndex], arrIdCardCodes[selIndex]);
		}
		dismiss();
	}

	/**
	 * Returns the index of the first type equal to idcard. When nothing matches it returns the
	 * array length, 8, which is not a valid index into either array. A null idcard throws
	 * NullPointerException.
	 */
	public int getIdcardItemIndex(String idcard) {
		int num = 0;
		int size = arrIdCardTypes.length;
		for (int i = 0; i < size; i++) {
			if (idcard.equals(arrIdCardTypes[i])) {
				return num;
			}
			num++;
		}
		return num;
	}

}

/*
 * Wheel adapter over an array that shows each element's String.valueOf text in plain TextViews. It
 * passes currentItem -1, so every item uses the 16 sp size and never the 18 sp one.
 */
package com.common.view.wheel.widget.adapters;

import android.content.Context;

/**
 * 数组滚轮适配器
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, 0, 0, -1, 18, 16);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// An out-of-range index gives null text.
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}
}

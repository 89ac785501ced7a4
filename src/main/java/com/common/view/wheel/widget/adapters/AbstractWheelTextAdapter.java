/*
 * Base wheel adapter that creates or reuses an item view, then sets its text and size. Subclasses
 * supply only getItemText and the item count. WheelView calls getItem for indexes in range and
 * getEmptyItem for the padding slots past either end. Each text view filled is remembered in a
 * list that callers can restyle. Data-set observers are kept in a list.
 */
package com.common.view.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本滚轮适配器：条目布局 itemResource 中 itemTextResource 的 TextView 显示文字（为 0 时直接创建
 * TextView）；当前项用 maxsize 字号，其他项用 minsize
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected final Context context;
	private final int itemResource;
	private int itemTextResource;
	/**
	 * Fixed at construction, and only this index is drawn at maxsize.
	 */
	private final int currentItem;
	private final int maxsize;
	private final int minsize;
	private final ArrayList<View> textViews = new ArrayList<View>();
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
			int maxsize, int minsize) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		this.currentItem = currentItem;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/** 已创建的文字控件，供调用方改变样式 */
	public ArrayList<View> getTestViews() {
		return textViews;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = itemResource == 0 ? new TextView(context)
					: LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		// When itemTextResource is 0, the whole item view must itself be a TextView for this cast
		// to work.
		TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		text.setText(getItemText(index));
		// Sizes use setTextSize's default unit of scaled pixels. For example, ArrayWheelAdapter
		// passes currentItem -1, so every item gets minsize.
		text.setTextSize(index == currentItem ? maxsize : minsize);
		// The contains check keeps a reused view from being listed twice in the restyling list.
		if (!textViews.contains(text)) {
			textViews.add(text);
		}
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A padding slot is a blank view with no content.
		return convertView != null ? convertView : new View(context);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}

/*
 * An ArrayAdapter for a dropdown of history strings in the platform one-line layout. CLEAR_HISTORY
 * is the text callers can use for the clear-history entry.
 */
package com.pelberex.onekiss.view.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 输入历史的下拉提示；最后一项可以是“清除历史记录”
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

	public static final String CLEAR_HISTORY = "清除历史记录";

	public AutoCompleteAdapter(Context context, ArrayList<String> list) {
		super(context, android.R.layout.simple_dropdown_item_1line, list);
	}
}

/*
 * Treats a suggestion starting with AutoCompleteAdapter.CLEAR_HISTORY as a command rather than
 * text to insert. Picking it swaps in an empty adapter so the drop-down has nothing left to show,
 * then tells OnClearListener. Clearing any stored history is left to that listener. Every other
 * suggestion is inserted as usual.
 */
package com.pelberex.onekiss.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.pelberex.onekiss.view.adapter.AutoCompleteAdapter;

import java.util.ArrayList;

public class MyAutoCompleteView extends AutoCompleteTextView {

	private Context context;

	public MyAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MyAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void replaceText(CharSequence text) {
		// A prefix match is used, so any suggestion beginning with the clear entry's text takes
		// this path, and the field text stays unchanged.
		if (text.toString().startsWith(AutoCompleteAdapter.CLEAR_HISTORY)) {
			ArrayList<String> emptylist = new ArrayList<String>();
			AutoCompleteAdapter emptyAdapter = new AutoCompleteAdapter(context, emptylist);
			setAdapter(emptyAdapter);

			if (onClearListener != null) {
				onClearListener.onClearClick();
			}
		} else {
			super.replaceText(text);
		}
	}

	private OnClearListener onClearListener;

	public OnClearListener getOnClearListener() {
		return onClearListener;
	}

	public void setOnClearListener(OnClearListener onClearListener) {
		this.onClearListener = onClearListener;
	}

	public interface OnClearListener {
		public void onClearClick();
	}

}

/*
 * List adapter that shows the names of a fixed File array. Each directory gets a trailing slash so
 * it can be told apart from plain files.
 */
package com.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

/**
 * 文件列表：文件夹名后加 “/”
 */
public class FileItemAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Must be non-null, because getCount reads its length directly.
	 */
	private final File[] files;

	public FileItemAdapter(Context context, File[] files) {
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.length;
	}

	@Override
	public Object getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
		File f = files[position];
		// For example, a folder named DCIM shows as "DCIM/", while a file "a.txt" shows unchanged.
		view.setText(f.getName() + (f.isDirectory() ? "/" : ""));
		return view;
	}
}

/*
 * Shows the bracelet screen. initView puts the bracelet string into the title view, and initEvent
 * wires the back icon, whose click finishes the activity.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.R;

public class BraceletActivity extends OneKissBaseActivity implements View.OnClickListener{
	
	private Activity activity;
	
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bracelet);
		activity = this;
		initView();
		initEvent();
	}

	@Override
	public void initView() {
		tvTitle = (TextView) findViewById(com.pelberex.onekiss.jtt.R.id.tv_title);
		tvTitle.setText(com.pelberex.onekiss.jtt.R.string.bracelet);
	}
	
	private void initEvent() {
		findViewById(R.id.iv_back).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back icon is registered with this listener, so any other id falls to the empty
		// default.
		switch (v.getId()) {
		case R.id.iv_back:
			activity.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public Activity getCurrentActivity() {
		return null;
	}
}

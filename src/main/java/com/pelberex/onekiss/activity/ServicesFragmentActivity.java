/*
 * Shows the card-services screen: a title bar whose back button finishes the activity, and a radio
 * group whose checked button picks one of three fragments for a single frame layout. onCreate
 * registers the activity as the group's listener before it checks the city button, so that first
 * check already runs onCheckedChanged and fills the frame.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.services.fragment.CityCardFragment;
import com.pelberex.onekiss.services.fragment.ParkCardFragment;
import com.pelberex.onekiss.services.fragment.TravelCardFragment;
import com.pelberex.onekiss.util.TitleBuilder;

/**
 * 票卡服务：城市卡、停车、旅游三个标签页
 */
public class ServicesFragmentActivity extends OneKissBaseActivity implements RadioGroup.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_services);
		new TitleBuilder(this).setLeftImage(R.drawable.iv_back).setTitleText("票卡服务")
				.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.mRadioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// This must follow setOnCheckedChangeListener; checking the button before that would leave
		// the frame empty until the user taps a tab.
		radioGroup.check(R.id.rb_cityCard);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment;
		if (checkedId == R.id.rb_parkCard) {
			fragment = new ParkCardFragment();
		} else if (checkedId == R.id.rb_travelCard) {
			fragment = new TravelCardFragment();
		} else {
			fragment = new CityCardFragment();
		}
		// Each tab change builds a new fragment and replaces whatever the frame held, so no
		// fragment state carries over when switching tabs.
		getSupportFragmentManager().beginTransaction().replace(R.id.mFramLayout, fragment).commit();
	}

	@Override
	public Activity getCurrentActivity() {
		return this;
	}
}

/*
 * Placeholder page for travel services. It inflates a pull-to-refresh grid but never gives it an
 * adapter or any data, so the only content is the empty view myText with its fixed "no services
 * yet, coming later" text. Pulling to refresh loads nothing and simply closes the indicator.
 */
package com.pelberex.onekiss.services.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelberex.onekiss.BaseFragment;
import com.pelberex.onekiss.adapter.ServiceAdapter;
import com.pelberex.onekiss.jtt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * 旅游服务
 * 
 *
 */
public class TravelCardFragment extends BaseFragment {
	private Activity activity;
	private ServiceAdapter adapter;
	private PullToRefreshGridView mGridView;
	private TextView myText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_travelcard, null);
		initView(view);
		initListView();
		return view;
	}
	
	public void initView(View view){
		mGridView = (PullToRefreshGridView) view.findViewById(R.id.mGridView);
		mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mGridView.setOnRefreshListener(myRefreshListener);
		myText = (TextView) view.findViewById(com.pelberex.onekiss.R.id.myText);
		mGridView.setEmptyView(myText);
		// This text is set once here, because nothing else in this class loads data or changes it.
		myText.setText("暂无服务，稍后奉上");
	}
	
	/**
	 * Nothing is bound here, so the adapter field stays null.
	 */
	private void initListView(){
	}

	private PullToRefreshBase.OnRefreshListener<GridView> myRefreshListener  = new PullToRefreshBase.OnRefreshListener<GridView>() {
		@Override
		public void onRefresh(final PullToRefreshBase<GridView> refreshView) {
			// There is no data to reload, so the indicator is closed straight away; otherwise it
			// would stay in the refreshing state.
			mGridView.onRefreshComplete();
		}
	};
}

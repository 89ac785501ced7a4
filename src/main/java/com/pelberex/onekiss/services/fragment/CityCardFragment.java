/*
 * Shows the city service list in a pull-to-refresh grid, requested with serviceRange "1" when the
 * view is created and again on each pull. onCreateView sets up the grid and adapter before
 * fetching, because the fetch callbacks write to the adapter and to the empty-state text. A
 * successful response is parsed into ServiceBean items and saved in the cache. On a network error,
 * the cached JSON is read back instead and is not saved again. Tapping an item with SERVICE_STATE
 * 1 passes it to the adapter; any other state shows a toast.
 */
package com.pelberex.onekiss.services.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.BaseFragment;
import com.pelberex.onekiss.adapter.ServiceAdapter;
import com.pelberex.onekiss.bean.ServiceBean;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.jtt.R;
import com.pelberex.onekiss.net.CacheDataHelper;
import com.pelberex.onekiss.net.CacheDataResultListener;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市服务
 * 
 *
 */
public class CityCardFragment extends BaseFragment {
	private Activity activity;
	/**
	 * Holds the items shown in the grid. Each successful parse replaces it completely, and item
	 * clicks look up entries in it by grid position.
	 */
	private List<ServiceBean> list = new ArrayList<ServiceBean>();
	private ServiceAdapter adapter;
	private PullToRefreshGridView mGridView;
	private TextView myText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_citycard, null);
		// The order matters: initView creates mGridView and myText, initListView needs mGridView,
		// and the callbacks in getServicesList use both adapter and myText.
		initView(view);
		initListView();
		getServicesList();
		return view;
	}
	
	public void initView(View view){
		mGridView = (PullToRefreshGridView) view.findViewById(R.id.mGridView);
		mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mGridView.setOnRefreshListener(myRefreshListener);
		myText = (TextView) view.findViewById(com.pelberex.onekiss.R.id.myText);
		// myText is shown while the adapter has no items, so the texts set in loadServiceList and
		// the error callback serve as the empty-state message.
		mGridView.setEmptyView(myText);
	}
	
	private void initListView(){
		adapter = new ServiceAdapter(activity, list);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ServiceBean ticketItem = list.get(position);
				int serviceStaus = ticketItem.getSERVICE_STATE();
				// Only state 1 hands the item to the adapter, with its position and isCache set to
				// false.
				if(serviceStaus == 1){
					adapter.checkedList(list, position, false);
				}else{
					// A prompt sent by the server is shown first; the fixed "service disabled,
					// contact customer service" text is used only when that prompt is null or
					// empty.
					if(!StringUtils.isEmptyNull(ticketItem.getABNORMAL_PROMPT())){
						ToastUtils.showToast(activity, ticketItem.getABNORMAL_PROMPT(), Toast.LENGTH_LONG);
					}else{
						ToastUtils.showToast(activity, "此服务已被禁用，请联系客服", Toast.LENGTH_LONG);
					}
				}
			}
		});
	}

	private PullToRefreshBase.OnRefreshListener<GridView> myRefreshListener  = new PullToRefreshBase.OnRefreshListener<GridView>() {
		@Override
		public void onRefresh(final PullToRefreshBase<GridView> refreshView) {
			getServicesList();
			// The refresh indicator is closed as soon as the request is issued; the result arrives
			// later through the callbacks.
			mGridView.onRefreshComplete();
		}
	};
	
	private void getServicesList(){
		String url = ServiceUrlConstant.SERVICE_LIST_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceRange", "1");
		// The cache key matches the serviceRange parameter: for a URL u it is u + "_1". Saving and
		// reading both use this key.
		final String cacheUrl = url+"_"+1;
		VolleyNetworkHelper.doPostResultString(activity, url, params, "努力加载中...", new VolleyNetworkHelper.PostResponseCallBack(){
			@Override
			public void SuccResponse(String res) {
				loadServiceList(cacheUrl, res, false);
			}
			@Override
			public void ErrorResponse(String code, String msg) {
				myText.setText("加载失败，请重试");
			}
			@Override
			public void NetErrorResponse() {
				// On a network failure this falls back to the long-lived cache entry; passing true
				// keeps that data from being written back to the cache.
				CacheDataHelper.getInstance(activity).getJSONCache(cacheUrl, CacheDataHelper.ConfigCacheModel.CONFIG_CACHE_MODEL_LONG, 
						new CacheDataResultListener() {
							@Override
							public void backCacheDataResult(String res) {
								loadServiceList(cacheUrl, res, true);
							}
				});
			}
			@Override
			public void LogoutResponse() {
			}
		}, true);
	}
	
	private void loadServiceList(String url, String res, boolean isCache){
		if(!StringUtils.isEmptyNull(res)){
			list = JSON.parseArray(res, ServiceBean.class);
			if(list != null && list.size() > 0){
				adapter.checkedList(list, -1, isCache);			//表示刷新所有选中的状态
				if(!isCache){
					// Only fresh server data is cached, under the key built in getServicesList.
					CacheDataHelper.getInstance(activity).saveJSONCache(res, url);
				}
			}else{
				// parseArray may return null here; an empty list takes its place, so the adapter
				// still receives a list and the grid clears.
				if(list == null){
					list = new ArrayList<ServiceBean>();
				}
				adapter.checkedList(list, -1, isCache);
				myText.setText("暂无服务");
			}
		}else{
			// A null or empty response, including an empty cache read, is treated as a failed
			// load.
			ToastUtils.showToast(activity, activity.getString(R.string.net_err), Toast.LENGTH_LONG);
			myText.setText("加载失败，请重试");
		}
	}
}

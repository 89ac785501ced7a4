/*
 * Keeps one shared Baidu LocationClient that requests a location every 10 seconds and passes each
 * fix to a LocationCallBack. location() stores the callback, then builds, configures and starts a
 * new client. The listener forwards latitude, longitude and city text to that callback, and
 * destroy() stops the client. The callback and client live in the single instance, so each new
 * location() call replaces the previous callback.
 */
package com.pelberex.onekiss.BaiBuLocation;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class MyBaiBuLocation {
	private LocationClient mLocClient;
	private static MyBaiBuLocation preManager;
	private LocationCallBack locationCallBack;

	private MyBaiBuLocation() {

	}

	public synchronized static MyBaiBuLocation instance() {
		if (preManager == null)
			preManager = new MyBaiBuLocation();
		return preManager;
	}

	/**
	 * Each call builds a new client; the field then holds only the newest one, so destroy() stops
	 * only that one.
	 */
	public void location(Context context, LocationCallBack locationCallBack) {
		this.locationCallBack = locationCallBack;
		mLocClient = new LocationClient(context); // 声明LocationClient类
		mLocClient.registerLocationListener(myBdLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 设置定位结果类型
		option.setScanSpan(10000);// 设置发起定位请求的间隔时间为10s
		option.setIsNeedAddress(true);// 返回的定位结果是否包含地址信息
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setPriority(2);// 设置定位优先级
		option.setProdName("OneKiss");
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
	}
	
	public void destroy(){
		// Only a started client is unregistered, stopped and cleared; otherwise the field is left
		// unchanged.
		if(mLocClient != null && mLocClient.isStarted()){
			mLocClient.unRegisterLocationListener(myBdLocationListener);
			mLocClient.stop();
			mLocClient = null;
		}
	}

	BDLocationListener myBdLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix stops further updates by tearing the client down.
			if (location == null) {
				destroy();
				return;
			} else {
				// Appending "" turns a null city into the text "null", so the callback never
				// receives null here.
				String city = location.getCity() + "";
				double lng = location.getLongitude();
				double lat = location.getLatitude();
				locationCallBack.location(lat, lng,city);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}

	};

}

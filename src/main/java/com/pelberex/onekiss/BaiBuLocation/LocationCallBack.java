/*
 * Callback that receives one location fix as latitude, longitude and a city string.
 */
package com.pelberex.onekiss.BaiBuLocation;

public interface LocationCallBack {
	void location(double lat, double lng,String cityCode);
}

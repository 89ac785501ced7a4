/*
 * Callback that receives cached JSON text, or null when none was read.
 */
package com.pelberex.onekiss.net;

/**
 * CacheModel 的数据回调接口
 *
 */
public  interface CacheDataResultListener{

	public void backCacheDataResult(String jsonString) ;
}

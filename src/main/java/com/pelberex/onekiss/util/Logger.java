/*
 * Sends a message to Android's log at a level chosen by number, with info as the default.
 */
package com.pelberex.onekiss.util;

import android.util.Log;

public class Logger {
	
	public static void show(String TAG,String msg){
		
		show(TAG,msg,4);
	}
	
	/**
	 * kind uses the android.util.Log priority values: 2 verbose, 3 debug, 4 info, 5 warn, 6 error.
	 * Any other value logs at info.
	 */
	public static void show(String TAG,String msg,int kind){
		
		switch(kind){
		
		case 2:
			
	         Log.v(TAG,msg);
	         break;
		case 3:
	    	 Log.d(TAG,msg);
		     break;
		case 4:
			 Log.i(TAG,msg);
			 break;
		case 5:
			 Log.w(TAG,msg);
			 break;
		case 6:
			 Log.e(TAG,msg);
			 break;
		default:
			Log.i(TAG,msg);
			break;
		}
	}
}

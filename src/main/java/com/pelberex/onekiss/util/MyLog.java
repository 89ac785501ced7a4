/*
 * Writes debug messages to logcat and appends printed messages to a log file in a fixed directory.
 */
package com.pelberex.onekiss.util;

import android.util.Log;

import com.pelberex.onekiss.ApplicationController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyLog {
	public static boolean saveLog = true;
	private static String tag = "com.onekiss.log";
	final static String END = "\r\n";
	static String dirPath = "/mnt/sdcard/Mylog/onekiss";
	public static void d(String log){
		if(saveLog){
			Log.d(tag,log);
		}
	}
	public static void print(String msg){
		// Setting saveLog to true here also turns d() output back on for every later caller.
		saveLog = true;
		if (saveLog) {
			System.out.println(msg);
			
		}
		saveIntoFile(msg);
	}
	
	static void saveIntoFile(String msg){
		 File dir = new File(dirPath);
		 if(dir!=null){
			 if(!dir.exists()){
				 dir.mkdirs();
			 }
		 }
		 // The file name comes from ApplicationController.time, so messages sharing that value
		 // land in one file. Each message is appended with a CRLF ending.
		 String path = dirPath+"/"+ApplicationController.time;
		 File f = new File(path);
		 FileOutputStream out = null;
		 try {
			 if(!f.exists()){
				//创建文件
				f.createNewFile();
			 }
			 out = new FileOutputStream(f,true);
			 String data = msg+END;
			 out.write(data.getBytes());
			 out.flush();
			 out.close();
		 } catch (IOException e) {
			 // Write failures are sent to logcat through d() and are not thrown to the caller.
			 d(e.getMessage());
		 }finally{
			 if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					d(e.getMessage());
				}
			 }
		 }
	}
}

/*
 * Caches JSON response text and downloaded images as files under the app's cache directory, naming
 * each file by an MD5 hash of its URL. One instance, built on the first getInstance call, fixes
 * the json and img folders. The public save and get methods wrap private file routines: JSON
 * reads, JSON writes and image downloads run in AsyncTask background work, while getImageCache and
 * getImagePath run on the caller's thread. Writer and reader build the file name through the same
 * path helper, so a URL maps to the same file both ways.
 */
package com.pelberex.onekiss.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.pay.bestpay.CryptTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheDataHelper {
	private final String TAG = CacheDataHelper.class.getName();
	private static CacheDataHelper instance = null;

	/**
	 * Set and read only through the setter and getter; getJSONCache reports to the listener passed
	 * to it, not to this field.
	 */
	private CacheDataResultListener cacheDataResultListener ;
	private String ENVIROMENT_DIR_CACHE_FILE = ""; // 配置文件存储路径
	private String ENVIROMENT_DIR_CACHE_IMAGE = ""; // 缓存图片路径
	public String AbsolutePath = "";
	public String RootPath = "";
	
	/// 数据缓存策略
	public enum ConfigCacheModel {
		/// 短缓存
		CONFIG_CACHE_MODEL_SHORT, 
		/// 中缓存
		CONFIG_CACHE_MODEL_MEDIUM, 
		/// 中长缓存
		CONFIG_CACHE_MODEL_ML, 
		/// 长缓存
		CONFIG_CACHE_MODEL_LONG
	};
	/**
	 * Each span is in milliseconds and fits an int; the largest, seven days, is 604,800,000, below
	 * 2,147,483,647.
	 */
	public final static int CONFIG_CACHE_SHORT_TIMEOUT = 5 * 60 * 1000; // 短缓存 ： 5分钟
	public final static int CONFIG_CACHE_MEDIUM_TIMEOUT = 2 * 60 * 60 * 1000; // 中缓存 ： 2小时
	public final static int CONFIG_CACHE_ML_TIMEOUT = 24 * 60 * 60 * 1000; // 中长缓存 ： 1天
	public final static int CONFIG_CACHE_MAX_TIMEOUT = 7 * 24 * 60 * 60 * 1000;// 长缓存 ： 7天

	private CacheDataHelper(Context context) {
		String pkString = ApplicationController.DOMAIN.substring("https://".length());
		AbsolutePath = context.getCacheDir().getAbsolutePath();
		RootPath = AbsolutePath + "/" + pkString;
		// Both folders end in "/", so the hashed file names from the path helpers are appended
		// directly.
		ENVIROMENT_DIR_CACHE_FILE = RootPath + "/json/";
		ENVIROMENT_DIR_CACHE_IMAGE = RootPath + "/img/";
	}

	/**
	 * Synchronized so concurrent first calls build one instance; the Context given to any later
	 * call is ignored and the first context's cache directory stays in use.
	 */
	public static synchronized CacheDataHelper getInstance(Context context) {
		if (instance == null)
			instance = new CacheDataHelper(context);
		return instance;
	}
	/**
	 * 获取 JSON文件字符串缓存
	 * 
	 * @param url
	 * @param configCacheModel
	 * @return
	 */
	private String getUrlCache(String url, ConfigCacheModel configCacheModel) {
		String cac = null;
		String fileName = getCacheFileByUrl(url);
		// A null URL, a failed hash, a missing file and an IOException while reading all end with
		// null.
		if (url != null && fileName != null) {
			File f = new File(fileName);
			if (f.exists() && f.isFile()) {
				// 缓存不按 configCacheModel 过期，始终读取
				long currTimeStamp = System.currentTimeMillis();
				long lastModifyTimeStamp = f.lastModified();

				long span = currTimeStamp - lastModifyTimeStamp;
				try {
					cac = FileUtils.readTextFile(f);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			cac = null;
		}
		return cac;
	}

	/**
	 * 获取 JSON文件字符串缓存
	 * 
	 * @param url
	 * @param configCacheModel
	 * @param cacheDataResultListener
	 */
	public void getJSONCache(final String url, final ConfigCacheModel configCacheModel, final CacheDataResultListener cacheDataResultListener) {
		// The file is read in doInBackground, off the UI thread; onPostExecute runs on the UI
		// thread, so the listener may touch views, and null there means nothing could be read.
		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return getUrlCache(url, configCacheModel);
			}
			@Override
			protected void onPostExecute(String result) {
				if (cacheDataResultListener != null) {
					cacheDataResultListener.backCacheDataResult(result);
				}
				super.onPostExecute(result);
			}
		};
		asyncTask.execute();
	}

	/**
	 * 保存 JSON文件字符串缓存
	 * 
	 * @param jsonData
	 * @param url
	 */
	private void setUrlCache(String jsonData, String url) {
		String fileName = getCacheFileByUrl(url);
		// Nothing is written when the data, the URL or the derived file name is null.
		if (jsonData != null && url != null && fileName != null) {
			File path = new File(ENVIROMENT_DIR_CACHE_FILE);
			// mkdirs creates the whole RootPath/json chain on the first save.
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(fileName);
			try {
				// createNewFile returns false without throwing when the file already exists, so
				// the save goes on to writeTextFile either way.
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				// Every exception is printed and swallowed; the caller gets no sign that the save
				// failed.
				FileUtils.writeTextFile(file, jsonData);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void saveJSONCache(final String jsonData, final String url) {
		// Runs with no completion callback, so a getJSONCache issued right after may still read
		// the earlier file.
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				setUrlCache(jsonData, url);
				return null;
			}
		};
		asyncTask.execute();
	}

	/**
	 * 获取 图片文件 缓存
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getImageCache(String url) {
		Bitmap img = null;
		// Decodes on the calling thread and returns null until saveImageCache has stored a file
		// for this URL.
		String fileName = getCacheImageByUrl(url);
		if (url != null && fileName != null) {
			File f = new File(fileName);
			if (f.exists() && f.isFile()) {
				img = BitmapFactory.decodeFile(fileName);
			}
		} else {
			img = null;
		}
		return img;
	}

	/**
	 * 获取 图片local路径
	 * 
	 * @param url
	 * @return
	 */
	public String getImagePath(String url) {
		// Returns the path the image would have whether or not the file exists yet; null only for
		// a null URL or a failed hash.
		String fileName = getCacheImageByUrl(url);
		if (!(url != null && fileName != null)) {
			fileName = null;
		}
		return fileName;
	}

	/**
	 * 缓存下载图片
	 * 
	 * @param url
	 */
	private void setImageCache(String url) {

		Bitmap mImage = null;
		try {
			// The download blocks, so this must run off the UI thread as saveImageCache arranges;
			// a failed download leaves mImage null and nothing is saved.
			mImage = HttpUtils.getImageBitmap(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String fileName = getCacheImageByUrl(url);
		if (mImage != null && url != null && fileName != null) {
			File path = new File(ENVIROMENT_DIR_CACHE_IMAGE);
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(fileName);
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the compressor ignores the quality value 80.
				mImage.compress(Bitmap.CompressFormat.PNG, 80, out);
				out.flush();
				out.close();
				// Frees the pixel memory once the file is written, so mImage must not be used
				// after this.
				mImage.recycle();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 缓存下载图片
	 */
	public void saveImageCache(final String url) {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				setImageCache(url);
				return null;
			}
		};
		asyncTask.execute();
	}

	private String replaceUrlWithPlus(String url) {
		String cacheFileName = null;
		if (!StringUtils.isEmptyNull(url)) {
			// In Java "\\/" is a backslash followed by a slash; when the URL lacks that pair,
			// index is -1 and substring(0) keeps the whole URL, query included, for hashing.
			int index = url.lastIndexOf("\\/");
			cacheFileName = url.substring(index + 1);
		}
		return cacheFileName;
	}

	private String replaceImageUrlWithPlus(String url) {
		String cacheFileName = null;
		if (!StringUtils.isEmptyNull(url)) {
			int index = url.lastIndexOf("\\/");
			int endIndex = url.lastIndexOf(".");
			// A dot that is not after the last "/" is not an extension: "img/a/b.png" gives
			// "img/a/b", while for "v1.2/pic" the dot comes before the slash and the whole string
			// is kept.
			if (endIndex <= url.lastIndexOf("/")) {
				endIndex = url.length();
			}
			cacheFileName = url.substring(index + 1, endIndex);
		}
		return cacheFileName;
	}

	private String getCacheFileByUrl(String url) {
		String path = null;
		if (url != null) {
			try {
				// Any exception from hashing is printed and leaves path null, which every caller
				// treats as "no cache file".
				path = ENVIROMENT_DIR_CACHE_FILE + CryptTool.md5Digest(replaceUrlWithPlus(url)) + ".json";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	private String getCacheImageByUrl(String url) {
		String path = null;
		if (url != null) {
			try {
				// The extension is cut before hashing, so "a/b.jpg" and "a/b.png" share one .png
				// file.
				path = ENVIROMENT_DIR_CACHE_IMAGE + CryptTool.md5Digest(replaceImageUrlWithPlus(url)) + ".png";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	public CacheDataResultListener getCacheDataResultListener() {
		return cacheDataResultListener;
	}

	public void setCacheDataResultListener(
			CacheDataResultListener cacheDataResultListener) {
		this.cacheDataResultListener = cacheDataResultListener;
	}
}

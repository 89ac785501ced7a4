/*
 * Loads every key of the "config" resource bundle into a static Hashtable once, when the singleton
 * is built, and serves lookups from it. Both getters reload the table if it is null, and a missing
 * key yields null from Hashtable.get.
 */
package com.renlelio.base.config;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 服务配置文件获取
 */
public class ConfigManager {
	private static final String TAG = "ConfigManager";

	private static ConfigManager singleton;

	/**
	 * 业务接口URL key
	 */
	public static final String BUSSINESS_INTERFACE_URL = "bussiness_interface_url";
	/**
	 * 是否显示登录 key
	 */
	public static final String NEED_SHOW_LOIN = "need_show_login";
	/**
	 * 图片服务器地址 key
	 */
	public static final String IMG_URL = "img_url";
	/**
	 * SPTSM接口地址 key
	 */
	public static final String SPTSM_INTERFACE_URL = "sptsm_interface_url";
	/**
	 * 是否是演示版本
	 */
	public static final String YANSHI_VERSION = "is_yan_shi_version";
	/**
	 * SP服务器地址 key
	 */
	public static final String SP_URL = "sptsm_interface_url";
	/**
	 * 应用更新地址
	 */
	public static final String UPDATE_URL = "download_url";

	/**
	 * 属性数据集合
	 */
	private static Hashtable<String, String> confAttris = null;

	/**
	 * 默认私密的构造方法
	 */
	private ConfigManager() {
		initConfig();
	}

	/**
	 * 单例模式
	 * 
	 * @return ConfigManager
	 */
	public static synchronized ConfigManager getInstance() {
		if (singleton == null)
			singleton = new ConfigManager();
		return singleton;
	}

	/**
	 * 获取属性集合
	 * 
	 * @return Hashtable<String, String>
	 */
	public Hashtable<String, String> getConfAttris() {
		if (confAttris == null)
			initConfig();
		return confAttris;
	}

	/**
	 * 通过属性名获取属性值
	 * 
	 * @param key
	 *            属性名
	 * @return 属性值
	 */
	public String getValueFormFile(String key) {
		// Keys come from this class's constants; for example, UPDATE_URL looks up "download_url".
		if (confAttris == null)
			initConfig();
		return confAttris.get(key);
	}

	/**
	 * 初始配置文件,所有属性值并缓存
	 */
	private void initConfig() {
		// Locale.ENGLISH fixes which locale variant is searched. If no bundle exists, the
		// MissingResourceException is thrown here, outside the try.
		ResourceBundle rb = ResourceBundle.getBundle("config", Locale.ENGLISH);
		// The new table is assigned before reading, so a failure partway through leaves only the
		// keys copied so far.
		confAttris = new Hashtable<String, String>();
		try {
			Enumeration<String> iter = rb.getKeys();
			while (iter.hasMoreElements()) {
				String key = iter.nextElement();
				confAttris.put(key, rb.getString(key));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}

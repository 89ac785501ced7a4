/*
 * Reads single values from the version.properties classpath resource through one shared instance,
 * reloading the file on every readValue call.
 */
package com.renlelio.base.config;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class VersionPropUtil {

	public static final String CLIENT_NAME="client_name";//客户端名称
	public static final String VERSION_NAME="version_name";//版本名称
	public static final String VERSION="version";//版本标识
	private static VersionPropUtil propUtil; 
	public static VersionPropUtil getInstance()
	{
		if(propUtil==null)
		{
			propUtil=new VersionPropUtil();
		}
		return propUtil;
		
	}
	public String readValue( String key) throws FileNotFoundException, IOException {//从version.properties读取key对应的值
		Properties props = new Properties();  
		InputStream in = this.getClass().getClassLoader().getResourceAsStream("version.properties");    
		try {
			// Decoding as UTF-8 lets the file hold non-ASCII names; if the resource is absent, in
			// is null and this reader construction fails.
			props.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			if(in!=null) in.close();
		}
		// Returns null when the key is absent.
		String value = props.getProperty(key);    
		return value;  
	}  
}

/*
 * Reads an input stream to its end into a byte array, and closes the stream even when reading
 * fails.
 */
package com.common.uitl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片数据工具
 */
public class BitmapTool {

	/**
	 * 读出流中的全部字节
	 */
	public static byte[] readStream(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}

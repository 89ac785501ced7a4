/*
 * Downloads an image over HTTP with 10-second connect and read timeouts and decodes it into a
 * Bitmap. The stream is closed and the connection dropped whether decoding succeeds or throws.
 */
package com.pelberex.onekiss.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 下载
 */
public class HttpUtils {

	public static Bitmap getImageBitmap(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try (InputStream in = conn.getInputStream()) {
			// decodeStream returns null when the data is not an image it can decode, so callers
			// can receive null.
			return BitmapFactory.decodeStream(in);
		} finally {
			conn.disconnect();
		}
	}
}

/*
 * Sends the app's requests through the shared Volley queue and turns each reply into one of four
 * callback outcomes. Main-server form posts and multipart uploads go through envelopeListener,
 * which reads CODE and passes on RESLUT. Trading-server JSON posts go through tradingListener,
 * which reads RespCode and passes on the whole reply. Every request passes through send, which
 * sets caching, a 30-second timeout and no retries; every listener first hides the optional
 * progress dialog. Images load either as a single ImageRequest or through NetworkImageView with
 * one lazily built ImageLoader.
 */
package com.pelberex.onekiss.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.pelberex.onekiss.app.AppManager;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.util.ProgressDialogUtils;
import com.pelberex.onekiss.view.custom.SFProgrssDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：主服务器表单请求（信封 CODE/MSG/RESLUT）、交易服务器 JSON 请求、图片加载与文件上传
 */
public class VolleyNetworkHelper {

	/** 登录失效（token 无效） */
	public static final String TOKEN_INVALID_CODE = "1002";
	/**
	 * Used as the timeout per attempt; with zero retries a request fails after a single 30-second
	 * wait.
	 */
	private static final int TIMEOUT_MS = 30 * 1000;

	/**
	 * For each request exactly one method is called: success, server error code, network failure
	 * or token expiry.
	 */
	public interface PostResponseCallBack {
		void SuccResponse(String result);

		void ErrorResponse(String code, String msg);

		void NetErrorResponse();

		void LogoutResponse();
	}

	/**
	 * Built on first use by imageLoader() and then shared by every NetworkImageView.
	 */
	private static ImageLoader imageLoader;

	/**
	 * 表单 POST 到主服务器；成功时把 RESLUT 交给 SuccResponse
	 *
	 * @param dialogMsg   为空时不显示进度框
	 * @param shouldCache 是否允许 Volley 缓存该请求
	 */
	public static void doPostResultString(Context context, String url, final Map<String, String> params,
			String dialogMsg, final PostResponseCallBack callBack, boolean shouldCache) {
		// dialog is null when no message is given or showing fails; the listeners pass it as is to
		// the hide call.
		final SFProgrssDialog dialog = showDialog(context, dialogMsg);
		StringRequest request = new StringRequest(Request.Method.POST, url, envelopeListener(dialog, callBack),
				errorListener(dialog, callBack)) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley asks for params when it writes the body; null values are sent as empty
				// strings.
				Map<String, String> form = new HashMap<String, String>();
				for (Map.Entry<String, String> e : params.entrySet()) {
					form.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
				return form;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Decodes the body as UTF-8 whatever charset the response headers name.
				return utf8(response);
			}
		};
		send(request, shouldCache);
	}

	public static void doPostResultJson(Context context, String url, org.json.JSONObject body, String dialogMsg,
			PostResponseCallBack callBack) {
		// Overload that always allows the request to be cached.
		doPostResultJson(context, url, body, dialogMsg, callBack, true);
	}

	/**
	 * JSON POST 到交易服务器；RespCode 为 0000（或绵阳的两位码）时把整个应答交给 SuccResponse
	 */
	public static void doPostResultJson(Context context, String url, org.json.JSONObject body, String dialogMsg,
			final PostResponseCallBack callBack, boolean shouldCache) {
		final SFProgrssDialog dialog = showDialog(context, dialogMsg);
		// The body is serialised once here, so later changes to the JSONObject do not reach the
		// queued request.
		final byte[] content = body.toString().getBytes(Charset.forName("UTF-8"));
		// Only this path passes the URL through AppManager.pointAtServer before sending.
		send(bodyRequest(AppManager.pointAtServer(url), "application/json; charset=utf-8", content,
				tradingListener(dialog, callBack), errorListener(dialog, callBack)), shouldCache);
	}

	/** Hands the trading server's flat reply on by its RespCode. */
	private static Response.Listener<String> tradingListener(final SFProgrssDialog dialog,
			final PostResponseCallBack callBack) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ProgressDialogUtils.hideCustomProgressDialog(dialog);
				JSONObject json;
				try {
					// A reply that is not JSON becomes null and is reported with FAILED_CODE and
					// an empty message.
					json = JSON.parseObject(response);
				} catch (Exception e) {
					json = null;
				}
				String code = json == null ? null : json.getString("RespCode");
				// 绵阳卡中心的两位应答码（00 成功）由调用方自己判断
				if (code != null && (JsonHelper.SUCCESS_CODE.equals(code) || code.length() == 2)) {
					callBack.SuccResponse(response);
				} else if (TOKEN_INVALID_CODE.equals(code)) {
					callBack.LogoutResponse();
				} else {
					callBack.ErrorResponse(code == null ? JsonHelper.FAILED_CODE : code,
							json == null ? "" : json.getString("RespMsg"));
				}
			}
		};
	}

	/**
	 * multipart 上传：表单字段与文件
	 */
	public static void addPutUploadFileRequest(Context context, String url, final Map<String, File> files,
			final Map<String, String> params, String dialogMsg, String tag, final PostResponseCallBack callBack,
			boolean shouldCache) {
		final SFProgrssDialog dialog = showDialog(context, dialogMsg);
		// Boundary text comes from the current millisecond time; the same string opens every part
		// and, with a trailing "--", closes the body.
		final String boundary = "----onekiss" + System.currentTimeMillis();
		final byte[] content;
		try {
			// The whole body, file contents included, is built in memory before queueing; a read
			// failure reports ErrorResponse and nothing is sent.
			content = multipartBody(boundary, files, params);
		} catch (IOException e) {
			ProgressDialogUtils.hideCustomProgressDialog(dialog);
			callBack.ErrorResponse(JsonHelper.FAILED_CODE, e.getMessage());
			return;
		}
		// Upload replies use the same CODE/MSG/RESLUT handling as form posts.
		send(bodyRequest(url, "multipart/form-data; boundary=" + boundary, content, envelopeListener(dialog, callBack),
				errorListener(dialog, callBack)), shouldCache);
	}

	/** A POST whose body is given whole, with its content type. */
	private static StringRequest bodyRequest(String url, final String contentType, final byte[] content,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Supplying the body and its type directly makes Volley skip the form encoding of
		// getParams.
		return new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			public String getBodyContentType() {
				return contentType;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				return content;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				return utf8(response);
			}
		};
	}

	/** Unwraps the envelope {CODE, MSG, RESLUT} of the main server. */
	private static Response.Listener<String> envelopeListener(final SFProgrssDialog dialog,
			final PostResponseCallBack callBack) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ProgressDialogUtils.hideCustomProgressDialog(dialog);
				JSONObject json;
				try {
					json = JSON.parseObject(response);
				} catch (Exception e) {
					json = null;
				}
				// An unparsable reply gets FAILED_CODE; a reply without CODE gives null, which
				// falls to ErrorResponse.
				String code = json == null ? JsonHelper.FAILED_CODE : json.getString(JsonHelper.CODE);
				if (JsonHelper.SUCCESS_CODE.equals(code)) {
					// A string RESLUT is passed as is, an object or array is turned back into JSON
					// text, and an absent one becomes "".
					Object result = json.get("RESLUT");
					callBack.SuccResponse(result == null ? "" : result instanceof String ? (String) result
							: JSON.toJSONString(result));
				} else if (TOKEN_INVALID_CODE.equals(code)) {
					callBack.LogoutResponse();
				} else {
					callBack.ErrorResponse(code, json == null ? "" : json.getString("MSG"));
				}
			}
		};
	}

	private static byte[] multipartBody(String boundary, Map<String, File> files, Map<String, String> params)
			throws IOException {
		// Fields and files are kept in two hash maps, so each key appears once and parts follow
		// hash order, not the order of the caller's maps.
		MultiPartRequest parts = new MultiPartRequest() {
			final Map<String, String> strings = new HashMap<String, String>();
			final Map<String, File> fileMap = new HashMap<String, File>();

			public void addStringUpload(String param, String content) {
				strings.put(param, content);
			}

			public void addFileUpload(String param, File file) {
				fileMap.put(param, file);
			}

			public Map<String, String> getStringUploads() {
				return strings;
			}

			public Map<String, File> getFileUploads() {
				return fileMap;
			}
		};
		for (Map.Entry<String, String> e : params.entrySet()) {
			parts.addStringUpload(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			parts.addFileUpload(e.getKey(), e.getValue());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Charset utf8 = Charset.forName("UTF-8");
		for (Map.Entry<String, String> e : parts.getStringUploads().entrySet()) {
			// Each field part is a boundary line, a disposition naming the field, a blank line,
			// the value, then CRLF; a null value is sent as empty.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes(utf8));
		}
		for (Map.Entry<String, File> e : parts.getFileUploads().entrySet()) {
			// A file part also carries the file name and is marked as octet-stream whatever the
			// file holds.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(utf8));
			try (InputStream in = new FileInputStream(e.getValue())) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			}
			out.write("\r\n".getBytes(utf8));
		}
		// The closing boundary, with two trailing dashes, ends the multipart body.
		out.write(("--" + boundary + "--\r\n").getBytes(utf8));
		return out.toByteArray();
	}

	/**
	 * 加载图片到 ImageView；defaultImage、errorImage 为 -1 时不设置
	 */
	public static void loadImageByVolley(Context context, String url, final ImageView imageView,
			final int defaultImage, final int errorImage, boolean isShowCache) {
		// The placeholder is set before the URL check, so a null or empty URL leaves the default
		// image showing.
		if (defaultImage != -1) {
			imageView.setImageResource(defaultImage);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImage != -1) {
					imageView.setImageResource(errorImage);
				}
			}
		});
		// Image responses are always allowed into Volley's cache.
		send(request, true);
	}

	/**
	 * 通过 NetworkImageView 显示网络图片
	 */
	public static void showImageByNetworkImageView(Context context, String url, NetworkImageView view,
			int defaultImage, int errorImage, boolean isShowCache) {
		view.setDefaultImageResId(defaultImage);
		view.setErrorImageResId(errorImage);
		// The view loads through the shared loader and shows the default or error image itself.
		view.setImageUrl(url, imageLoader());
	}

	private static synchronized ImageLoader imageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(ApplicationController.getInstance().getRequestQueue(),
					new ImageLoader.ImageCache() {
						// LruCache counts entries here, so it keeps at most twenty bitmaps
						// whatever their size.
						private final android.util.LruCache<String, Bitmap> cache = new android.util.LruCache<String, Bitmap>(
								20);

						@Override
						public Bitmap getBitmap(String url) {
							return cache.get(url);
						}

						@Override
						public void putBitmap(String url, Bitmap bitmap) {
							cache.put(url, bitmap);
						}
					});
		}
		return imageLoader;
	}

	private static SFProgrssDialog showDialog(Context context, String dialogMsg) {
		// With no message no dialog is shown; if showing throws, null is returned and the request
		// still goes out.
		if (dialogMsg == null || dialogMsg.length() == 0) {
			return null;
		}
		try {
			return ProgressDialogUtils.showCustomProgrssDialog(context, dialogMsg, true);
		} catch (Exception e) {
			return null;
		}
	}

	private static Response.ErrorListener errorListener(final SFProgrssDialog dialog,
			final PostResponseCallBack callBack) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley error, such as a timeout, no connection or a non-2xx status, reports
				// NetErrorResponse.
				ProgressDialogUtils.hideCustomProgressDialog(dialog);
				callBack.NetErrorResponse();
			}
		};
	}

	private static Response<String> utf8(NetworkResponse response) {
		// Cache headers are parsed so that shouldCache can take effect for this response.
		return Response.success(new String(response.data, Charset.forName("UTF-8")),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	private static void send(Request<?> request, boolean shouldCache) {
		request.setShouldCache(shouldCache);
		// Zero retries with backoff multiplier 1: one attempt of TIMEOUT_MS.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		ApplicationController.getInstance().addToRequestQueue(request);
	}
}

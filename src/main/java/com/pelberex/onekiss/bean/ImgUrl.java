/*
 * Holds an image id and the address it is fetched from as an immutable pair; both fields are set
 * once in the constructor.
 */
package com.pelberex.onekiss.bean;

/**
 * 图片下载地址
 */
public class ImgUrl {
	private final int img_id;
	private final String url;

	public ImgUrl(int img_id, String url) {
		this.img_id = img_id;
		this.url = url;
	}

	public int getImg_id() {
		return img_id;
	}

	public String getUrl() {
		return url;
	}
}

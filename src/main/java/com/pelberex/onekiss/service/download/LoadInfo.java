/*
 * Immutable snapshot of a download's total size and completed bytes, as built by
 * Downloader.getDownloaderInfors.
 */
package com.pelberex.onekiss.service.download;

/**
 * 下载信息：文件大小与已完成的字节数
 */
public class LoadInfo {
	private final int fileSize;
	private final int complete;

	public LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}

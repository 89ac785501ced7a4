/*
 * Reads and writes whole text files as UTF-8, totals the bytes under a file or directory tree,
 * formats a byte count with 1024-based units, and deletes a tree depth-first.
 */
package com.pelberex.onekiss.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 缓存文件读写与大小统计
 */
public class FileUtils {

	public static String readTextFile(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			// The buffer is sized from the length at open time, and the loop stops at end of
			// stream, so only the off bytes actually read are decoded.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			return new String(data, 0, off, "UTF-8");
		}
	}

	public static void writeTextFile(File file, String data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data.getBytes("UTF-8"));
		}
	}

	/**
	 * 文件或目录（含子目录）的字节数
	 */
	public static long getFileSize(File file) {
		// Directories and missing paths fall through; listFiles returns null for a missing path,
		// so that case totals 0.
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// 500 gives "500B"; 1536 gives "1.50KB"; exactly 1024 gives "1.00KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 删除文件或目录（含子目录）
	 */
	public static void deleteFile(File file) {
		// Children are removed first because File.delete fails on a non-empty directory; a failed
		// delete is ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}

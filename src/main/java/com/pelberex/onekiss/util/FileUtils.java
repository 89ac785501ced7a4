/*
 * Resolves file names against the external storage root and creates, checks, deletes or fills
 * files there. The instance methods prefix every name with SDPATH, while the static helpers take
 * full paths. write2SDFromInput builds the directory first and then the file, so the parent exists
 * before the file is opened.
 */
package com.pelberex.onekiss.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Always ends with "/", so the names passed in must not start with a separator.
	 */
	private String SDPATH;

	public String getSDPATH() {
		return SDPATH;
	}

	public static boolean isExistsSDCard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public FileUtils(Context context) {
		SDPATH = Environment.getExternalStorageDirectory() + "/";
		System.out.println("缓存文件路径--------->"+SDPATH);
	}

	/**
	 * 在SD卡上创建文件
	 */
	public File creatSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// The boolean result is ignored, so an existing file is returned as it is and later
		// overwritten by FileOutputStream.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 */
	public File creatSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 删除文件
	 */
	public void del(String fileName) {
		File file = new File(SDPATH + fileName);
		file.delete();
	}

	/**
	 * 删除文件
	 */
	public static boolean delByPath(String filePath, String fileName) {
		// The two parts are joined with no separator, so filePath must end with one.
		File file = new File(filePath + fileName);
		return file.delete();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中，写入失败时返回 null
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return file;
	}
	
	
	/**
	 * 写入失败时返回 false
	 */
	public static boolean writeStringToFile(String str, String path) {
		try {
			File file = new File(path);
			boolean bo = file.exists();
			if (bo) {
				file.delete();
			}

			FileWriter fw = new FileWriter(path, true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(str);
			bw.newLine();
			bw.flush();
			// 无论关闭哪个（处理流或节点流），都在执行完输出之后关闭流
			fw.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}

/*
 * Downloads one url into a local file as parallel byte ranges and resumes from the progress stored
 * in download_info. getDownloaderInfors must run first. It either reads the saved segments, or
 * asks the server for the length, preallocates the file and splits it into threadcount ranges,
 * filling infos. download then starts one thread for each unfinished segment. Each thread writes
 * at its own offset, saves its count after every chunk and posts a message. pause sets the shared
 * volatile state that each worker checks after every chunk, and reset returns it to INIT so
 * download can start again.
 */
package com.pelberex.onekiss.service.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程断点下载：每个线程下载一段，进度保存在 download_info 表中；
 * 每写入一块数据向 Handler 发送 what=1、obj=url、arg1=本次字节数
 */
public class Downloader {

	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;

	private final String urlstr;
	private final String localfile;
	private final int threadcount;
	private final Handler mHandler;
	private final DBHelper dbHelper;
	private int fileSize;
	/**
	 * Each entry is {thread_id, start_pos, end_pos, complete_size}. The end is inclusive, and
	 * index 3 is changed by the segment's worker thread.
	 */
	private List<long[]> infos;
	/**
	 * Volatile so a pause set on the caller's thread is seen by the workers at their next check.
	 */
	private volatile int state = INIT;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 下载信息：首次下载时向服务器取得文件大小并分段，否则读取保存的进度；失败时返回 null
	 */
	public LoadInfo getDownloaderInfors() {
		infos = query();
		if (infos.isEmpty()) {
			// A one-element array lets the worker thread hand back its result; it stays -1 unless
			// init sets it.
			final int[] size = { -1 };
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					size[0] = init();
				}
			});
			t.start();
			try {
				// The caller blocks until the length request ends; an interrupt returns null
				// before any segment is saved.
				t.join();
			} catch (InterruptedException e) {
				return null;
			}
			if (size[0] <= 0) {
				return null;
			}
			fileSize = size[0];
			// Example: 1000 bytes and 3 threads give range 333 and segments 0-332, 333-665 and
			// 666-999, so the last segment takes the remainder.
			int range = fileSize / threadcount;
			for (int i = 0; i < threadcount; i++) {
				long end = i == threadcount - 1 ? fileSize - 1 : (long) (i + 1) * range - 1;
				infos.add(new long[] { i, (long) i * range, end, 0 });
			}
			save(infos);
			return new LoadInfo(fileSize, 0, urlstr);
		}
		// On resume the total size is rebuilt from the inclusive ranges and the done count from
		// the saved sizes, so the server is not asked again.
		int complete = 0;
		fileSize = 0;
		for (long[] info : infos) {
			complete += info[3];
			fileSize += info[2] - info[1] + 1;
		}
		return new LoadInfo(fileSize, complete, urlstr);
	}

	private int init() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
			conn.setConnectTimeout(5000);
			int size = conn.getContentLength();
			conn.disconnect();
			if (size > 0) {
				RandomAccessFile file = new RandomAccessFile(localfile, "rwd");
				file.setLength(size);
				file.close();
			}
			return size;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 开始（或继续）下载
	 */
	public void download() {
		// Does nothing before getDownloaderInfors has filled infos, or while a download is already
		// running.
		if (infos == null || state == DOWNLOADING) {
			return;
		}
		state = DOWNLOADING;
		for (final long[] info : infos) {
			// A segment whose next byte position is past end_pos is already finished.
			if (info[1] + info[3] > info[2]) {
				continue;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					downloadPart(info);
				}
			}).start();
		}
	}

	private void downloadPart(long[] info) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
			conn.setConnectTimeout(5000);
			// Requests only the missing part, from the start plus the bytes already written up to
			// the inclusive end.
			conn.setRequestProperty("Range", "bytes=" + (info[1] + info[3]) + "-" + info[2]);
			RandomAccessFile file = new RandomAccessFile(localfile, "rwd");
			file.seek(info[1] + info[3]);
			// If the answer is not 206 Partial Content, the body is read as starting at byte 0, so
			// the bytes before the resume point are dropped from the stream.
			long skip = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? 0 : info[1] + info[3];
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				// Bytes this segment still needs. Reading stops at zero even if the server sends
				// more.
				long left = info[2] - info[1] - info[3] + 1;
				int n;
				while (left > 0 && (n = in.read(buffer)) != -1) {
					int from = 0;
					if (skip > 0) {
						from = (int) Math.min(skip, n);
						skip -= from;
					}
					// Capped at left. It can be zero when the whole buffer was skipped, and then
					// nothing is written.
					int len = (int) Math.min(n - from, left);
					if (len <= 0) {
						continue;
					}
					file.write(buffer, from, len);
					left -= len;
					info[3] += len;
					// Progress is saved after every chunk, so a later getDownloaderInfors resumes
					// at the exact byte.
					update(info);
					// arg1 carries the chunk size so the handler can add up progress across all
					// segments.
					Message msg = Message.obtain(mHandler, 1, len, 0, urlstr);
					msg.sendToTarget();
					// Pause is checked only after a chunk is written, so a worker still writes the
					// chunk it has read before it exits.
					if (state == PAUSE) {
						break;
					}
				}
			} finally {
				file.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		state = PAUSE;
	}

	public void reset() {
		state = INIT;
	}

	/**
	 * 删除保存的下载进度
	 */
	public void delete(String url) {
		// Removes only the segment rows for the given url. The downloaded file is left in place.
		dbHelper.getWritableDatabase().delete("download_info", "url=?", new String[] { url });
	}

	/**
	 * query, save and update share this object's lock, so concurrent worker updates run one at a
	 * time.
	 */
	private synchronized List<long[]> query() {
		List<long[]> list = new ArrayList<long[]>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"select thread_id, start_pos, end_pos, compelete_size from download_info where url=?",
				new String[] { urlstr });
		while (cursor.moveToNext()) {
			list.add(new long[] { cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3) });
		}
		cursor.close();
		return list;
	}

	private synchronized void save(List<long[]> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (long[] info : list) {
			ContentValues values = new ContentValues();
			values.put("thread_id", info[0]);
			values.put("start_pos", info[1]);
			values.put("end_pos", info[2]);
			values.put("compelete_size", info[3]);
			values.put("url", urlstr);
			db.insert("download_info", null, values);
		}
	}

	private synchronized void update(long[] info) {
		ContentValues values = new ContentValues();
		values.put("compelete_size", info[3]);
		// Rows are matched on thread_id together with url, so thread ids must be unique for each
		// url.
		dbHelper.getWritableDatabase().update("download_info", values, "thread_id=? and url=?",
				new String[] { String.valueOf(info[0]), urlstr });
	}
}

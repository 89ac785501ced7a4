/*
 * Lets the user browse folders and pick a file, starting from external storage or from a File
 * passed in the "start" extra, optionally limited to the extensions in the "filter" set. Each
 * folder change goes through startCheck, which cancels any running BaseTask, shows a cover view
 * and lists the folder in the background with findSubDirs. The listing's result reaches
 * buildFileAdapter, which installs a fresh adapter and click handler. Tapping a folder lists it,
 * tapping an accepted file returns it, and the parent button climbs one level from the first
 * listed entry or shownDir.
 */
package com.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.common.adapter.FileItemAdapter;
import com.common.net.NetResult;
import com.common.task.BaseTask;
import com.common.task.NetCallBack;
import com.common.uitl.LogUtil;
import com.common.view.TextViewAutoAjust;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class FileChoiceActivity extends Activity {

	public static final String START_PATH = "start";
	public static final String FILETER_KEY = "filter";
	private ListView listView;
	private BaseTask baseTask;
	private TextViewAutoAjust textViewCurrent;
	private FileItemAdapter fileItemAdapter;
	private File currentDir;
	/** The folder being listed, which may be empty. */
	private File shownDir;
	private ImageButton imageButtonParent;
	private HashSet<String> fileter;
	private File startPath;
	private String tag = "fchose";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		startPath=Environment.getExternalStorageDirectory();
		fileter=new HashSet<String>();
		setContentView(R.layout.activity_file_choice);
		setTitle("文件选择");
		imageButtonParent = (ImageButton) findViewById(R.id.imageButtonParent);
		imageButtonParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fileItemAdapter != null) {
					// The first entry lives in the directory being shown (an empty one is the
					// folder listed), so its parent is the level above; nothing happens at the top.
					File pff = fileItemAdapter.getCount() > 0
							? ((File) fileItemAdapter.getItem(0)).getParentFile() : shownDir;
					if (pff != null) {
						// At the filesystem root getParent is null, so the button does nothing
						// there.
						if (pff.getParent() != null) {
							textViewCurrent.setText("当前:" + pff.getParent());
							startCheck(pff.getParentFile());
						}

					}
				}
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		textViewCurrent = (TextViewAutoAjust) findViewById(R.id.textViewCurrent);
		Intent intent=getIntent();
		if (intent!=null) {
			try {
				// A failed cast is only printed, so any extra not yet read keeps its default.
				if (intent.hasExtra(START_PATH)) {
					 startPath=(File) intent.getSerializableExtra(START_PATH);
				}
				if (intent.hasExtra(FILETER_KEY)) {
					   fileter= (HashSet) intent.getSerializableExtra(FILETER_KEY);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		textViewCurrent.setText("当前:" + startPath.getAbsolutePath());
		startCheck(startPath);
	}

	/**
	 * A null array, which findSubDirs returns only for a plain file, leaves the old adapter and
	 * list in place.
	 */
	private void buildFileAdapter(File[] files) {
		if (files != null) {
			fileItemAdapter = new FileItemAdapter(this, files);
			listView.setAdapter(fileItemAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					File f = (File) parent.getAdapter().getItem(position);
					LogUtil.i(tag, "fdir:" + f.toString());
					// The label changes even for a file that the filter then rejects.
					textViewCurrent.setText("当前:" + f.getAbsolutePath());
					if (f.isDirectory()) {
						startCheck(f);
					} else {
						currentDir=f;
						// An empty filter accepts every file; otherwise the extension must match a
						// set entry exactly, case included, or the tap is ignored and the activity
						// stays open.
						if (fileter.isEmpty()) {
							putDataBack(f);
						}else {
							String type=getFileType(f.getAbsolutePath());
							if (fileter.contains(type)) {
								putDataBack(f);
							}
						}

					}
				}
			});

		}
	}
	/**
	 * Returns the chosen File as the "data" extra with RESULT_OK and closes the activity.
	 */
	public void putDataBack(File f){
		Intent i=new Intent();
		i.putExtra("data",f);
		setResult(RESULT_OK,i);
		finish();
	}
	public void startCheck(final File startPath) {
		// Stored before the null and file checks, so the parent button works from the requested
		// folder even when its listing is empty.
		shownDir = startPath;
		if (startPath != null) {
			if (!startPath.isFile()) {
				// Stops a listing that is still running before a new one is started.
				if (baseTask != null) {
					if (!baseTask.isCancelled()) {
						baseTask.cancel(true);
					}
				}
				baseTask = new BaseTask(new NetCallBack() {
					@Override
					public void onPreCall() {
						showCover();
					}

					@Override
					public void onFinish(NetResult result) {
						// If the background step threw, result is null, the cover is hidden and
						// the previous list stays.
						hideCover();
						if (result != null) {
							File[] fs = (File[]) result.getData()[0];
							buildFileAdapter(fs);
						}
					}

					@Override
					public void onCanCell() {
						hideCover();
					}

					@Override
					public NetResult onDoInBack(HashMap<String, String> paramMap) {
						NetResult netResult = null;
						try {
							File[] files = findSubDirs(startPath);
							netResult = new NetResult();
							Object[] data = {files};
							netResult.setData(data);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return netResult;
					}
				});
				HashMap<String, String> map = new HashMap<String, String>();
				baseTask.execute(map);
			}

		}
	}

	/**
	 * Keeps readable entries only; with a non-empty filter, folders always pass so the user can
	 * still navigate into them.
	 */
	private File[] findSubDirs(File pf) {
		if (!pf.isFile()) {
			File[] fs = pf.listFiles();
			// listFiles gives null for a folder that cannot be listed, which is treated as empty.
			if (fs == null) {
				fs = new File[0];
			}
			ArrayList<File> flist = new ArrayList<File>();
			for (int i = 0; i < fs.length; i++) {
				File f = fs[i];
				if (f.canRead()) {
					if (fileter.isEmpty()) {
						flist.add(f);
					} else {
						String type=getFileType(f.getAbsolutePath());
						if (fileter.contains(type)||f.isDirectory()) {
							flist.add(f);
						}
					}

				}

			}
			File[] contents = new File[flist.size()];
			flist.toArray(contents);
			return contents;
		}
		return null;
	}
	/**
	 * 根据文件路径返回文件的扩展名
	 *
	 * @param fileUri 文件路径字符串
	 * @return 文件的扩展名
	 */
	public String getFileType(String fileUri) {

		File file = new File(fileUri);
		String fileName = file.getName();
		/* 取得扩展名 */
		String fileType = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length());

		return fileType;
	}
	private File getParent(File f) {
		return f.getParentFile();
	}
	/**
	 * Shown from onPreCall until the listing finishes or is cancelled.
	 */
	private void showCover() {
		findViewById(R.id.cover).setVisibility(View.VISIBLE);
	}

	private void hideCover() {
		findViewById(R.id.cover).setVisibility(View.GONE);
	}
}

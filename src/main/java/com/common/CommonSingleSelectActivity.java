/*
 * Generic single-choice list screen. The caller passes display labels, parallel values, a title
 * and the currently selected label as intent extras. Tapping a row returns that row's label, value
 * and index with RESULT_OK, then closes the screen.
 */
package com.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.common.adapter.CommonSingleSelectAdapter;

public class CommonSingleSelectActivity extends BaseActivity {
	
	private ImageButton mImageButtonBack;
	
	private ListView mListViewRange;
	
	private CommonSingleSelectAdapter mAdaRadius;
	
	/**
	 * Labels shown in the list; value needs at least as many entries, since putDataBack indexes
	 * both arrays with the same position.
	 */
	public String[] data = null;
	
	private String[] value = null;
	
	private String selectText = "";
	
	private String title = "";
	
	public final static String SELECT_KEY = "select_key";
	
	public static String DATA_KEY = "data";
	
	public static String DATA_VALUE = "value";
	
	public static String POSITION_KEY = "position";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		data = getIntent().getStringArrayExtra("array");
        value = getIntent().getStringArrayExtra("value");
		title = getIntent().getStringExtra("title");
		try {
			selectText = getIntent().getStringExtra(SELECT_KEY);
		} catch (Exception e) {
		}
	    initView();
	}
	
	@Override
	public void initView() {
	    setContentView(R.layout.layout_common_select);
	    mImageButtonBack=(ImageButton)findViewById(R.id.imageButtonBack);
	    mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	    findTextViewById(R.id.textViewTitle).setText(title);
	    mListViewRange=(ListView)findViewById(R.id.listViewRadius);
	    mAdaRadius=new CommonSingleSelectAdapter(this, data);
	    // A missing select_key extra reaches the adapter as an empty string rather than null.
	    mAdaRadius.setSelectMiles(selectText == null?"":selectText);
	    mListViewRange.setAdapter(mAdaRadius);
	    mListViewRange.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				putDataBack(position);
			}
		});
	}
	
	/**
	 * mListViewRange.setOnItemClickListener的回调方法中setResult一下
	 */
	public void putDataBack(int position) {
		// Results go back under DATA_KEY, DATA_VALUE and POSITION_KEY. For example, tapping row 2
		// with labels [A,B,C] and values [1,2,3] returns C, 3 and 2.
		Intent i = new Intent();
		i.putExtra(DATA_KEY, data[position]);
        i.putExtra(DATA_VALUE, value[position]);
		i.putExtra(POSITION_KEY, position);
		setResult(RESULT_OK, i);
		finish();
	}
}

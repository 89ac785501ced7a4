/*
 * Lists a card's transaction records passed in the intent. initData takes the list out of the
 * RecordMessage in the "log" extra and sorts it with a SortDate comparator. initListView then
 * hands a non-empty list to a CardRecordAdapter on the ListView.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.adapter.CardRecordAdapter;
import com.pelberex.onekiss.jtt.R;
import com.pelberex.onekiss.nfc.card.RecordMessage;
import com.pelberex.onekiss.nfc.card.SortDate;
import com.pelberex.onekiss.nfc.card.TransactionRecord;
import com.pelberex.onekiss.util.TitleBuilder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 交易明细
 * 
 */
public class CardRecordActivity extends OneKissBaseActivity {
	private TitleBuilder titleBuilder = null;
	private CardRecordAdapter cardRecordAdapter = null;
	private ListView listView;
	private ArrayList<TransactionRecord> list = new ArrayList<TransactionRecord>();
	private String	serviceName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message_detail);
		ApplicationController.getInstance().addCurrentActivity(this);
		// initTitleBar has to precede the setTitleText call, since it creates titleBuilder.
		// Likewise, initViewLayout has to come before initListView, which uses listView.
		initTitleBar();
		serviceName = getIntent().getStringExtra("service_name");
		titleBuilder.setTitleText("交易明细");
		initViewLayout();
		initData();
		initListView();
	}

	private void initData() {

		// The field's initial empty list is replaced by whatever the extra holds, and that may be
		// null.
		list = (ArrayList<TransactionRecord>) ((RecordMessage) getIntent()
				.getSerializableExtra("log")).getLog();
		SortDate sortDate = new SortDate();
		// A card without records gives no log; the empty view then shows.
		if (list != null) {
			Collections.sort(list, sortDate);
		}
	}

	private void initTitleBar() {
		titleBuilder = new TitleBuilder(this)
				.setLeftImage(com.pelberex.onekiss.R.drawable.iv_back).setLeftOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
	}

	@Override
	public Activity getCurrentActivity() {
		return null;
	}

	private void initViewLayout() {
		listView = (ListView) findViewById(com.pelberex.onekiss.R.id.mListView);
		// ListView shows this view while it has no adapter, which is the state initListView leaves
		// for a null or empty list.
		listView.setEmptyView(findViewById(com.pelberex.onekiss.R.id.myText));
	}
	
	private void initListView(){
		if (list != null && list.size() > 0) {
			cardRecordAdapter = new CardRecordAdapter(this, list);
			listView.setAdapter(cardRecordAdapter);
		}
	}
}

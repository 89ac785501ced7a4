/*
 * Rebuilds an AutoCompleteTextView's suggestion list from history saved under shareKey each time
 * the text changes. The stored value is a comma-separated string. Blank and repeated entries are
 * dropped in the order they first appear, and a CLEAR_HISTORY entry is added at the end when
 * anything is left. MyAutoCompleteView handles that last entry when it is picked.
 */
package com.pelberex.onekiss.view.custom;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import com.common.uitl.SharePersistent;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.view.adapter.AutoCompleteAdapter;

import java.util.ArrayList;

public class MyTextWatcher  implements TextWatcher{
			private AutoCompleteTextView autoCompleteView;
			private Activity mActivity;
			private String shareKey = "";

			public MyTextWatcher(AutoCompleteTextView complete, Activity currentActivity,
					String shareKey) {
				autoCompleteView = complete;
				mActivity = currentActivity;
				this.shareKey = shareKey;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String inputs = s.toString();
				String oldIds = SharePersistent.getPerference(mActivity, shareKey);
				// With nothing stored, the view keeps whatever adapter it already had.
				if (!StringUtils.isEmpty(oldIds)) {
					String[] datas = oldIds.split(",");
					ArrayList<String> idlist = new ArrayList<String>(
							datas.length);

					// Keeps the first copy of each value and skips blanks, e.g. "a,,b,a" becomes
					// [a, b].
					for (int i = 0; i < datas.length; i++) {
						if (!StringUtils.isEmpty(datas[i])) {
							if (idlist.contains(datas[i])) {
								continue;
							}
							idlist.add(datas[i]);
						}
					}

					// The clear entry is added only when there is history, so no list holds it
					// alone.
					if (!idlist.isEmpty()) {
						idlist.add(AutoCompleteAdapter.CLEAR_HISTORY);
					}
					AutoCompleteAdapter arrayAdapter = buildAutoAdapter(
							idlist, inputs, mActivity);

					autoCompleteView.setAdapter(arrayAdapter);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			public AutoCompleteAdapter buildAutoAdapter(
					ArrayList<String> citylist, String inputs, Activity activity) {
				AutoCompleteAdapter autoAda = new AutoCompleteAdapter(activity,
						citylist);
				return autoAda;
			}
		}

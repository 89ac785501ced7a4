/*
 * Shows a bottom pop-up with two linked wheels for choosing a line and then a station on that
 * line, and reports the chosen indices through OnSureButtonClickedListener. The constructor
 * inflates the layout, finds the wheels, attaches listeners and fills the line wheel before the
 * content view is set. This object listens to both wheels: turning the line wheel calls
 * updateStations, which reloads the station wheel from mStationDatasMap using the line's name as
 * the key. The sure button dismisses the pop-up and passes currentLineIndex and
 * currentStationIndex to the listener. Releasing a touch above pop_layout also dismisses it.
 */
package com.pelberex.onekiss.view.custom;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelberex.onekiss.R;

import java.util.HashMap;
import java.util.Map;

import com.common.view.wheel.widget.views.OnWheelChangedListener;
import com.common.view.wheel.widget.views.WheelView;
import com.common.view.wheel.widget.adapters.ArrayWheelAdapter;

public class BottomPopupWindow extends PopupWindow implements OnWheelChangedListener {
    private Activity context;
    private View mMenuView;

    private WheelView wvLine;
    private WheelView wvStation;
    protected String mCurrentLineName;
    protected String mCurrentStationName;
    /**
     * 所有站点的Map值。
     */
    protected Map<String, String[]> mStationDatasMap = new HashMap<String, String[]>();

    protected String[] mLineDatas;
    private Button btnSure;
    private OnSureButtonClickedListener onSureClick;
    /**
     * Indices sent to the listener. currentLineIndex is set in updateStations; currentStationIndex
     * is only set when the station wheel reports a change.
     */
    protected int currentLineIndex;
    protected int currentStationIndex;

    public interface OnSureButtonClickedListener {
        void onButtonClicked(int lineIndex, int stationIndex);

    }

    /**
     * Dismisses first, then reports the indices held at that moment. A null listener only closes
     * the pop-up.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
            if (onSureClick != null) {
                onSureClick.onButtonClicked(currentLineIndex, currentStationIndex);
            }
        }
    };

    /**
     * The order matters: setUpViews must find the wheels and button before setUpListener and
     * setUpLinesData use them.
     */
    public BottomPopupWindow(Activity context, String[] lineDatas, Map<String, String[]> map) {
        super(context);
        this.context = context;
        mLineDatas = lineDatas;
        mStationDatasMap = map;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_dialog, null);
        setUpViews();
        setUpListener();
        setUpLinesData();
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimBottom);
        // ARGB colour: alpha 0xb0 over black gives a dimmed, partly see-through background.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The touch is measured against the top of pop_layout, so a release above the
                // panel (y < top) closes the pop-up. Returning true consumes every touch on the
                // root view.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    private void setUpViews() {
        wvLine = (WheelView) mMenuView.findViewById(R.id.wvLine);
        wvStation = (WheelView) mMenuView.findViewById(R.id.wvSite);
        btnSure = (Button) mMenuView.findViewById(R.id.btnSure);
    }

    private void setUpListener() {
        btnSure.setOnClickListener(itemsOnClick);
        wvLine.addChangingListener(this);
        wvStation.addChangingListener(this);
    }

    private void setUpLinesData() {
        wvLine.setViewAdapter(new ArrayWheelAdapter<String>(context, mLineDatas));
        /* 设置可见条目数量 */
        wvLine.setVisibleItems(7);
        // Starts on the middle line, e.g. 9 lines gives 9 / 2 = 4, the fifth line.
        wvLine.setCurrentItem(mLineDatas.length / 2);
        wvStation.setVisibleItems(7);
        updateStations();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only a line change rebuilds the station list. A station change just records the new
        // index and looks up its name.
        if (wheel == wvLine) {
            updateStations();
        } else if (wheel == wvStation) {
            currentStationIndex = newValue;
            String[] stations = mStationDatasMap.get(mCurrentLineName);
            // If the current line has no entry in the map, the station name falls back to an empty
            // string.
            mCurrentStationName = stations != null ? stations[newValue] : "";
        }
    }

    private void updateStations() {
        currentLineIndex = wvLine.getCurrentItem();
        // The line name is the key into mStationDatasMap, so map keys must match the strings in
        // mLineDatas exactly.
        mCurrentLineName = mLineDatas[currentLineIndex];
        String[] stations = mStationDatasMap.get(mCurrentLineName);
        if (stations == null) {
            // A line with no stations still gets a one-item wheel holding a blank entry.
            stations = new String[]{""};
        }
        wvStation.setViewAdapter(new ArrayWheelAdapter<String>(context, stations));
        // Selects the middle station, e.g. 6 stations gives 6 / 2 = 3.
        wvStation.setCurrentItem(stations.length / 2);
    }

    public OnSureButtonClickedListener getOnSureClick() {
        return onSureClick;
    }

    public void setOnSureClick(OnSureButtonClickedListener onSureClick) {
        this.onSureClick = onSureClick;
    }
}

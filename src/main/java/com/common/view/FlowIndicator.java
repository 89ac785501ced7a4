/*
 * Indicator bound to a ViewFlow that receives its view switches and scroll offsets.
 */
package com.common.view;

/**
 * ViewFlow滑动监听
 * 
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow viewFlow);

	public void onScrolled(int h, int v, int oldh, int oldv);

}

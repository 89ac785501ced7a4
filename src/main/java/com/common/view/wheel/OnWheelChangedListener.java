package com.common.view.wheel;

/**
 * The listener interface for receiving WheelView value change event.
 * The class that is interested in processing a OnWheelChangedListener
 * event implements this interface.When
 * the WheelView value change occurs, that object's
 * corresponding method is invoked.
 *
 * @see WheelView
 */
public interface OnWheelChangedListener {

	/**
	 * On changed.
	 *
	 * @param wheel The wheel view whose state has changed.
	 * @param oldValue the oldValue.
	 * @param newValue the newValue.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

/*
 * Stand-in for the pull-to-refresh widget (com.handmark.pulltorefresh.library), which no registry
 * serves. Only the members the app calls. It wraps one refreshable view; the views declared inside
 * it in a layout go into that view. Dragging down from the top of the content by more than a
 * quarter of the widget's height (in PULL_FROM_START mode) calls the refresh listener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private float downY = -1;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content shows its first row, so a pull may start. */
	protected abstract boolean isReadyForPull();

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child == refreshableView) {
			super.addView(child, index, params);
		} else if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, params);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = isReadyForPull() ? event.getY() : -1;
		}
		return mode == Mode.PULL_FROM_START && downY >= 0 && event.getAction() == MotionEvent.ACTION_MOVE
				&& event.getY() - downY > getHeight() / 4f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)
				&& mode == Mode.PULL_FROM_START && downY >= 0 && event.getY() - downY > getHeight() / 4f
				&& !refreshing) {
			refreshing = true;
			downY = -1;
			if (listener != null) {
				listener.onRefresh(this);
			}
		}
		return true;
	}
}

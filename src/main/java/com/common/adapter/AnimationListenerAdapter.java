/*
 * Empty AnimationListener, so a subclass overrides only the callbacks it needs instead of all
 * three.
 */
package com.common.adapter;

import android.view.animation.Animation;

/**
 * 动画监听的空实现，按需覆盖
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

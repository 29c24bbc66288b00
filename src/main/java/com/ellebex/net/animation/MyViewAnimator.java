/*
 * Slides a LinearLayout vertically by animating translationY between an offset of the given height
 * and zero. Both animators are built once in the constructor from that height and then reused.
 * state changes only when an animation runs to its end.
 */
package com.ellebex.net.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

public class MyViewAnimator {
	private ObjectAnimator openAnimator;
	private ObjectAnimator closeAnimator;

	private ViewState state = ViewState.OPEN;

	private LinearLayout layout;
	private int viewHeight;

	/**
	 * Default slide length in milliseconds.
	 */
	private static int ANIMATION_DURATION = 450;

	public enum ViewState {
		OPEN, CLOSED
	};

	public MyViewAnimator(LinearLayout view, int height) {
		layout = view;
		viewHeight = height;

		init();
	}

	@TargetApi(11)
	private void init() {

		// Opening moves the view from viewHeight pixels down back to its resting place. The height
		// is fixed at construction, so a later size change is not picked up.
		openAnimator = ObjectAnimator.ofFloat(layout, "translationY", new float[] { viewHeight, 0 });
		openAnimator.setInterpolator(new SmoothInterpolator());
		openAnimator.setDuration(ANIMATION_DURATION);
		openAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				state = ViewState.OPEN;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		closeAnimator = ObjectAnimator.ofFloat(layout, "translationY", new float[] { 0, viewHeight });
		closeAnimator.setInterpolator(new SmoothInterpolator());
		closeAnimator.setDuration(ANIMATION_DURATION);
		closeAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				state = ViewState.CLOSED;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	@TargetApi(11)
	public void show() {
		openAnimator.start();
	}

	@TargetApi(11)
	public void hide() {
		// hideWithDuration changes the duration of this shared animator, so hide sets it back to
		// the default of 450 before each run.
		closeAnimator.setDuration(ANIMATION_DURATION);
		closeAnimator.start();
	}

	@TargetApi(11)
	public void hideWithDuration(int duration) {
		closeAnimator.setDuration(duration);
		closeAnimator.start();
	}

	protected class SmoothInterpolator implements Interpolator {
		@Override
		public float getInterpolation(float v) {
			// Ease-out curve (v - 1)^5 + 1: 0 maps to 0, 1 to 1, and 0.5 to 0.96875, so most of
			// the motion happens early.
			return (float) Math.pow(v - 1, 5) + 1;
		}
	}
}

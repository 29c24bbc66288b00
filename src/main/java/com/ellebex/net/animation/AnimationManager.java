/*
 * Flashes a LinearLayout by setting its background and playing a fade-out animation, then hides it
 * or leaves it coloured when the fade ends. Each of the three Animation objects is loaded on its
 * first use and reused by later calls, with one listener attached at that time. The listeners do
 * not capture the layout passed in. At the end of the fade they read the static layout1, layout2,
 * leave-colour flags and colours, so the end step acts on the values of the most recent call.
 * layout1 is shared by the rate and big-bottom blinks, and layout2 belongs to the small blink.
 */
package com.ellebex.net.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ellebex.net.R;

public final class AnimationManager {
	/**
	 * Created lazily by the matching start method and null until that first call.
	 */
	public static Animation fadeOutBigBottomRate;
	public static Animation fadeOutSmallMovingRate;
	public static Animation fadeOutRateAnimation;
	/**
	 * Target of the latest rate or big-bottom call, read by both of their end listeners; it may be
	 * null.
	 */
	public static LinearLayout layout1;
	/**
	 * Settings from the latest big (BV) and small (SV) calls, read only when the fade ends.
	 */
	public static boolean leaveColorBV, leaveColorSV;
	public static int colorBV, colorSV;
	public static LinearLayout layout2;

	public static void startRateBlinkAnimation(final Context ctx, final LinearLayout mLayout, final int mColor) {
		// Whichever branch runs, layout1 ends up pointing at mLayout, null included, so a fade
		// already in progress ends on the newest target.
		if (layout1 != null) {
			if (!layout1.equals(mLayout)) {
				layout1 = mLayout;
			}
		} else {
			layout1 = mLayout;
		}

		if (mLayout != null) {
			mLayout.setBackgroundColor(mColor);
			// ctx is used only here, on the first call; later calls reuse the loaded animation and
			// its listener.
			if (fadeOutRateAnimation == null) {
				fadeOutRateAnimation = AnimationUtils.loadAnimation(ctx, R.anim.fade_out_alpha_stream_animation1);

				fadeOutRateAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (layout1 != null) {
							layout1.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
			mLayout.startAnimation(fadeOutRateAnimation);
		}
	}

	public static void startBigBottomRateBlinkAnimation(final Context ctx, final LinearLayout mLayout, final int mColor, final boolean isFromResource, boolean mleaveColor) {
		leaveColorBV = mleaveColor;
		colorBV = mColor;

		if (layout1 != null) {
			if (!layout1.equals(mLayout)) {
				layout1 = mLayout;
			}
		} else {
			layout1 = mLayout;
		}

		if (mLayout != null) {
			// isFromResource decides whether mColor is read as a resource id or as a packed colour
			// value.
			if (isFromResource) {
				mLayout.setBackgroundResource(mColor);
			} else {
				mLayout.setBackgroundColor(mColor);
			}

			if (fadeOutBigBottomRate == null) {
				fadeOutBigBottomRate = AnimationUtils.loadAnimation(ctx, R.anim.fade_out_alpha_stream_animation2);

				fadeOutBigBottomRate.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (layout1 == null) {
							return;
						}
						// With leaveColorBV set, the view stays visible and colorBV is applied
						// with setBackgroundResource, so it is taken as a resource id here.
						if (leaveColorBV) {
							layout1.setVisibility(View.VISIBLE);
							layout1.setBackgroundResource(colorBV);
						} else {
							layout1.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
			mLayout.startAnimation(fadeOutBigBottomRate);
		}
	}

	public static void startSmallRateBlinkAnimation(final Context ctx, final LinearLayout mLayout, final int mColor, final boolean isFromResource, boolean mleaveColor) {
		leaveColorSV = mleaveColor;
		colorSV = mColor;

		if (layout2 != null) {
			if (!layout2.equals(mLayout)) {
				layout2 = mLayout;
			}
		} else {
			layout2 = mLayout;
		}

		if (mLayout != null) {
			if (isFromResource) {
				mLayout.setBackgroundResource(mColor);
			} else {
				mLayout.setBackgroundColor(mColor);
			}

			if (fadeOutSmallMovingRate == null) {
				fadeOutSmallMovingRate = AnimationUtils.loadAnimation(ctx, R.anim.fade_out_alpha_stream_animation2);

				fadeOutSmallMovingRate.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (layout2 == null) {
							return;
						}
						if (leaveColorSV) {
							layout2.setVisibility(View.VISIBLE);
							layout2.setBackgroundResource(colorSV);
						} else {
							layout2.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
			mLayout.startAnimation(fadeOutSmallMovingRate);
		}
	}
}

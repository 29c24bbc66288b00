/*
 * The constructor assembles the whole view tree and one reusable rotation. onStart and onStop tie
 * the animation to the dialog being shown, so callers only call show and dismiss. The text can be
 * set before or after showing through either setText overload.
 */
package com.ellebex.net.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Loading dialog built in code: a spinning icon beside a text, on a rounded box of the given
 * background colour. The icon turns while the dialog is shown.
 */
public class LoadingCustomDialog extends Dialog {

	private TextView textView;
	private ImageView iconView;
	private RotateAnimation rotation;

	public LoadingCustomDialog(Context context, int textColor, int iconDrawableRes, int backgroundColor) {
		super(context);
		// Set before setContentView, as window features must be; the transparent window background
		// leaves only the rounded box visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Sizes are in dp, converted to pixels by dp(): 16dp of padding is 32px on a density-2
		// screen.
		int padding = dp(16);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(backgroundColor);
		background.setCornerRadius(dp(8));
		container.setBackgroundDrawable(background);

		iconView = new ImageView(context);
		iconView.setImageResource(iconDrawableRes);
		// The icon is a fixed 32dp square; the text view added next takes the default wrap-content
		// size.
		container.addView(iconView, new LinearLayout.LayoutParams(dp(32), dp(32)));

		textView = new TextView(context);
		textView.setTextColor(textColor);
		textView.setPadding(padding, 0, 0, 0);
		container.addView(textView);

		setContentView(container);

		// Pivots at half the icon's own width and height, so it spins in place: one linear turn
		// per second, repeated until cleared.
		rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(1000);
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setInterpolator(new LinearInterpolator());
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setText(int resId) {
		textView.setText(resId);
	}

	@Override
	protected void onStart() {
		super.onStart();
		iconView.startAnimation(rotation);
	}

	@Override
	protected void onStop() {
		// Stops the endless rotation whenever the dialog is hidden; the next onStart restarts the
		// same animation object.
		iconView.clearAnimation();
		super.onStop();
	}

	private int dp(int value) {
		// The cast truncates: at density 1.33, 16dp becomes 21.28 and then 21px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
	}
}

/*
 * Builds a centred, rounded toast with white text on a dark translucent background for each
 * message. The previous toast of this instance is cancelled first, so messages do not pile up.
 */
package com.ellebex.net.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast of the trade screens: one toast per screen, a new text replaces the one shown.
 */
public class CustomToastMessage {

	private final Context context;
	private Toast toast = null;

	public CustomToastMessage(Context context) {
		this.context = context;
	}

	public void showToastWithText(String text) {
		if (toast != null) {
			toast.cancel();
		}
		TextView textView = new TextView(context);
		// 12 dp converted to pixels sets the side padding, and half of it sets the top and bottom
		// padding and the corner radius, e.g. 36 px and 18 px at 3x density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		textView.setPadding(padding, padding / 2, padding, padding / 2);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#CC000000"));
		background.setCornerRadius(padding / 2);
		textView.setBackground(background);

		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(textView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}

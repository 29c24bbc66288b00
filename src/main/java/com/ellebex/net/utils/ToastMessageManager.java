/*
 * Shows a message as a standard toast with a long or short duration; unlike CustomToastMessage,
 * earlier toasts are not cancelled.
 */
package com.ellebex.net.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows plain toast messages.
 */
public final class ToastMessageManager {

	public static void printLongToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void printShortToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Wraps an AlertDialog.Builder. The setters that can change a live dialog write to both the
 * builder and the built dialog; button setters write only to the builder. show() creates the
 * dialog lazily, and dismiss and isShowing answer for that single instance.
 */
package com.ellebex.net.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Holds one AlertDialog, built on the first show() and then reused: title, message and
 * cancelable flag set later also reach the dialog already built. An icon of -1 means none.
 */
public class AlertDialogBuilder {

	private AlertDialog.Builder builder;
	/**
	 * Null until the first show(); every later show() redisplays this same instance instead of
	 * creating a new one.
	 */
	private AlertDialog dialog;

	public AlertDialogBuilder(Context context, String title, String message, int iconRes) {
		builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		if (iconRes != -1) {
			builder.setIcon(iconRes);
		}
	}

	/**
	 * A title resource of -1 means no title.
	 */
	public AlertDialogBuilder(Context context, int titleRes, String message, int iconRes) {
		// Turns the title resource into a string and delegates to the string constructor, where a
		// null title leaves the builder untitled.
		this(context, titleRes != -1 ? context.getString(titleRes) : null, message, iconRes);
	}

	public void setTitle(String title) {
		builder.setTitle(title);
		if (dialog != null) {
			dialog.setTitle(title);
		}
	}

	public void setMeassage(String message) {
		builder.setMessage(message);
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}

	public void setCanceble(boolean cancelable) {
		builder.setCancelable(cancelable);
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	/**
	 * Buttons reach only the builder, so they appear only if set before the first show(); later
	 * calls leave the shown dialog unchanged.
	 */
	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
	}

	public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNeutralButton(text, listener);
	}

	public void show() {
		if (dialog == null) {
			dialog = builder.create();
		}
		dialog.show();
	}

	/**
	 * Does nothing before the first show() or when the dialog is already hidden.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
}

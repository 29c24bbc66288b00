/*
 * Keeps a start count, the first start time and a stop flag in a private preferences file, and on
 * each promtRatingDialog call decides whether to show a three-button rating dialog. The dialog
 * appears once there have been at least five starts and two days have passed since the first
 * counted start. Rating or declining sets the stop flag, while choosing later resets the count, so
 * five more starts are needed.
 */
package com.ellebex.net.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ellebex.net.R;
import com.ellebex.net.lang.LanguageManager;

/**
 * Asks the user to rate the application in the store, once it has been opened a few times over a
 * few days, until the user rates it or declines.
 */
public final class ApplicationRater {

	private static final String PREFS_NAME = "application_rater";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String FIRST_LAUNCH = "first_launch";
	private static final String DONT_SHOW_AGAIN = "dont_show_again";

	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final long DAYS_UNTIL_PROMPT = 2;

	/**
	 * Counts this start and shows the rating dialog when it is due.
	 */
	public static void promtRatingDialog(final Context context) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Once the stop flag is set, starts are no longer counted.
		if (preferences.getBoolean(DONT_SHOW_AGAIN, false)) {
			return;
		}
		// The count is stored before the due check, so every start counts even when no dialog
		// follows.
		long launchCount = preferences.getLong(LAUNCH_COUNT, 0) + 1;
		long firstLaunch = preferences.getLong(FIRST_LAUNCH, 0);
		// 0 means no first start was stored yet; this start's time is kept from then on.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		preferences.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit();

		// Example: on the fifth start, with the first start at time T, the dialog shows only if
		// now is at least T + 2 × 86,400,000 = T + 172,800,000 ms. The long DAYS_UNTIL_PROMPT
		// keeps the product in long arithmetic.
		if (launchCount < LAUNCHES_UNTIL_PROMPT
				|| System.currentTimeMillis() < firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(LanguageManager.getLanguageStringValue(LanguageManager.RATE_APPLICATION_TITLE));
		// The localized message marks the place of the app name with @.
		builder.setMessage(LanguageManager.getLanguageStringValue(LanguageManager.RATE_APPLICATION_MESSAGE).replace("@", context.getString(R.string.app_name)));
		builder.setPositiveButton(LanguageManager.getLanguageStringValue(LanguageManager.RATE_NOW), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The stop flag is committed before the store opens, so it stays set whatever
				// happens when the store is opened.
				preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
				openStorePage(context);
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(LanguageManager.getLanguageStringValue(LanguageManager.RATE_LATER), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// asked again after the next few starts
				preferences.edit().putLong(LAUNCH_COUNT, 0).commit();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(LanguageManager.getLanguageStringValue(LanguageManager.DONT_RATE), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private static void openStorePage(Context context) {
		String packageName = context.getPackageName();
		try {
			// The market: scheme opens the store app; when no app handles it, the store's web page
			// for the same package is opened instead.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}

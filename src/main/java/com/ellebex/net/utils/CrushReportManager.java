/*
 * Shows a dialog after a crash report file is found, then either mails the report's text through
 * Gmail or drops it. The path comes from CustomUncaughtExpetionHandler.getReportFile, so the file
 * this class reads is the same one the handler writes. Callers check isToShowCrushNotification
 * first, set a callback, and then start the dialog. The callback hears onCancel when the user
 * declines or when no mail app takes the report.
 */
package com.ellebex.net.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.lang.LanguageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * After a crash (a stack trace left by CustomUncaughtExpetionHandler), offers the user to send the
 * report by e-mail (Gmail). The report is removed once the user has answered.
 */
public class CrushReportManager {

	/**
	 * Called when the report is declined or cannot be handed to a mail app; nothing is called
	 * after a successful hand-off.
	 */
	public interface OnReportActionDialogCallback {
		void onCancel();
	}

	private static final String GMAIL_PACKAGE = "com.google.android.gm";

	private final Context context;
	private final File reportFile;
	private OnReportActionDialogCallback callback;

	public CrushReportManager(Context context, String fileName) {
		this.context = context;
		this.reportFile = CustomUncaughtExpetionHandler.getReportFile(context, fileName);
	}

	public void setCrushReportDialogActionCallback(OnReportActionDialogCallback callback) {
		this.callback = callback;
	}

	/**
	 * A file that exists but is empty counts as no report.
	 */
	public boolean isToShowCrushNotification() {
		return reportFile.exists() && reportFile.length() > 0;
	}

	public void startCrushNotificationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(LanguageManager.getLanguageStringValue(LanguageManager.PREVIOUSLY_CRASHED));
		builder.setMessage(LanguageManager.getLanguageStringValue(LanguageManager.WANT_TO_SEND_REPORT));
		// The dialog is not cancelable, so back or an outside tap cannot close it; one of the two
		// buttons must run, and each of them removes the file.
		builder.setCancelable(false);
		builder.setPositiveButton(LanguageManager.getLanguageStringValue(LanguageManager.SEND_REPORT), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendReport();
			}
		});
		builder.setNegativeButton(LanguageManager.getLanguageStringValue(LanguageManager.CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				reportFile.delete();
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
		builder.show();
	}

	private void sendReport() {
		String report = readReport();
		// The file is deleted right after reading and before the mail app starts, so the dialog is
		// not offered again even when no mail app is found.
		reportFile.delete();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		// Bound to the Gmail package, so when Gmail is not installed startActivity throws
		// ActivityNotFoundException, which is caught below.
		intent.setPackage(GMAIL_PACKAGE);
		intent.putExtra(Intent.EXTRA_SUBJECT, AppConfigAndVars.configData.labelName + " Android crash report");
		intent.putExtra(Intent.EXTRA_TEXT, report);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			mLogger.printError("CrushReportManager: no mail application");
			if (callback != null) {
				callback.onCancel();
			}
		}
	}

	private String readReport() {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(reportFile));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so each line gets one newline back. On an IOException
				// the text read so far is returned, and that text may be empty.
				text.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			mLogger.printError("CrushReportManager: " + e.toString());
		}
		return text.toString();
	}
}

package com.ellebex.net.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes the stack trace of an uncaught exception to a file in the app's own files folder, where
 * CrushReportManager finds it on the next start, then hands the exception on to the handler that
 * was installed before (which ends the process).
 */
public class CustomUncaughtExpetionHandler implements Thread.UncaughtExceptionHandler {

	private final File reportFile;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public CustomUncaughtExpetionHandler(Context context, String fileName) {
		this.reportFile = getReportFile(context, fileName);
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// installing it twice must not make it call itself
		previousHandler = (current instanceof CustomUncaughtExpetionHandler)
				? ((CustomUncaughtExpetionHandler) current).previousHandler : current;
	}

	static File getReportFile(Context context, String fileName) {
		return new File(context.getFilesDir(), fileName);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		StringWriter stackTrace = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stackTrace);
		printWriter.println("Thread: " + thread.getName());
		throwable.printStackTrace(printWriter);
		printWriter.close();
		try {
			FileWriter writer = new FileWriter(reportFile);
			writer.write(stackTrace.toString());
			writer.close();
		} catch (IOException e) {
			mLogger.printError("CustomUncaughtExpetionHandler: " + e.toString());
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, throwable);
		}
	}
}

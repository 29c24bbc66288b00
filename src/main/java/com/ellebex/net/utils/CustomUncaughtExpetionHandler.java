package com.ellebex.net.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes the stack trace of an uncaught exception to a file on the external storage, where
 * CrushReportManager finds it on the next start, then hands the exception on to the handler that
 * was installed before (which ends the process).
 */
public class CustomUncaughtExpetionHandler implements Thread.UncaughtExceptionHandler {

	private final String fileName;
	private final Thread.UncaughtExceptionHandler previousHandler;

	/**
	 * The current default handler is taken here, so the object is to be built just before it is
	 * installed as the default.
	 */
	public CustomUncaughtExpetionHandler(String fileName) {
		this.fileName = fileName;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// installing it twice must not make it call itself
		previousHandler = (current instanceof CustomUncaughtExpetionHandler)
				? ((CustomUncaughtExpetionHandler) current).previousHandler : current;
	}

	static File getReportFile(String fileName) {
		// Shared with CrushReportManager so both use the same path for a given name.
		return new File(Environment.getExternalStorageDirectory(), fileName);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		StringWriter stackTrace = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stackTrace);
		printWriter.println("Thread: " + thread.getName());
		throwable.printStackTrace(printWriter);
		printWriter.close();
		try {
			// This overwrites any earlier report, so only the last crash is kept.
			FileWriter writer = new FileWriter(getReportFile(fileName));
			writer.write(stackTrace.toString());
			writer.close();
		} catch (IOException e) {
			mLogger.printError("CustomUncaughtExpetionHandler: " + e.toString());
		}
		// With no previous handler, nothing follows the write.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, throwable);
		}
	}
}

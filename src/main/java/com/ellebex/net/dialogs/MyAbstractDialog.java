package com.ellebex.net.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.ellebex.net.utils.mLogger;

/**
 * Base of the trade dialogs: a title-less Dialog that keeps its context, sets how much it dims the
 * screen behind it and can close itself a while after showing a result.
 */
public abstract class MyAbstractDialog extends Dialog {

	private static final int DISMISS_DELAY_MS = 2500;

	protected Context context;
	/**
	 * Bound to the main looper so the delayed dismiss runs on the UI thread whichever thread calls
	 * dismissWithDelay.
	 */
	private final Handler delayHandler = new Handler(Looper.getMainLooper());

	public MyAbstractDialog(Context context) {
		super(context);
		this.context = context;
		// Window features must be requested before any content is added, so this stays in the
		// constructor, ahead of any setContentView in a subclass.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void setDimAmmount(float amount) {
		getWindow().setDimAmount(amount);
	}

	/**
	 * Closes the dialog after DISMISS_DELAY_MS, if it is still showing then.
	 */
	public void dismissWithDelay() {
		// Each call queues its own dismissal; the isShowing check turns any later one into a
		// no-op.
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (isShowing()) {
						dismiss();
					}
				} catch (Exception e) {
					mLogger.printError("dismissWithDelay: " + e.getMessage());
				}
			}
		}, DISMISS_DELAY_MS);
	}
}

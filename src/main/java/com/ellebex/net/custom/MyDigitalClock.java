/*
 * A TextView that shows the server's GMT-based time, refreshed once a second while attached to a
 * window. Attaching starts a Timer; each tick formats the time on the timer thread and posts the
 * text to the view, and detaching cancels the timer.
 */
package com.ellebex.net.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.FormaterManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyDigitalClock extends TextView {
	private Timer updateTimer;
	private String timeStr;

	public MyDigitalClock(Context context) {
		super(context);
	}

	public MyDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyDigitalClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		/* create and start the timer schedule */
		if (updateTimer != null) {
			// Without this, a second attach with no detach between would leave the old timer
			// running as well.
			updateTimer.cancel();
			updateTimer.purge();
		}		
		
		
		updateTimer = new Timer();
		
		final TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				updateTimeView();				
			}
		};
		
		
		// A zero delay shows the time at once, then it updates every 1000 ms.
		updateTimer.schedule(timerTask, 0, 1000);
	}


	@Override
	protected void onDetachedFromWindow() {
		/* dismiss update timer */
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer.purge();
		}

		super.onDetachedFromWindow();
	}


	/**
	 * Type new time into the text view
	 */


	private void updateTimeView() {
		timeStr = FormaterManager.mainClocktTimeFormater.format(new Date(AppConfigAndVars.getServerRealGMTtime()));		
		// The timer thread must not touch the view, so setText is posted to the view's UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				setText(timeStr);
			}
		});
		
	}



}

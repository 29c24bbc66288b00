/*
 * Timer job scheduled by ForegroundTracker when an activity pauses. If it is not cancelled first,
 * it stops the health checker, disables the proxy selector, stops the connection lifecycle and
 * records a background flag in shared preferences.
 */
package com.ixmelor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimerTask;

final class BackgroundTimerTask extends TimerTask {

    final Activity activity;
    final ForegroundTracker owner;

    BackgroundTimerTask(ForegroundTracker owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        owner.healthChecker.stop();
        owner.proxyState.enabled = false;
        owner.lifecycle.stop();

        // Mark that the app is in the background
        SharedPreferences prefs = activity.getSharedPreferences("com.ixmelor.NMActivityLifeCycleCallbacks", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The preferences name and key match ForegroundTracker's, which reads and clears this flag
        // in onActivityResumed.
        editor.putBoolean("WAS_IN_BACKGROUND", true);
        editor.apply();
    }
}

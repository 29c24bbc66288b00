/*
 * Treats an activity pause that is not followed by a resume within two seconds as the app going to
 * the background. Each pause schedules a BackgroundTimerTask that stops the health checker,
 * selector and lifecycle and sets a flag in shared preferences. Each resume cancels any pending
 * task and timer, restarts the health checker if the flag was set, and clears the flag. That flag
 * carries state between the timer thread and the resume path.
 */
package com.ixmelor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private final String TAG = ForegroundTracker.class.getSimpleName();

    private final String prefsName = "com.ixmelor.NMActivityLifeCycleCallbacks";
    private final String wasInBackgroundKey = "WAS_IN_BACKGROUND";

    /**
     * Grace period between pause and background: a resume within 2000 ms cancels the timer before
     * the task runs.
     */
    private final long backgroundDelayMs = 2000;

    private Timer backgroundTimer;
    private TimerTask backgroundTask;

    HealthChecker healthChecker;
    HostPatternProxySelector proxyState;
    ConnectionLifecycle lifecycle;

    public ForegroundTracker(HealthChecker healthChecker, HostPatternProxySelector proxyState, ConnectionLifecycle lifecycle) {
        this.healthChecker = healthChecker;
        this.proxyState = proxyState;
        this.lifecycle = lifecycle;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A new Timer is created on every pause. The task runs on that Timer's own thread, not the
        // main thread.
        this.backgroundTimer = new Timer();
        this.backgroundTask = new BackgroundTimerTask(this, activity);
        this.backgroundTimer.schedule(this.backgroundTask, this.backgroundDelayMs);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume the session when coming back from the background
        SharedPreferences prefs = activity.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        boolean wasInBackground = prefs.getBoolean(this.wasInBackgroundKey, false);

        // Only the health checker is restarted here. This method does not touch the selector or
        // lifecycle that BackgroundTimerTask stopped.
        if (wasInBackground) {
            this.healthChecker.start();
        }

        if (this.backgroundTask != null) {
            this.backgroundTask.cancel();
        }

        if (this.backgroundTimer != null) {
            this.backgroundTimer.cancel();
        }

        // Cleared on every resume, so the next resume restarts the health checker only if another
        // background run has set the flag again.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(this.wasInBackgroundKey, false);
        editor.apply();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Static wrappers for Unity callers. They convert any Context to its Application before calling
 * Ixmelor.initialize, and forward the three status queries to Ixmelor unchanged.
 */
package com.ixmelor.externals;

import android.app.Application;
import android.content.Context;

import com.ixmelor.api.Ixmelor;
import com.ixmelor.sdk.AccelerationTask;

public class UnityAPI {
    public static void initialize(Context context, String appKey) {
        Ixmelor.initialize(UnityAPI.getApplication(context), appKey);
    }

    public static void initialize(Context context, String appKey, boolean setAcceleration) {
        // The acceleration choice is wrapped in an AccelerationTask and passed to
        // Ixmelor.initialize as the init callback, instead of calling setAcceleration here.
        Ixmelor.initialize(UnityAPI.getApplication(context), appKey, new AccelerationTask(setAcceleration));
    }

    public static boolean initialized() {
        return Ixmelor.isInitialized();
    }

    public static boolean accelerated() {
        return Ixmelor.isAccelerated();
    }

    public static boolean authenticated() {
        return Ixmelor.isAuthenticated();
    }

    /**
     * Returns null if the cast fails or context is null; Ixmelor.initialize then rejects the null.
     */
    private static Application getApplication(Context context) {
        Application application = null;
        try {
            application = (Application)context.getApplicationContext();
        } catch (Throwable th) {
            // ignored
        }
        return application;
    }
}

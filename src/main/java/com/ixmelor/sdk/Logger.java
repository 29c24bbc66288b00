package com.ixmelor.sdk;

import android.util.Log;

import com.ixmelor.api.Ixmelor;

/**
 * SDK log output through android.util.Log, filtered by the level set with Ixmelor.setLogLevel:
 * info needs LOG_DETAIL, warn LOG_WARNING and error LOG_ERROR or a lower level.
 */
public final class Logger {

  private static final String TAG = "Ixmelor";
  private static final int UNSET = -1;

  private static volatile int level = UNSET;

  /**
   * Chooses the default level (warnings and errors) unless the app already set one.
   */
  public static void init() {
    // Only fills in the default, so a level the app set before init is kept.
    if (level == UNSET) {
      level = Ixmelor.LOG_WARNING;
    }
  }

  /**
   * Writes the SDK version line that opens the SDK's log.
   */
  public static void prepare() {
    // This goes through info, so the line shows only at LOG_DETAIL or a lower level.
    info(TAG, "Ixmelor SDK v" + Ixmelor.VERSION);
  }

  public static void setLevel(int newLevel) {
    level = newLevel;
  }

  public static int getLevel() {
    // Before init or setLevel, the level reads as LOG_WARNING, so warnings and errors show from
    // the start.
    return level == UNSET ? Ixmelor.LOG_WARNING : level;
  }

  public static void info(String tag, String msg) {
    // Each check passes at its own level and every lower one; lower levels log more.
    if (getLevel() <= Ixmelor.LOG_DETAIL) {
      Log.i(tag, msg);
    }
  }

  public static void warn(String tag, String msg) {
    if (getLevel() <= Ixmelor.LOG_WARNING) {
      Log.w(tag, msg);
    }
  }

  public static void warn(String tag, String msg, Throwable t) {
    if (getLevel() <= Ixmelor.LOG_WARNING) {
      Log.w(tag, msg, t);
    }
  }

  public static void error(String tag, String msg, Throwable t) {
    if (getLevel() <= Ixmelor.LOG_ERROR) {
      Log.e(tag, msg, t);
    }
  }
}

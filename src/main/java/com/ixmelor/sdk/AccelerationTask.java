/*
 * Runnable that, each time it runs, passes the flag fixed at construction to
 * Ixmelor.setAcceleration.
 */
package com.ixmelor.sdk;

import com.ixmelor.api.Ixmelor;

public final class AccelerationTask implements Runnable {

  final boolean enabled;

  public AccelerationTask(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    Ixmelor.setAcceleration(enabled);
  }
}

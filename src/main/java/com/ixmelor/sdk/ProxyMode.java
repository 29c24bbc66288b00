package com.ixmelor.sdk;

/**
 * How the portal's host list is applied: ALL proxies every host and ignores the list, INCLUDE
 * proxies only the listed hosts, EXCLUDE_LISTED proxies every host except the listed ones. The
 * values are the portal's "proxy_mode" numbers.
 */
public final class ProxyMode {
  /**
   * These must match the portal's numbers; ProbeTask.parse falls back to ALL when proxy_mode is
   * missing.
   */
  public static final int ALL = 0;
  public static final int INCLUDE = 1;
  public static final int EXCLUDE_LISTED = 2;
}

package com.ixmelor.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * Session configuration from the portal, as read by ProbeTask. It is saved to and read from the
 * cache file with Java serialization.
 */
public class PortalConfig implements Serializable {
  /**
   * Cached copies are read back with this value; an incompatible field change without a new value
   * makes old cache files fail to load.
   */
  private static final long serialVersionUID = 1L;

  public boolean valid;
  public boolean ixmelorEnabled;
  /** one of the ProxyMode values */
  public int proxyMode;
  /** wildcard host patterns such as "*.host.example"; empty in ProxyMode.ALL */
  public List<String> proxyHosts;
  /** acceleration servers for the native proxy */
  public String[] serverList;
  /** the portal's clock, in seconds */
  public long serverTime;
  public boolean keepAlive;
  public boolean dnsCache;
  public boolean gzipEnabled;
  public boolean http2Enabled;
  public boolean accelerationDisabled;
  /** how long the cached copy stays valid after serverTime, in ms; negative: do not cache */
  public long cacheExpiry;
  public String sessionUrl;
  public boolean hibernating;
  /** in ms */
  public long hibernateDuration;
  /** true in the saved copy, so a config read from the cache file is not written again */
  public boolean written;
  /**
   * When the portal omits them, ProbeTask.parse sets flushIntervalMs to 30000, batchSize to 50 and
   * healthIntervalMs to 0.
   */
  public int flushIntervalMs;
  public int batchSize;
  public int healthIntervalMs;
}

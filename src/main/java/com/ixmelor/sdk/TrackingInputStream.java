/*
 * Wraps an input stream so the bytes read are added to a RequestStats, and end of stream or close
 * calls finish.
 */
package com.ixmelor.sdk;

import java.io.IOException;
import java.io.InputStream;

public final class TrackingInputStream extends InputStream {
  private InputStream stream;
  private RequestStats tracker;

  public TrackingInputStream(InputStream stream, RequestStats tracker) {
    this.stream = stream;
    this.tracker = tracker;
  }

  public final int available() throws IOException {
    return stream.available();
  }

  /**
   * finish runs only if close succeeds; it can also follow an earlier end-of-stream finish.
   */
  public final void close() throws IOException {
    stream.close();
    tracker.finish();
  }

  public final void mark(int readLimit) {
    stream.mark(readLimit);
  }

  public final boolean markSupported() {
    return stream.markSupported();
  }

  public final int read() throws IOException {
    int r = stream.read();
    // Example: a single-byte read adds 1; a return of -1 calls finish instead of adding.
    if (r == -1) tracker.finish();
    else tracker.addResponseBytes(1);
    return r;
  }

  public final int read(byte[] b) throws IOException {
    // Example: read(b) returning 512 adds 512; a 0 return adds 0.
    int r = stream.read(b);
    if (r == -1) tracker.finish();
    else tracker.addResponseBytes(r);
    return r;
  }

  public final int read(byte[] b, int off, int len) throws IOException {
    int r = stream.read(b, off, len);
    if (r == -1) tracker.finish();
    else tracker.addResponseBytes(r);
    return r;
  }

  public final void reset() throws IOException {
    stream.reset();
  }

  /**
   * Skipped bytes are not added to the response byte count.
   */
  public final long skip(long n) throws IOException {
    return stream.skip(n);
  }
}

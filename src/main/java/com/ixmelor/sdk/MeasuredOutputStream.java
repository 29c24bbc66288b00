/*
 * Passes every write through to a wrapped stream and records it in a RequestStats: the time of the
 * first write and the number of bytes written. close and flush go straight through and leave the
 * stats untouched.
 */
package com.ixmelor.sdk;

import java.io.IOException;
import java.io.OutputStream;

public final class MeasuredOutputStream extends OutputStream {
    private OutputStream delegate = null;
    private RequestStats stats = null;

    public MeasuredOutputStream(OutputStream delegate, RequestStats stats) {
        this.delegate = delegate;
        this.stats = stats;
    }

    public final void close() throws IOException {
        delegate.close();
    }

    public final void flush() throws IOException {
        delegate.flush();
    }

    public final void write(int b) throws IOException {
        // Only the first write sets the timestamp. Bytes are added after the delegate returns, so
        // a write that throws is not counted.
        stats.markWriteStart();
        delegate.write(b);
        stats.addRequestBytes(1);
    }

    public final void write(byte[] buffer) throws IOException {
        stats.markWriteStart();
        delegate.write(buffer);
        stats.addRequestBytes(buffer.length);
    }

    public final void write(byte[] buffer, int offset, int length) throws IOException {
        stats.markWriteStart();
        delegate.write(buffer, offset, length);
        // Counts the requested length, not the array length.
        stats.addRequestBytes(length);
    }
}

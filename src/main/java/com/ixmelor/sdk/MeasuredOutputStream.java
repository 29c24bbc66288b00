package com.ixmelor.sdk;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a request body stream so every byte written is counted into the given RequestStats; both
 * fields must be non-null before any write.
 */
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

    public final void write(int i) throws IOException {
        // Only the first write sets the write-start time, because markWriteStart ignores later
        // calls.
        stats.markWriteStart();
        delegate.write(i);
        stats.addRequestBytes(1);
    }

    public final void write(byte[] bArr) throws IOException {
        stats.markWriteStart();
        delegate.write(bArr);
        stats.addRequestBytes(bArr.length);
    }

    public final void write(byte[] bArr, int i, int i2) throws IOException {
        stats.markWriteStart();
        delegate.write(bArr, i, i2);
        // Counts i2, the requested length, not the array length.
        stats.addRequestBytes(i2);
    }
}

/*
 * Wraps an entity and counts bytes as it writes them. The wrapped entity writes into a stream that
 * passes each write through and then reports the running total to the listener on the writing
 * thread.
 */
package com.selrilin.sdk.entity;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 写出时统计字节数并通知 ProgressListener 的 HttpEntity。
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {

    private final ProgressListener listener;

    public ProgressOutHttpEntity(HttpEntity entity, ProgressListener listener) {
        super(entity);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Because the wrapped entity writes into this stream, every byte goes through one of the
        // two counting writes below.
        super.writeTo(new FilterOutputStream(out) {
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Overriding the array write passes whole chunks straight through, where
                // FilterOutputStream's default would call write(int) once per byte; for example, 3
                // bytes after 10 report 13.
                out.write(b, off, len);
                transferred += len;
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                // The pre-increment makes the reported total include this byte.
                listener.transferred(++transferred);
            }
        });
    }
}

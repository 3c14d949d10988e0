/*
 * Callback from ProgressOutHttpEntity that receives the running total after each write, not the
 * size of each chunk.
 */
package com.selrilin.sdk.entity;

/**
 * 上传进度：已写出的字节总数。
 */
public interface ProgressListener {

    void transferred(long cumulativeBytes);
}

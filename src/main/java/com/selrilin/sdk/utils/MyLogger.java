/*
 * Wraps android.util.Log so that each instance logs under the tag it was made with. getLogger
 * returns a new instance on every call, and each level method passes its message to the matching
 * Log method.
 */
package com.selrilin.sdk.utils;

import android.util.Log;

/**
 * 带固定标签的日志。
 */
public class MyLogger {

    private final String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }

    public void w(String msg) {
        Log.w(tag, msg);
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void v(String msg) {
        Log.v(tag, msg);
    }
}

/*
 * Wraps android.util.Log so that each level logs under one fixed tag given at construction.
 */
package com.prirara.zeo.logging;

import android.util.Log;

/**
 * Logs through android.util.Log under the tag of the class it was made for.
 */
public class Logger {

    private final String tag;

    /**
     * Package-private, so outside this package instances come from LoggerFactory.
     */
    Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void verbose(String msg) {
        Log.v(tag, msg);
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }

    public void warn(String msg) {
        Log.w(tag, msg);
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }

    /**
     * Uses the tag passed in, not this logger's tag.
     */
    public void errorWithTag(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void errorWithThrowable(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public void exception(Throwable t) {
        // String.valueOf turns a null message into "null".
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}

/*
 * Keeps each message as the last one logged, whatever its level or overload, and passes it to
 * LogCat under the given tag only when that was enabled at construction. Throwables are logged
 * through their toString.
 */
package com.aldatro.framework.util;

import android.content.Context;
import android.util.Log;

/**
 * Keeps the last message written, so that it can be broadcast, and copies every message to LogCat
 * when that is enabled.
 */
public class Logger {

    private String mName;
    private boolean mEnableLogCat;
    /**
     * Starts empty, so reading before the first write gives empty text rather than null.
     */
    private String mLastLoggedMessage = "";

    public Logger(Context context, String name, boolean enableLogCat) {
        mName = name;
        mEnableLogCat = enableLogCat;
    }

    public String getLastLoggedMessage() {
        return mLastLoggedMessage;
    }

    public void writeDebug(String message) {
        write(Log.DEBUG, message);
    }

    public void writeInfo(String message) {
        write(Log.INFO, message);
    }

    public void writeWarning(String message) {
        write(Log.WARN, message);
    }

    public void writeWarning(Throwable exception) {
        write(Log.WARN, exception.toString());
    }

    public void writeError(String message) {
        write(Log.ERROR, message);
    }

    public void writeError(Throwable exception) {
        write(Log.ERROR, exception.toString());
    }

    /**
     * Every public write method ends here, and the message is kept even when LogCat is off.
     */
    private void write(int priority, String message) {
        mLastLoggedMessage = message;

        if (mEnableLogCat)
            Log.println(priority, mName, message);
    }
}

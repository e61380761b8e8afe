/*
 * Logging for debug builds only: each method returns at once unless IS_DEBUG is set, and otherwise
 * prints to stdout or to Logcat under the tag LogUtil.
 */
package com.seldanix.utils;

import android.util.Log;

import com.seldanix.constants.LydConstants;

public class LogUtil {
    static String TAG = "LogUtil";
    /**
     * Copied once when the class loads.
     */
    static boolean IS_DEBUG = LydConstants.IS_DEBUG_MODE;

    public static final void println(String msg) {
        if (!IS_DEBUG) {
            return;
        }
        System.out.println(msg);
    }

    public static final void d(String msg) {
        if (!IS_DEBUG) {
            return;
        }
        Log.d(TAG, msg);
    }

    public static final void e(String msg) {
        if (!IS_DEBUG) {
            return;
        }
        Log.e(TAG, msg);
    }
}

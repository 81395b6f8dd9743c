/*
 * Formats messages with String.format under a fixed English locale and logs them under one tag, so
 * numbers are formatted the same way on every device.
 */
package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

import java.util.Locale;

public final class LogUtil {

    private static final String TAG = "MGPA-Vendor";

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(Locale.ENGLISH, format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(Locale.ENGLISH, format, args));
    }
}

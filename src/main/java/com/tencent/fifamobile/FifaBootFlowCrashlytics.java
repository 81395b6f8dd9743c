/*
 * Crashlytics setup hook that only writes a debug log line saying it is disabled.
 */
package com.tencent.fifamobile;

import android.app.Activity;
import android.util.Log;

public class FifaBootFlowCrashlytics {
    private static final String LOG_TAG = "FifaBootFlowCrashlytics";

    public static void InitCrashlytics(Activity activity) {
        Log.d(LOG_TAG, "Crashlytics is DISABLED for this build.");
    }
}

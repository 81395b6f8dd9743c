/*
 * Stand-in for the MSDK log helper (com.syrotro.gcloud.msdk.pixui.core.tools), which no registry
 * serves: writes to android.util.Log under the given tag, or "MSDK" when the tag is empty.
 */
package com.syrotro.gcloud.msdk.pixui.core.tools;

import android.util.Log;

public class MSDKLog {
    private static final String TAG = "MSDK";

    public static void d(String tag, String msg) {
        Log.d(tag == null || tag.isEmpty() ? TAG : tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag == null || tag.isEmpty() ? TAG : tag, msg);
    }
}

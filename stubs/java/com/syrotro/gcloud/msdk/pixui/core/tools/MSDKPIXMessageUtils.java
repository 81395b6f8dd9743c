/*
 * Stand-in for the MSDK page-message helper (com.syrotro.gcloud.msdk.pixui.core.tools), which no
 * registry serves. There is no page here: sendMsgToJs prints the module and the map it would send.
 */
package com.syrotro.gcloud.msdk.pixui.core.tools;

import android.util.Log;

import java.util.Map;

public class MSDKPIXMessageUtils {
    private static final String TAG = "MSDKPIXMessageUtils";

    public static void sendMsgToJs(String pageId, String moduleName, Map<String, String> params) {
        Log.i(TAG, "sendMsgToJs " + moduleName + " " + params);
    }
}

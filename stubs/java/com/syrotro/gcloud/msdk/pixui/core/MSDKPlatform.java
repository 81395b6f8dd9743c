/*
 * Stand-in for the MSDK platform holder (com.syrotro.gcloud.msdk.pixui.core), which no registry
 * serves: it keeps the activity that GCloudSdk.onCreate hands it.
 */
package com.syrotro.gcloud.msdk.pixui.core;

import android.app.Activity;

public class MSDKPlatform {
    private static Activity sActivity;

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Activity getActivityCur() {
        return sActivity;
    }
}

/*
 * Gets the application context and package name through the activity that
 * FifaMainActivity.GetInstance() returns; ConfigUtil uses this context to read manifest meta-data.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;

import com.tencent.fifamobile.FifaMainActivity;

public final class AppUtil {

    /** The application context of the game's activity. */
    public static Context getAppContext() {
        return FifaMainActivity.GetInstance().getApplicationContext();
    }

    public static String getGamePackageName() {
        return getAppContext().getPackageName();
    }
}

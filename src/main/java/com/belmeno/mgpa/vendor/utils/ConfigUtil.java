/*
 * Reads the vivo game flags string from the meta-data in the game package's manifest, using the
 * package manager.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ConfigUtil {

    private static final String VIVO_GAME_FLAGS = "mgpa.vivo_game_flags";

    /**
     * The vivo game flags the app's manifest meta-data sets; null when it sets none.
     */
    public static String getVivoGameFlags() throws PackageManager.NameNotFoundException {
        Context context = AppUtil.getAppContext();
        // GET_META_DATA is needed for ApplicationInfo.metaData to be filled in; if the package is
        // not found, NameNotFoundException is passed on to the caller.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (info.metaData == null || info.metaData.get(VIVO_GAME_FLAGS) == null) {
            return null;
        }
        // toString turns a meta-data value that is not a string, such as an integer, into text.
        return info.metaData.get(VIVO_GAME_FLAGS).toString();
    }
}

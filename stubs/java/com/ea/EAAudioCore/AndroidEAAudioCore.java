/*
 * Stand-in for the engine's audio core (com.ea.EAAudioCore), which no registry serves: it only
 * logs its start and shutdown.
 */
package com.ea.EAAudioCore;

import android.app.Activity;
import android.util.Log;

public class AndroidEAAudioCore {
    private static final String LOG_TAG = "AndroidEAAudioCore";

    public static void Startup(Activity activity, int channels) {
        Log.d(LOG_TAG, "Startup channels=" + channels);
    }

    public static void Shutdown() {
        Log.d(LOG_TAG, "Shutdown");
    }
}

/*
 * Stand-in for the engine's storage directory module (com.ea.EAMIO), which no registry serves:
 * it only logs its start and shutdown.
 */
package com.ea.EAMIO;

import android.app.Activity;
import android.util.Log;

public class StorageDirectory {
    public static void Startup(Activity activity) {
        Log.d("StorageDirectory", "Startup");
    }

    public static void Shutdown() {
        Log.d("StorageDirectory", "Shutdown");
    }
}

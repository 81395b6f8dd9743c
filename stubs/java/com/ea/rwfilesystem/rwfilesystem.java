/*
 * Stand-in for the engine's file system module (com.ea.rwfilesystem), which no registry serves:
 * it only logs its start and shutdown.
 */
package com.ea.rwfilesystem;

import android.app.Activity;
import android.util.Log;

public class rwfilesystem {
    public static void Startup(Activity activity) {
        Log.d("rwfilesystem", "Startup");
    }

    public static void Shutdown() {
        Log.d("rwfilesystem", "Shutdown");
    }
}

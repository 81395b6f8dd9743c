/*
 * Stand-in for the engine's file I/O module (com.ea.EAIO), which no registry serves: it only logs
 * its start.
 */
package com.ea.EAIO;

import android.app.Activity;
import android.util.Log;

public class EAIO {
    public static void Startup(Activity activity) {
        Log.d("EAIO", "Startup");
    }
}

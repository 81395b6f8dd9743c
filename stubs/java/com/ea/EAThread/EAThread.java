/*
 * Stand-in for the engine's thread module (com.ea.EAThread), which no registry serves: it only
 * logs its start.
 */
package com.ea.EAThread;

import android.util.Log;

public class EAThread {
    public static void Init() {
        Log.d("EAThread", "Init");
    }
}

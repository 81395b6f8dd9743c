/*
 * Runs work on the main thread or on new threads, including callbacks into native code identified
 * by a long handle. runOnMainThread prefers the current activity's runOnUiThread and falls back to
 * posting on the main looper when no live activity exists. createNewThread returns an unstarted
 * Thread, so the caller holds it until it passes it to startThread.
 */
package com.syrotro.gcloud.msdk.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.syrotro.gcloud.msdk.pixui.core.MSDKPlatform;

/**
 * @Description: thread helpers.
 */
public class ThreadUtils {
    public static void runOnMainThread(Runnable runnable) {
        Activity curActivity = MSDKPlatform.getActivityCur();
        // A finishing or destroyed activity is skipped, because the main-looper Handler path works
        // without one.
        if (curActivity != null && !curActivity.isFinishing() && !curActivity.isDestroyed()) {
            curActivity.runOnUiThread(runnable);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    public static void nativeRunOnMainThread(long callbackHandle) {
        runOnMainThread(new NativeRunnable(callbackHandle));
    }

    public static void runOnOtherThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
    }

    public static Thread createNewThread(long callbackHandle) {
        Runnable runnable = new NativeRunnable(callbackHandle);
        return new Thread(runnable);
    }

    public static void startThread(Thread thread) {
        if (thread != null) {
            thread.start();
        }
    }

    /**
     * A zero handle makes run do nothing. Otherwise the native side receives the handle and the id
     * of the thread that runs it.
     */
    public static class NativeRunnable implements Runnable {

        private long callbackPtr = 0;

        public NativeRunnable(long callbackPtr) {
            this.callbackPtr = callbackPtr;
        }

        @Override
        public void run() {
            if (this.callbackPtr != 0) {
                long threadId = Thread.currentThread().getId();
                nativeCallback(this.callbackPtr, threadId);
            }
        }

        private static native void nativeCallback(long callbackPtr, long threadId);
    }

}

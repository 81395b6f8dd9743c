/*
 * Provides static hooks that callers place around each activity lifecycle step, focus change and
 * surface create, change or destroy, plus initialize, deinitialize and memory-update entry points.
 * Every body here is empty, so each call returns at once with no effect, keeps no state and needs
 * no particular order. The Begin and End pairs only mark where callers bracket their own work.
 */
package com.ea.anrmon;

import android.content.Context;

public class AnrMonFacade {
    /**
     * Neither the context nor the descriptor string is read, so null values are harmless.
     */
    public static void InitializeXCrash(Context context, String msgPipeFd){
    }

    public static void Initialize(Context lpContext) {}
    public static void Deinitialize() {}

    public static void Initialize(boolean in_bAutoInit, Context lpContext) {}

    public static void UpdateMemInfo() {}

    public static void NotifyCreateBegin() {}

    public static void NotifyCreateEnd() {}

    public static void NotifyStartBegin() {}

    public static void NotifyStartEnd() {}

    public static void NotifyResumeBegin() {}

    public static void NotifyResumeEnd() {}

    public static void NotifyPauseBegin() {}

    public static void NotifyPauseEnd() {}

    public static void NotifyStopBegin() {}

    public static void NotifyStopEnd() {}

    public static void NotifyDestroyBegin() {}

    public static void NotifyDestroyEnd() {}

    public static void NotifyRestartBegin() {}

    public static void NotifyRestartEnd() {}

    /**
     * The focus flag is ignored, like every argument in this class.
     */
    public static void NotifyFocusChangedBegin(boolean in_bHasFocus) {}

    public static void NotifyFocusChangedEnd(boolean in_bHasFocus) {}

    public static void NotifySurfaceCreatedBegin() {}

    public static void NotifySurfaceCreatedEnd() {}

    public static void NotifySurfaceChangedBegin() {}

    public static void NotifySurfaceChangedEnd() {}

    public static void NotifySurfaceDestroyedBegin() {}

    public static void NotifySurfaceDestroyedEnd() {}
}

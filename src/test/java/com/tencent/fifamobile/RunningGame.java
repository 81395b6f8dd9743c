package com.tencent.fifamobile;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts FifaMainActivity as the host does, for the tests of the jobs the engine calls on it. */
final class RunningGame {
    private RunningGame() {}

    static FifaMainActivity launch() {
        // The engine stand-in is built for this machine; Robolectric's device says armeabi-v7a.
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        // The game's frame loop posts its next frame from each frame: frames pass only in frames().
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainRecording.class),
                Robolectric.buildService(MainRecording.class).create().get().onBind(null));
        FifaMainActivity activity = Robolectric.buildActivity(FifaMainActivity.class).setup().get();
        EngineLog.clear();
        return activity;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }
}

package com.tencent.fifamobile;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts FifaMainActivity as the host does, for the tests of the jobs the engine calls on it. */
final class RunningGame {
    private RunningGame() {}

    static FifaMainActivity launch() {
        FifaMainActivity activity = FifaMainActivityStartTest.launch(
                new Intent(RuntimeEnvironment.getApplication(), FifaMainActivity.class)).get();
        EngineLog.clear();
        return activity;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }
}

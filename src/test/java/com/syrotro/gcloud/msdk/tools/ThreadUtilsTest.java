/*
 * Checks ThreadUtils's ways of running work: posting a native handle to the main thread, running a
 * Runnable on the main thread or on another thread, and creating a thread and then starting it.
 * Native callbacks are read from EngineLog as "nativeCallback(handle, threadId)", so each test can
 * tell which thread made the call. Loading FifaMainActivity's class first runs its static block,
 * which loads the engine library that backs the native methods. setUp empties EngineLog after that
 * load, so each test sees only its own calls.
 */
package com.syrotro.gcloud.msdk.tools;

import android.app.Activity;
import android.os.Looper;

import com.syrotro.gcloud.msdk.pixui.core.MSDKPlatform;

import com.tencent.fifamobile.EngineLog;
import com.tencent.fifamobile.FifaMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine calls ThreadUtils; its callbacks come back through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {
    private ActivityController<Activity> controller;
    /**
     * Captured on the test thread, which is Robolectric's main looper thread; the tests compare
     * callback thread ids against it.
     */
    private final long mainThreadId = Thread.currentThread().getId();

    @Before
    public void setUp() throws Exception {
        // FifaMainActivity's static block loads the engine library on a phone it loads on
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        // Initializes the class, and so runs its static block, without creating that activity.
        Class.forName(FifaMainActivity.class.getName());
        // A plain live Activity is enough here; MSDKPlatform is given it so that ThreadUtils has
        // an activity to post through.
        controller = Robolectric.buildActivity(Activity.class).setup();
        MSDKPlatform.setActivity(controller.get());
        EngineLog.clear();
    }

    @Test
    public void nativeRunOnMainThreadCallsBackOnTheMainThread() throws Exception {
        Thread engine = new Thread(() -> ThreadUtils.nativeRunOnMainThread(42));
        engine.start();
        engine.join();
        // The engine thread itself triggers no callback. The work waits in the main queue until
        // idle(), and then reports the main thread's id.
        assertEquals(Collections.emptyList(), EngineLog.calls());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("nativeCallback(42, " + mainThreadId + ")"), EngineLog.calls());
    }

    @Test
    public void runOnMainThreadRunsAtOnceOnlyWithALiveActivity() {
        int[] runs = {0};
        // With a live activity on the main thread, the Runnable runs inline, so the count is 1
        // without idling.
        ThreadUtils.runOnMainThread(() -> runs[0]++);
        assertEquals(1, runs[0]);
        // Once the activity is destroyed, the Runnable is queued rather than run at once, and the
        // count rises only after idle().
        controller.pause().stop().destroy();
        ThreadUtils.runOnMainThread(() -> runs[0]++);
        assertEquals(1, runs[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, runs[0]);
    }

    @Test
    public void runOnOtherThreadRunsOffTheMainThread() throws Exception {
        long[] threadId = {mainThreadId};
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.runOnOtherThread(() -> {
            threadId[0] = Thread.currentThread().getId();
            done.countDown();
        });
        // Waits up to 5 seconds for the worker, then checks that the recorded id is not the main
        // thread's.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotEquals(mainThreadId, threadId[0]);
    }

    @Test
    public void createdThreadCallsBackOnceStarted() throws Exception {
        Thread thread = ThreadUtils.createNewThread(7);
        // createNewThread only builds the thread; the callback comes after startThread.
        assertEquals(Collections.emptyList(), EngineLog.calls());
        ThreadUtils.startThread(thread);
        thread.join();
        // The callback reports the created thread's own id, so the handle was passed back on that
        // thread.
        assertEquals(Arrays.asList("nativeCallback(7, " + thread.getId() + ")"), EngineLog.calls());
    }

    @Test
    public void handleZeroCallsNothing() throws Exception {
        Thread thread = ThreadUtils.createNewThread(0);
        ThreadUtils.startThread(thread);
        thread.join();
        // Handle 0 produces no callback, both from a created thread and from the main-thread post.
        ThreadUtils.nativeRunOnMainThread(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), EngineLog.calls());
    }
}

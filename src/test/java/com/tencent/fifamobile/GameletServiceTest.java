/*
 * Checks GameletService's static jobs as the engine calls them on a running FifaMainActivity. Open
 * and Close add and remove the SDK view tagged with its name. OpenApp places an app view by
 * margins and size and reports it to the engine; messages and visibility then go to that open app.
 * Failures come back to the engine as NativeOnGetErrorDelegate with a code and the operation's
 * name. Each test launches through FifaMainActivityStartTest.launch and clears EngineLog, so only
 * its own native calls are compared. Views are found by tag on the decor view, and SDK actions
 * through the SDK's log tag.
 */
package com.tencent.fifamobile;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine calls GameletService's jobs; the Gamelet SDK stand-in does the SDK's part. */
@RunWith(RobolectricTestRunner.class)
public class GameletServiceTest {
    /**
     * A fresh controller per test; tearDown destroys the activity unless the test already did.
     */
    private ActivityController<FifaMainActivity> controller;

    @Before
    public void setUp() {
        // An empty intent gives the start no arguments; EngineLog is cleared so the start's own
        // native calls do not show up in the checks.
        controller = FifaMainActivityStartTest.launch(new Intent());
        EngineLog.clear();
    }

    @After
    public void tearDown() {
        // errorsReachTheEngineWithTheirOperation destroys the activity itself, so teardown skips
        // an activity that is already destroyed.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Views the service adds carry the name or app id they were opened with as their tag, so a
     * null result means the view was removed or never added.
     */
    private View view(Object tag) {
        return controller.get().getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * ShadowLog is not cleared after launch, so messages logged during the start still match here.
     */
    private boolean sdkLogged(String msg) {
        return ShadowLog.getLogsForTag("GameletAPI").stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void startRegistersTheShippedFontAsDefault() {
        // The font is registered and made default during the activity's start, so both messages
        // exist right after setUp with no call from the test.
        assertTrue(sdkLogged("addFont NotoSansSC-Regular project/published/fonts/NotoSansSC-Regular.ttf"));
        assertTrue(sdkLogged("setDefaultFont NotoSansSC-Regular"));
    }

    @Test
    public void openShowsTheSdkViewInTheChosenEnvironment() {
        // The boolean picks the environment: true logs Test, false logs Product; Open and Close
        // never report to the engine.
        GameletService.Open("lobby", true);
        assertNotNull(view("lobby"));
        assertTrue(sdkLogged("open Test lobby"));
        GameletService.Open("shop", false);
        assertTrue(sdkLogged("open Product shop"));
        assertEquals(Collections.emptyList(), EngineLog.calls());
    }

    @Test
    public void closeRemovesTheSdkView() {
        GameletService.Open("lobby", false);
        GameletService.Close();
        assertNull(view("lobby"));
        assertEquals(Collections.emptyList(), EngineLog.calls());
    }

    @Test
    public void openAppPlacesTheAppViewAndTellsTheEngine() {
        GameletService.OpenApp("app1", "home", 10, 20, 300, 400);
        // The position goes into the margins and the size into the layout size: 10, 20, 300, 400
        // become leftMargin 10, topMargin 20, width 300 and height 400.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view("app1").getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 400),
                Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        assertEquals(Arrays.asList("NativeOnViewCreatedDelegate(app, app1)"), EngineLog.calls());
    }

    @Test
    public void closeAppTellsTheEngineAndRemovesTheView() {
        GameletService.OpenApp("app2", "home", 0, 0, 100, 100);
        // Cleared so only the calls made by CloseApp are compared.
        EngineLog.clear();
        GameletService.CloseApp("app2");
        assertNull(view("app2"));
        assertEquals(Arrays.asList("NativeOnViewAboutToDestroyDelegate(app, app2)"), EngineLog.calls());
    }

    @Test
    public void sendMessageToAppReachesTheOpenApp() {
        GameletService.OpenApp("app3", "home", 0, 0, 100, 100);
        GameletService.sendMessageToApp("app3", "{\"score\":3}");
        assertTrue(sdkLogged("sendMessageToApp app3 {\"score\":3}"));
    }

    @Test
    public void setAppVisibilityHidesAndShowsTheAppView() {
        GameletService.OpenApp("app4", "home", 0, 0, 100, 100);
        GameletService.setAppVisibility("app4", false);
        // Hiding sets GONE rather than INVISIBLE, so the hidden app view takes no layout space;
        // true restores VISIBLE.
        assertEquals(View.GONE, view("app4").getVisibility());
        GameletService.setAppVisibility("app4", true);
        assertEquals(View.VISIBLE, view("app4").getVisibility());
    }

    @Test
    public void refreshUserDataReachesTheSdk() {
        GameletService.refreshUserData("{\"level\":5}");
        assertTrue(sdkLogged("refreshUserData {\"level\":5}"));
        assertEquals(Collections.emptyList(), EngineLog.calls());
    }

    @Test
    public void errorsReachTheEngineWithTheirOperation() {
        // Each failure is reported at once, in call order: an unknown app id gives code 3, an
        // empty app id code 2, each with the method's name.
        GameletService.sendMessageToApp("none", "hi");
        GameletService.setAppVisibility("none", true);
        GameletService.CloseApp("");
        GameletService.OpenApp("", "home", 0, 0, 1, 1);
        assertEquals(Arrays.asList(
                "NativeOnGetErrorDelegate(3, sendMessageToApp)",
                "NativeOnGetErrorDelegate(3, setAppVisibility)",
                "NativeOnGetErrorDelegate(2, CloseApp)",
                "NativeOnGetErrorDelegate(2, OpenApp)"), EngineLog.calls());
        // after the activity's end the SDK is deinitialized
        controller.pause().stop().destroy();
        // After the activity is destroyed, Open and refreshUserData each report code 1 instead of
        // reaching the SDK.
        EngineLog.clear();
        GameletService.Open("lobby", true);
        GameletService.refreshUserData("x");
        assertEquals(Arrays.asList(
                "NativeOnGetErrorDelegate(1, Open)",
                "NativeOnGetErrorDelegate(1, refreshUserData)"), EngineLog.calls());
    }

    @Test
    public void sdkCallbacksReachTheEngineOnTheUiThread() throws Exception {
        // The service is a private static field of the activity, so it is read by reflection with
        // a null receiver to call its delegates directly.
        Field field = FifaMainActivity.class.getDeclaredField("mGameletService");
        field.setAccessible(true);
        GameletService service = (GameletService) field.get(null);
        // The delegates are called from a background thread, as the SDK does; join makes sure both
        // calls have returned before the check.
        Thread sdkThread = new Thread(() -> {
            service.OnSDKMessageDelegate("hello");
            service.OnRefreshUserDataDelegate();
        });
        sdkThread.start();
        sdkThread.join();
        // Nothing is recorded yet because the delegates post their native calls to the main looper
        // instead of making them on the calling thread.
        assertEquals(Collections.emptyList(), EngineLog.calls());
        // the UI thread runs it with the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The posted calls run in the order the delegates were called.
        assertEquals(Arrays.asList("NativeOnSDKMessageDelegate(hello)", "NativeOnRefreshUserDataDelegate()"),
                EngineLog.calls());
    }
}

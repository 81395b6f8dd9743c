/*
 * Checks each job the engine gives EAWebView: starting up, creating and showing the web view in a
 * dialog, placing it, loading pages, running scripts, hiding, performance figures and shutdown.
 * EAWebView keeps its web view, dialog and flags in static state. So setUp starts it fresh on a
 * new activity, and tearDown hides it, shuts it down and clears the test and hardware flags. Work
 * posted to the main thread runs only when idle() drains the main looper, and engine callbacks are
 * read from EngineLog.
 */
package com.ea.EAWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.tencent.fifamobile.EngineLog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

/** The engine's calls into EAWebView, one test per job. */
@RunWith(RobolectricTestRunner.class)
public class EAWebViewTest {
    @Before
    public void setUp() throws Exception {
        // The natives live in the engine library that FifaMainActivity's static block loads on an
        // arm64 phone.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        Class.forName("com.tencent.fifamobile.FifaMainActivity", true, getClass().getClassLoader());
        // xhdpi gives a density of 2, which the frame-rect test multiplies into the window
        // position and size.
        RuntimeEnvironment.setQualifiers("xhdpi");
        // Cleared before Startup so that StartupNative stays in the log for startupTellsTheEngine.
        EngineLog.clear();
        EAWebView.Startup(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        EAWebView.Hide();
        EAWebView.ShutDown();
        EAWebView.SetPerformanceTestFlag(false);
        EAWebView.SetHWAOff(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startupTellsTheEngine() {
        assertTrue(EngineLog.calls().contains("StartupNative(android.app.Activity)"));
    }

    @Test
    public void createMakesTheWebViewAndShowShowsItsDialog() {
        EAWebView.Create();
        ShadowWebView web = shadowOf(EAWebView.webView);
        assertTrue(web.getWebViewClient() instanceof EAWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof EAWebChromeClient);
        assertTrue(web.getJavascriptInterface("EAWebView") instanceof EAJavascriptInterface);
        // Create builds the web view and its dialog without showing them; Show then puts the web
        // view in as the content view's first child.
        assertFalse(EAWebView.sDialog.isShowing());

        EAWebView.Show();
        assertTrue(EAWebView.sDialog.isShowing());
        ViewGroup content = EAWebView.sDialog.findViewById(android.R.id.content);
        assertSame(EAWebView.webView, content.getChildAt(0));
    }

    @Test
    public void setFrameRectPlacesTheWindowByTheScaleFactor() {
        // before the view is shown, a rect is dropped and the view still shows
        EAWebView.SetFrameRect(10, 20, 100, 50);
        EAWebView.Create();
        EAWebView.SetFrameRect(10, 20, 100, 50);
        EAWebView.Show();
        assertTrue(EAWebView.sDialog.isShowing());
        EAWebView.SetScaleFactor(1.5f, false); // times the density, 2 on xhdpi
        EAWebView.SetFrameRect(10, 20, 100, 50);
        WindowManager.LayoutParams attr = EAWebView.sDialog.getWindow().getAttributes();
        // Each value is multiplied by 1.5 times the density 2, that is by 3, so 10, 20, 100 and 50
        // become 30, 60, 300 and 150 for x, y, width and height.
        assertEquals(List.of(30, 60, 300, 150), List.of(attr.x, attr.y, attr.width, attr.height));

        EAWebView.Hide();
        EAWebView.SetFrameRect(10, 20, 100, 50); // dropped once hidden
    }

    @Test
    public void openUrlLoadsThePageAndTheEngineHearsItsEvents() {
        EAWebView.Show();
        ShadowWebView web = shadowOf(EAWebView.webView);
        // Makes the shadow run the client's started, progress and finished callbacks on the next
        // load, which is where the engine events below come from.
        web.performSuccessfulPageLoadClientCallbacks(); // the WebView's part: a page that loads
        EAWebView.OpenUrl("https://example.test/news");
        // The load only happens once the main looper is idled.
        idle();
        assertEquals("https://example.test/news", web.getLastLoadedUrl());
        List<String> calls = EngineLog.calls();
        assertTrue(calls.toString(), calls.containsAll(List.of("OnPageStartedNative(https://example.test/news)",
                "onPageProgressChangedNative(100)", "OnPageFinishedNative(https://example.test/news, 200)")));
    }

    @Test
    public void doJavascriptRunsTheScript() {
        EAWebView.Show();
        EAWebView.DoJavascript("refresh();");
        idle();
        assertEquals("refresh();", shadowOf(EAWebView.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void doJavascriptWithReturnSendsTheResultToTheEngine() {
        EAWebView.Show();
        // The call returns 0 and wraps the script so that its output, starting with '0,', goes
        // back through the EAWebView interface's onJsResult.
        assertEquals(0, EAWebView.DoJavascriptWithReturn("1+1"));
        idle();
        ShadowWebView web = shadowOf(EAWebView.webView);
        String loaded = web.getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("javascript:var output = '0,';var value = 1+1;"));
        assertTrue(loaded, loaded.endsWith("EAWebView.onJsResult(output);"));

        // The page's part: the script calls the interface the code added.
        ((EAJavascriptInterface) web.getJavascriptInterface("EAWebView")).onJsResult("0,0,2");
        // The result string reaches the engine unchanged.
        assertTrue(EngineLog.calls().contains("OnJsResultNative(0,0,2)"));

        // once hidden there is no page to run it in
        EAWebView.Hide();
        // After Hide the call returns 1, and idling afterwards must not fail.
        assertEquals(1, EAWebView.DoJavascriptWithReturn("1+1"));
        idle();
    }

    @Test
    public void hideDismissesTheDialogAndDestroysTheWebView() {
        EAWebView.Show();
        Dialog dialog = EAWebView.sDialog;
        WebView webView = EAWebView.webView;
        EAWebView.Hide();
        assertFalse(dialog.isShowing());
        // Hide destroys the web view and drops the static reference, so a later Show works on a
        // new one.
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(EAWebView.webView);
    }

    @Test
    public void checkCreateSuccessReportsSuccessAndLeavesNoWebView() {
        assertTrue(EAWebView.CheckCreateSuccess());
        // Exactly one finish report, with true, and the web view made for the check is gone
        // afterwards.
        assertEquals(1, Collections.frequency(EngineLog.calls(), "OnWebViewCheckFinish(true)"));
        assertNull(EAWebView.webView);
    }

    @Test
    public void performanceFiguresAreZeroUntilTheTestFlagIsSet() {
        EAWebView.Show();
        // Without the performance test flag, all three figures stay 0 even while a page is shown.
        assertEquals(List.of(0, 0, 0), List.of(EAWebView.GetWebViewMemory(), EAWebView.GetWebViewFPS(),
                EAWebView.GetWebViewDownloadSize()));
        EAWebView.Hide();

        // The display's part: a vsync each 16 ms as the clock moves (else Robolectric runs the
        // re-posting frame callback without end).
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        EAWebView.SetPerformanceTestFlag(true);
        EAWebView.Show();
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(EAWebView.GetWebViewMemory() > 0);
        // With a frame every 16 ms, the 62 matches 1000 / 16 = 62.5 cut to a whole number; memory
        // only has to be above 0.
        assertEquals(62, EAWebView.GetWebViewFPS());
    }

    @Test
    public void getGameMemoryReadsTheProcessRss() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid()); // the host's part: the app's pid
        // With the JVM's own pid, the memory read finds a running process and reports more than 0.
        assertTrue(EAWebView.GetGameMemory() > 0);
    }

    @Test
    public void getWebViewVersionNamesTheWebViewPackage() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.versionName = "131.0.6778.200";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // The version is the versionName of the current WebView package, passed through as is.
        assertEquals("131.0.6778.200", EAWebView.GetWebViewVersion());
    }

    @Test
    public void setHWAOffMakesTheWebViewDrawInSoftware() {
        EAWebView.SetHWAOff(true);
        EAWebView.Show();
        // The flag set before Show makes the new web view draw with a software layer.
        assertEquals(View.LAYER_TYPE_SOFTWARE, EAWebView.webView.getLayerType());
    }

    @Test
    public void shutDownTellsTheEngineAndStopsTheJobs() {
        EAWebView.ShutDown();
        assertTrue(EngineLog.calls().contains("ShutdownNative()"));
        // After ShutDown, Show makes no web view and DoJavascriptWithReturn returns -1, unlike the
        // 0 and 1 seen while started.
        EAWebView.Show();
        assertNull(EAWebView.webView);
        assertEquals(-1, EAWebView.DoJavascriptWithReturn("1"));
    }
}

/*
 * Checks the web view client and chrome client that EAWebView installs: what they report to the
 * engine, recorded in EngineLog, and to the logger set in setUp, and how eawebview requests are
 * served from engine data. setUp starts EAWebView on an activity and shows it. It then takes the
 * installed client from the shadow and clears EngineLog so each test sees only its own calls. The
 * tests call the client methods directly, as the WebView would. tearDown removes the static state
 * so it doesn't carry over to the next test.
 */
package com.ea.EAWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.fifamobile.EngineLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * The page events, errors and engine data that the installed clients pass on. The tests play the
 * WebView's part (Robolectric's loads no page) and the engine's part for LoadNativeDataAsync.
 */
@RunWith(RobolectricTestRunner.class)
public class EAWebViewClientTest {
    /**
     * One entry per logger call, written as the type, then the summary.
     */
    private final List<String> logged = new ArrayList<>();
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        // Loading FifaMainActivity runs its static block, which loads the engine library the
        // native calls need; the ABI set above is what lets it load.
        Class.forName("com.tencent.fifamobile.FifaMainActivity", true, getClass().getClassLoader());
        EAWebView.Startup(Robolectric.buildActivity(Activity.class).setup().get());
        EAWebView.setFirebaseLogger((type, summary, e, additional) -> logged.add(type + " " + summary));
        EAWebView.Show();
        webView = EAWebView.webView;
        client = shadowOf(webView).getWebViewClient();
        EngineLog.clear();
    }

    @After
    public void tearDown() {
        EAWebView.Hide();
        EAWebView.ShutDown();
        EAWebView.setFirebaseLogger(null);
    }

    /**
     * Builds a GET request with no headers and no redirect; only the URL and the main-frame flag
     * vary between tests.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Reads the body as the WebView would, on its own thread; fails rather than hangs. */
    private static String body(WebResourceResponse response) throws Exception {
        // Future.get throws after 5 seconds if the pipe never ends, so a missing close fails the
        // test instead of blocking it.
        return new String(Executors.newSingleThreadExecutor().submit(() -> response.getData().readAllBytes())
                .get(5, TimeUnit.SECONDS), StandardCharsets.UTF_8);
    }

    @Test
    public void httpErrorOfThePageIsReportedAndGivesItsFinishedStatus() {
        String page = "https://example.test/missing";
        // An error for a sub-resource, here an image outside the main frame, is neither reported
        // nor kept.
        client.onReceivedHttpError(webView, request(page + ".png", false),
                new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        client.onReceivedHttpError(webView, request(page, true),
                new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
        // The page's finish carries the 404 from its main-frame error, while the next page, which
        // had no error, finishes with 200.
        client.onPageFinished(webView, page);
        client.onPageFinished(webView, "https://example.test/next");

        assertEquals(List.of("OnPageErrorReceivedNative(" + page + ", 404, Not Found)",
                "OnPageFinishedNative(" + page + ", 404)", "OnPageFinishedNative(https://example.test/next, 200)"),
                EngineLog.calls());
        assertEquals(List.of("HTTPERROR " + page + " 404 Not Found"), logged);
    }

    @Test
    public void sslAndOtherLoadErrorsAreReportedWithTheirType() {
        String page = "https://example.test/";
        SslError sslError = new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("example.test", "unknown CA", "20260101000000Z", "20270101000000Z"), page);
        // SslErrorHandler has no public constructor, so ReflectionHelpers makes one whose cancel
        // the shadow records.
        SslErrorHandler handler = ReflectionHelpers.callConstructor(SslErrorHandler.class);
        client.onReceivedSslError(webView, handler, sslError);
        assertTrue(shadowOf(handler).wasCancelCalled());

        client.onReceivedError(webView, request(page, true), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });

        // The 3 matches SSL_UNTRUSTED, and the text is a fixed SSL error. Other errors pass on
        // their own code, -2 for ERROR_HOST_LOOKUP, and their description.
        assertEquals(List.of("OnPageErrorReceivedNative(" + page + ", 3, SSL error)",
                "OnPageErrorReceivedNative(" + page + ", -2, net::ERR_NAME_NOT_RESOLVED)"), EngineLog.calls());
        assertEquals(List.of("SSLERROR " + page + " 3 SSL error",
                "OTHERWEBERROR " + page + " -2 net::ERR_NAME_NOT_RESOLVED"), logged);
    }

    @Test
    public void javascriptErrorsGoToTheLogger() {
        EAWebChromeClient chrome = (EAWebChromeClient) shadowOf(webView).getWebChromeClient();
        chrome.onConsoleMessage(new ConsoleMessage("ready", "https://example.test/app.js", 1,
                ConsoleMessage.MessageLevel.LOG));
        chrome.onConsoleMessage(new ConsoleMessage("Uncaught TypeError: x is undefined",
                "https://example.test/app.js", 12, ConsoleMessage.MessageLevel.ERROR));
        // Only the ERROR-level message is logged, as the message followed by source and line in
        // brackets; the LOG-level one is not.
        assertEquals(List.of("JSERROR Uncaught TypeError: x is undefined (https://example.test/app.js:12)"), logged);
    }

    @Test
    public void engineDataIsServedThroughAPipeAndCounted() throws Exception {
        EAWebView.SetPerformanceTestFlag(true);
        // A URL outside the eawebview scheme gets null, so the WebView loads it itself.
        assertNull(client.shouldInterceptRequest(webView, request("file:///android_asset/page.html", true)));
        WebResourceResponse response =
                client.shouldInterceptRequest(webView, request("eawebview://data/squad.json?id=7", false));
        // The engine is asked for the URL with its query kept and gets a PipeWriter as its
        // callback. The response is returned before the engine has answered.
        assertEquals(List.of("LoadNativeDataAsync(eawebview://data/squad.json?id=7, "
                + "com.ea.EAWebView.PipedStreamManager$PipeWriter)"), EngineLog.calls());
        assertEquals("application/json", response.getMimeType());

        // The engine's part: it answers through the callback it was given.
        EAWebView.LoadResourceCallback engine = EAWebView.pipedStreamManager.openPipes.iterator().next();
        // This is 2049 characters of JSON; with the test flag on, the download size reported
        // afterwards is 2.
        String data = "[" + "7,".repeat(1023) + "7]";
        engine.onComplete(data);
        assertEquals(data, body(response));
        assertEquals(2, EAWebView.GetWebViewDownloadSize());
        EAWebView.SetPerformanceTestFlag(false);
    }

    @Test
    public void engineErrorAndHidingCloseThePipes() throws Exception {
        WebResourceResponse failed = client.shouldInterceptRequest(webView, request("eawebview://a", false));
        // onError closes the pipe, so the body ends empty rather than blocking, and nothing of the
        // 404 is written into it.
        EAWebView.pipedStreamManager.openPipes.iterator().next().onError(404);
        assertEquals("", body(failed));

        WebResourceResponse pending = client.shouldInterceptRequest(webView, request("eawebview://b", false));
        EAWebView.LoadResourceCallback engine = EAWebView.pipedStreamManager.openPipes.iterator().next();
        // Hide closes the pipes still open, so the pending body ends empty.
        EAWebView.Hide();
        assertEquals("", body(pending));
        engine.onComplete("late"); // the engine answers after the web view is gone
        // Once hidden, eawebview requests are no longer intercepted and get null.
        assertNull(client.shouldInterceptRequest(webView, request("eawebview://c", false)));
    }
}

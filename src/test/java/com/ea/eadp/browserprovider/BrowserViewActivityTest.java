/*
 * Drives BrowserViewActivity the way the engine, the host, the user and a browser would, and reads
 * EngineLog to see which native callbacks fire with which pointer. show carries the native pointer
 * in the intent and registers it as valid. The activity then loads the URL in a WebView, or hands
 * it to a Custom Tab or an Auth Tab when a matching browser is installed. Redirects, cancels,
 * errors and disposal each come back as one logged call, and invalidate turns all of them off for
 * that pointer.
 */
package com.ea.eadp.browserprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.fifamobile.EngineLog;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

/** The engine calls show/invalidate; the test plays the host, the user and the browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserViewActivityTest {
    /**
     * A fixed login page and browser package; the Custom Tab tests compare these with the intents
     * the activities start.
     */
    private static final String URL = "https://login.example.com/auth";
    private static final String BROWSER = "com.example.browser";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The natives live in the engine library that FifaMainActivity's static block loads; it
        // loads it on a NEON/x86/arm64 phone, which Robolectric's armeabi-v7a default is not.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        // Initialising the class runs its static block, which loads the engine library; this has
        // to come after the ABI is set.
        Class.forName("com.tencent.fifamobile.FifaMainActivity", true, getClass().getClassLoader());
        app = RuntimeEnvironment.getApplication();
        // A phone with a system WebView.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        // Naming a current WebView package, together with the feature flag, makes the system
        // WebView look present.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // Setup can itself log calls, so the log is cleared last.
        EngineLog.clear();
    }

    /** The engine's show, then the host starts the activity it asked for. */
    private ActivityController<BrowserViewActivity> show(String url, String redirect, long ptr) {
        // show returns nothing, so the test takes the intent it started from the application and
        // builds the activity from that intent through create, start and resume.
        BrowserViewActivity.show(app, url, redirect, ptr);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(BrowserViewActivity.class, intent).setup();
    }

    /** A browser as installed on a phone: a VIEW http activity and a Custom Tabs service. */
    private void installBrowser(boolean authTab) {
        // Without a browser installed, BrowserViewActivity stays on its own WebView; this makes it
        // see one.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(BROWSER, BROWSER + ".Main");
        // The BROWSABLE http/https VIEW filter is what lets an https page resolve to this package.
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, view);
        ComponentName service = new ComponentName(BROWSER, BROWSER + ".TabService");
        // The Custom Tabs service action marks the package as a tab provider, and the optional
        // AuthTab category marks Auth Tab support as well.
        IntentFilter tabs = new IntentFilter("android.support.customtabs.action.CustomTabsService");
        if (authTab) {
            tabs.addCategory("androidx.browser.auth.category.AuthTab");
        }
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, tabs);
    }

    /** The page navigates to url: what the WebView asks its client. */
    private static boolean navigate(BrowserViewActivity activity, String url) {
        WebView webView = find(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The proxy answers getUrl with the target, false for every boolean query such as
        // isRedirect, and null for everything else.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
                        : method.getReturnType() == boolean.class ? false : null);
        // True means the activity took the navigation itself; false lets the WebView load the
        // page.
        return client.shouldOverrideUrlLoading(webView, request);
    }

    private static WebView find(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // This relies on the layout nesting the WebView as the first child of the first child of
        // the content view; any other nesting fails the cast.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void showWithoutPointerStartsNothing() {
        // A zero pointer starts no activity and is never registered as valid.
        BrowserViewActivity.show(app, URL, "ealogin://done", 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(BrowserViewActivity.isValid(0));
    }

    @Test
    public void showStartsActivityAndValidatesPointer() {
        BrowserViewActivity.show(app, URL, "ealogin://done", 11);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserViewActivity.class.getName(), intent.getComponent().getClassName());
        // The pointer travels as a long extra, and show registers it as valid before the activity
        // runs.
        assertEquals(11, intent.getLongExtra(Constants.EXTRA_CPP_OBJ, 0));
        assertTrue(BrowserViewActivity.isValid(11));
    }

    @Test
    public void webViewReportsRedirectAndFinishes() {
        ActivityController<BrowserViewActivity> controller = show(URL, "https://game.example.com/done", 21);
        // The activity loads the requested URL as soon as it is created.
        assertEquals(URL, shadowOf(find(controller.get())).getLastLoadedUrl());
        // A page that does not start with the redirect is left to the WebView.
        assertFalse(navigate(controller.get(), "https://login.example.com/next"));
        // A redirect match, even with a query added, is intercepted; the full URL goes to the
        // engine with the pointer, and the activity finishes.
        assertTrue(navigate(controller.get(), "https://game.example.com/done?code=7"));
        assertTrue(controller.get().isFinishing());
        assertEquals(Collections.singletonList("onBrowserCallbackUrl(21, https://game.example.com/done?code=7)"),
                EngineLog.calls());
    }

    @Test
    public void backAtFirstPageCancels() {
        ActivityController<BrowserViewActivity> controller = show(URL, "https://game.example.com/done", 22);
        // With no page history to go back through, back cancels the flow and reports it.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertEquals(Collections.singletonList("onBrowserCancel(22)"), EngineLog.calls());
    }

    @Test
    public void destroyDisposes() {
        // Disposal is reported only when the activity is destroyed, once, and no other callback is
        // logged.
        show(URL, "https://game.example.com/done", 23).pause().stop().destroy();
        assertEquals(Collections.singletonList("onBrowserDispose(23)"), EngineLog.calls());
    }

    @Test
    public void missingUrlOrRedirectReportsError105() {
        // A null URL and an empty redirect both finish the activity at once, each with error 105
        // and its own message, in the order the two activities were built.
        assertTrue(show(null, "https://game.example.com/done", 24).get().isFinishing());
        assertTrue(show(URL, "", 25).get().isFinishing());
        assertEquals(Arrays.asList(
                "onBrowserError(24, eadp::FoundationError, 105, Url is missing.)",
                "onBrowserError(25, eadp::FoundationError, 105, Redirect Url is missing.)"),
                EngineLog.calls());
    }

    @Test
    public void invalidateStopsCallbacks() {
        ActivityController<BrowserViewActivity> controller = show(URL, "https://game.example.com/done", 26);
        // After invalidate the redirect is still intercepted, but neither the redirect nor the
        // destroy reaches the engine.
        BrowserViewActivity.invalidate(26);
        assertFalse(BrowserViewActivity.isValid(26));
        assertTrue(navigate(controller.get(), "https://game.example.com/done"));
        controller.pause().stop().destroy();
        assertEquals(Collections.emptyList(), EngineLog.calls());
    }

    @Test
    public void customTabReturnsRedirect() {
        installBrowser(false);
        BrowserViewActivity browserView = show(URL, "ealogin://done", 31).get();
        // When a tab browser is present, BrowserViewActivity starts CustomTabActivity for a result
        // instead of using its own WebView.
        Intent tabRequest = shadowOf(browserView).getNextStartedActivityForResult().intent;
        ActivityController<CustomTabActivity> tab =
                Robolectric.buildActivity(CustomTabActivity.class, tabRequest).setup();
        // CustomTabActivity opens the page in the installed browser's package.
        Intent page = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(BROWSER, page.getPackage());
        assertEquals(URL, page.getDataString());
        // The tab covers it; the login's redirect comes back to it through its intent filter.
        tab.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ealogin://done?code=7")))
                .restart().resume();
        // Receiving the redirect intent makes the tab activity finish with a result.
        assertTrue(tab.get().isFinishing());
        // The test hands the tab's result code and intent back to BrowserViewActivity, which turns
        // them into the engine callback.
        shadowOf(browserView).receiveResult(tabRequest, shadowOf(tab.get()).getResultCode(),
                shadowOf(tab.get()).getResultIntent());
        assertEquals(Collections.singletonList("onBrowserCallbackUrl(31, ealogin://done?code=7)"),
                EngineLog.calls());
    }

    @Test
    public void customTabClosedWithoutRedirectCancels() {
        installBrowser(false);
        BrowserViewActivity browserView = show(URL, "ealogin://done", 32).get();
        Intent tabRequest = shadowOf(browserView).getNextStartedActivityForResult().intent;
        ActivityController<CustomTabActivity> tab =
                Robolectric.buildActivity(CustomTabActivity.class, tabRequest).setup();
        // The tab covers it; the user closes the tab and comes back.
        tab.pause().stop().restart().resume();
        assertTrue(tab.get().isFinishing());
        shadowOf(browserView).receiveResult(tabRequest, shadowOf(tab.get()).getResultCode(),
                shadowOf(tab.get()).getResultIntent());
        assertEquals(Collections.singletonList("onBrowserCancel(32)"), EngineLog.calls());
    }

    @Test
    public void customTabThatCannotOpenReturnsError() {
        // With activity checking on, starting an intent that nothing resolves throws, so the tab
        // cannot open the page.
        shadowOf(app).checkActivities(true); // no browser can take the page
        Intent request = new Intent(app, CustomTabActivity.class).putExtra(Constants.EXTRA_URL, URL);
        CustomTabActivity tab = Robolectric.buildActivity(CustomTabActivity.class, request).setup().get();
        assertTrue(tab.isFinishing());
        // The failure comes back as RESULT_FIRST_USER with an error extra rather than as a cancel.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(tab).getResultCode());
        assertTrue(shadowOf(tab).getResultIntent().hasExtra(Constants.EXTRA_ERROR));
    }

    @Test
    public void authTabReturnsRedirect() {
        installBrowser(true);
        BrowserViewActivity browserView = show(URL, "ealogin://done", 33).get();
        // With Auth Tab support, BrowserViewActivity starts the browser directly, with no
        // CustomTabActivity in between.
        Intent authTab = shadowOf(browserView).getNextStartedActivityForResult().intent;
        assertEquals(BROWSER, authTab.getPackage());
        assertEquals(URL, authTab.getDataString());
        // An OK result whose data is the redirect URL becomes the callback.
        shadowOf(browserView).receiveResult(authTab, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("ealogin://done?code=9")));
        assertEquals(Collections.singletonList("onBrowserCallbackUrl(33, ealogin://done?code=9)"),
                EngineLog.calls());
    }
}

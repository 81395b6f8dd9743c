/*
 * Shows a start URL and reports the resulting redirect URL, cancel or error to native code through
 * JNI callbacks keyed by a native pointer. show() records the pointer in a static validity list
 * and launches this activity. onCreate then picks an Auth Tab, a Custom Tab hosted by
 * CustomTabActivity, or an in-process WebView, based on support, manifest meta-data and the
 * redirect URL's scheme. Each result path checks isValid before calling native code, so once
 * invalidate() has removed a pointer, late results are dropped and the activity simply finishes.
 * onDestroy reports disposal unless the activity is only being recreated for a configuration
 * change.
 */
package com.ea.eadp.browserprovider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.auth.AuthTabIntent;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.webkit.WebViewClientCompat;
import androidx.webkit.WebViewCompat;

import java.util.ArrayList;
import java.util.List;

public class BrowserViewActivity extends AppCompatActivity
{
    private static final String LOG_TAG = "BrowserViewActivity";
    /**
     * Passed to the Auth Tab as the redirect scheme; the caller's redirect URL plays no part in
     * Auth Tab matching.
     */
    private static final String AUTHTAB_REDIRECT_SCHEME = "ealogin";
    /**
     * Manifest meta-data key; when it is absent, Auth Tab counts as enabled because the lookup
     * defaults to true.
     */
    private static final String METADATA_AUTH_TAB_ENABLED = "com.ea.eadp.browserprovider.AuthTabEnabled";

    /**
     * Shared by all instances and unsynchronized. show() adds a pointer on every call, so a
     * pointer shown twice is stored twice and stays valid after one invalidate.
     */
    private static List<Long> sValidPtrHolderList = new ArrayList<>();

    private long mPtrHolder;
    private WebView mWebView = null;
    private Bundle mManifestMetaData = null;
    /**
     * Registered during field initialisation, because a result launcher has to be registered
     * before the activity is started.
     */
    private ActivityResultLauncher<Intent> mCustomTabLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::handleCustomTabResult);
    /**
     * Stays null when Auth Tab is disabled by meta-data; selectAndLaunchTab checks for null before
     * choosing Auth Tab.
     */
    private ActivityResultLauncher<Intent> mAuthTabLauncher;

    /**
     * Static so that show() can report a launch failure without an activity instance.
     */
    public static native void onBrowserError(long ptrHolder, String domain, int code, String message);
    native public void onBrowserCallbackUrl(long ptrHolder, String callbackUrl);
    native public void onBrowserCancel(long ptrHolder);
    native public void onBrowserDispose(long ptrHolder);

    private void handleAuthTabResult(AuthTabIntent.AuthResult result)
    {
        // A stale pointer gets no callback; the activity just closes.
        if (!BrowserViewActivity.isValid(mPtrHolder)) {
            Log.w(LOG_TAG, "[handleAuthTabResult] Ignoring as there is no valid JNI callback to handle the result: " + result.resultCode);
            finish();
            return;
        }

        if (result.resultCode == RESULT_OK) {
            Log.d(LOG_TAG, "[AuthTab] handleAuthTabResult Succeeded with callback url.");

            onBrowserCallbackUrl(mPtrHolder, result.resultUri.toString());
        } else if (result.resultCode == RESULT_CANCELED) {
            Log.d(LOG_TAG, "[AuthTab] Browser canceled.");
            onBrowserCancel(mPtrHolder);
        } else {
            Log.e(LOG_TAG, "[AuthTab] Error: " + result.resultCode);
            onBrowserError(mPtrHolder, "eadp::FoundationError", 100, "Unexpected error from Auth Tab with result code: " + result.resultCode);
        }

        finish();
    }

    private void handleCustomTabResult(ActivityResult result)
    {
        if (!BrowserViewActivity.isValid(mPtrHolder)) {
            Log.w(LOG_TAG, "[handleCustomTabResult] Ignoring as there is no valid JNI callback to handle the result: " + result.getResultCode());
            finish();
            return;
        }

        // Cancel is checked before the data, so a cancelled tab that returns no extras still
        // counts as a cancel rather than an error.
        if (result.getResultCode() == RESULT_CANCELED) {
            Log.d(LOG_TAG, "[CustomTab] Browser canceled.");
            onBrowserCancel(mPtrHolder);
            finish();
            return;
        }

        Intent intent = result.getData();
        Bundle customTabActivityResponse = intent != null ? intent.getExtras() : null;

        if (customTabActivityResponse == null) {
            Log.w(LOG_TAG, "[handleCustomTabResult] Received null data with result code: " + result.getResultCode());
            onBrowserError(mPtrHolder, "eadp::FoundationError", 100, "Empty data received for the Activity");
            finish();
            return;
        }

        // On OK the URL comes from the redirect-URL extra, or "" if it is missing. Any other
        // non-cancel code forwards the error extra as error 100.
        if (result.getResultCode() == RESULT_OK) {
            String url = customTabActivityResponse.getString(Constants.EXTRA_REDIRECT_URL, "");
            Log.d(LOG_TAG, "[CustomTab] Result URL received.");

            onBrowserCallbackUrl(mPtrHolder, url);
        } else {
            String error = customTabActivityResponse.getString(Constants.EXTRA_ERROR, "");
            Log.e(LOG_TAG, "[CustomTab] Error: " + error);
            onBrowserError(mPtrHolder, "eadp::FoundationError", 100, error);
        }

        finish();
    }

    private boolean isAuthTabEnabledByClient(Context context)
    {
        // A failed lookup leaves the cache null, so the lookup is retried on the next call, and a
        // null cache counts as enabled.
        if (mManifestMetaData == null) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                mManifestMetaData = applicationInfo.metaData;
            } catch (Exception e) {
                mManifestMetaData = null;
            }
        }

        return mManifestMetaData == null || mManifestMetaData.getBoolean(METADATA_AUTH_TAB_ENABLED, true);
    }

    public static void show(Context context, String startUrl, String callbackUrl, long nativePtr)
    {
        Log.d(LOG_TAG, String.format("show(%s | %s)", startUrl, callbackUrl));

        // A zero pointer is rejected without a callback, and because it never enters the validity
        // list, a zero read later in onCreate is always invalid.
        if (nativePtr == 0) {
            Log.e(LOG_TAG, "Cannot show browser view as system browser provider is invalid!");
            return;
        }

        Intent intent = new Intent(context, BrowserViewActivity.class);
        intent.putExtra(Constants.EXTRA_URL, startUrl);
        intent.putExtra(Constants.EXTRA_REDIRECT_URL, callbackUrl);
        intent.putExtra(Constants.EXTRA_CPP_OBJ, nativePtr);
        // Starting an activity from a non-activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (Exception exception) {
            System.out.println(exception);
            onBrowserError(nativePtr, "eadp::FoundationError", 105, exception.toString());
        }

        // onCreate rejects any pointer missing from this list. The pointer is added even when
        // startActivity threw and an error was already reported.
        sValidPtrHolderList.add(nativePtr);
    }

    private static boolean isUsingChromeCustomTab(Context context, String redirectUrlScheme) {
        // Custom Tab is used only when it is supported and the redirect URL does not begin with
        // "http". A custom-scheme redirect therefore goes to a tab, while http or https redirects
        // use the WebView; the test is case-sensitive.
        if (CustomTabActivity.isCustomTabSupported(context)){
            if (!redirectUrlScheme.startsWith("http")){
                Log.d(LOG_TAG, "[isUsingChromeCustomTab] Using Chrome Custom Tab.");
                return true;
            }
        }
        Log.d(LOG_TAG, "[isUsingChromeCustomTab] Using WebView.");
        return false;
    }

    public static boolean isBrowserCameraAvailable(Context context, String redirectUrlScheme) {
        // In the tab case it returns true without checking permissions.
        if (isUsingChromeCustomTab(context, redirectUrlScheme)) {
            Log.d(LOG_TAG, "[isBrowserCameraAvailable] Custom Tab with non-http(s) redirect URL detected, assuming CAMERA permission is not required.");
            return true;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;

            if (permissions == null) {
                Log.e(LOG_TAG, "[isBrowserCameraAvailable] No permissions found in the manifest.");
                return false;
            }

            // Only checks that CAMERA is requested in the manifest; whether it has been granted at
            // runtime is not examined here.
            for (String permission : permissions) {
                if (Manifest.permission.CAMERA.equals(permission)) {
                    Log.d(LOG_TAG, "[isBrowserCameraAvailable] Camera permission is granted.");
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "[isBrowserCameraAvailable] Package not found: " + e.getMessage());
        }

        Log.d(LOG_TAG, "[isBrowserCameraAvailable] Camera permission is not granted.");
        return false;
    }

    public static void invalidate(long ptrHolder)
    {
        // A long argument cannot narrow to int, so this boxes and calls remove(Object), deleting
        // one matching value rather than an index.
        sValidPtrHolderList.remove(ptrHolder);
    }

    public static boolean isValid(long ptrHolder)
    {
        return sValidPtrHolderList.contains(ptrHolder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "[BrowserViewActivity] onCreate");

        // Registered in onCreate, still before the activity starts; the null check avoids
        // registering a second launcher.
        if (isAuthTabEnabledByClient(getApplicationContext()) && mAuthTabLauncher == null) {
            mAuthTabLauncher = AuthTabIntent.registerActivityResultLauncher(this, this::handleAuthTabResult);
        }

        final Intent intent = getIntent();
        // Assumed non-null, which holds when the activity is launched through show(), because it
        // always adds extras.
        Bundle extras = intent.getExtras();

        String url = extras.getString(Constants.EXTRA_URL, "");
        String redirectUrl = extras.getString(Constants.EXTRA_REDIRECT_URL, "");

        mPtrHolder = extras.getLong(Constants.EXTRA_CPP_OBJ, 0);

        // With no valid receiver there is nobody to report to, so the activity finishes silently.
        if (!isValid(mPtrHolder)) {
            Log.e(LOG_TAG, "[onCreate] Error: JNI ptrHolder is invalid.");
            finish();
            return;
        }

        if (url.isEmpty()) {
            Log.e(LOG_TAG, "[onCreate] Error: Url is missing.");
            onBrowserError(mPtrHolder, "eadp::FoundationError", 105, "Url is missing.");
            finish();
            return;
        }

        if (redirectUrl.isEmpty()) {
            Log.e(LOG_TAG, "[onCreate] Error: Redirect Url is missing");
            onBrowserError(mPtrHolder, "eadp::FoundationError", 105, "Redirect Url is missing.");
            finish();
            return;
        }

        if (isUsingChromeCustomTab(getApplicationContext(), redirectUrl)) {
            // A saved state means this is a recreation after the tab was already launched;
            // launching again would open a second tab, and the pending result still reaches the
            // launcher registered above.
            if (savedInstanceState != null) {
                return;
            }
            selectAndLaunchTab(url, redirectUrl);
        } else {
            Log.d(LOG_TAG, "[onCreate] Using WebView");

            // Missing feature, missing provider package and a constructor exception each report a
            // distinct BrowserProviderError code, so native code can tell them apart.
            if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW)) {
                String errorMessage = "Device does not support WebView";
                Log.e(LOG_TAG, String.format("[onCreate] Error: %s.", errorMessage));
                onBrowserError(mPtrHolder, "eadp::BrowserProviderError", BrowserProviderError.Code.WEB_VIEW_NOT_SUPPORTED.getValue(), errorMessage);
                finish();
                return;
            }

            PackageInfo webViewPackage = WebViewCompat.getCurrentWebViewPackage(this);
            if (webViewPackage == null) {
                String errorMessage = "WebView is not available";
                Log.e(LOG_TAG, String.format("[onCreate] Error: %s.", errorMessage));
                onBrowserError(mPtrHolder, "eadp::BrowserProviderError", BrowserProviderError.Code.WEB_VIEW_DISABLED.getValue(), errorMessage);
                finish();
                return;
            }

            Log.d(LOG_TAG, String.format("WebView is provided by: %s", webViewPackage.packageName));

            try {
                mWebView = new WebView(this);
            } catch (Exception exception) {
                String errorMessage = exception.getMessage();
                Log.e(LOG_TAG, String.format("[onCreate] Caught Exception: %s.", errorMessage));
                onBrowserError(mPtrHolder, "eadp::BrowserProviderError", BrowserProviderError.Code.WEB_VIEW_EXCEPTION.getValue(), errorMessage);
                finish();
                return;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mWebView.setLayoutParams(params);

            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.loadUrl(url);
            mWebView.setWebViewClient(new WebViewClientCompat()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                {
                    // Substring match: any URL that contains the redirect URL, even inside a query
                    // parameter, counts as the callback.
                    String url = request.getUrl().toString();
                    if (url.contains(redirectUrl)) {
                        if (isValid(mPtrHolder)) {
                            Log.d(LOG_TAG, "[shouldOverrideUrlLoading] Succeeded with callback url.");
                            onBrowserCallbackUrl(mPtrHolder, url);
                        } else {
                            Log.w(LOG_TAG, "[shouldOverrideUrlLoading] Ignoring as there is no valid JNI callback to report onBrowserCallbackUrl event.");
                        }
                        // Finishes even when the pointer is stale; returning true stops the
                        // WebView from loading the redirect target.
                        finish();
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });

            RelativeLayout mainLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainLayout.setLayoutParams(mainLayoutParams);
            mainLayout.addView(mWebView);

            setContentView(mainLayout);
        }
    }

    private void selectAndLaunchTab(String url, String redirectUrl) {

        // Auth Tab needs a registered launcher, meta-data that allows it, and a custom tabs
        // package that supports it; otherwise the Custom Tab path runs.
        if (mAuthTabLauncher != null
                && isAuthTabEnabledByClient(getApplicationContext())
                && CustomTabsClient.isAuthTabSupported(getApplicationContext(), CustomTabActivity.getCustomTabsPackageToUse(getApplicationContext()))) {

            Log.d(LOG_TAG, "[selectAndLaunchTab] Using AuthTab");
            AuthTabIntent authTabIntent = new AuthTabIntent.Builder().build();
            authTabIntent.intent.setPackage(CustomTabActivity.getCustomTabsPackageToUse(getApplicationContext()));
            authTabIntent.launch(mAuthTabLauncher, Uri.parse(url), AUTHTAB_REDIRECT_SCHEME);
        } else {

            Intent intent = new Intent(this, CustomTabActivity.class);
            intent.putExtra(Constants.EXTRA_URL, url);
            intent.putExtra(Constants.EXTRA_REDIRECT_URL, redirectUrl);
            intent.putExtra(Constants.EXTRA_CPP_OBJ, mPtrHolder);
            // SINGLE_TOP with CLEAR_TOP reuses an existing CustomTabActivity instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                Log.d(LOG_TAG, "[selectAndLaunchTab] Using CustomTab");
                mCustomTabLauncher.launch(intent);
            } catch (Exception exception) {
                Log.e(LOG_TAG, "Exception raised while launching Custom Tab: " + exception.toString());
                onBrowserError(mPtrHolder, "eadp::FoundationError", 105, exception.getMessage());
                finish();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // In the tab flows there is no WebView, so back falls through to the default handling.
        if (mWebView == null) {
            super.onBackPressed();
            return;
        }

        // WebView history is consumed first, and only at its start does back count as a cancel.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            Log.d(LOG_TAG, "[onBackPressed] Browser canceled.");

            if (isValid(mPtrHolder)) {
                onBrowserCancel(mPtrHolder);
            } else {
                Log.w(LOG_TAG, "[onBackPressed] Ignoring as there is no valid JNI callback to report onBrowserCancel event.");
            }

            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // On a configuration change native code must not be told to dispose, since the recreated
        // activity continues the flow.
        if (isChangingConfigurations()) {
            Log.d(LOG_TAG, "[onDestroy] Configuration change detected. Activity will be recreated.");
            return;
        }

        Log.d(LOG_TAG, "[onDestroy] Browser will be disposed");

        if (!isValid(mPtrHolder)) {
            Log.w(LOG_TAG, "[onDestroy] Ignoring as there is no valid JNI callback to handle onBrowserDispose event.");
        } else {
            // The pointer stays in the validity list here; only invalidate() removes it.
            onBrowserDispose(mPtrHolder);
        }

        mWebView = null;
    }
}

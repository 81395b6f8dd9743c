package com.ea.eadp.browserprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens the login URL in a Custom Tab and waits for the redirect. The redirect comes back to this
 * activity through its intent filter (the redirect's scheme, singleTask), and the result goes back
 * to BrowserViewActivity: RESULT_OK with EXTRA_REDIRECT_URL, RESULT_CANCELED when the user returns
 * without a redirect, or an error with EXTRA_ERROR when the tab cannot be opened.
 */
public class CustomTabActivity extends Activity
{
    private static final String LOG_TAG = "CustomTabActivity";
    private static final String KEY_TAB_OPENED = "com.ea.eadp.browserprovider.TAB_OPENED";
    private static final int RESULT_ERROR = RESULT_FIRST_USER;

    private boolean mTabOpened = false;

    public static boolean isCustomTabSupported(Context context)
    {
        return getCustomTabsPackageToUse(context) != null;
    }

    /**
     * The default browser's package if it offers the Custom Tabs service, else null.
     */
    public static String getCustomTabsPackageToUse(Context context)
    {
        return CustomTabsClient.getPackageName(context, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mTabOpened = savedInstanceState.getBoolean(KEY_TAB_OPENED, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Uri redirect = getIntent().getData();
        if (redirect != null) {
            Log.d(LOG_TAG, "[onResume] Redirect received.");
            Intent result = new Intent();
            result.putExtra(Constants.EXTRA_REDIRECT_URL, redirect.toString());
            setResult(RESULT_OK, result);
            finish();
        } else if (!mTabOpened) {
            mTabOpened = true;
            openCustomTab(getIntent().getStringExtra(Constants.EXTRA_URL));
        } else {
            // The user came back from the tab without completing the login.
            Log.d(LOG_TAG, "[onResume] Custom Tab closed without redirect.");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_TAB_OPENED, mTabOpened);
    }

    private void openCustomTab(String url)
    {
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.intent.setPackage(getCustomTabsPackageToUse(this));
            customTabsIntent.launchUrl(this, Uri.parse(url));
        } catch (Exception exception) {
            Log.e(LOG_TAG, "[openCustomTab] Failed to open Custom Tab: " + exception);
            Intent result = new Intent();
            result.putExtra(Constants.EXTRA_ERROR, exception.toString());
            setResult(RESULT_ERROR, result);
            finish();
        }
    }
}

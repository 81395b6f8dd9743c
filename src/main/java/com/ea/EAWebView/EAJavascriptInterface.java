package com.ea.EAWebView;

import android.util.Log;
import android.webkit.JavascriptInterface;

// Added to the web view as EAWebView: pages and DoJavascriptWithReturn call it from JavaScript.
public class EAJavascriptInterface {
    private static final String TAG = "EAJavascriptInterface";

    // output is "<id>,0,<value>", or "<id>,1" when the script threw.
    @JavascriptInterface
    public void onJsResult(String output) {
        Log.d(TAG, "onJsResult:" + output);
        EAWebView.OnJsResultNative(output);
    }
}

/*
 * Forwards page load progress to the native engine, and reports JavaScript console errors to the
 * log and, when it is set, to EAWebView.firebaseLogger.
 */
package com.ea.EAWebView;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class EAWebChromeClient extends WebChromeClient {
    private static final String TAG = "EAWebChromeClient";

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // newProgress runs from 0 to 100.
        EAWebView.onPageProgressChangedNative(newProgress);
    }

    // A page's JavaScript errors go to the logger.
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            // The summary joins the message, source and line, for example "x is not defined
            // (main.js:12)".
            String summary = consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")";
            Log.e(TAG, "JS error: " + summary);
            if (EAWebView.firebaseLogger != null) {
                EAWebView.firebaseLogger.Log(EAWebView.ErrorType.JSERROR, summary, null, EAWebView.userAgent);
            }
        }
        // The default return value leaves the web view free to print the message itself as well.
        return super.onConsoleMessage(consoleMessage);
    }
}

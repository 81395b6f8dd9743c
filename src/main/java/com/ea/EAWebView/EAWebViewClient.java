/*
 * Reports page start, finish and error events from the web view to the native engine through
 * EAWebView's static methods, and sends eawebview-tagged requests to the PipedStreamManager. An
 * HTTP error on the main frame stores its status in EAWebView.statusCode, which onPageFinished
 * reads and clears, so the finish event carries that page's error status. HTTP and other load
 * errors from subresources are ignored; SSL errors are reported without a frame check.
 */
package com.ea.EAWebView;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EAWebViewClient extends WebViewClient {
    private static final String TAG = "EAWebViewClient";

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(TAG, "onPageStarted:" + url);
        EAWebView.OnPageStartedNative(url);
    }

    // The status is the one an HTTP error reported for this page, else 200.
    @Override
    public void onPageFinished(WebView view, String url) {
        // For example, a main-frame 404 sets statusCode to 404 before this runs, so 404 is
        // reported; a page with no HTTP error reports 200.
        int code = EAWebView.statusCode != null ? EAWebView.statusCode : 200;
        // Cleared so the next page does not inherit this page's error status.
        EAWebView.statusCode = null;
        Log.d(TAG, "onPageFinished:" + url + " " + code);
        EAWebView.OnPageFinishedNative(url, code);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Failures of images or scripts inside the page are skipped, so only the page itself sets
        // the status.
        if (!request.isForMainFrame()) return;

        EAWebView.statusCode = errorResponse.getStatusCode();
        reportError(EAWebView.ErrorType.HTTPERROR, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        reportError(EAWebView.ErrorType.SSLERROR, error.getUrl(), error.getPrimaryError(), "SSL error");
        // The default handling cancels the load, so the page is not shown after a certificate
        // failure.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) return;

        // getDescription returns a CharSequence, and String.valueOf turns it into text, giving
        // "null" for null.
        reportError(EAWebView.ErrorType.OTHERWEBERROR, request.getUrl().toString(), error.getErrorCode(), String.valueOf(error.getDescription()));
    }

    /**
     * Each error goes to logcat, to the native engine and, if it is set, to the remote logger
     * together with the user agent.
     */
    private static void reportError(EAWebView.ErrorType type, String url, int errorCode, String description) {
        Log.e(TAG, type + " " + url + " " + errorCode + " " + description);
        EAWebView.OnPageErrorReceivedNative(url, errorCode, description);
        if (EAWebView.firebaseLogger != null) {
            EAWebView.firebaseLogger.Log(type, url + " " + errorCode + " " + description, null, EAWebView.userAgent);
        }
    }

    // The engine serves eawebview:// requests; the size of other requests counts for the performance test.
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith(EAWebView.WEBVIEW_URL_TAG)) {
            PipedStreamManager manager = EAWebView.pipedStreamManager;
            // With no manager, returning null lets the web view load the URL itself.
            return manager != null ? manager.loadNativeData(url) : null;
        }
        if (EAWebView.enablePerformanceTest) {
            // The web view calls shouldInterceptRequest on a background thread, so this sum is
            // updated off the UI thread.
            EAWebView.totalDownloadSize += EAWebView.getContentLengthFromHeader(url);
        }
        return super.shouldInterceptRequest(view, request);
    }
}

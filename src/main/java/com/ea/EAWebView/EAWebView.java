/*
 * Hosts a single Android WebView inside a full-screen translucent Dialog and drives it through
 * static calls meant for native code. Startup records the Activity, calls StartupNative and sets
 * isInitialized. After that, Show, SetFrameRect, OpenUrl, DoJavascript and Hide post their work to
 * the UI thread and check the shared static state again once it runs. Hide and ShutDown dismiss
 * the dialog and destroy the WebView, so the next Show builds both again. CheckCreateSuccess makes
 * one trial WebView and reports the result through OnWebViewCheckFinish. FPS, memory and download
 * figures are reported only while enablePerformanceTest is set.
 */
package com.ea.EAWebView;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class EAWebView {
    public static final String WEBVIEW_TAG = "EAWebView";
    public static final String WEBVIEW_URL_TAG = WEBVIEW_TAG.toLowerCase() + "://";
    public static final String WEBVIEW_POST_MESSAGE_TAG = "postMessage?";

    public static Activity mainActivity = null;
    public static Dialog sDialog;
    public static WebView webView = null;
    public static boolean isInitialized = false;
    private static boolean isShowing = false;
    /**
     * Filled from the Activity's display metrics in Startup, and multiplied into scaleFactor when
     * SetScaleFactor is called without reset.
     */
    private static float density = 1.0f;
    /**
     * Multiplier that SetFrameRect applies to every coordinate before it sets the dialog window's
     * attributes.
     */
    private static float scaleFactor = 1.0f;
    /**
     * Next id handed out by DoJavascriptWithReturn; Startup and ShutDown set it back to 0, so ids
     * start again after a restart.
     */
    private static int increaseId = 0;
    public static Integer statusCode = null;
    public static boolean enablePerformanceTest = false;
    private static Choreographer choreographer = null;
    private static Choreographer.FrameCallback frameCallback = null;
    private static long lastFrameTime = 0;
    private static double currentFPS = 0;
    /**
     * OpenUrl sets it to zero for each page; GetWebViewDownloadSize reports it in KB.
     */
    public static long totalDownloadSize = 0;
    public static FirebaseLogger firebaseLogger = null;
    public static String userAgent = "";
    /**
     * Stays UNKNOWN until the first CheckCreateSuccess trial finishes. Nothing shown resets it,
     * not even ShutDown, so later checks report the cached result.
     */
    private static WebViewCheckStatus webViewCheckStatus = WebViewCheckStatus.UNKNOWN;

    private static long webviewInitTime = 0;

    private enum WebViewCheckStatus {
         UNKNOWN, FAILED, PASSED,
    }
    
    public static void setFirebaseLogger(EAWebView.FirebaseLogger firebaseLogger) {
        EAWebView.firebaseLogger = firebaseLogger;
    }
    /**
     * With reset, the factor is stored as given; without it, the factor is scaled by density.
     * Example: factor 1.5 at density 2.0 gives 3.0, so a width of 100 becomes 300 px. The call is
     * ignored before Startup, and Startup sets the factor back to 1.0.
     */
    public static void SetScaleFactor(float factor, boolean reset) {
        if (!isInitialized) return;

        if (reset) {
            scaleFactor = factor;
        } else {
            scaleFactor = factor * density;
        }
    }

    /**
     * The outer check avoids posting needless work. The check is repeated on the UI thread because
     * Hide or ShutDown may run in between. CreateInDialog runs first so that sDialog and webView
     * exist, with hardware acceleration as chosen by SetHWAOff.
     */
    public static void Show() {
        if (!isInitialized || isShowing) return;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setWebviewInitTime();
                CreateInDialog(!sHWAOff);

                if (!isInitialized || isShowing) {
                    return;
                }

                showInDialog();

                isShowing = true;

                StartFPSMonitoring();
                Log.d(WEBVIEW_TAG, "Show");
            }
        });
    }

    /**
     * Expects sDialog to hold the WebView already. FLAG_NOT_FOCUSABLE is set only around show()
     * and cleared right after, so the dialog can take focus and input once it is visible.
     */
    private static void showInDialog() {
        sDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        sDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        sDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Cutout mode exists only from API 28. API 35 and above use ALWAYS; API 28 to 34 use
        // SHORT_EDGES.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = sDialog.getWindow().getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            } else {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            sDialog.getWindow().setAttributes(lp);
        }

        sDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });

        sDialog.show();

        sDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Needs a non-null sDialog, so callers check first. The WebView is taken off the decor view
     * before dismissal. sDialog is set to null so the next CreateDialog builds a fresh dialog.
     */
    private static void hideInDialog() {
        ViewGroup dialogLayout = (ViewGroup) sDialog.getWindow().getDecorView();
        dialogLayout.removeView(webView);

        sDialog.hide();
        sDialog.dismiss();
        sDialog = null;
    }

    public static int webviewWidth = 0;
    public static int webviewHeight = 0;
    public static int webviewX = 0;
    public static int webviewY = 0;
    /**
     * Each value is multiplied by scaleFactor and truncated to int. TOP|LEFT gravity makes x and y
     * offsets from the top-left corner. Example: scaleFactor 2 with (10, 20, 300, 200) gives x=20,
     * y=40, width 600, height 400. The call does nothing unless the view is showing.
     */
    public static void SetFrameRect(final float x, final float y, final float width, final float height) {
        if (!isInitialized) return;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized || !isShowing) return;

                Window window = sDialog.getWindow();
                WindowManager.LayoutParams attr = window.getAttributes();

                DisplayMetrics displayMetrics = new DisplayMetrics();
                window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                Log.d(WEBVIEW_TAG, "SetFrameRect displayMetrics " + displayMetrics.widthPixels + "," + displayMetrics.heightPixels);

                attr.width = (int) (width * scaleFactor);
                attr.height = (int) (height * scaleFactor);
                attr.x = (int) (x * scaleFactor);
                attr.y = (int) (y * scaleFactor);
                attr.gravity = Gravity.TOP | Gravity.LEFT;

                Log.d(WEBVIEW_TAG, "SetFrameRect attr " + attr.x + "," + attr.y + " " + attr.width + "," + attr.height);

                window.setAttributes(attr);

                // Keeps the last applied window rectangle in pixels for other code to read.
                webviewX = attr.x;
                webviewY = attr.y;
                webviewWidth = attr.width;
                webviewHeight = attr.height;
                isShowing = true;

                Log.d(WEBVIEW_TAG, "SetFrameRect");
            }
        });
    }

    /**
     * Besides dismissing the dialog, this also destroys the WebView, so the next Show creates a
     * fresh one. If the state changed before the UI thread runs, the WebView is still destroyed.
     */
    public static void Hide() {
        if (!isInitialized || !isShowing) return;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized || !isShowing) {
                    Destroy();
                    return;
                }

                hideInDialog();

                isShowing = false;

                StopFPSMonitoring();
                Log.d(WEBVIEW_TAG, "Hide");

                Destroy();
            }
        });
    }

    /**
     * Resets the download counter so that the size reported covers only this page.
     */
    public static void OpenUrl(final String url) {
        if (!isInitialized) return;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized) return;

                totalDownloadSize = 0;
                webView.loadUrl(url);
                Log.d(WEBVIEW_TAG, "OpenUrl");
            }
        });
    }

    private static void setWebviewInitTime() {
        webviewInitTime = System.currentTimeMillis();
    }

    public static long getWebviewInitTime() {
        return webviewInitTime;
    }

    /**
     * The state is checked on the caller thread, on the UI thread, and again inside webView.post,
     * because the WebView may be destroyed between any two of these steps. The result of
     * evaluateJavascript is discarded.
     */
    public static void DoJavascript(final String script) {
        if (!isInitialized || webView == null) return;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized || webView == null) return;

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInitialized || webView == null) return;

                        webView.evaluateJavascript(script, null);

                        Log.d(WEBVIEW_TAG, "DoJavascript:" + script);
                    }
                });
                
            }
        });
    }

    /**
     * The id is taken at once on the caller thread and returned before the script runs; the result
     * arrives later in text that starts with that id. It returns -1 before Startup. If webView is
     * null by the time the UI thread runs, no result is produced for that id.
     */
    public static int DoJavascriptWithReturn(final String script) {
        if (!isInitialized) return -1;

        final int finalId = increaseId++;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized || webView == null) return;

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInitialized || webView == null) return;
                        // Placeholders, in order: the id, the caller's script (used as an
                        // expression), and the name of the JavaScript interface. Success yields
                        // "id,0,text", for example id 7 with script 1+2 gives "7,0,3". An
                        // exception during string conversion yields "id,1".
                        String implScript = "javascript:" +
                                "var output = '%s,';" + 
                                "var value = %s;" +
                                "function convertToString(value) {" +
                                    "    if (typeof value === 'string' || value instanceof String) {" +
                                    "        return value;" +
                                    "    } else if (value instanceof HTMLElement) {" + 
                                    "        return value.outerHTML;" + 
                                    "    } else {" +
                                    "        return String(value);" +
                                    "    }" +
                                    "}" + 
                                "try {" + 
                                "    var result = convertToString(value);" + 
                                "    output += '0,' + result;" +
                                "} catch (exception) {" + 
                                "    output += '1';" +
                                "}" +
                                "%s.onJsResult(output);";
                        // The script is passed as a format argument, not as the format string, so
                        // a '%' in it cannot break String.format.
                        implScript = String.format(implScript, finalId, script, WEBVIEW_TAG);
                        // A javascript: URL runs the code in the current page without navigating
                        // away.
                        webView.loadUrl(implScript);
                        Log.d(WEBVIEW_TAG, "DoJavascriptWithReturn:" + implScript);
                    }
                });
            }
        });

        return finalId;
    }

    /**
     * Measures this process's Java heap in use (total minus free) in KB, not the renderer's
     * memory.
     */
    public static int GetWebViewMemory() {
        if (!isInitialized || !enablePerformanceTest) return 0;

        Runtime rt = Runtime.getRuntime();
        int jsMem = (int)(rt.totalMemory() - rt.freeMemory()) / (1024);

        return jsMem;
    }

    /**
     * Requires the page to define window.webviewInterface.webKitMemory.setValue.
     */
    public static void SetWebADBMemory(int jsMem) {
        Log.d(WEBVIEW_TAG, "SetWebADBMemory: " + jsMem + " KB");
        DoJavascript("window.webviewInterface.webKitMemory.setValue(" + jsMem + ");");
    }

    /**
     * Returns the latest single-frame rate, truncated to an int, as left by the Choreographer
     * callback.
     */
    public static int GetWebViewFPS() {
        if (!isInitialized || !enablePerformanceTest) return 0;

        return (int)currentFPS;
    }

    public static int GetWebViewDownloadSize() {
        if (!isInitialized || !enablePerformanceTest) return 0;

        return (int)totalDownloadSize / (1024);
    }

    /**
     * Reads the VmRSS line of /proc/<pid>/status, which looks like "VmRSS:   5000 kB". Splitting
     * on whitespace gives ["VmRSS:", "5000", "kB"], so index 1 is the value in KB. Returns 0 if
     * the line is missing or reading fails.
     */
    private static int getProcessRss(int pid) {
        String memPath = "/proc/" + pid + "/status";
        try (BufferedReader reader = new BufferedReader(new FileReader(memPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmRSS:")) {
                    return Integer.parseInt(line.split("\\s+")[1]);
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.e(WEBVIEW_TAG, "读取进程RSS失败: " + pid, e);
        }
        return 0;
    }

    public static int GetGameMemory() {
        int currentPid = Process.myPid();
        return getProcessRss(currentPid);
    }

    /**
     * Tries three sources in order: the current WebView package (API 26+), then a fixed list of
     * known packages, then the default user agent. From the user agent it takes the text after
     * "Chrome/" up to the next space, so "Chrome/X.Y Mobile" yields "X.Y". Returns "Unknown" if
     * every source fails.
     */
    public static String GetWebViewVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
                if (webViewPackage != null) {
                    return webViewPackage.versionName;
                }
            } catch (Exception e) {
                Log.e(WEBVIEW_TAG, "Error getting WebView package via getCurrentWebViewPackage", e);
            }
        }

        String[] webViewPackages = {
            "com.google.android.webview",
            "com.android.webview",
            "com.google.android.chrome"
        };

        if (mainActivity != null) {
            PackageManager pm = mainActivity.getPackageManager();
            for (String packageName : webViewPackages) {
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                    if (packageInfo != null) {
                        return packageInfo.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    
                } catch (Exception e) {
                    Log.e(WEBVIEW_TAG, "Error getting package info for: " + packageName, e);
                }
            }
            
            try {
                String defaultUserAgent = WebSettings.getDefaultUserAgent(mainActivity);
                if (defaultUserAgent != null && defaultUserAgent.contains("Chrome/")) {
                    int chromeIndex = defaultUserAgent.indexOf("Chrome/");
                    // 7 is the length of "Chrome/", which skips the marker itself.
                    String version = defaultUserAgent.substring(chromeIndex + 7);
                    if (version.contains(" ")) {
                        version = version.substring(0, version.indexOf(" "));
                    }
                    return version;
                }
            } catch (Exception e) {
                Log.e(WEBVIEW_TAG, "Error extracting version from UserAgent", e);
            }
        }

        return "Unknown";
    }

    public static void SetPerformanceTestFlag(boolean enablePerformanceTest) {
        EAWebView.enablePerformanceTest = enablePerformanceTest;
    }

    /**
     * Works only while performance testing is on. The first frame only records a baseline. Each
     * later frame sets FPS from the gap between frames, for example 16,666,667 ns gives 60.0. The
     * callback posts itself again on every frame, so it runs until removed.
     */
    private static void StartFPSMonitoring() {
        if (!enablePerformanceTest) return;

        lastFrameTime = 0;
        currentFPS = 0;
        choreographer = Choreographer.getInstance();

        frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long currentTimeNanos) {
                if (lastFrameTime != 0) {
                    currentFPS = 1000000000.0 / (currentTimeNanos - lastFrameTime);
                }
                lastFrameTime = currentTimeNanos;
                // 注册下一帧回调
                choreographer.postFrameCallback(this);
            }
        };
        choreographer.postFrameCallback(frameCallback);
    }

    /**
     * Removes the frame callback but keeps currentFPS, so GetWebViewFPS goes on reporting the last
     * value.
     */
    private static void StopFPSMonitoring() {
        if (!enablePerformanceTest) return;

        if (choreographer != null) {
            choreographer.removeFrameCallback(frameCallback);
            choreographer = null;
            frameCallback = null;
        }
    }

    public static native void LoadNativeDataAsync(String url, LoadResourceCallback callback);

    public static native void onPageProgressChangedNative(int progress);

    public static native void OnPageStartedNative(String url);

    public static native void OnPageFinishedNative(String url, int code);

    public static native void OnPageErrorReceivedNative(String url, int errorCode, String description);

    public static native void OnJsResultNative(String output);

    private static native void OnWebViewCheckFinish(boolean isSuccessful);

    private static native void StartupNative(Activity mainActivity);

    private static native void ShutdownNative();

    /**
     * Does nothing if already started. PipedStreamManager is created only when none exists.
     * StartupNative runs before isInitialized becomes true, so public calls stay no-ops until the
     * native side is ready.
     */
    public static void Startup(final Activity mainActivity) {
        if (isInitialized) return;

        EAWebView.mainActivity = mainActivity;
        if (EAWebView.pipedStreamManager == null) {
            EAWebView.pipedStreamManager = new PipedStreamManager(EAWebView.mainActivity);
        }
        density = EAWebView.mainActivity.getResources().getDisplayMetrics().density;
        scaleFactor = 1.0f;
        increaseId = 0;
        statusCode = null;
        StartupNative(EAWebView.mainActivity);

        isInitialized = true;

        Log.d(WEBVIEW_TAG, "Startup");
    }

    /**
     * Unlike Show, this does not post to the UI thread itself; it runs on the caller's thread.
     */
    public static void Create() {
        CreateInDialog(!sHWAOff);
    }

    /**
     * Builds the dialog only when none exists. NOT_TOUCH_MODAL passes touches outside the dialog
     * window to the windows behind it, and setCancelable(false) stops the back key from dismissing
     * it.
     */
    private static void CreateDialog() {
        if (sDialog == null) {
            sDialog = new Dialog(mainActivity, android.R.style.Theme_Translucent_NoTitleBar);
            Window window = sDialog.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            sDialog.setCancelable(false);
        }
    }
    
    /**
     * Reuses an existing WebView and only makes sure the dialog exists. When hwaOn is false, the
     * view renders in a software layer.
     */
    private static void CreateInDialog(boolean hwaOn) {
        if (!isInitialized) return;

        CreateDialog();

        if (webView == null) {
            if (pipedStreamManager != null) {
                pipedStreamManager.startWriteManager();
            }

            webView = new WebView(mainActivity);

            if (!hwaOn) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportZoom(false);
            webSettings.setTextZoom(100);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);
            
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            userAgent = webSettings.getUserAgentString();

            webView.setWebViewClient(new EAWebViewClient());
            webView.setWebChromeClient(new EAWebChromeClient());
            // The page reaches this object under WEBVIEW_TAG, the same name the
            // DoJavascriptWithReturn script calls onJsResult on. Renaming one breaks the other.
            webView.addJavascriptInterface(new EAJavascriptInterface(), WEBVIEW_TAG);
            // Remote debugging of the page is turned on only for debuggable app builds.
            WebView.setWebContentsDebuggingEnabled((mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

            
            sDialog.setContentView(webView);

            Log.d(WEBVIEW_TAG, "Create");
        }
    }

    /**
     * Returns true as soon as a check is started or a cached result exists; the actual pass or
     * fail comes through OnWebViewCheckFinish. It returns false only before Startup. The trial
     * always uses a software layer, and any exception is sent to firebaseLogger along with the
     * user agent.
     */
    public static boolean CheckCreateSuccess() {
        Log.d(WEBVIEW_TAG, "CheckCreateSuccess:start");
        if (!isInitialized) {
            return false;
        } 

        if (webViewCheckStatus != WebViewCheckStatus.UNKNOWN) {
            DoWebViewCheckFinishCallback();
            return true;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    EAWebView.CreateInDialog(false);
                    webViewCheckStatus = WebViewCheckStatus.PASSED;
                } catch (Exception e) {
                    webViewCheckStatus = WebViewCheckStatus.FAILED;
                    EAWebView.firebaseLogger.Log(ErrorType.WEBVIEWINITERROR, e.toString(), e, userAgent);
                } finally {
                    // Runs in finally, so the trial dialog and WebView are torn down and the
                    // callback fires whether or not creation threw.
                    if (sDialog != null) hideInDialog();
                    Destroy();
                    Log.d(WEBVIEW_TAG, "CheckCreateSuccess:done!!!, status:" + webViewCheckStatus);
                    DoWebViewCheckFinishCallback();
                }
            }
        });

        return true;
    }

    private static void DoWebViewCheckFinishCallback() {
        boolean isSuccessful = webViewCheckStatus == WebViewCheckStatus.PASSED;
        Log.d(WEBVIEW_TAG, "DoWebViewCheckFinishCallback, isSuccessful:" + isSuccessful);
        OnWebViewCheckFinish(isSuccessful);
    }

    /**
     * Sends a blocking HEAD request and returns the Content-Length header. It returns 0 when the
     * header is absent, the URL is not HTTP, or anything throws. Android rejects network calls on
     * the main thread, and such a call here would end in the catch.
     */
    public static long getContentLengthFromHeader(String url) {
        try {
            URL urlObj = new URL(url);
            URLConnection connection = urlObj.openConnection();

            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("HEAD");
                httpConnection.connect();

                String contentLengthStr = httpConnection.getHeaderField("Content-Length");
                httpConnection.disconnect();
                if (contentLengthStr != null) {
                    return Long.parseLong(contentLengthStr);
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs on the caller's thread. It tears down the dialog and WebView, clears the stored state,
     * then shuts down the native side. isInitialized is cleared last. enablePerformanceTest,
     * sHWAOff and the check status survive.
     */
    public static void ShutDown() {
        if (!isInitialized) return;

        if (sDialog != null) hideInDialog();
        isShowing = false;
        Destroy();
        EAWebView.pipedStreamManager = null;

        EAWebView.mainActivity = null;
        EAWebView.density = 1.0f;
        EAWebView.scaleFactor = 1.0f;
        EAWebView.increaseId = 0;
        EAWebView.statusCode = null;

        ShutdownNative();
        StopFPSMonitoring();

        isInitialized = false;

        Log.d(WEBVIEW_TAG, "ShutDown");
    }

    /**
     * Does nothing when no WebView exists, so repeated calls are harmless. The JavaScript
     * interface is removed before destroy() and the dialog is left as it is.
     */
    public static void Destroy() {
        if (webView != null) {
            if (pipedStreamManager != null) {
                pipedStreamManager.stopWriteManager();
            }

            webView.removeJavascriptInterface(WEBVIEW_TAG);
            webView.destroy();
            webView = null;

            Log.d(WEBVIEW_TAG, "Destroy");
        }
    }

    /**
     * Takes effect only when a WebView is next created, because CreateInDialog reuses an existing
     * one.
     */
    public static void SetHWAOff(boolean hwaOff) {
        sHWAOff = hwaOff;
    }

    private static boolean sHWAOff;

    /**
     * Handed to LoadNativeDataAsync so the native loader can report data or an error code.
     */
    public interface LoadResourceCallback {
        void onComplete(String data);     // 加载成功回调
        void onError(int code);      // 加载失败回调
    }

    public static PipedStreamManager pipedStreamManager = null;

    /**
     * Categories passed to FirebaseLogger; only WEBVIEWINITERROR is raised in this class.
     */
    public enum ErrorType {
        JSERROR,
        HTTPERROR,
        SSLERROR,
        WEBVIEWINITERROR,
        OTHERWEBERROR,
    };

    public interface FirebaseLogger {
        /**
         * In this class, additional carries the WebView user agent string.
         */
        void Log(ErrorType errType, String summary, Exception e, String additional);
    }
}

/*
 * Stand-in for the Gamelet mini-app SDK's entry point (com.rallaria.gamelet.api), which no
 * registry serves. It keeps the activity, the init args, the fonts and the open apps; the SDK's
 * view and each app's view are plain views added to the activity. Every call returns 0 on success
 * and a non-zero error otherwise.
 */
package com.rallaria.gamelet.api;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GameletAPI {
    private static final String LOG_TAG = "GameletAPI";

    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_INVALID_ARGUMENT = 2;
    public static final int ERROR_APP_NOT_OPEN = 3;

    private static final String VIEW_TYPE_APP = "app";

    private static Activity sActivity;
    private static GameletInitArgs sInitArgs;
    private static final Map<String, String> sFonts = new HashMap<>();
    private static FrameLayout sView;
    private static final Map<String, View> sApps = new HashMap<>();

    public static int setActivity(Activity activity) {
        if (activity == null) {
            return ERROR_INVALID_ARGUMENT;
        }
        sActivity = activity;
        return 0;
    }

    public static int initialize(GameletInitArgs initArgs) {
        if (sActivity == null) {
            return ERROR_NOT_INITIALIZED;
        }
        if (initArgs == null) {
            return ERROR_INVALID_ARGUMENT;
        }
        sInitArgs = initArgs;
        return 0;
    }

    public static int deinitialize() {
        sActivity = null;
        sInitArgs = null;
        sFonts.clear();
        sView = null;
        sApps.clear();
        return 0;
    }

    /** Registers the font asset at path under name; the asset must exist. */
    public static int addFont(String name, String path) {
        if (sInitArgs == null) {
            return ERROR_NOT_INITIALIZED;
        }
        if (isEmpty(name)) {
            return ERROR_INVALID_ARGUMENT;
        }
        try (InputStream in = sActivity.getAssets().open(path)) {
            sFonts.put(name, path);
        } catch (IOException e) {
            Log.e(LOG_TAG, "addFont: no asset " + path);
            return ERROR_INVALID_ARGUMENT;
        }
        Log.d(LOG_TAG, "addFont " + name + " " + path);
        return 0;
    }

    public static int setDefaultFont(String name) {
        if (sInitArgs == null) {
            return ERROR_NOT_INITIALIZED;
        }
        if (!sFonts.containsKey(name)) {
            return ERROR_INVALID_ARGUMENT;
        }
        Log.d(LOG_TAG, "setDefaultFont " + name);
        return 0;
    }

    /** Shows the SDK's view over the activity. */
    public static int open(EGameletEnvironment environment, String position) {
        if (sInitArgs == null) {
            return ERROR_NOT_INITIALIZED;
        }
        if (sView == null) {
            sView = new FrameLayout(sActivity);
            sActivity.addContentView(sView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        sView.setTag(position);
        Log.d(LOG_TAG, "open " + environment + " " + position);
        return 0;
    }

    public static int close() {
        if (sInitArgs == null) {
            return ERROR_NOT_INITIALIZED;
        }
        removeView(sView);
        sView = null;
        Log.d(LOG_TAG, "close");
        return 0;
    }

    /** Opens the app's view at the given rectangle; the view is tagged with the app id. */
    public static int openApp(String appId, String position, ViewInfo viewInfo) {
        if (sInitArgs == null) {
            return ERROR_NOT_INITIALIZED;
        }
        if (isEmpty(appId) || viewInfo == null) {
            return ERROR_INVALID_ARGUMENT;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewInfo.width, viewInfo.height);
        params.leftMargin = viewInfo.x;
        params.topMargin = viewInfo.y;
        View view = sApps.get(appId);
        if (view == null) {
            view = new FrameLayout(sActivity);
            view.setTag(appId);
            sActivity.addContentView(view, params);
            sApps.put(appId, view);
        } else {
            view.setLayoutParams(params);
        }
        Log.d(LOG_TAG, "openApp " + appId + " " + position);
        sInitArgs.OnViewCreatedDelegate(VIEW_TYPE_APP, appId);
        return 0;
    }

    public static int closeApp(String appId) {
        int error = checkApp(appId);
        if (error != 0) {
            return error;
        }
        sInitArgs.OnViewAboutToDestroyDelegate(VIEW_TYPE_APP, appId);
        removeView(sApps.remove(appId));
        Log.d(LOG_TAG, "closeApp " + appId);
        return 0;
    }

    public static int sendMessageToApp(String appId, String message) {
        int error = checkApp(appId);
        if (error != 0) {
            return error;
        }
        Log.d(LOG_TAG, "sendMessageToApp " + appId + " " + message);
        return 0;
    }

    public static int setAppVisibility(String appId, boolean visibility) {
        int error = checkApp(appId);
        if (error != 0) {
            return error;
        }
        sApps.get(appId).setVisibility(visibility ? View.VISIBLE : View.GONE);
        return 0;
    }

    public static int refreshUserData(String userData) {
        if (sInitArgs == null) {
            return ERROR_NOT_INITIALIZED;
        }
        Log.d(LOG_TAG, "refreshUserData " + userData);
        return 0;
    }

    private static int checkApp(String appId) {
        if (sInitArgs == null) {
            return ERROR_NOT_INITIALIZED;
        }
        if (isEmpty(appId)) {
            return ERROR_INVALID_ARGUMENT;
        }
        return sApps.containsKey(appId) ? 0 : ERROR_APP_NOT_OPEN;
    }

    private static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

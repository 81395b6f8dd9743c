/*
 * Bridges a Gamelet SDK and native game code in both directions. The SDK calls the GameletInitArgs
 * callbacks, each of which posts a call to the matching native method onto the UI thread of
 * FifaMainActivity.instance and returns 0 straight away. The static methods go the other way: each
 * posts a GameletAPI call onto the UI thread, logs its result code, and on any non-zero code
 * reports it with the operation's name to NativeOnGetErrorDelegate. FifaMainActivity.instance must
 * be set, since every method dereferences it.
 */
package com.tencent.fifamobile;

import android.app.Activity;
import android.util.Log;

import com.rallaria.gamelet.api.EGameletEnvironment;
import com.rallaria.gamelet.api.GameletAPI;
import com.rallaria.gamelet.api.GameletInitArgs;
import com.rallaria.gamelet.api.ViewInfo;

public class GameletService implements GameletInitArgs{
    


    private static final String LOG_TAG = "AndroidGameletService";

    public GameletService() {
    }
    @Override // com.rallaria.gamelet.api.GameletInitArgs
    public int OnSDKMessageDelegate(String message) {
        Activity currentActivity = FifaMainActivity.instance;
        Runnable runnable = () -> {
            Log.d(LOG_TAG, "OnSDKMessageDelegate: " + message);
            GameletService.this.NativeOnSDKMessageDelegate(message);
        };
        currentActivity.runOnUiThread(runnable);
        return 0;
    }

    @Override
    public int OnRefreshUserDataDelegate() {
        Activity currentActivity = FifaMainActivity.instance;
        Runnable runnable = () -> {
            GameletService.this.NativeOnRefreshUserDataDelegate();
        };
        currentActivity.runOnUiThread(runnable);
        return 0;
    }

    @Override
    public int OnViewCreatedDelegate(String type, String info) {
        Activity currentActivity = FifaMainActivity.instance;
        Runnable runnable = () -> {
            Log.d(LOG_TAG, "OnViewCreatedDelegate: " + type + ", " + info);
            GameletService.this.NativeOnViewCreatedDelegate(type, info);
        };
        currentActivity.runOnUiThread(runnable);
        return 0;
    }

    @Override
    public int OnViewAboutToDestroyDelegate(String type, String info) {
        Activity currentActivity = FifaMainActivity.instance;
        Runnable runnable = () -> {
            GameletService.this.NativeOnViewAboutToDestroyDelegate(type, info);
        };
        currentActivity.runOnUiThread(runnable);
        return 0;
    }


    /**
     * Called only from runnables already on the UI thread, so runOnUiThread runs the native error
     * callback immediately instead of queuing it.
     */
    private static void OnGetErrorDelegate(int error, String op) {
        Activity currentActivity = FifaMainActivity.instance;
        Runnable runnable = () -> {
            GameletService.NativeOnGetErrorDelegate(error, op);
        };
        currentActivity.runOnUiThread(runnable);
    }

    public static void Open(String position, boolean isDebug) {
        Activity currentActivity = FifaMainActivity.instance;
        Runnable runnable = () -> {
            // isDebug selects the Test environment, otherwise Product; position is passed through
            // unchanged.
            int error = GameletAPI.open(isDebug ? EGameletEnvironment.Test:EGameletEnvironment.Product, position);
            Log.d(LOG_TAG, "Call GameletAPI.open() result: " + error);
            if (error != 0) {
                // The op name, here "Open", tells native code which request produced the error
                // code; each static method passes its own name.
                GameletService.OnGetErrorDelegate(error, "Open");
            }
        };
        currentActivity.runOnUiThread(runnable);
    }

    public static void Close() {
        Activity currentActivity = FifaMainActivity.instance;
        Runnable runnable = () -> {
            int error = GameletAPI.close();
            Log.d(LOG_TAG, "Call GameletAPI.close() result: " + error);
            if (error != 0) {
                GameletService.OnGetErrorDelegate(error, "Close");
            }
        };
        currentActivity.runOnUiThread(runnable);
    }

    public static void OpenApp(String appId, String position, int x, int y, int width, int height) {
        Activity currentActivity = FifaMainActivity.instance;
        Runnable runnable = () -> {
            // The rectangle reaches the SDK exactly as given; no checks on size or position are
            // made here.
            ViewInfo viewInfo = new ViewInfo(x, y, width, height);
            int error = GameletAPI.openApp(appId, position, viewInfo);
            Log.d(LOG_TAG, "Call GameletAPI.openApp() appId: " + appId + ", openArgs: " + position  + ", x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);
            Log.d(LOG_TAG, "Call GameletAPI.openApp() result: " + error);
            if (error != 0) {
                GameletService.OnGetErrorDelegate(error, "OpenApp");
            }
        };
        currentActivity.runOnUiThread(runnable);
    }

    public static void CloseApp(String appId) {
        Activity currentActivity = FifaMainActivity.instance;
        Runnable runnable = () -> {

            int error = GameletAPI.closeApp(appId);
            Log.d(LOG_TAG, "Call GameletAPI.closeApp() result: " + error);
            if (error != 0) {
                GameletService.OnGetErrorDelegate(error, "CloseApp");
            }
        };
        currentActivity.runOnUiThread(runnable);
    }

    public static void sendMessageToApp(String appId, String message) {
        Activity currentActivity = FifaMainActivity.instance;
        Runnable runnable = () -> {

            int error = GameletAPI.sendMessageToApp(appId, message);
            Log.d(LOG_TAG, "Call GameletAPI.sendMessageToApp() result: " + error);
            if (error != 0) {
                GameletService.OnGetErrorDelegate(error, "sendMessageToApp");
            }
        };
        currentActivity.runOnUiThread(runnable);
    }

    public static void setAppVisibility(String appId, boolean visibility) {
        Activity currentActivity = FifaMainActivity.instance;
        Runnable runnable = () -> {

            int error = GameletAPI.setAppVisibility(appId, visibility);
            Log.d(LOG_TAG, "Call GameletAPI.setAppVisibility() result: " + error);
            if (error != 0) {
                GameletService.OnGetErrorDelegate(error, "setAppVisibility");
            }
        };
        currentActivity.runOnUiThread(runnable);
    }

    public static void refreshUserData(String userData) {
        Activity currentActivity = FifaMainActivity.instance;
        Runnable runnable = () -> {

            int error = GameletAPI.refreshUserData(userData);
            Log.d(LOG_TAG, "Call GameletAPI.refreshUserData() result: " + error);
            if (error != 0) {
                GameletService.OnGetErrorDelegate(error, "refreshUserData");
            }
        };
        currentActivity.runOnUiThread(runnable);
    }




    /**
     * Declared native, so a library providing these must be loaded before any callback runs, or
     * the call throws UnsatisfiedLinkError.
     */
    public static native void NativeOnGetErrorDelegate(int error, String op);

    /**
     * The instance methods run on the GameletService object that received the SDK callback; the
     * error callback is static because static methods reach it.
     */
    public native void NativeOnRefreshUserDataDelegate();

    public native void NativeOnSDKMessageDelegate(String message);

    public native void NativeOnViewAboutToDestroyDelegate(String type, String info);

    public native void NativeOnViewCreatedDelegate(String type, String info);
}

/*
 * Stand-in for the GCloud SDK (com.ea.games.gamesdk), which no registry serves: a singleton that
 * hands the activity to MSDKPlatform on create and only logs the other lifecycle calls.
 */
package com.ea.games.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syrotro.gcloud.msdk.pixui.core.MSDKPlatform;

public class GCloudSdk {
    private static final String LOG_TAG = "GCloudSdk";
    private static final GCloudSdk sInstance = new GCloudSdk();

    public static GCloudSdk GetInstance() {
        return sInstance;
    }

    public void loadDependencies() {
        Log.d(LOG_TAG, "loadDependencies");
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        MSDKPlatform.setActivity(activity);
    }

    public void onNewIntent(Intent intent) {
        Log.d(LOG_TAG, "onNewIntent");
    }

    public void onStart() {
        Log.d(LOG_TAG, "onStart");
    }

    public void onRestart() {
        Log.d(LOG_TAG, "onRestart");
    }

    public void onResume() {
        Log.d(LOG_TAG, "onResume");
    }

    public void onPause() {
        Log.d(LOG_TAG, "onPause");
    }

    public void onStop() {
        Log.d(LOG_TAG, "onStop");
    }

    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(LOG_TAG, "onRequestPermissionsResult " + requestCode);
    }
}

/*
 * Stand-in for the account SDK's lifecycle hub (com.ea.eadp.foundation), which no registry
 * serves: a singleton that only logs what the activity tells it.
 */
package com.ea.eadp.foundation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ApplicationLifecycle {
    private static final String LOG_TAG = "ApplicationLifecycle";
    private static final ApplicationLifecycle sInstance = new ApplicationLifecycle();

    public static ApplicationLifecycle getInstance() {
        return sInstance;
    }

    public void initialize(Activity activity, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "initialize");
    }

    public void notifyActivityOnNewIntent(Activity activity, Intent intent) {
        Log.d(LOG_TAG, "notifyActivityOnNewIntent " + intent);
    }

    public void notifyActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "notifyActivityResult " + requestCode + " " + resultCode);
    }
}

/*
 * Eagerly created singleton, reached through getInstance, whose lifecycle, achievement and
 * activity-result methods all have empty bodies, so calls do nothing. The private constructor
 * stops other classes from creating instances.
 */
package com.tencent.fifamobile;

import android.app.Activity;
import android.content.Intent;

public class FifaGooglePlayServices {
    private static FifaGooglePlayServices ourInstance = new FifaGooglePlayServices();
    public static FifaGooglePlayServices getInstance() {
        return ourInstance;
    }

    private FifaGooglePlayServices() {
    }

    public void Init(Activity activity) {
    }

    public void Start(boolean require_google)
    {
    }
    public void Stop()
    {
    }

    public void UnlockAchievement(String achievementId)
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public void ShowAchievementsRequested()
    {
    }
}

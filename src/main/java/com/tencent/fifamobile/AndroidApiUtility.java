/*
 * Static helpers that answer platform queries and launch system screens for the game, each
 * reaching the platform through FifaMainActivity.instance, which must be set first. Lookups fall
 * back to "NotFound" or an empty string when the package entry is missing, the directory methods
 * prefer external app storage over internal, and installApk reports problems as a returned
 * message. Permission requests and the airplane-mode settings screen are posted to the UI thread.
 */
package com.tencent.fifamobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class AndroidApiUtility
{
  static String getNativePackageName()
  {
    return FifaMainActivity.instance.getPackageName();
  }

  /**
   * Reads versionName from this package's PackageInfo; "NotFound" is returned if the package
   * manager cannot find the package.
   */
  static String getVersionNumber() {
    String rtnVal;
    try {
      PackageInfo packageInfo = FifaMainActivity.instance.getPackageManager().getPackageInfo(FifaMainActivity.instance.getPackageName(), 0);
      rtnVal = packageInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e) {
      rtnVal = "NotFound";
    }
    return rtnVal;
  }
  
  /**
   * Returns sourceDir, the installed APK's path; it stays empty when there is no activity, no
   * package manager or no entry for the package.
   */
  static String getApkPath() {
    String apkPath = "";
    Activity activity = FifaMainActivity.instance;
    if (activity != null) {
      PackageManager pm = activity.getPackageManager();
      if (pm != null) {
        String pkgName = FifaMainActivity.instance.getPackageName();
        try {
          ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
          if (appInfo != null) {
            apkPath=appInfo.sourceDir;
          }
        } catch (PackageManager.NameNotFoundException e) {
          // do nothing
        }
      }
    }

    return apkPath;
  }
  
  /**
   * Uses the external cache dir when external storage is mounted and getExternalCacheDir returned
   * non-null, otherwise the internal cache dir. The chosen directory is created if it is missing.
   */
  static String getAppCachePath() {
    String path;
    File extCacheDir = FifaMainActivity.instance.getExternalCacheDir();
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && extCacheDir != null) {
      if (!extCacheDir.exists()) {
        extCacheDir.mkdirs();
      }
      path = extCacheDir.getPath();
    } else {
      File cacheDir = FifaMainActivity.instance.getCacheDir();
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
      path = cacheDir.getPath();
    }
    return path;
  }

  /**
   * Mirrors getAppCachePath for the files directory; the null argument asks for the root app files
   * folder rather than a typed subfolder.
   */
  static String getAppFilesPath() {
    String path;

    String state = Environment.getExternalStorageState();
    File extFilesDir = FifaMainActivity.instance.getExternalFilesDir( null);
    if (state.equals(Environment.MEDIA_MOUNTED) && extFilesDir!=null) {
      if (!extFilesDir.exists()) {
        extFilesDir.mkdirs();
      }
      path = extFilesDir.getPath();
    } else {
      File filesDir = FifaMainActivity.instance.getFilesDir();
      if (!filesDir.exists()) {
        filesDir.mkdirs();
      }
      path = filesDir.getPath();
    }
    return path;
  }


  /**
   * Returns an empty string once the installer activity has been started, otherwise a message for
   * the first failed check; the install outcome arrives later in the activity under
   * APK_INSTALLER_RESULT.
   */
  static String installApk(String apkPath) {
    String rtnVal = "";

    if ((apkPath == null) || (apkPath.length() == 0)) {
      rtnVal = "Input APK path was NULL or an empty string";
    } else {
      File apkFile = new File(apkPath);
      if ((!apkFile.exists()) || (!apkFile.isFile())) {
        rtnVal = "Input APK path '" + apkPath + "' doesn't exist.";
      } else {
          String appDir = Environment.getExternalStorageDirectory().getPath();
          // For paths outside external storage, the file and then each parent in turn are made
          // readable by others, but not writable.
          if (!apkPath.startsWith(appDir)) {
            File path = apkFile;
            String filesDir = FifaMainActivity.instance.getFilesDir().getPath();
            String permissionError = null;
            // Stops on reaching the internal files directory, which is not changed itself, or when
            // no parent is left. Example: for <filesDir>/dl/x.apk it changes x.apk, then dl, then
            // stops; a file outside filesDir is walked up to the root.
            while ((path != null) && (!filesDir.equals(path.getAbsolutePath()))) {
              try {
                Process chmod = Runtime.getRuntime().exec(new String[] {"chmod", "755", path.getAbsolutePath()});
                chmod.waitFor();
                chmod.destroy();
                // Rebuilding from the absolute path keeps the walk going for a relative input,
                // whose getParentFile would return null after the first name.
                path = new File(path.getAbsolutePath());
                path = path.getParentFile();
              } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                permissionError = "Input APK path '" + apkPath + "' with absolute path '" + path.getAbsolutePath() + "' can't have its file permissions changed.";
                break;
              }
            }
            if (permissionError != null) {
              return permissionError;
            }
          }
          Intent intent = new Intent();
          intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      	  intent.setAction(Intent.ACTION_VIEW);
          // getUriForFile throws IllegalArgumentException unless a FileProvider registered under
          // this authority covers the file's location; the read grant below lets the installer
          // open the resulting content URI.
          Uri uri = FileProvider.getUriForFile(FifaMainActivity.instance, FifaMainActivity.instance.getPackageName()+".ApolloFileprovider", apkFile);
          intent.setDataAndType(uri, "application/vnd.android.package-archive");
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          try {
            FifaMainActivity.instance.startActivityForResult(intent, FifaMainActivity.APK_INSTALLER_RESULT);
          } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            rtnVal = "Unable to start activity application/vnd.android.package-archive";
          }
      }

    }
    return rtnVal;
  }

    /**
     * Names are split on commas without trimming, so "A,B" gives two names but "A, B" gives "A"
     * and " B". Grant results come back to the activity's permission callback under
     * GAME_REQUEST_REQUIRED_PERMISSIONS.
     */
    public static boolean requestPermissions(String permissionsString) {
        // The permissions are requested on the UI thread; success is reported at once.
        List<String> permissionsList = Arrays.asList(permissionsString.split(","));
        Runnable runnable = new Runnable() {
            public void run() {
                Activity currentActivity = FifaMainActivity.instance;
                currentActivity.requestPermissions(permissionsList.toArray(new String[0]), FifaMainActivity.GAME_REQUEST_REQUIRED_PERMISSIONS);
            }

        };
        FifaMainActivity.instance.runOnUiThread(runnable);
        return true;
    }

  public static boolean isAirplaneModeActive()
  {
    boolean airplaneModeEnabled = false;
    try {
      // Only a stored value of exactly 1 counts as on; a missing setting leaves the result false.
      if (1 == Settings.System.getInt(FifaMainActivity.instance.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON)) {
        airplaneModeEnabled = true;
      }
    } catch (Settings.SettingNotFoundException e) {
      // Do nothing
    }

    return airplaneModeEnabled;
  }

  /**
   * Posting through runOnUiThread lets callers on any thread open the settings screen.
   */
  public static void showSetAirplaneMode()
  {
    Runnable runnable = new Runnable()
    {
      public void run()
      {
        Activity currentActivity = FifaMainActivity.instance;
        currentActivity.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
      }
    };
    FifaMainActivity.instance.runOnUiThread(runnable);
  }
  public static void handleBackButton()
  {
    FifaMainActivity.instance.finish();
  }
}

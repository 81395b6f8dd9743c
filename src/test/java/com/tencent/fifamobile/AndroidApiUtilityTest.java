/*
 * Calls AndroidApiUtility's static methods against a game that RunningGame launches before each
 * test. The effects are checked through Robolectric shadows: requested permissions, started
 * intents, file modes, settings and the activity's finishing state. The one callback into native
 * code is read from EngineLog. None of these calls is given an activity, yet their effects land on
 * the launched game.
 */
package com.tencent.fifamobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AndroidApiUtility's jobs, called as the engine calls them while the game runs. */
@RunWith(RobolectricTestRunner.class)
public class AndroidApiUtilityTest {
    private FifaMainActivity game;

    @Before
    public void start() {
        game = RunningGame.launch();
    }

    @Test
    public void requestPermissionsAsksTheListedOnesForTheGame() {
        // The comma-separated list is split, in order, into one request with request code 100;
        // true reports that the request was made.
        assertTrue(AndroidApiUtility.requestPermissions("android.permission.CAMERA,android.permission.READ_CONTACTS"));
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[] {"android.permission.CAMERA", "android.permission.READ_CONTACTS"}, request.requestedPermissions);
        assertEquals(100, request.requestCode);
    }

    @Test
    public void cacheAndFilesPathsFollowExternalStorage() {
        // While external storage is not mounted, the internal cache and files dirs are returned.
        // After mounting, the external ones are returned, and the two paths still differ.
        assertEquals(game.getCacheDir().getPath(), AndroidApiUtility.getAppCachePath());
        assertEquals(game.getFilesDir().getPath(), AndroidApiUtility.getAppFilesPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(game.getExternalCacheDir().getPath(), AndroidApiUtility.getAppCachePath());
        assertEquals(game.getExternalFilesDir(null).getPath(), AndroidApiUtility.getAppFilesPath());
        assertNotEquals(AndroidApiUtility.getAppCachePath(), AndroidApiUtility.getAppFilesPath());
    }

    @Test
    public void installApkStartsTheInstallerAndHearsItsCancel() throws Exception {
        // Bad input is answered with a message string rather than an exception: first an empty
        // path, then a path to a file that does not exist yet. An empty string means the installer
        // was started.
        assertEquals("Input APK path was NULL or an empty string", AndroidApiUtility.installApk(""));
        File apk = new File(game.getFilesDir(), "update.apk");
        assertEquals("Input APK path '" + apk + "' doesn't exist.", AndroidApiUtility.installApk(apk.getPath()));

        // Two arbitrary bytes are enough to make the file exist for the success case.
        Files.write(apk.toPath(), new byte[] {0x50, 0x4b});
        assertEquals("", AndroidApiUtility.installApk(apk.getPath()));
        // readable by the installer, writable by no other app
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
        // The installer is started for a result. The file under filesDir is exposed through the
        // file provider as the "files" path, with the package-archive MIME type.
        ShadowActivity.IntentForResult installer = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, installer.intent.getAction());
        assertEquals(Uri.parse("content://com.tencent.fifamobile.ApolloFileprovider/files/update.apk"), installer.intent.getData());
        assertEquals("application/vnd.android.package-archive", installer.intent.getType());

        // the user backs out of the installer, then installs on a second try
        shadowOf(game).receiveResult(installer.intent, Activity.RESULT_CANCELED, null);
        shadowOf(game).receiveResult(installer.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("NativeDolphinUserCancelledAfterDownload()"), EngineLog.calls());
    }

    @Test
    public void airplaneModeAndBack() {
        // Airplane mode starts off on Robolectric's device.
        assertFalse(AndroidApiUtility.isAirplaneModeActive());
        // Through Settings.System, which on a phone forwards this moved key to Settings.Global.
        Settings.System.putInt(game.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(AndroidApiUtility.isAirplaneModeActive());

        // Opens the system airplane-mode settings screen.
        AndroidApiUtility.showSetAirplaneMode();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

        // The back button finishes the game activity.
        AndroidApiUtility.handleBackButton();
        assertTrue(game.isFinishing());
    }
}

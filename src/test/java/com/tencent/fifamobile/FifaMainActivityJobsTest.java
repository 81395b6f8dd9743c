/*
 * Calls FifaMainActivity's jobs as native code would, on a game launched by RunningGame. Outcomes
 * are checked in Android state (files, MediaStore rows, permission requests, started intents,
 * preferences, clipboard, window flags) and in the completion calls read from EngineLog.
 * Screenshots are deferred: takeScreenshot leaves no file, and the file and its callback appear
 * only after RunningGame.frames renders. A missing storage permission is set up by emptying the
 * package's requested permissions, which makes the game ask for WRITE_EXTERNAL_STORAGE and wait
 * for onRequestPermissionsResult. Two tests change installed-package or SDK state and put it back
 * themselves.
 */
package com.tencent.fifamobile;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs the engine calls on FifaMainActivity, played as JNI would call them. */
@RunWith(RobolectricTestRunner.class)
public class FifaMainActivityJobsTest {
    private FifaMainActivity game;

    @Before
    public void start() {
        game = RunningGame.launch();
    }

    /**
     * Test files live in the game's internal files dir, which the file-provider URIs in the
     * sharing test map to "files".
     */
    private File file(String name) {
        return new File(game.getFilesDir(), name);
    }

    /**
     * Writes a blank ARGB PNG of the given size, used as the source for compressing, saving and
     * sharing.
     */
    private File png(String name, int width, int height) throws Exception {
        File f = file(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private PackageInfo packageInfo() {
        // This is the installed package's mutable info. Changing its requested permissions or
        // signing info changes what later permission and signature checks see.
        return shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
    }

    /** Takes a screenshot on a device that has not granted storage: the game asks for it. */
    private ShadowActivity.PermissionsRequest screenshotWithoutStorage(File shot) {
        // With no declared permissions, the storage check fails. Even after a frame, the 8×6 shot
        // is replaced by a request for WRITE_EXTERNAL_STORAGE alone, and no file is written.
        packageInfo().requestedPermissions = new String[0];
        FifaMainActivity.takeScreenshot(shot.getPath(), 0, 0, 8, 6);
        RunningGame.frames(1);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(shot.exists());
        return request;
    }

    @Test
    public void screenshotLandsAsPngOnALaterFrame() {
        File shot = file("shot.png");
        // Asks for a 40×30 region at offset (10, 20). Nothing exists until one frame has run, and
        // the decoded PNG is the region's size.
        FifaMainActivity.takeScreenshot(shot.getPath(), 10, 20, 40, 30);
        assertFalse(shot.exists());
        RunningGame.frames(1);
        Bitmap bitmap = BitmapFactory.decodeFile(shot.getPath());
        assertEquals(List.of(40, 30), List.of(bitmap.getWidth(), bitmap.getHeight()));

        // The parent directories do not exist, so this write fails and gives the second, false,
        // callback.
        FifaMainActivity.takeScreenshot(file("no/such/dir/shot.png").getPath(), 0, 0, 4, 4);
        RunningGame.frames(1);
        // storage asked for and denied
        ShadowActivity.PermissionsRequest request = screenshotWithoutStorage(file("denied.png"));
        // Denying storage completes the pending shot with false; together with the two shots
        // above, this gives true, false, false.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PERMISSION_DENIED});
        assertEquals(List.of("NativeOnScreenshotComplete(true)", "NativeOnScreenshotComplete(false)",
                "NativeOnScreenshotComplete(false)"), EngineLog.calls());
    }

    @Test
    public void screenshotAsksForStorageFirstAndGoesOnOnceGranted() {
        // Keeps the declared list so it can be restored before granting; otherwise the retried
        // shot would fail the storage check again.
        String[] declared = packageInfo().requestedPermissions;
        File shot = file("shot.png");
        ShadowActivity.PermissionsRequest request = screenshotWithoutStorage(shot);
        packageInfo().requestedPermissions = declared;
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PERMISSION_GRANTED});
        // Two frames after the grant, the pending 8-pixel-wide shot is written. The log has only
        // the final true, so the request itself sent no callback.
        RunningGame.frames(2);
        assertEquals(8, BitmapFactory.decodeFile(shot.getPath()).getWidth());
        assertEquals(List.of("NativeOnScreenshotComplete(true)"), EngineLog.calls());
    }

    @Test
    public void compressImageScalesAndWritesEachFormat() throws Exception {
        String src = png("src.png", 40, 20).getPath();
        // The scale applies to both sides: 40×20 at 0.5 becomes a 20×10 JPEG, and at 2 becomes an
        // 80-wide PNG. The last argument is passed as the quality.
        game.compressImage(src, file("small.jpg").getPath(), "jpeg", 0.5f, 80);
        game.compressImage(src, file("large.png").getPath(), "png", 2f, 100);
        Bitmap small = BitmapFactory.decodeFile(file("small.jpg").getPath());
        assertEquals(List.of(20, 10), List.of(small.getWidth(), small.getHeight()));
        assertEquals(80, BitmapFactory.decodeFile(file("large.png").getPath()).getWidth());
        assertEquals(List.of("NativeOnCompressImageComplete(true)", "NativeOnCompressImageComplete(true)"), EngineLog.calls());
    }

    @Test
    public void compressImageFailureLeavesNoOutput() throws Exception {
        // The "gif" format name gives false. The text file also gives false, and neither call
        // leaves an output file behind.
        game.compressImage(png("src.png", 4, 4).getPath(), file("out.gif").getPath(), "gif", 1f, 80);
        Files.write(file("notes.png").toPath(), "not an image".getBytes());
        // Robolectric otherwise decodes any bytes into a bitmap; without this line the text file
        // would not fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        game.compressImage(file("notes.png").getPath(), file("out.png").getPath(), "png", 1f, 80);
        assertEquals(List.of("NativeOnCompressImageComplete(false)", "NativeOnCompressImageComplete(false)"), EngineLog.calls());
        assertFalse(file("out.gif").exists());
        assertFalse(file("out.png").exists());
    }

    @Test
    public void savePictureGoesToTheGalleryThroughMediaStore() throws Exception {
        File src = png("src.png", 4, 4);
        // The test expects each save to insert an image row, with ids 1, 2, 3 in call order. So an
        // output stream is registered for each id: a captured one, a discarded one, and one that
        // throws on the first write.
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // the gallery's files for its first two entries
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(game.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(images, 1), gallery);
        shadowOf(game.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(images, 2), new ByteArrayOutputStream());
        // the third entry's file is on a full disk
        shadowOf(game.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(images, 3), new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });

        // The missing source still uses id 2, so the third save hits the failing stream: one
        // success, then two false callbacks.
        game.SaveToPictureFolder(src.getPath(), "/sdcard/Pictures/shot1.png");
        game.SaveToPictureFolder(file("missing.png").getPath(), "/sdcard/Pictures/shot2.png");
        game.SaveToPictureFolder(src.getPath(), "/sdcard/Pictures/shot3.png");
        assertEquals(List.of("NativeOnSavePictureComplete(true)", "NativeOnSavePictureComplete(false)",
                "NativeOnSavePictureComplete(false)"), EngineLog.calls());
        // The gallery receives the source bytes unchanged.
        assertArrayEquals(Files.readAllBytes(src.toPath()), gallery.toByteArray());
        // Row 1 takes its display name from the target's file name, its relative path is
        // "Pictures/screenshots" whatever target directory was given, and it is no longer pending
        // once written.
        try (Cursor entry = game.getContentResolver().query(ContentUris.withAppendedId(images, 1),
                new String[] {"_display_name", "relative_path", "is_pending"}, null, null, null)) {
            assertTrue(entry.moveToFirst());
            assertEquals(List.of("shot1.png", "Pictures/screenshots", "0"), List.of(entry.getString(0), entry.getString(1), entry.getString(2)));
        }
    }

    @Test
    public void savePictureCopiesTheFileBeforeApi29() throws Exception {
        File src = png("src.png", 4, 4);
        File target = file("shot.png");
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to be Android P; the finally block restores the real value so that later tests
        // are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // Below API 29 a missing source also fails, here before anything is copied.
            game.SaveToPictureFolder(file("missing.png").getPath(), file("shot2.png").getPath());
            assertEquals(List.of("NativeOnSavePictureComplete(false)"), EngineLog.calls());
            game.SaveToPictureFolder(src.getPath(), target.getPath());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 29 the picture is copied byte for byte to the target path.
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void hasPermissionsNeedsEveryOneUnlessStorageIsScoped() {
        // The names are separated by '&' and all must be granted. The launched game holds CAMERA
        // and RECORD_AUDIO but not READ_CONTACTS, and an empty list is true.
        assertTrue(game.hasPermissions("android.permission.CAMERA&android.permission.RECORD_AUDIO", false));
        assertFalse(game.hasPermissions("android.permission.CAMERA&android.permission.READ_CONTACTS", false));
        assertTrue(game.hasPermissions("", false));
        // Once WRITE_EXTERNAL_STORAGE is no longer declared, it counts as missing unless the
        // second argument is true, which leaves it out of the check.
        packageInfo().requestedPermissions = new String[] {Manifest.permission.CAMERA};
        assertFalse(game.hasPermissions("android.permission.CAMERA&android.permission.WRITE_EXTERNAL_STORAGE", false));
        assertTrue(game.hasPermissions("android.permission.CAMERA&android.permission.WRITE_EXTERNAL_STORAGE", true));
    }

    @Test
    public void checkAndRequestPermissionsAsksOnlyTheMissingAndReportsTheAnd() {
        // CAMERA is already held, so only the two missing names are requested, in the given order.
        FifaMainActivity.checkAndRequestPermissions("android.permission.CAMERA&android.permission.READ_CONTACTS&android.permission.ACCESS_FINE_LOCATION");
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[] {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION"}, request.requestedPermissions);
        // Any denial reports false. The second, all-granted result for the same request reports
        // true.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});

        // nothing missing, or nothing asked: true at once, no request
        FifaMainActivity.checkAndRequestPermissions("android.permission.CAMERA");
        FifaMainActivity.checkAndRequestPermissions("");
        assertEquals(List.of("NativeRequestPermissionsComplete(false)", "NativeRequestPermissionsComplete(true)",
                "NativeRequestPermissionsComplete(true)", "NativeRequestPermissionsComplete(true)"), EngineLog.calls());
        // The last request is still the earlier one, so neither call started a new request.
        assertEquals(request, shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void sharedPreferencesAndPrivacyFlagPersist() {
        // Values are stored under the given tag; a key that was never written reads as "".
        game.writeSharedPreferences("gameTag", "lang", "fr");
        assertEquals("fr", game.readSharedPreferences("gameTag", "lang"));
        assertEquals("", game.readSharedPreferences("gameTag", "missing"));

        // The privacy flag is kept as the boolean HasDismissedPrivacyDialog in nmeAppPrefs, so it
        // survives a relaunch and can be cleared again.
        SharedPreferences prefs = game.getSharedPreferences("nmeAppPrefs", Context.MODE_PRIVATE);
        FifaMainActivity.SetTencentPrivacyFlag(true);
        assertTrue(prefs.getBoolean("HasDismissedPrivacyDialog", false));
        assertTrue(FifaMainActivity.GetTencentPrivacyFlag());
        RunningGame.launch();
        assertTrue(FifaMainActivity.GetTencentPrivacyFlag());
        FifaMainActivity.SetTencentPrivacyFlag(false);
        assertFalse(FifaMainActivity.GetTencentPrivacyFlag());
    }

    @Test
    public void deviceFacts() throws Exception {
        // With a single signature, GetSData returns the Base64 of that signature's bytes, digested
        // with the named algorithm.
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signing).setSignatures(new Signature[] {new Signature(new byte[] {1, 2, 3})});
        packageInfo().signingInfo = signing;
        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(new byte[] {1, 2, 3}));
        assertEquals(digest, game.GetSData("SHA-256"));

        // The text lands as the first item of the primary clip.
        assertTrue(game.copyTextToPasteboard("code", "ABC-123"));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Reads the ro.client.type system property, which is empty while unset.
        assertEquals("", FifaMainActivity.GetROClientType());
        ShadowSystemProperties.override("ro.client.type", "tv");
        assertEquals("tv", FifaMainActivity.GetROClientType());

        FifaMainActivity.HideSystemNavigation();
        // The decor view ends up with exactly the flag value 5894.
        assertEquals(5894, game.getWindow().getDecorView().getSystemUiVisibility());

        // The game's surface is a GLSurfaceView that keeps its EGL context across pause.
        assertTrue(((GLSurfaceView) game.getSurfaceView()).getPreserveEGLContextOnPause());
    }

    @Test
    public void openQQAndShareFilesStartTheirActivities() throws Exception {
        FifaMainActivity.OpenQQ();
        // Only the package of the started activity's component is checked.
        assertEquals("com.tencent.mobileqq", shadowOf(game).getNextStartedActivity().getComponent().getPackageName());

        File cached = new File(game.getCacheDir(), "b.txt");
        Files.write(cached.toPath(), new byte[] {1});
        // Only files under filesDir or cacheDir get file-provider URIs, keeping their order;
        // /proc/version is dropped. The share intent is wrapped in a chooser, with the URIs as
        // EXTRA_STREAM.
        game.ShareFiles(new String[] {png("a.png", 2, 2).getPath(), "/proc/version", cached.getPath()});
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Uri.parse("content://com.tencent.fifamobile.fileprovider/files/a.png"),
                Uri.parse("content://com.tencent.fifamobile.fileprovider/cache/b.txt")),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // When no file can be shared, no chooser is started.
        game.ShareFiles(new String[] {"/proc/version"});
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}

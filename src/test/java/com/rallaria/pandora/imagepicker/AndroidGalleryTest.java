/*
 * Tests AndroidGallery's static entry points by playing the gallery and crop screens that
 * PickerProxyActivity starts for a result. The engine call makes the main activity start the
 * proxy. The proxy starts a pick (and, when cutting, a crop), then writes or copies the chosen
 * file and reports one JSON string to the callback listener before finishing. Because
 * AndroidGallery keeps its context, listener, mode and callback in static fields, setUp resets
 * each of them before every test.
 */
package com.rallaria.pandora.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the engine (AndroidGallery's static calls), the host that starts PickerProxyActivity, and
 * the gallery and crop screens (the results of the intents the proxy starts).
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidGalleryTest {

    /**
     * Each JSON string passed to the listener, in arrival order; the tests compare its toString
     * form.
     */
    private final List<String> results = new ArrayList<>();
    private Activity main;
    private File dir;
    private File out;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(Activity.class).setup().get();
        // These are static settings, so each test resets them instead of inheriting the previous
        // test's values.
        AndroidGallery.SetMainContext(main);
        AndroidGallery.SetCallbackListener(results::add);
        AndroidGallery.SetUseCompatibleMode(false);
        // Clearing the stored callback keeps an earlier test's pending pick from answering in this
        // one.
        AndroidGallery.OpenGallery_Callback = null;
        dir = main.getCacheDir();
        out = new File(dir, "out.jpg");
    }

    /**
     * Writes a blank ARGB bitmap of the given size as a PNG in the cache directory and returns the
     * file.
     */
    private File png(String name, int width, int height) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }

    /** Starts the proxy the way Android would and returns it; the album pick is its next intent. */
    private PickerProxyActivity startProxy() {
        // The engine call starts the proxy from the main activity; the test builds it from that
        // exact intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PickerProxyActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PickerProxyActivity.class, started).setup().get();
    }

    /** The gallery's part: answers the proxy's pending request with the picked Uri. */
    private static IntentForResult pick(PickerProxyActivity proxy, int resultCode, Uri picked) {
        IntentForResult request = shadowOf(proxy).getNextStartedActivityForResult();
        // A null Uri sends back no data intent at all, as a cancelled gallery does.
        shadowOf(proxy).receiveResult(request.intent, resultCode,
                picked == null ? null : new Intent().setData(picked));
        return request;
    }

    @Test
    public void openGalleryWritesPickedImageScaledToFit() throws IOException {
        File picked = png("picked.png", 200, 100);
        // With the last argument true, the result carries the picked file's path as originalPath;
        // with it false, originalPath is empty, as the tests below show.
        AndroidGallery.OpenGallery("cb", 64, 64, 2, "", out.getPath(), false, true);
        PickerProxyActivity proxy = startProxy();
        IntentForResult request = pick(proxy, Activity.RESULT_OK, Uri.fromFile(picked));

        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(ImageCropper.ALBUM_REQUEST_CODE, request.requestCode);
        assertEquals("[{ \"path\":\"" + out.getPath() + "\", \"result\":\"0\", \"originalPath\":\""
                + picked.getPath() + "\" }]", results.toString());
        Bitmap written = BitmapFactory.decodeFile(out.getPath());
        // A 200x100 image fitted into 64x64 keeps its aspect ratio: the scale is min(64/200,
        // 64/100) = 0.32, which gives 64x32.
        assertEquals(64, written.getWidth());
        assertEquals(32, written.getHeight());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void compatibleModeKeepsPickedImageSize() throws IOException {
        AndroidGallery.SetUseCompatibleMode(true);
        AndroidGallery.OpenGallery("cb", 64, 64, 2, "", out.getPath(), false, false);
        pick(startProxy(), Activity.RESULT_OK, Uri.fromFile(png("picked.png", 200, 100)));

        assertEquals("[{ \"path\":\"" + out.getPath() + "\", \"result\":\"0\", \"originalPath\":\"\" }]",
                results.toString());
        // In compatible mode the picked image is written at its own 200-pixel width and not fitted
        // to the requested box.
        assertEquals(200, BitmapFactory.decodeFile(out.getPath()).getWidth());
    }

    @Test
    public void openGalleryWithCutCopiesCropResultToImagePath() throws IOException {
        File picked = png("picked.png", 200, 100);
        File cropped = png("cropped.png", 80, 40);
        AndroidGallery.OpenGallery("cb", 80, 40, 2, "", out.getPath(), true, true);
        PickerProxyActivity proxy = startProxy();
        pick(proxy, Activity.RESULT_OK, Uri.fromFile(picked));
        // When cutting, the pick alone reports nothing; the result waits for the crop.
        assertTrue(results.isEmpty());

        // The crop screen's part: it writes its output to EXTRA_OUTPUT and returns OK.
        IntentForResult crop = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(ImageCropper.CROP_REQUEST_CODE, crop.requestCode);
        // The crop request works on the picked Uri and asks for the requested width as outputX.
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        assertEquals(80, crop.intent.getIntExtra("outputX", 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // The crop screen's output is served from cropped.png at the Uri the proxy chose for
        // EXTRA_OUTPUT.
        shadowOf(main.getContentResolver()).registerInputStream(output, new FileInputStream(cropped));
        shadowOf(proxy).receiveResult(crop.intent, Activity.RESULT_OK, null);

        assertEquals("[{ \"path\":\"" + out.getPath() + "\", \"result\":\"0\", \"originalPath\":\""
                + picked.getPath() + "\" }]", results.toString());
        // The crop output is copied byte for byte to the image path, with no re-encoding.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(out.toPath()));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void pickVideoReportsFileAndMetadata() throws IOException {
        File video = new File(dir, "clip.mp4");
        // 1.5 MiB of zeros (1,572,864 bytes) is reported below as size "1", so the size is whole
        // megabytes, truncated.
        Files.write(video.toPath(), new byte[3 * 1024 * 1024 / 2]);
        Uri uri = Uri.fromFile(video);
        // Android's media framework's part: the picked file's metadata.
        DataSource source = DataSource.toDataSource(main, uri);
        // The media framework reports these values only for this exact data source, so the proxy
        // must query the picked Uri.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");

        AndroidGallery.PickVideo("cb", 640, 360);
        PickerProxyActivity proxy = startProxy();
        IntentForResult request = pick(proxy, Activity.RESULT_OK, uri);

        // The pick asks for mp4 video by MIME type.
        assertEquals("video/mp4", request.intent.getType());
        // The video JSON has its own field set and spacing; the comparison is exact.
        assertEquals("[{ \"path\":\"" + video.getPath() + "\", \"result\":\"0\" , \"type\":\"video\", \"size\":\"1\","
                + " \"rotation\":\"90\", \"width\":\"640\", \"height\":\"360\", \"uriPath\":\"" + uri + "\"  }]",
                results.toString());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void cancelledOrFailedPickFiresOnceWithNonZeroResult() {
        AndroidGallery.OpenGallery("cb", 64, 64, 2, "", out.getPath(), false, true);
        PickerProxyActivity proxy = startProxy();
        pick(proxy, Activity.RESULT_CANCELED, null);
        // A late fire after the cancel adds nothing, so exactly one result is reported per
        // request.
        AndroidGallery.OpenGalleryFireCallback(0, "late", "late");
        assertEquals("[{ \"path\":\"\", \"result\":\"-1\", \"originalPath\":\"\" }]", results.toString());
        assertTrue(proxy.isFinishing());

        // A picked file that can't be read fails the same way.
        results.clear();
        AndroidGallery.OpenGallery("cb", 64, 64, 2, "", out.getPath(), false, false);
        // An OK result pointing at a file that does not exist also reports -1 with empty paths.
        pick(startProxy(), Activity.RESULT_OK, Uri.fromFile(new File(dir, "missing.png")));
        assertEquals("[{ \"path\":\"\", \"result\":\"-1\", \"originalPath\":\"\" }]", results.toString());

        // A cancelled video pick answers with the video JSON.
        results.clear();
        AndroidGallery.PickVideo("cb", 640, 360);
        pick(startProxy(), Activity.RESULT_CANCELED, null);
        // The message argument prints the actual JSON if the check fails.
        assertTrue(results.get(0), results.get(0).contains("\"result\":\"-1\" , \"type\":\"video\""));
    }

    @Test
    public void gifFilteringPickTypesRejectGifsOnly() throws IOException {
        File gif = new File(dir, "anim.gif");
        // These bytes are written as anim.gif so that the filtering pick types get a GIF to
        // reject.
        Files.write(gif.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
        AndroidGallery.OpenGallery("cb", 64, 64, 5, "", out.getPath(), false, false);
        IntentForResult request = pick(startProxy(), Activity.RESULT_OK, Uri.fromFile(gif));
        // Pick type 5 uses the GIF-filtering request code and answers a GIF with -1.
        assertEquals(ImageCropper.ALBUM_REQUEST_CODE_FILTER_GIF, request.requestCode);
        assertEquals("[{ \"path\":\"\", \"result\":\"-1\", \"originalPath\":\"\" }]", results.toString());

        results.clear();
        // Pick type 6 also filters, but it accepts a PNG and writes it normally.
        AndroidGallery.OpenGallery("cb", 64, 64, 6, "", out.getPath(), false, false);
        pick(startProxy(), Activity.RESULT_OK, Uri.fromFile(png("picked.png", 20, 10)));
        assertEquals("[{ \"path\":\"" + out.getPath() + "\", \"result\":\"0\", \"originalPath\":\"\" }]",
                results.toString());
    }

    @Test
    public void emptyIdOrNoMainActivityStartsNothing() {
        // An empty or null callback id starts no activity.
        AndroidGallery.OpenGallery("", 64, 64, 2, "", out.getPath(), false, false);
        AndroidGallery.PickVideo(null, 64, 64);
        assertNull(shadowOf(main).getNextStartedActivity());

        // With no main context nothing is started anywhere, and no callback is stored for a later
        // answer.
        AndroidGallery.SetMainContext(null);
        AndroidGallery.OpenGallery("cb", 64, 64, 2, "", out.getPath(), false, false);
        AndroidGallery.PickVideo("cb", 64, 64);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(AndroidGallery.OpenGallery_Callback);
    }

    @Test
    public void refreshAlbumBroadcastsMediaScan() {
        AndroidGallery.RefreshAlbum(out.getPath());
        // RefreshAlbum sends a media scan broadcast for the file's Uri.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcast.getAction());
        assertEquals(Uri.fromFile(out), broadcast.getData());
    }
}

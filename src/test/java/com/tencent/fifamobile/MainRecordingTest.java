/*
 * Exercises screen recording and screenshots end to end through FifaMainActivity's static calls
 * and the bound MainRecording service. The activity asks for consent; consent() answers with a
 * proxied IMediaProjection and then delivers the service start the activity requested, and results
 * return to the engine as recorded native calls. Recorded frames are fed straight into the
 * service's video encoder, while screenshots read frames from the ImageReader shadow below. Work
 * spreads over the main looper and background threads, so waitFor alternates looper idling with
 * short sleeps until a condition holds. The projection proxy logs every method name, which lets
 * tests count stop calls and keep the callback the projection is started with.
 */
package com.tencent.fifamobile;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's screen capture jobs through the MainRecording service that FifaMainActivity binds.
 * The test plays the host (the bind, the service start the activity asks for), the system's
 * consent dialog (the projection it hands back) and the device's screen frames, which Robolectric
 * has none of.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainRecordingTest.ShadowScreenFrame.class)
public class MainRecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names of the IMediaProjection methods called, in order; copy-on-write because background
     * threads append while the test thread reads.
     */
    private final List<String> projectionCalls = new CopyOnWriteArrayList<>();
    /**
     * The callback handed to the projection's start, kept so a test can end the projection from
     * the system side.
     */
    private IMediaProjectionCallback systemSide;
    private ServiceController<MainRecording> service;
    private ActivityController<FifaMainActivity> controller;

    /** The device: the mirrored screen reaches an ImageReader as one RGBA frame. */
    @Implements(ImageReader.class)
    public static class ShadowScreenFrame {
        /**
         * The real ImageReader this shadow instance belongs to.
         */
        @RealObject private ImageReader reader;
        /**
         * The reader that last handed out a frame, so a test can check that it was closed
         * afterwards.
         */
        static volatile ImageReader lastReader;
        /**
         * close only records the reader; a concurrent set because closes can come from threads
         * other than the test's.
         */
        static final Set<ImageReader> closed = ConcurrentHashMap.newKeySet();

        @Implementation
        protected void close() {
            closed.add(reader);
        }

        @Implementation
        protected Image acquireLatestImage() {
            // Returns a blank frame of the reader's size with one plane of 4 bytes per pixel: a
            // 100x50 reader gives row stride 400 and a zero-filled 20000-byte buffer, newly
            // allocated on each getBuffer call.
            lastReader = reader;
            final int w = reader.getWidth(), h = reader.getHeight();
            final Image.Plane plane = new Image.Plane() {
                public int getRowStride() { return w * 4; }
                public int getPixelStride() { return 4; }
                public ByteBuffer getBuffer() { return ByteBuffer.allocate(w * h * 4); }
            };
            return new Image() {
                public int getFormat() { return 1; }
                public int getWidth() { return w; }
                public int getHeight() { return h; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public Plane[] getPlanes() { return new Plane[] {plane}; }
                public void close() {}
            };
        }
    }

    /**
     * Prepares the device and host for one test; withAvcEncoder registers an AVC encoder taking
     * surface input, without which StartCaptureScreen refuses at once.
     */
    private void launch(boolean withAvcEncoder) {
        // The engine stand-in is built for this machine; Robolectric's device says armeabi-v7a.
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        // AsyncTask work runs inline on the calling thread, so it has finished when the call that
        // scheduled it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (withAvcEncoder) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                    .setName("avc.encoder").setIsEncoder(true)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(format).setIsEncoder(true)
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                            .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                    .build());
        }
        service = Robolectric.buildService(MainRecording.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainRecording.class), service.get().onBind(null));
        controller = Robolectric.buildActivity(FifaMainActivity.class).setup();
        // The condition never holds, so this runs all three rounds to let the start's posted work
        // finish before EngineLog is cleared.
        waitFor(() -> false, 3);
        EngineLog.clear();
    }

    /**
     * Each round idles the main looper 16 ms and sleeps 10 ms of real time for background threads,
     * stopping early once done holds; it returns quietly when rounds run out, so callers assert
     * afterwards. With 500 rounds the sleeps add up to about 5 s.
     */
    private static void waitFor(BooleanSupplier done, int frames) {
        for (int i = 0; i < frames && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void waitForEngine(String call) {
        waitFor(() -> EngineLog.calls().contains(call), 500);
        // Fails with the recorded calls as the message when the expected call never arrived.
        assertTrue(EngineLog.calls().toString(), EngineLog.calls().contains(call));
    }

    /** The consent dialog answers; with RESULT_OK it hands back a projection. */
    private void consent(int resultCode) {
        ShadowActivity activity = shadowOf(controller.get());
        // Takes the pending consent request; with none pending this is null and reading its intent
        // below would throw.
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        Intent data = null;
        if (resultCode == Activity.RESULT_OK) {
            Binder token = new Binder();
            IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                        projectionCalls.add(method.getName());
                        if (method.getName().equals("start")) systemSide = (IMediaProjectionCallback) args[0];
                        Class<?> type = method.getReturnType();
                        return method.getName().equals("asBinder") ? token
                                : type == boolean.class ? Boolean.TRUE : type == int.class ? (Object) 0 : null;
                    });
            // Attaching the interface lets the token, read back from the result, resolve locally
            // to the proxy with no binder transaction.
            token.attachInterface(projection, IMediaProjection.class.getName());
            Bundle extras = new Bundle();
            extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
            data = new Intent().putExtras(extras);
        }
        activity.receiveResult(request.intent, resultCode, data);
        // The host starts the service the activity asked for.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // Only starts that carry requestCode are run as a command on the service; any other
            // started intent is taken off the queue and dropped.
            if (started.hasExtra("requestCode")) service.withIntent(started).startCommand(0, 1);
        }
    }

    private void startRecording() {
        FifaMainActivity.StartCaptureScreen();
        consent(Activity.RESULT_OK);
        waitForEngine("NativeOnCaptureScreenPermissionComplete(true)");
    }

    /** The device draws a frame into the encoder's surface: it comes out of the encoder. */
    private void screenFrame(String content) {
        // Reaches the encoder through the service's recorder by field name; bytes queued as input
        // come out as encoded output, so the capture file should hold them unchanged.
        MediaCodec codec = ((BaseEncoder) ReflectionHelpers.getField(
                ReflectionHelpers.getField(service.get(), "mRecorder"), "mVideoEncoder")).getEncoder();
        codec.getInputBuffer(0).put(content.getBytes());
        // The size is the string's length, which equals its byte count for ASCII: frame-1 queues 7
        // bytes at 1 s.
        codec.queueInputBuffer(0, 0, content.length(), 1_000_000L, 0);
    }

    private void stopRecording() {
        FifaMainActivity.StopCaptureScreen();
        // Done once the projection has been told to stop, which happens off the test thread.
        waitFor(() -> projectionCalls.contains("stop"), 500);
    }

    private File capture() {
        return new File(FifaMainActivity.GetCaptureScreenDirectory(), "tmp.capture");
    }

    @Test
    public void startCaptureScreenRecordsTheScreenIntoTheCaptureFileUntilStopped() throws Exception {
        launch(true);
        assertFalse(FifaMainActivity.IsCapturingScreen());
        startRecording();
        assertTrue(FifaMainActivity.IsCapturingScreen());
        assertEquals("Recording the game", shadowOf(service.get()).getLastForegroundNotification()
                .extras.getString("android.title"));
        screenFrame("frame-1");
        stopRecording();
        assertFalse(FifaMainActivity.IsCapturingScreen());
        // The capture file holds exactly the queued bytes, and the projection was stopped once.
        assertEquals("frame-1", new String(Files.readAllBytes(capture().toPath())));
        assertEquals(1, Collections.frequency(projectionCalls, "stop"));
    }

    @Test
    public void storeCaptureScreenFilePublishesTheRecordingInDcimOnce() throws Exception {
        launch(true);
        startRecording();
        screenFrame("frame-1");
        stopRecording();
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The first insert into the video collection is expected at id 1, so the bytes written for
        // that entry are caught here.
        resolver.registerOutputStream(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), stored);

        // Storing inserts an entry named with an 8-digit date and 6-digit time under DCIM, copies
        // the capture into it, updates IS_PENDING to 0 and deletes the capture, so a second store
        // returns false.
        assertTrue(FifaMainActivity.StoreCaptureScreenFile());
        ContentValues entry = resolver.getInsertStatements().get(0).getContentValues();
        assertTrue(entry.getAsString(MediaStore.Video.Media.DISPLAY_NAME),
                entry.getAsString(MediaStore.Video.Media.DISPLAY_NAME).matches("FCMobile-Highlights-\\d{8}-\\d{6}\\.mp4"));
        assertEquals("DCIM/FCMobileVideo/", entry.getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        assertEquals("frame-1", stored.toString());
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues()
                .getAsInteger(MediaStore.Video.Media.IS_PENDING));
        assertFalse(capture().exists());
        assertFalse(FifaMainActivity.StoreCaptureScreenFile());
    }

    @Test
    public void requestScreenshotWithRectWritesTheCroppedProjectionFrame() {
        launch(true);
        String png = new File(app.getCacheDir(), "shot.png").getAbsolutePath();
        // The rect is x 10, y 20, width 100, height 50, and the PNG must come out 100x50, so the
        // frame is cropped to it.
        controller.get().requestScreenshotWithRect(png, 10, 20, 100, 50);
        consent(Activity.RESULT_OK);
        waitForEngine("NativeOnScreenshotComplete(true)");
        Bitmap shot = BitmapFactory.decodeFile(png);
        assertEquals(100, shot.getWidth());
        assertEquals(50, shot.getHeight());
        // the projection is stopped and the snapshot's reader closed once the frame is taken
        waitFor(() -> ShadowScreenFrame.closed.contains(ShadowScreenFrame.lastReader), 100);
        assertTrue(ShadowScreenFrame.closed.contains(ShadowScreenFrame.lastReader));
        assertTrue(projectionCalls.contains("stop"));
    }

    @Test
    public void refusedConsentReportsFalse() {
        launch(true);
        FifaMainActivity.StartCaptureScreen();
        consent(Activity.RESULT_CANCELED);
        waitForEngine("NativeOnCaptureScreenPermissionComplete(false)");
        assertFalse(FifaMainActivity.IsCapturingScreen());

        String png = new File(app.getCacheDir(), "shot.png").getPath();
        controller.get().requestScreenshotWithRect(png, 0, 0, 10, 10);
        consent(Activity.RESULT_CANCELED);
        waitForEngine("NativeOnScreenshotComplete(false)");
        // A refused consent hands back no projection, so no projection method was ever called.
        assertTrue(projectionCalls.isEmpty());

        // The service goes away while the dialog is up: the refusal and a later screenshot find
        // no service and are dropped.
        controller.get().requestScreenshotWithRect(png, 0, 0, 10, 10);
        // The activity's connection is told the service disconnected while the third consent
        // request is still pending.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, MainRecording.class));
        consent(Activity.RESULT_CANCELED);
        controller.get().requestScreenshotWithRect(png, 0, 0, 10, 10);
        // With the service gone, a screenshot request starts no consent request.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void withoutAvcEncoderStartCaptureScreenReportsFalseAtOnce() {
        launch(false);
        FifaMainActivity.StartCaptureScreen();
        // Without the encoder the refusal is recorded synchronously, with no looper idling, and no
        // consent request is started.
        assertEquals(Collections.singletonList("NativeOnCaptureScreenPermissionComplete(false)"), EngineLog.calls());
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void stopWithoutAFrameLeavesNothingToStore() {
        launch(true);
        startRecording();
        stopRecording();
        // Stopping with no encoded frame leaves no capture file; the removal can finish off the
        // test thread, hence the wait.
        waitFor(() -> !capture().exists(), 100);
        assertFalse(capture().exists());
        assertFalse(FifaMainActivity.StoreCaptureScreenFile());
    }

    @Test
    public void projectionEndedBySystemStopsTheRecordingOnce() throws Exception {
        launch(true);
        startRecording();
        screenFrame("frame-1");
        // The system side ends the projection; recording stops, and the later StopCaptureScreen
        // must not stop the projection a second time.
        systemSide.onStop();
        waitFor(() -> !FifaMainActivity.IsCapturingScreen(), 500);
        assertFalse(FifaMainActivity.IsCapturingScreen());
        FifaMainActivity.StopCaptureScreen();
        // Five rounds give a late second stop the chance to show up before the count.
        waitFor(() -> false, 5);
        assertEquals(1, Collections.frequency(projectionCalls, "stop"));
        assertEquals("frame-1", new String(Files.readAllBytes(capture().toPath())));
    }
}

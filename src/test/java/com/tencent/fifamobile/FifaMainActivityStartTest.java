/*
 * Drives FifaMainActivity through a launch under Robolectric and checks what reaches the engine
 * and the player. Intent extras become SetStartArgument calls before PreInitNative. The boot
 * dialog plays the logo clip and then loops the loading clip. Focus and pause changes stop and
 * restart audio and video, Back queries the engine, and StopLoadingVideo dismisses the dialog. The
 * static launch helper is reused by the other tests in this package. It binds MainRecording before
 * setup because the activity binds that service while starting. EngineLog keeps native calls in
 * order, so tests clear it just before the step they check.
 */
package com.tencent.fifamobile;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ea.SplashScreen.FixedClippedVideoView;
import com.ea.SplashScreen.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as Android launches the game: the host binds the recording service, the test plays
 * the media player (clip completions) and the user (focus, pause, Back).
 */
@RunWith(RobolectricTestRunner.class)
public class FifaMainActivityStartTest {

    /** Launches FifaMainActivity on a phone the engine library loads on (arm64). */
    public static ActivityController<FifaMainActivity> launch(Intent intent) {
        // Sets the device's supported ABIs before the activity is built, so its start sees an
        // arm64 device.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        MainRecording service = Robolectric.buildService(MainRecording.class).create().get();
        // Robolectric has no system service manager, so MainRecording's component name is mapped
        // to this created service's binder, and the activity's bindService then connects to a real
        // MainRecording.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MainRecording.class), service.onBind(null));
        // Cleared before setup so the recorded calls begin with the start itself, which the
        // ordering checks below rely on.
        EngineLog.clear();
        ActivityController<FifaMainActivity> controller = Robolectric.buildActivity(FifaMainActivity.class, intent).setup();
        // setup runs create, start and resume; the 50 ms idle then runs work the start posted to
        // the main looper before any test inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return controller;
    }

    private static String rawUri(int id) {
        return "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id;
    }

    /**
     * True when any log message under the audio core's tag equals msg exactly, so callers clear
     * ShadowLog when an earlier line would give a false match.
     */
    private static boolean audioLogged(String msg) {
        return ShadowLog.getLogsForTag("AndroidEAAudioCore").stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void startPassesExtrasPlaysBootVideoAndFollowsLifecycle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FifaMainActivity.class);
        intent.putExtra("level", "3");
        intent.putExtra("mode", 7);
        ActivityController<FifaMainActivity> controller = launch(intent);
        FifaMainActivity activity = controller.get();

        List<String> calls = EngineLog.calls();
        assertTrue(calls.toString(), calls.contains("SetStartArgument(level, 3)"));
        assertTrue(calls.contains("SetStartArgument(mode, 7)"));
        // indexOf gives -1 for a missing call, so these order checks lean on the contains checks
        // above: start arguments come before the engine's pre-init, and pre-init before
        // PreInitialize.
        assertTrue(calls.indexOf("SetStartArgument(level, 3)") < calls.indexOf("PreInitNative()"));
        assertTrue(calls.indexOf("PreInitNative()") < calls.indexOf("PreInitialize()"));
        assertTrue(calls.indexOf("InitJNIClasses()") < calls.indexOf("SetUserAudioOff()"));
        assertTrue(audioLogged("Startup channels=2"));

        // The boot video dialog plays the logo clip first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        FixedClippedVideoView video = dialog.findViewById(R.id.bootflowVideo);
        ShadowVideoView player = shadowOf(video);
        assertEquals(rawUri(R.raw.logo), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertFalse(activity.IsVideoCompleted());

        // The logo ends: the loading clip loops until StopLoadingVideo.
        player.getOnCompletionListener().onCompletion(null);
        // The first completion switches the clip to loading and marks the video completed; a
        // second completion only restarts the same clip, so the state stays START and the dialog
        // stays up.
        assertEquals(rawUri(R.raw.loading), player.getVideoURIString());
        assertTrue(activity.IsVideoCompleted());
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertTrue(dialog.isShowing());

        // Losing focus pauses audio and video, onPause audio; getting them back resumes them.
        ShadowLog.clear();
        // ShadowLog was just cleared, so the Shutdown line can only come from this focus loss.
        activity.onWindowFocusChanged(false);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertTrue(audioLogged("Shutdown"));
        // Cleared so the SetUserAudioOff check below proves regaining focus applies the user audio
        // setting again, not that the start did.
        EngineLog.clear();
        activity.onWindowFocusChanged(true);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertTrue(audioLogged("Startup channels=2"));
        assertTrue(EngineLog.calls().contains("SetUserAudioOff()"));
        ShadowLog.clear();
        // The pause check covers audio only; the video state is not asserted around onPause and
        // onResume.
        controller.pause();
        assertTrue(audioLogged("Shutdown"));
        controller.resume();
        assertTrue(audioLogged("Startup channels=2"));

        // Back asks the engine whether it is in the home menu (the stand-in says yes).
        EngineLog.clear();
        activity.onBackPressed();
        // NativeAreWeInHomeMenu must be the first native call Back makes; with the yes answer here
        // the task is moved to the back.
        assertEquals("NativeAreWeInHomeMenu()", EngineLog.calls().get(0));
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        activity.StopLoadingVideo();
        // The dialog's dismissal runs on the main looper, so it is idled before checking; the
        // Video singleton is then null while the activity's singleton is still this activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(dialog.isShowing());
        assertNull(Video.GetInstance());
        assertSame(activity, FifaMainActivity.GetInstance());
    }
}

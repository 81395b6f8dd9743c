/*
 * Checks that a stop request made while the boot logo video plays does not cut the video short:
 * the dialog stays open until the player reports completion. Completion then closes the dialog,
 * marks the video done and clears the Video instance.
 */
package com.ea.SplashScreen;

import android.app.Dialog;

import com.tencent.fifamobile.FifaMainActivity;
import com.tencent.fifamobile.FifaMainActivityStartTest;
import com.tencent.fifamobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The boot video's stop rule; the test plays the media player's completion. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void stopDuringTheLogoEndsTheVideoWhenTheLogoEnds() {
        // Launching the activity opens the boot video dialog, so the latest dialog is the video
        // one.
        FifaMainActivity activity = FifaMainActivityStartTest.launch(null).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowVideoView player = shadowOf((FixedClippedVideoView) dialog.findViewById(R.id.bootflowVideo));

        // A stop while the logo plays only defers: the dialog stays up and the video does not
        // count as completed.
        activity.StopLoadingVideo();
        assertTrue(dialog.isShowing());
        assertFalse(activity.IsVideoCompleted());

        // The test calls the player's completion listener itself; the assertion that follows
        // confirms the logo resource was the one playing.
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(player.getVideoURIString().endsWith("/" + R.raw.logo));
        assertFalse(dialog.isShowing());
        assertTrue(activity.IsVideoCompleted());
        // Once completion is handled, the Video instance is cleared.
        assertNull(Video.GetInstance());
    }
}

/*
 * Checks that an init error queued before FifaMainActivity starts takes over the start.
 * ShowInitErrorDialog is called statically before launch, and the launched activity then shows
 * only that alert, makes no native call and creates no boot video. The alert's Exit button kills
 * the process after the looper runs.
 */
package com.tencent.fifamobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.ea.SplashScreen.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An init error queued before the start, as loadMainGame queues one, is all the start shows. */
@RunWith(RobolectricTestRunner.class)
public class InitErrorDialogTest {

    @Test
    public void queuedErrorIsTheOnlyDialogAndStopsTheStart() throws Exception {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        Class.forName("com.tencent.fifamobile.FifaMainActivity", true, getClass().getClassLoader());
        // The first queued title and message are the ones shown; the second call is dropped.
        FifaMainActivity.ShowInitErrorDialog(R.string.jni_lib_load_error_title, R.string.jni_lib_load_error_message);
        // Only the first error is kept.
        FifaMainActivity.ShowInitErrorDialog(R.string.neon_support_error_title, R.string.neon_support_error_message);

        FifaMainActivityStartTest.launch(null);

        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Exactly one shown dialog means both the dropped second error and the boot video dialog
        // are absent.
        assertEquals(1, dialogs.size());
        AlertDialog dialog = (AlertDialog) dialogs.get(0);
        assertEquals("Game library error", shadowOf(dialog).getTitle().toString());
        assertEquals("The game library could not be loaded. Please reinstall the game.", shadowOf(dialog).getMessage().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // without the game library no native call is made
        assertEquals(List.of(), EngineLog.calls());
        assertNull(Video.GetInstance());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The kill runs from work posted after the click, so the looper is idled one frame before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}

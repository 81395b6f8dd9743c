/*
 * Checks the engine's download and update popups by calling FifaMainActivity's static popup
 * methods and then reading the views of the newest Robolectric dialog. The progress popup is a
 * single instance: repeat updates rewrite the same dialog, and after DismissDolphinPopup the next
 * update builds a fresh one. Warning popups report each button press to EngineLog as one native
 * call and close themselves.
 */
package com.ea.SplashScreen;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.fifamobile.EngineLog;
import com.tencent.fifamobile.FifaMainActivity;
import com.tencent.fifamobile.FifaMainActivityStartTest;
import com.tencent.fifamobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The engine's download popups; the test clicks their buttons as the user. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPopupsTest {

    @Before
    public void setUp() {
        // Each test needs a started activity, and a clear EngineLog so that it sees only its own
        // native calls.
        FifaMainActivityStartTest.launch(null);
        EngineLog.clear();
    }

    /**
     * The id must name a TextView in that dialog; otherwise the cast or the getText call throws.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void progressPopupUpdatesInPlaceAndReopensAfterDismiss() {
        // 25 of 200 is 12.5 percent, and the popup shows "12%", so the fraction is truncated, not
        // rounded.
        FifaMainActivity.UpdateDownloadingAppProgressBar("Downloading update", "Downloaded ", " MB", 25, 200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Downloading update", text(dialog, R.id.titleView));
        assertEquals("12%", text(dialog, R.id.percentDownloadDone));
        // The second and third arguments go around the counts: "Downloaded " + 25 + "/" + 200 + "
        // MB".
        assertEquals("Downloaded 25/200 MB", text(dialog, R.id.totalDownloadSize));

        FifaMainActivity.UpdateDownloadingAppProgressBar("Downloading update", "Downloaded ", " MB", 150, 200);
        // A second update goes to the open dialog instead of stacking a new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        ProgressBar bar = dialog.findViewById(R.id.progressBar);
        assertEquals(150, bar.getProgress());
        assertEquals(200, bar.getMax());
        // 150 of 200 gives exactly 75, and the bar holds the raw count and total rather than a
        // percentage.
        assertEquals("75%", text(dialog, R.id.percentDownloadDone));

        FifaMainActivity.DismissDolphinPopup();
        assertFalse(dialog.isShowing());
        // Dismissing also clears the ProgressDialog instance, which is why the next update has to
        // build a new dialog.
        assertNull(ProgressDialog.GetInstance());
        // A total of zero still shows "0%" instead of failing on the division.
        FifaMainActivity.UpdateDownloadingAppProgressBar("Installing", "", "", 0, 0);
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, reopened);
        assertTrue(reopened.isShowing());
        assertEquals("0%", text(reopened, R.id.percentDownloadDone));
    }

    @Test
    public void requiredPopupOkReportsAndCloses() {
        // The required variant (last argument true) puts the third argument on its single OK
        // button.
        FifaMainActivity.SendWarningPopup("Update required", "Install the new version to play.", "Update", "unused", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update required", text(dialog, R.id.updateRequiredTitle));
        assertEquals("Install the new version to play.", text(dialog, R.id.updateRequiredText));
        Button ok = dialog.findViewById(R.id.okButton);
        assertEquals("Update", ok.getText().toString());

        ok.performClick();
        // Exactly one native call is logged for the tap, and the dialog closes on its own.
        assertEquals(Arrays.asList("NativeDolphinOkClicked()"), EngineLog.calls());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void suggestedPopupCancelAndOkReportTheirChoice() {
        // The suggested variant (last argument false) puts the third argument on Cancel and the
        // fourth on OK.
        FifaMainActivity.SendWarningPopup("New version", "A new version is ready.", "Later", "Download", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New version", text(dialog, R.id.updateSuggestedTitle));
        assertEquals("A new version is ready.", text(dialog, R.id.updateSuggestedText));
        assertEquals("Download", text(dialog, R.id.okButton));
        Button cancel = dialog.findViewById(R.id.cancelButton);
        assertEquals("Later", cancel.getText().toString());
        cancel.performClick();
        assertEquals(Arrays.asList("NativeDolphinCancelClicked()"), EngineLog.calls());
        assertFalse(dialog.isShowing());

        // The log is cleared so the next assertion sees only the OK tap.
        EngineLog.clear();
        FifaMainActivity.SendWarningPopup("New version", "A new version is ready.", "Later", "Download", false);
        Dialog again = ShadowDialog.getLatestDialog();
        // A popup that has closed is not reused; each call opens a new dialog.
        assertNotSame(dialog, again);
        again.findViewById(R.id.okButton).performClick();
        assertEquals(Arrays.asList("NativeDolphinProceedWithDownload()"), EngineLog.calls());
        assertFalse(again.isShowing());
    }
}

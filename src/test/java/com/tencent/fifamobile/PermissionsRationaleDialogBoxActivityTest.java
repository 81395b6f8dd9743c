/*
 * Drives PermissionsRationaleDialogBoxActivity through its buttons as the user would. It shows the
 * rationale text; the settings button opens this app's details page in system settings, finishes
 * and kills the process, and the OK button finishes and starts nothing. A click on the screen's
 * root view leaves the activity running.
 */
package com.tencent.fifamobile;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rationale screen's buttons, clicked as the user. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsRationaleDialogBoxActivityTest {

    @Test
    public void openSettingsButtonOpensThisAppsSettingsAndFinishes() {
        PermissionsRationaleDialogBoxActivity activity = Robolectric.buildActivity(PermissionsRationaleDialogBoxActivity.class).setup().get();
        assertEquals("The game needs access to the phone state to keep your progress safe.",
                ((TextView) activity.findViewById(R.id.text_view_id)).getText().toString());
        Button settings = activity.findViewById(R.id.open_app_settings_btn_id);
        assertEquals("Open settings", settings.getText().toString());

        // A click on the screen itself does nothing.
        activity.findViewById(R.id.dialog_box_screen).performClick();
        assertFalse(activity.isFinishing());

        settings.performClick();
        // The intent's data is package: plus this app's package, so the details page opens for
        // this app.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.tencent.fifamobile", intent.getDataString());
        assertTrue(activity.isFinishing());
        // The kill follows the click directly, with no looper idling needed.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void okButtonFinishes() {
        PermissionsRationaleDialogBoxActivity activity = Robolectric.buildActivity(PermissionsRationaleDialogBoxActivity.class).setup().get();
        Button ok = activity.findViewById(R.id.ok_btn_id);
        assertEquals("OK", ok.getText().toString());

        ok.performClick();
        assertTrue(activity.isFinishing());
        // A null next activity means OK started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Drives MSDKJSMinors the way the page's bridge would, with a live activity registered in
 * MSDKPlatform before each test. Results are checked in two places: the values read back from
 * Settings.Secure, and the lines logged under the tag MSDKPIXMessageUtils, which the tests treat
 * as the record of messages sent to JS. Whether the device has a minors or credential screen is
 * set up by registering resolve info with the shadow package manager. Work posted to the main
 * thread only runs when the tests idle the main looper.
 */
package com.syrotro.gcloud.msdk.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import com.syrotro.gcloud.msdk.pixui.core.MSDKPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's JS bridge calls MSDKJSMinors; the device's settings are written as the device would. */
@RunWith(RobolectricTestRunner.class)
public class MSDKJSMinorsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so MSDKJSMinors finds a
        // resumed activity through MSDKPlatform.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPlatform.setActivity(activity);
    }

    /**
     * Keeps only the message text of each entry, in logging order, so tests can count and inspect
     * what reached JS.
     */
    private static List<String> sentToJs() {
        return ShadowLog.getLogsForTag("MSDKPIXMessageUtils").stream().map(l -> l.msg)
                .collect(Collectors.toList());
    }

    /**
     * Demands exactly one message so far. The contains checks let the key=value fields appear in
     * any order inside the braces.
     */
    private static void assertSent(String method, String ret, String msg) {
        List<String> sent = sentToJs();
        assertEquals(1, sent.size());
        String line = sent.get(0);
        assertTrue(line, line.startsWith("sendMsgToJs MSDKMinors {") && line.contains("method=" + method)
                && line.contains("ret=" + ret) && line.contains("msg=" + msg));
    }

    @Test
    public void settingsAreReadOnceThenEveryChangeIsReported() {
        ContentResolver resolver = activity.getContentResolver();
        // Mode and age range are written before the first read, and reading them sends nothing to
        // JS, as the size check two lines down requires.
        Settings.Secure.putInt(resolver, "minors_mode", 1);
        Settings.Secure.putInt(resolver, "minors_mode_age_range", 2);
        assertEquals(1, MSDKJSMinors.getMode());
        assertEquals(2, MSDKJSMinors.getAgeRange());
        assertEquals(0, sentToJs().size());

        // Changing the enabled key is what triggers a report. It is only looked for after idle(),
        // so the report comes from work run on the main looper.
        Settings.Secure.putInt(resolver, "minors_mode_enabled", 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = sentToJs();
        assertEquals(1, sent.size());
        String line = sent.get(0);
        // The single report carries all three current values: mode 1 and age range 2 from the
        // earlier writes, and enabled 1 from this change.
        assertTrue(line, line.contains("method=report") && line.contains("mode=1")
                && line.contains("enabled=1") && line.contains("ageRange=2"));
        // The getter reflects the newly written value.
        assertEquals(1, MSDKJSMinors.getEnabled());
    }

    @Test
    public void turnOnStartsTheMinorsScreenWhereTheDeviceHasOne() {
        // No activity resolves the enter action yet, so turnOn answers ret 7 with "not support
        // minors".
        MSDKJSMinors.turnOn();
        assertSent("turnOn", "7", "not support minors");

        // Drops the first message so that assertSent's one-message rule applies to the second call
        // alone.
        ShadowLog.clear();
        Intent enter = new Intent("com.android.action.ENTER_MINORS_MODE");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "MinorsModeActivity";
        // Once a resolve info is registered for the enter action, the package manager reports a
        // handler, and turnOn starts that intent and answers ret 0.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(enter, info);
        MSDKJSMinors.turnOn();
        assertEquals(enter.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
        assertSent("turnOn", "0", "success");
    }

    @Test
    public void turnOffReportsNoSupportWithoutAMinorsScreen() {
        MSDKJSMinors.turnOff();
        // With no handler for the off action, nothing is started and the same not-supported answer
        // is sent.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertSent("turnOff", "7", "not support minors");
    }

    @Test
    public void verifyCredentialStartsTheParentalScreenAndSendsItsResult() throws Exception {
        MSDKJSMinors.verifyCredential();
        // verifyCredential starts the credential screen for a result, with request code 999 and a
        // Messenger extra through which that screen answers.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.action.PARENTAL_CREDENTIAL_AUTHENTICATE", started.intent.getAction());
        assertEquals(999, started.requestCode);

        Messenger messenger = started.intent.getParcelableExtra("key_authentication_messenger");
        Message result = Message.obtain();
        Bundle data = new Bundle();
        data.putInt("key_authentication_result_code", 100);
        result.setData(data);
        // This plays the credential screen's reply. Once the main looper runs the handler, the
        // bundle's result code 100 becomes the ret field of the message to JS.
        messenger.send(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertSent("verifyCredential", "100", "verify credential result");
    }
}

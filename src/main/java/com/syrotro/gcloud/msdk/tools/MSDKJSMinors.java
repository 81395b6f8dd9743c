/*
 * Connects the system minors-protection settings and actions to the JS side, sending messages
 * under the MSDKMinors module through MSDKPIXMessageUtils.sendMsgToJs. Three Settings.Secure
 * integers are cached in volatile statics that start at -1. The getters fill them lazily through
 * updateMinorInfo while a value is still -1. The first updateMinorInfo call that completes its
 * reads registers content observers. After that, each observed change re-reads all three values
 * and sends a report message when any of them differs. turnOn, turnOff and verifyCredential launch
 * system activities by intent action and report their outcome to JS as method, ret and msg
 * strings.
 */
package com.syrotro.gcloud.msdk.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import com.syrotro.gcloud.msdk.pixui.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXMessageUtils;

import java.util.HashMap;

/**
 * 未成年保护
 */
public class MSDKJSMinors {
    private static String MODULE_NAME = "MSDKMinors";
    private static String MINORS_MODE = "minors_mode";
    private static String MINORS_MODE_ENABLED = "minors_mode_enabled";
    private static String MINORS_MODE_AGE_RANGE = "minors_mode_age_range";
    private static int MSDK_MINORS_UNKNOWN = -1;
    /**
     * -1 is both the initial value and the default used when a setting is absent, so it means
     * unknown in either case.
     */
    private static volatile int mode = MSDK_MINORS_UNKNOWN;
    /**
     * Set before registerMinorsLister runs and cleared if registration throws, so a later
     * updateMinorInfo retries the registration.
     */
    private static volatile boolean subscribed = false;
    private static volatile int enabled = MSDK_MINORS_UNKNOWN;
    private static volatile int ageRange = MSDK_MINORS_UNKNOWN;

    /**
     * Both observers deliver on the main looper. Only the enabled and age-range settings are
     * watched, so a change to minors_mode alone triggers no re-read from here.
     */
    private static void registerMinorsLister() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            startWatchingMinorsModeState(MSDKPlatform.getActivity(), handler);
            startWatchingMinorsModeAgeRange(MSDKPlatform.getActivity(), handler);
        } catch (Exception e) {
            MSDKLog.e("", "registerMinorsLister error: " + e.getMessage());
            subscribed = false;
        }
    }

    public static void updateMinorInfo() {
        try {
            ContentResolver contentResolver = MSDKPlatform.getActivity().getContentResolver();
            int newMode = Settings.Secure.getInt(contentResolver, MINORS_MODE, MSDK_MINORS_UNKNOWN);
            int newEnabled = Settings.Secure.getInt(contentResolver, MINORS_MODE_ENABLED, MSDK_MINORS_UNKNOWN);
            int newAgeRange = Settings.Secure.getInt(contentResolver, MINORS_MODE_AGE_RANGE, MSDK_MINORS_UNKNOWN);
            // No report goes out on the first call, because subscribed is still false. After
            // subscription, if enabled changes from 0 to 1, the message carries method report plus
            // mode, enabled and ageRange as decimal strings.
            if (subscribed && (newMode != mode || newEnabled != enabled || newAgeRange != ageRange)) {
                HashMap<String, String> minorMap = new HashMap<String, String>();
                minorMap.put("method", "report");
                minorMap.put("mode", String.valueOf(newMode));
                minorMap.put("enabled", String.valueOf(newEnabled));
                minorMap.put("ageRange", String.valueOf(newAgeRange));
                MSDKLog.d("", "send minor info: " + minorMap);
                MSDKPIXMessageUtils.sendMsgToJs("", MODULE_NAME, minorMap);
            }
            // The cache is updated even when nothing was sent, so the next comparison is made
            // against the latest read.
            mode = newMode;
            enabled = newEnabled;
            ageRange = newAgeRange;
            // Registration happens only after all three reads succeed. If getActivity or a read
            // throws, the catch skips this step and subscribed stays false.
            if (!subscribed) {
                subscribed = true;
                registerMinorsLister();
            }
            MSDKLog.d("", "updateMinorInfo ok, mode: " + mode + ", enabled: " + enabled + ", ageRange: " + ageRange);
        } catch (Exception e) {
            MSDKLog.e("", "updateMinorInfo error: " + e.getMessage());
        }
    }

    public static void startWatchingMinorsModeState(Context context, Handler handler) {
        final Uri watchingUri = Settings.Secure.getUriFor(MINORS_MODE_ENABLED);
        context.getContentResolver().registerContentObserver(watchingUri, false, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Ignores callbacks whose URI is null or differs from the watched settings URI; a
                // matching change re-reads all three settings, not just this one.
                if (uri != null && watchingUri.equals(uri)) {
                    updateMinorInfo();
                }
            }
        });
    }

    public static void startWatchingMinorsModeAgeRange(Context context, Handler handler) {
        final Uri watchingUri = Settings.Secure.getUriFor(MINORS_MODE_AGE_RANGE);
        context.getContentResolver().registerContentObserver(watchingUri, false, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri != null && watchingUri.equals(uri)) {
                    updateMinorInfo();
                }
            }
        });
    }

    public static int getMode() {
        // If the setting is absent, mode stays -1, and every call to this getter re-reads
        // Settings.Secure.
        if (mode == MSDK_MINORS_UNKNOWN) {
            updateMinorInfo();
        }
        return mode;
    }

    public static int getEnabled() {
        if (enabled == MSDK_MINORS_UNKNOWN) {
            updateMinorInfo();
        }
        return enabled;
    }

    public static int getAgeRange() {
        if (ageRange == MSDK_MINORS_UNKNOWN) {
            updateMinorInfo();
        }
        return ageRange;
    }

    private static final String ACTION_ENTER_MINORS_MODE = "com.android.action.ENTER_MINORS_MODE";
    private static final String ACTION_EXIT_MINORS_MODE = "com.android.action.EXIT_MINORS_MODE";
    private static final String ACTION_PARENTAL_CREDENTIAL_CONFIRM = "com.android.action.PARENTAL_CREDENTIAL_AUTHENTICATE";
    private static final String KEY_AUTHENTICATION_MESSENGER = "key_authentication_messenger";
    private static final String KEY_AUTHENTICATE_TYPE = "key_authentication_type";
    private static final String KEY_AUTHENTICATE_MESSAGE = "key_authentication_message";
    private static final String KEY_AUTHENTICATION_RESULT_CODE = "key_authentication_result_code";
    private static final int REQUEST_PARENTAL_CREDENTIAL_CONFIRM = 999;
    private static final int RESULT_SUCCEEDED = 100;
    private static final int RESULT_FAILED = 101;
    private static final int RESULT_ERROR = 102;
    private static final int RESULT_HELP = 103;
    private static String TURN_ON = "turnOn";
    private static String TURN_OFF = "turnOff";
    private static String VERIFY_CREDENTIAL = "verifyCredential";

    public static void turnOn() {
        try {
            Intent intent = new Intent(ACTION_ENTER_MINORS_MODE);
            // A null from resolveActivity means no activity handles the action, which is reported
            // as ret 7. Ret 0 means only that the activity was started, not that the mode changed.
            // Ret -1 carries the exception message.
            if (MSDKPlatform.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                MSDKPlatform.getActivity().startActivity(intent);
                handleMinorsResult(TURN_ON, 0, "success");
            } else {
                handleMinorsResult(TURN_ON, 7, "not support minors");
            }
        } catch (Exception e) {
            MSDKLog.e("", "turnOn error: " + e.getMessage());
            handleMinorsResult(TURN_ON, -1, e.getMessage());
        }
    }

    public static void turnOff() {
        try {
            Intent intent = new Intent(ACTION_EXIT_MINORS_MODE);
            // Uses the same checks and codes as turnOn: 0 for started, 7 for unsupported, -1 on
            // exception.
            if (MSDKPlatform.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                MSDKPlatform.getActivity().startActivity(intent);
                handleMinorsResult(TURN_OFF, 0, "success");
            } else {
                handleMinorsResult(TURN_OFF, 7, "not support minors");
            }
        } catch (Exception e) {
            MSDKLog.e("", "turnOff error: " + e.getMessage());
            handleMinorsResult(TURN_OFF, -1, e.getMessage());
        }
    }

    /**
     * The result code arrives asynchronously through the Messenger passed in the extras and is
     * handled on the main looper, then sent to JS as the verifyCredential ret.
     */
    public static void verifyCredential() {
        try {
            Intent intent = new Intent(ACTION_PARENTAL_CREDENTIAL_CONFIRM);
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // getInt returns 0 when the result key is absent, so a message without the key
                    // is reported as code 0.
                    int code = msg.getData().getInt(KEY_AUTHENTICATION_RESULT_CODE);
                    MSDKLog.d("", "verify Credential result: " + code);
                    handleMinorsResult(VERIFY_CREDENTIAL, code, "verify credential result");
                }
            };
            intent.putExtra(KEY_AUTHENTICATION_MESSENGER, new Messenger(handler));
            MSDKPlatform.getActivity().startActivityForResult(intent, REQUEST_PARENTAL_CREDENTIAL_CONFIRM);
        } catch (Exception e) {
            // Unlike turnOn and turnOff, a failure here is only logged, and no result reaches JS.
            MSDKLog.e("", "verifyCredential error: " + e.getMessage());
        }
    }

    /**
     * Each turnOn, turnOff or verifyCredential outcome is sent as the strings method, ret and msg.
     * msg may be null when an exception carries no message.
     */
    private static void handleMinorsResult(String method, int ret, String data) {
        HashMap<String, String> minorMap = new HashMap<String, String>();
        minorMap.put("method", method);
        minorMap.put("ret", String.valueOf(ret));
        minorMap.put("msg", data);
        MSDKPIXMessageUtils.sendMsgToJs("", MODULE_NAME, minorMap);
    }
}

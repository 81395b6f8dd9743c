/*
 * Records each host callback as one text line in arrival order, so tests can compare host reports
 * as plain string lists. The raw prefix tells string-keyed reports apart from VendorKey ones.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

import java.util.ArrayList;
import java.util.List;

/** Plays the host SDK's callback: records each report as one line. */
class RecordingCallback implements VendorBridgeHost.Callback {

    final List<String> calls = new ArrayList<>();

    @Override
    public void onConnectSuccess(VendorBridge bridge) {
        calls.add("connect " + bridge.getBridgeType().getName());
    }

    @Override
    public void onUpdatePhoneInfo(VendorKey key, String value) {
        calls.add(key + "=" + value);
    }

    @Override
    public void onUpdatePhoneInfo(String key, String value) {
        calls.add("raw " + key + "=" + value);
    }
}

package com.belmeno.mgpa.vendor.utils;

/**
 * Hands the content the KOG service sends to its bridge.
 */
public final class KogCallback {

    private final VendorBridge bridge;

    public KogCallback(VendorBridge bridge) {
        this.bridge = bridge;
    }

    public void onContent(String content) {
        bridge.receiveContent(content);
    }
}

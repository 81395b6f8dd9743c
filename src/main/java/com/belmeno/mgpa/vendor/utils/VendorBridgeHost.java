package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

/**
 * Holds the callback that the vendor bridges and SamsungSpaCallback report to.
 */
public class VendorBridgeHost {

    public interface Callback {
        void onConnectSuccess(VendorBridge bridge);

        void onUpdatePhoneInfo(VendorKey key, String value);

        /** Phone info under a key that no VendorKey names. */
        void onUpdatePhoneInfo(String key, String value);
    }

    public Callback callback;
}

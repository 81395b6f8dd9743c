package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

/**
 * The key name each bit flag of the vivo socket stands for: the keys the KOG binder service
 * reports. Bits 0, 3 and 4 stand for no key.
 */
public final class VendorKeyNames {

    private static final String[] NAMES = {
            "",
            VendorKey.DEVICE_TEMP.getKeyStr(),
            VendorKey.FREQUENCY_LEVEL.getKeyStr(),
            "",
            "",
            VendorKey.UNIQUE_ID.getKeyStr(),
            VendorKey.SuperResolution.getKeyStr(),
            VendorKey.FrameInterpolation.getKeyStr()
    };

    public static String nameOf(int flag) {
        return NAMES[BitFlags.category(flag)];
    }
}

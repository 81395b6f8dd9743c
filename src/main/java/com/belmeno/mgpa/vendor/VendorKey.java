package com.belmeno.mgpa.vendor;

/**
 * The phone info keys the bridges report, each under the name the vendor services use for it.
 */
public enum VendorKey {
    STRATEGY_SUPPORT("StrategySupport"),
    TEMPERATURE_LEVEL("TemperatureLevel"),
    DEVICE_TEMP("DeviceTemp"),
    FREQUENCY_LEVEL("FrequencyLevel"),
    UNIQUE_ID("UniqueId"),
    FrameInterpolation("FrameInterpolation"),
    SuperResolution("SuperResolution"),
    SPA_PERF_CONFIG("SpaPerfConfig"),
    UNKNOWN("Unknown");

    private final String keyStr;

    VendorKey(String keyStr) {
        this.keyStr = keyStr;
    }

    public String getKeyStr() {
        return keyStr;
    }

    /**
     * A name that no key has gives UNKNOWN.
     */
    public static VendorKey getVendorKey(String keyStr) {
        for (VendorKey key : values()) {
            if (key.keyStr.equals(keyStr)) {
                return key;
            }
        }
        return UNKNOWN;
    }
}

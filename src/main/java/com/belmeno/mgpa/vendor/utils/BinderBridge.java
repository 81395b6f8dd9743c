package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

/**
 * A bridge to the KOG binder service of KogBinderClient.
 */
public abstract class BinderBridge extends VendorBridge {

    @Override
    public VendorErrCode isAvailable() {
        if (!KogBinderClient.ServiceHolder.service().isAlive()) {
            return VendorErrCode.BINDER_SERVICE_NOT_FOUND;
        }
        return VendorErrCode.SUCCESS;
    }

    /**
     * The service's value for key, or defaultValue when it gives none.
     */
    public String getSystemData(VendorKey key, String defaultValue) {
        String value = KogBinderClient.ServiceHolder.service().getSystemData(key.getKeyStr());
        return value != null ? value : defaultValue;
    }
}

/*
 * Handles a vivo binder connection. When the binder is available, checkVendorServer registers a
 * KogCallback through KogBinderClient and reports the initial strategy support. receiveContent
 * then parses each JSON message from the service: strategy-support messages are forwarded whole,
 * and other messages are split into fields and routed by dispatchKey.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

public final class VivoKogBinderBridge extends BinderBridge {

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_KOG_BINDER;
    }

    /**
     * Translates a field name into the VendorKey passed on. FREQUENCY_LEVEL is reported as
     * TEMPERATURE_LEVEL, and names with no case here are forwarded under their raw string.
     */
    private void dispatchKey(String key, String value) {
        switch (VendorKey.getVendorKey(key)) {

            case DEVICE_TEMP:
                this.callback.onUpdatePhoneInfo(VendorKey.DEVICE_TEMP, value);
                break;
            case FREQUENCY_LEVEL:
                this.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                break;
            case UNIQUE_ID:
                this.callback.onUpdatePhoneInfo(VendorKey.UNIQUE_ID, value);
                break;
            case FrameInterpolation:
                this.callback.onUpdatePhoneInfo(VendorKey.FrameInterpolation, value);
                break;
            case SuperResolution:
                this.callback.onUpdatePhoneInfo(VendorKey.SuperResolution, value);
                break;
            default:
                this.callback.onUpdatePhoneInfo(key, value);
                break;

        }
    }

    @Override
    public final void checkVendorServer() {
        VendorErrCode errCode = isAvailable();
        if (errCode == VendorErrCode.SUCCESS) {
            LogUtil.debug("vivo kog binder is available.");
            callback.onConnectSuccess(this);
            // Registration flags default to 2 when the configured value is missing or not a
            // number, since parseInt's failure is swallowed.
            int flags = 2;
            try {
                flags = Integer.parseInt(ConfigUtil.getVivoGameFlags());
            } catch (Exception e) {
                //Do nothing
            }
            // The callback is placed in the shared holder first, so it is in place before the
            // service is asked to register.
            KogCallback kogCallback = new KogCallback(this);
            KogBinderClient.holder.callbackHolder.callback = kogCallback;
            KogBinderClient.ServiceHolder.service().register("callback_register", flags, new KogBinderClient.RegisterCallback());

            callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, getSystemData(VendorKey.STRATEGY_SUPPORT, ""));

        } else {
            LogUtil.debug("vivo kog binder is not available. err: " + errCode.getStringCode());
        }
        // Runs on both outcomes, after any connection and registration.
        checkSuccessor();
    }

    @Override
    public final void receiveContent(String content) {
        try {
            LogUtil.debug("vivo kog binder type: %s, receive content: %s", VendorBridgeType.VIVO_KOG_BINDER.getName(), content);
            JSONObject jsonObject = new JSONObject(content);

            // Any of the three markers makes the whole raw content the STRATEGY_SUPPORT value, and
            // no field is dispatched in that case.
            if (jsonObject.has("IsSupport") || jsonObject.has("SupportFunc") || jsonObject.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
            } else {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    dispatchKey(key, value);
                }
            }
        } catch (Exception e) {
            LogUtil.debug("vivo binder content parse json exception.");
        }
    }
}

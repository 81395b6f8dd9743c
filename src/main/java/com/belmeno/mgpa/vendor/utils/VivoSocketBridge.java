/*
 * Reads vivo performance data from the local socket named by getSocketName and forwards it to the
 * callback. receiveContent parses each JSON message: strategy-support messages are forwarded
 * whole, and every other field goes to dispatchSocketKey, which picks the VendorKey by matching
 * the field name against the BitFlags flags.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

public final class VivoSocketBridge extends SocketBridge {
    @Override
    public final String getSocketName() {
        return "perfsdkmon";
    }

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_SOCKET;
    }

    public final void dispatchSocketKey(String socketKey, String socketValue) {
        // mask starts at 1 and is replaced by the first flag whose VendorKeyNames name equals the
        // key; an unmatched key keeps 1.
        int mask = 1;
        for (int flag : BitFlags.flags(8)) {
            String key = VendorKeyNames.nameOf(flag);
            if (key.equals(socketKey)) {
                mask = flag;
                break;
            }
        }
        // The category of mask picks the reported key, and categories without a case send the raw
        // field name. Case order does not matter, since each case ends with break.
        switch (BitFlags.category(mask)) {
            case 1:
                callback.onUpdatePhoneInfo(VendorKey.DEVICE_TEMP, socketValue);
                break;
            case 2:
                callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, socketValue);
                break;
            case 5:
                callback.onUpdatePhoneInfo(VendorKey.UNIQUE_ID, socketValue);
                break;
            case 7:
                callback.onUpdatePhoneInfo(VendorKey.FrameInterpolation, socketValue);
                break;
            case 6:
                callback.onUpdatePhoneInfo(VendorKey.SuperResolution, socketValue);
                break;
            default:
                callback.onUpdatePhoneInfo(socketKey, socketValue);
                break;

        }
    }

    @Override
    public final void receiveContent(String content) {
        try {
            LogUtil.debug("vivo socket type: %s, receive content: %s", VendorBridgeType.VIVO_SOCKET.getName(), content);
            JSONObject jsonObject = new JSONObject(content);
            // Same markers as the binder bridge: any of them forwards the whole content as
            // STRATEGY_SUPPORT.
            if (jsonObject.has("IsSupport") || jsonObject.has("SupportFunc") || jsonObject.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
            } else {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    dispatchSocketKey(key, value);
                }
            }
        } catch (Exception e) {
            LogUtil.debug("vivo socket content parse json exception.");
        }
    }
}

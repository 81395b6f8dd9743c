/*
 * Receives Samsung game-service callbacks and forwards the performance configuration to the host
 * bridge's callback as SPA_PERF_CONFIG. A "rpic_set" field takes precedence and ends handling.
 * Otherwise the field named by SPA_PERF_CONFIG's key string is used, and a message with neither
 * field forwards nothing.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.samsung.android.game.gamelibnew.GameServiceHelper;

import org.json.JSONObject;

public final class SamsungSpaCallback implements GameServiceHelper.ToTGPACallback {

    public final VendorBridgeHost bridge;

    public SamsungSpaCallback(VendorBridgeHost bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void totgpa(String content) {
        try {
            LogUtil.debug("samsung scenesdk: spa callback: %s", content);
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("rpic_set")) {
                bridge.callback.onUpdatePhoneInfo(VendorKey.SPA_PERF_CONFIG, jsonObject.getString("rpic_set"));
                return;
            }
            VendorKey key = VendorKey.SPA_PERF_CONFIG;
            if (jsonObject.has(key.getKeyStr())) {
                bridge.callback.onUpdatePhoneInfo(key, jsonObject.getString(key.getKeyStr()));
            }
        } catch (Exception e) {
            LogUtil.debug("samsung scenesdk: spa callback exception. ");
        }
    }
}

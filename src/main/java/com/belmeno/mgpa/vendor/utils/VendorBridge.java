package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;

import java.util.HashMap;

/**
 * One vendor's performance service. Bridges form a chain: each checks its own service, then hands
 * the check on to its successor. A bridge without an SSP or game info channel keeps the defaults.
 */
public abstract class VendorBridge extends VendorBridgeHost {

    public VendorBridge successor;

    public abstract VendorBridgeType getBridgeType();

    public abstract VendorErrCode isAvailable();

    public abstract void checkVendorServer();

    public String getSSPHardwareData() {
        return "ERROR";
    }

    public boolean isSSPAvailable() {
        return false;
    }

    public void updateGameInfo(String jsonStr) {
    }

    public void updateGameInfo(int gameKey, String value) {
    }

    public void updateGameInfo(HashMap<Integer, String> infoMap) {
    }

    public void updateGameInfoToSSP(int gameKey, String value) {
    }

    public void updateGameInfoToSSP(HashMap<Integer, String> infoMap) {
    }

    /** Content the vendor service sends to the game. */
    public void receiveContent(String content) {
    }

    protected void checkSuccessor() {
        if (successor != null) {
            successor.checkVendorServer();
        }
    }
}

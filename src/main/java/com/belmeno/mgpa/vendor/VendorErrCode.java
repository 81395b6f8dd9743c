/*
 * Lists the results a bridge's isAvailable check can give, each with a string code; SocketBridge
 * logs that code when a check does not succeed.
 */
package com.belmeno.mgpa.vendor;

/**
 * Results of a bridge's availability check.
 */
public enum VendorErrCode {
    SUCCESS("0"),
    HUAWEI_GAMEKIT_NOT_SUPPORT("-1"),
    BINDER_SERVICE_NOT_FOUND("-2"),
    SOCKET_CONNECT_FAILED("-3");

    private final String stringCode;

    VendorErrCode(String stringCode) {
        this.stringCode = stringCode;
    }

    public String getStringCode() {
        return stringCode;
    }
}

/*
 * Names each kind of vendor bridge by a lowercase string, which getName returns and SocketBridge
 * puts in its log lines.
 */
package com.belmeno.mgpa.vendor;

public enum VendorBridgeType {
    HUAWEI("huawei"),
    VIVO_KOG_BINDER("vivo_kog_binder"),
    VIVO_SOCKET("vivo_socket");

    private final String name;

    VendorBridgeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

/*
 * Connects to the vendor's socket during the check. On success it reports the bridge to callback
 * and reads lines from the socket on a new thread, calling receiveContent once per line.
 * isAvailable both tests and opens the connection, and the socket it keeps is the one
 * checkVendorServer hands to startReading. After its own check, successful or not, the check moves
 * on to the successor.
 */
package com.belmeno.mgpa.vendor.utils;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.belmeno.mgpa.vendor.VendorErrCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * A bridge to a vendor service listening on a local socket named getSocketName() in the abstract
 * namespace. Each line the service writes is handed to receiveContent.
 */
public abstract class SocketBridge extends VendorBridge {

    /**
     * Set only by a successful isAvailable; a later failed check leaves the earlier socket in
     * place.
     */
    private LocalSocket socket;

    public abstract String getSocketName();

    @Override
    public VendorErrCode isAvailable() {
        LocalSocket localSocket = new LocalSocket();
        try {
            localSocket.connect(new LocalSocketAddress(getSocketName(), LocalSocketAddress.Namespace.ABSTRACT));
        } catch (IOException e) {
            // Closing the socket that failed to connect frees its file descriptor; a failure to
            // close changes nothing, so it is ignored.
            try {
                localSocket.close();
            } catch (IOException ignored) {
            }
            return VendorErrCode.SOCKET_CONNECT_FAILED;
        }
        socket = localSocket;
        return VendorErrCode.SUCCESS;
    }

    @Override
    public void checkVendorServer() {
        VendorErrCode errCode = isAvailable();
        if (errCode == VendorErrCode.SUCCESS) {
            LogUtil.debug("%s socket is available.", getBridgeType().getName());
            // callback has to be set before the check, because onConnectSuccess is called on it
            // directly.
            callback.onConnectSuccess(this);
            startReading(socket);
        } else {
            LogUtil.debug("%s socket is not available. err: %s", getBridgeType().getName(), errCode.getStringCode());
        }
        // Runs right after the reader thread starts, so the successor's check does not wait for
        // any content.
        checkSuccessor();
    }

    /** Reads on a thread of its own until the service closes the socket. */
    private void startReading(final LocalSocket localSocket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the reader, and with it the socket's input stream,
                // when the loop ends or fails.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(localSocket.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    // readLine returns null once the service closes its end, which ends the
                    // thread; each line is passed on without its line terminator.
                    while ((line = reader.readLine()) != null) {
                        receiveContent(line);
                    }
                } catch (IOException e) {
                    LogUtil.error("%s socket read failed: %s", getBridgeType().getName(), e);
                }
                LogUtil.debug("%s socket closed.", getBridgeType().getName());
            }
        }, getSocketName()).start();
    }
}

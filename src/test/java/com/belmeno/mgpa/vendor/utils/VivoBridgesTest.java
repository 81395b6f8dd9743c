/*
 * Checks the two phone-service bridges: the socket bridge connecting and reporting each line it
 * reads, and both bridges sending the same host reports for the same content. PhoneSocket replaces
 * LocalSocket's connect, input stream and close. It answers from a static map of service names to
 * text, which setUp empties before each test.
 */
package com.belmeno.mgpa.vendor.utils;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Plays the host SDK and the vivo services. The KOG binder service can't be reached here; the
 * socket service is played through PhoneSocket, as Robolectric creates no real local socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VivoBridgesTest.PhoneSocket.class)
public class VivoBridgesTest {

    /** A LocalSocket reaching the phone's services: each abstract name sends its text, then closes. */
    @Implements(LocalSocket.class)
    public static class PhoneSocket {
        static final Map<String, String> services = new HashMap<>();
        private InputStream input;

        @Implementation
        protected void connect(LocalSocketAddress address) throws IOException {
            // Only names in the abstract namespace are looked up. Any other namespace or an
            // unlisted name fails as a refused connection, which is how a missing service shows.
            String text = address.getNamespace() == LocalSocketAddress.Namespace.ABSTRACT ? services.get(address.getName()) : null;
            if (text == null) {
                throw new IOException("Connection refused");
            }
            // The reader sees the whole text and then end of stream, as if the service closed
            // after sending.
            input = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }

        @Implementation
        protected InputStream getInputStream() {
            return input;
        }

        @Implementation
        protected void close() {
        }
    }

    private final RecordingCallback host = new RecordingCallback();

    @Before
    public void setUp() {
        // The map is static, so a service added in one test would otherwise still answer in the
        // next.
        PhoneSocket.services.clear();
    }

    @Test
    public void socketBridgeConnectsAndReportsEachLine() throws InterruptedException {
        // Two newline-ended JSON lines, each expected to be reported on its own.
        PhoneSocket.services.put("perfsdkmon", "{\"DeviceTemp\":\"40\"}\n{\"IsSupport\":1}\n");
        VivoSocketBridge socket = new VivoSocketBridge();
        socket.callback = host;

        socket.checkVendorServer();
        // The bridge reads on a thread named after the service, and joining it for up to 5 seconds
        // waits until both lines are read. A thread that has already ended isn't listed, and its
        // reports are then already recorded.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("perfsdkmon")) {
                thread.join(5000);
            }
        }

        assertEquals(Arrays.asList("connect vivo_socket", "DEVICE_TEMP=40", "STRATEGY_SUPPORT={\"IsSupport\":1}"), host.calls);
    }

    /** The socket's bit categories must name the same keys the binder dispatches. */
    @Test
    public void receiveContentReportsSupportWholeOtherwisePerKeyAlike() {
        for (VendorBridge bridge : new VendorBridge[]{new VivoKogBinderBridge(), new VivoSocketBridge()}) {
            host.calls.clear();
            bridge.callback = host;

            bridge.receiveContent("{\"SupportFunc\":\"fps\"}");
            bridge.receiveContent("{\"DeviceTemp\":\"41\",\"FrequencyLevel\":\"2\",\"UniqueId\":\"u1\","
                    + "\"SuperResolution\":\"0\",\"FrameInterpolation\":\"1\",\"TemperatureLevel\":\"3\",\"Fan\":\"on\"}");
            // Cut-off JSON is dropped without a report.
            bridge.receiveContent("{\"DeviceTemp\":");

            // FrequencyLevel, not TemperatureLevel, gives TEMPERATURE_LEVEL, while
            // TemperatureLevel and Fan go through raw. The bridge's type name labels a failure.
            assertEquals(bridge.getBridgeType().getName(), Arrays.asList(
                    "STRATEGY_SUPPORT={\"SupportFunc\":\"fps\"}",
                    "DEVICE_TEMP=41",
                    "TEMPERATURE_LEVEL=2",
                    "UNIQUE_ID=u1",
                    "SuperResolution=0",
                    "FrameInterpolation=1",
                    "raw TemperatureLevel=3",
                    "raw Fan=on"), host.calls);
        }
    }
}

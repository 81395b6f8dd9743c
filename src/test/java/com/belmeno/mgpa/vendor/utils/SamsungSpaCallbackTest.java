/*
 * Checks which SPA performance setting the callback forwards to the host through the
 * VendorBridgeHost.
 */
package com.belmeno.mgpa.vendor.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Plays the host SDK and the Samsung phone sending SPA content.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungSpaCallbackTest {

    @Test
    public void totgpaRelaysThePerfConfigPreferringRpicSet() {
        RecordingCallback host = new RecordingCallback();
        VendorBridgeHost bridge = new VendorBridgeHost();
        bridge.callback = host;
        SamsungSpaCallback spa = new SamsungSpaCallback(bridge);

        spa.totgpa("{\"SpaPerfConfig\":\"b\"}");
        spa.totgpa("{\"rpic_set\":\"a\",\"SpaPerfConfig\":\"b\"}");
        spa.totgpa("{\"other\":\"c\"}");
        spa.totgpa("not json");
        spa.totgpa(null);

        // Only two reports arrive: rpic_set wins over SpaPerfConfig when both are present. Content
        // without either key, text that isn't JSON and null are all ignored without throwing.
        assertEquals(Arrays.asList("SPA_PERF_CONFIG=b", "SPA_PERF_CONFIG=a"), host.calls);
    }
}

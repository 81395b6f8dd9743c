/*
 * Checks DeviceMetrics getters against this machine's /proc and /sys files, Robolectric's
 * connectivity and battery state, and a StatFs registered for the data directory. The storage
 * figure is registered before RunningGame.launch, since it is read when the game class loads.
 * Battery values are only picked up after registerBatteryService, from the sticky battery
 * broadcast already sent.
 */
package com.tencent.fifamobile;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The DeviceMetrics / GPUMetrics getters the engine calls, answered from this machine and Robolectric's device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMetricsTest {
    private FifaMainActivity game;

    @Before
    public void start() {
        // the device's data partition: 2048 free blocks of 4 kB (read when the game class loads)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 2048, 1024);
        game = RunningGame.launch();
    }

    @Test
    public void memoryCoresAbisStorageNetworkAndGpu() throws Exception {
        // The expected total comes from the host's own meminfo, so the assertion holds on any
        // machine that runs the test.
        Matcher memTotal = Pattern.compile("MemTotal:\\s*(\\d+) kB").matcher(Files.readString(Paths.get("/proc/meminfo")));
        memTotal.find();
        assertEquals(Integer.parseInt(memTotal.group(1)), DeviceMetrics.getTotalMemoryInKB());
        // Counts the cpuN directories on the host, which the getter is expected to count the same
        // way.
        File[] cores = new File("/sys/devices/system/cpu").listFiles((dir, name) -> name.matches("cpu[0-9]+"));
        assertEquals(cores.length, DeviceMetrics.getNumCpuCores());
        // A single ABI, followed by a newline.
        assertEquals("arm64-v8a\n", DeviceMetrics.getSupportedABIS());
        // 8192 kB is 2048 blocks times 4 kB.
        assertEquals(8192, DeviceMetrics.getTotalStorageSizeInKB());

        // Robolectric's default network answers "4G". Registering a connected Wi-Fi network info
        // changes the answer to "WiFi".
        assertEquals("4G", DeviceMetrics.getNetworkConnectionType());
        shadowOf(game.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WiFi", DeviceMetrics.getNetworkConnectionType());

        // this machine has no /sys/kernel/gpu
        DeviceMetrics.refreshAppGpuUsage();
        // With no GPU file to read, the refresh leaves usage at 0.
        assertEquals(0f, DeviceMetrics.getAppGpuUsage(), 0f);
    }

    @Test
    public void batteryIsReadOnceRegistered() {
        game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast is sticky but nothing is listening yet, so the percent is still 0.
        assertEquals(0f, DeviceMetrics.getBatteryPercent(), 0f);

        // Registering receives the sticky intent: level 45 of scale 100 gives 45%, temperature 312
        // gives 31.2, and voltage 4200 gives 4.2.
        DeviceMetrics.registerBatteryService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45f, DeviceMetrics.getBatteryPercent(), 0.01f);
        assertEquals(31.2f, DeviceMetrics.getTemperature(), 0.01f);
        assertEquals(4.2f, DeviceMetrics.getVoltageValue(), 0.01f);
    }
}

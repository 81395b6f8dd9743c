/*
 * Collects device, process, battery and network metrics for an Android app and keeps them in
 * static fields that simple getters return. initCpuMetrics reads the fixed hardware facts once:
 * CPU features, core count, frequency limits, BogoMIPS, memory and storage. initGpuMetrics stores
 * the GL strings. Changing values are updated only by the explicit refresh and register calls or
 * by the battery receiver, so each must run before its getter gives fresh data. System files are
 * read directly first, with a cat subprocess as fallback. Throttling figures also depend on
 * initCpuMetrics having set the core count and per-core maximum frequencies.
 */
package com.tencent.fifamobile;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

public class DeviceMetrics {
    /**
     * Format strings whose %d is the zero-based core index, so core 2 gives the cpu2 directory.
     */
    private static final String  CUR_FREQUENCY_FILE = "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_cur_freq";
    private static final String  MAX_FREQUENCY_FILE = "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq";
    private static final String  MIN_FREQUENCY_FILE = "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_min_freq";
    private static final String  CPU_INFO_FILE = "/proc/cpuinfo";
    private static final String  MEM_INFO_FILE = "/proc/meminfo";
    /**
     * These patterns are used with Scanner.findWithinHorizon, and group 1 captures the number.
     * Each needs the trailing newline to match, so a value on the last line with no newline is not
     * found.
     */
    private static final String  MEMTOTAL_PATTERN = "MemTotal[\\s]*:[\\s]*(\\d+)[\\s]*kB\n";
    private static final String  MEMFREE_PATTERN = "MemFree[\\s]*:[\\s]*(\\d+)[\\s]*kB\n";
    private static final String  BOGOMIPS_PATTERN = "BogoMIPS[\\s]*:[\\s]*(\\d+\\.\\d+)[\\s]*\n";

    /**
     * gatherCpuSpeed appends one entry per core, in core order, so index i belongs to cpu i. The
     * min and max getters return element 0, which is cpu0.
     */
    private static ArrayList<Integer>  minCpuFrequencyInKHz = new ArrayList<Integer>();
    private static ArrayList<Integer>  maxCpuFrequencyInKHz = new ArrayList<Integer>();
    /**
     * -1 means the value was never read or could not be parsed.
     */
    private static int   freeMemoryInKB = -1, totalMemoryInKB = -1;
    private static long  totalStorageSizeInKB = -1;
    /**
     * Stays 1 if the /sys CPU directory cannot be listed.
     */
    private static int numCores = 1;
    private static float bogoMips = -1;
    private static boolean isNeonAvailable = false;
    private static boolean isX86 = false;
    private static String cpuModel = "Unknown";
    private static boolean isArm64 = false;
    private static String supportedABIs = "";

    /**
     * Set by refreshMemoryInfoSnapshot. Every snapshot getter returns 0 while it is null.
     */
    private static Debug.MemoryInfo memoryInfoSnapshot;

    private static float cpuUsage = 0.0f;
    /**
     * refreshCpuThrottlingPercent replaces this list with a new one instead of changing it, so
     * readers see either the old list or the new one, never a half-filled list.
     */
    private static ArrayList<Float> cpuThrottlingPercent = new ArrayList<Float>();
    /**
     * Timestamp in milliseconds of the last top run. Together with TOP_CACHE_INTERVAL it limits
     * top to one run per 5000 ms.
     */
    private static long      topLastRun = 0;
    private static final long TOP_CACHE_INTERVAL = 5000;
    private static String[]  topCachedData = null;

    /**
     * Traffic baselines. A value of 0 means no baseline has been captured yet, and the next
     * traffic getter call records one.
     */
    private static long initUploadSize = 0, initDownloadSize = 0;
    private static float deviceTemperature = 0.0f, deviceBatteryPercent = 0.0f;
    private static float icurrentValue = 0.0f, voltageValue = 0.0f;

    // battery info
    private static boolean batteryServiceRegistered = false;
    private static long coldStartTime = 0;
    /**
     * Handles ACTION_BATTERY_CHANGED once registerBatteryService registers it, and overwrites the
     * battery fields on each broadcast.
     */
    private static BroadcastReceiver broadcastreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The temperature extra is in tenths of a degree Celsius, so 352 becomes 35.2.
            DeviceMetrics.deviceTemperature = (float)(intent.getIntExtra("temperature", 0) * 0.1);
            // get battery level
            int level = intent.getIntExtra("level", 0);
            // get battery capacity
            int scale = intent.getIntExtra("scale", 1);
            // The scale check avoids dividing by zero. For example, level 45 with scale 100 gives
            // 45.0 percent, and a scale of 0 keeps the previous percent.
            if (scale > 0)
                DeviceMetrics.deviceBatteryPercent = (level / (float)scale)*100.0f;

            icurrentValue = DeviceMetrics.calNowCurrentValue(context);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // The voltage extra is in millivolts, so 4012 becomes 4.012 volts.
            voltageValue = (float) voltage / 1000.0f;
        }
    };

    /**
     * x86 and arm64 count as NEON-capable even without a "neon" keyword. All three flags stay
     * false until initCpuMetrics has run.
     */
    public static boolean isNeonSupported() {
        return isNeonAvailable || isX86 || isArm64;
    }

    /**
     * Reports cpu0 only. Returns 0 before initCpuMetrics or when no frequency was read.
     */
    public static int getCPUFrequencyMinInKHz() {
        if (!minCpuFrequencyInKHz.isEmpty())
            return minCpuFrequencyInKHz.get(0);
        else
            return 0;
    }

    public static int getCPUFrequencyMaxInKHz() {
        if (!maxCpuFrequencyInKHz.isEmpty())
            return maxCpuFrequencyInKHz.get(0);
        else
            return 0;
    }

    public static int getFreeMemoryInKB() {
        return freeMemoryInKB;
    }

    public static int getTotalMemoryInKB() {
        return totalMemoryInKB;
    }

    /**
     * Needs the main activity instance to be non-null. getProcessMemoryInfo returns one entry per
     * requested pid, so [0] is this process.
     */
    public static void refreshMemoryInfoSnapshot()
    {
        Context activityContext = FifaMainActivity.GetInstance();
        int pids[] = new int[1];
        pids[0] = android.os.Process.myPid();
        memoryInfoSnapshot = (( ActivityManager )activityContext.getSystemService(Context. ACTIVITY_SERVICE) ).getProcessMemoryInfo(pids)[0];
    }

    /**
     * BATTERY_PROPERTY_CURRENT_NOW is in microamperes, so dividing by 1000 gives milliamperes, for
     * example 450000 gives 450.0. Returns 0 when the context or BatteryManager is null or the call
     * throws.
     */
    private static float calNowCurrentValue(final Context context) {
        if (null == context) {
            return 0.0f;
        }
        float icurrentValue = 0.0f;
        try {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (null == bm) {
                return icurrentValue;
            }
            icurrentValue = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            return icurrentValue / 1000.0f;
        } catch (Exception e) {
        }
        return icurrentValue;
    }

    public static float getICurrentValue() {
        return icurrentValue;
    }

    public static float getVoltageValue() {
        return voltageValue;
    }

    /**
     * A NoSuchMethodError, which the platform raises when the method is absent, is caught and
     * gives 0, the same as a missing snapshot.
     */
    private static int getTotalPrivateClean() {
        int pc = 0;
        try {
            if (memoryInfoSnapshot != null) {
                pc = memoryInfoSnapshot.getTotalPrivateClean();
            }
        } catch (NoSuchMethodError e) {
            //Debug.MemoryInfo err
        }
        return pc;
    }

    /**
     * getMemoryStat returns the graphics total as a decimal string in kB. A null value leaves the
     * result at 0.
     */
    private static int getTotalGraphicsInKB() {
        int rv = 0;
        try {
            if (memoryInfoSnapshot != null) {
                String value = memoryInfoSnapshot.getMemoryStat("summary.graphics");
                if (value != null) {
                    rv = Integer.parseInt(value);
                }
            }
        } catch (NoSuchMethodError e) {
            //Debug.MemoryInfo err
        }
        return rv;
    }

    public static int getTotalGraphicsMemoryUsageInKB() {
        return getTotalGraphicsInKB();
    }

    /**
     * Total proportional set size of the process in kB, or 0 before the first snapshot.
     */
    public static int getTotalAppMemoryUsageInKB() {
        return memoryInfoSnapshot != null ? memoryInfoSnapshot.getTotalPss() : 0;
    }

    public static int getTotalCleanPrivateMemoryInKB() {
        return getTotalPrivateClean();
    }
    public static int getTotalDirtyPrivateMemoryInKB() {
        int pd = 0;
        try {
            if (memoryInfoSnapshot != null) {
                pd = memoryInfoSnapshot.getTotalPrivateDirty();
            }
        } catch (NoSuchMethodError e) {
            //Debug.MemoryInfo err
        }
        return pd;
    }
    public static int getTotalCleanSharedMemoryInKB() {
        int sc = 0;
        try {
            if (memoryInfoSnapshot != null) {
                sc = memoryInfoSnapshot.getTotalSharedClean();
            }
        } catch (NoSuchMethodError e) {
            //Debug.MemoryInfo err
        }
        return sc;
    }
    public static int getTotalDirtySharedMemoryInKB() {
        int sd = 0;
        try {
            if (memoryInfoSnapshot != null) {
                sd = memoryInfoSnapshot.getTotalSharedDirty();
            }
        } catch (NoSuchMethodError e) {
            //Debug.MemoryInfo err
        }
        return sd;
    }
    /**
     * Reads the swappable PSS from the snapshot, not getTotalPss, which getTotalAppMemoryUsageInKB
     * uses.
     */
    public static int getTotalPSSMemoryInKB() {
        int pss = 0;
        try {
            if (memoryInfoSnapshot != null) {
                pss = memoryInfoSnapshot.getTotalSwappablePss();
            }
        } catch (NoSuchMethodError e) {
            //Debug.MemoryInfo err
        }
        return pss;
    }

    public static int getUsedMemoryInKB() {
        int pss = 0;
        try {
            if (memoryInfoSnapshot != null) {
                // Sums the three PSS fields, for example 120000 native plus 40000 dalvik plus
                // 80000 other gives 240000 kB.
                pss = memoryInfoSnapshot.nativePss + memoryInfoSnapshot.dalvikPss + memoryInfoSnapshot.otherPss;
            }
        } catch (NoSuchMethodError e) {
            //Debug.MemoryInfo err
        }
        return pss;
    }

    public static int getUsedMemoryImmediatelyInKB() {
        // Takes a new snapshot first, so this value is current but costs a system service call
        // each time.
        refreshMemoryInfoSnapshot();
        return getUsedMemoryInKB();
    }

    public static long getTotalStorageSizeInKB() {
        return totalStorageSizeInKB;
    }

    public static float getCPUBogoMips() {
        return bogoMips;
    }

    public static int getNumCpuCores() {
        return numCores;
    }

    public static String getCPUModel() {
        return cpuModel;
    }

    /**
     * Returns whitespace-split columns of this process's row from top, running top at most once
     * per interval. Between runs it returns the cached array, which is null until a row has been
     * parsed.
     */
    private static String[] getAppTopOutput() {
        long now = System.currentTimeMillis();
        // Example: with the last run at 10000 ms and now at 14000 ms, the difference of 4000 is
        // not above 5000, so the cached array is returned without running top.
        if (now - topLastRun > TOP_CACHE_INTERVAL) {
            // The timestamp is updated before running top, so after a failure the next attempt
            // waits a full interval.
            topLastRun = now;
            try {
                int pid = android.os.Process.myPid();
                Process p = Runtime.getRuntime().exec("top -n 1 -p " + pid);
                BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String output = "";
                // The first five lines are headers. The sixth line read is taken as the process
                // row.
                output = br.readLine();//header line
                output = br.readLine();
                output = br.readLine();
                output = br.readLine();
                output = br.readLine();
                output = br.readLine(); //process line
                br.close();
                p.destroy();
                String []split = output.trim().split("\\s+");
                // Only a row whose first column equals our pid replaces the cache. Any other line
                // leaves the previous data in place.
                if (split[0].equals(pid + "")) {
                    topCachedData = split;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return topCachedData;
    }

    public static float getAppCpuUsage()
    {
        return cpuUsage;
    }

    /**
     * Blocks the calling thread for about one second while sampling. Only a positive result is
     * stored, so an idle or failed sample keeps the last value.
     */
    public static void refreshAppCpuUsage() {
        // With maxValue 100.0 the result equals the tick delta, so 37 ticks of utime plus stime
        // over the second gives 37.0.
        float u = getCpuUsageByPidStat(100.0);
        if (u > 0)
            cpuUsage = u;
    }

    //Linear recovery CPU throttling -> remain linear step
    public static float getCpuThrottlingPercent(int coreIdx) {
        // The list is empty before the first successful refresh. A non-empty list must still hold
        // an entry for coreIdx, or get throws.
        if (cpuThrottlingPercent.isEmpty()) {
            return 0.0f;
        }

        return cpuThrottlingPercent.get(coreIdx);
    }

    //Linear recovery CPU throttling -> remain linear step
    public static void refreshCpuThrottlingPercent() {
        // Starts empty and is filled only when every core has both a current and a maximum
        // frequency, so otherwise an empty list is published.
        ArrayList<Float> tPercents = new ArrayList<Float>();
        try {
            ArrayList<String> sysFileList = new ArrayList<String>();

            for (int i = 0; i < numCores; i++) {
                sysFileList.add(String.format(Locale.ENGLISH, CUR_FREQUENCY_FILE, i));
            }

            ArrayList<Integer> curFListK = readSystemFilesAsIntArray(sysFileList);

            // The maximum frequencies come from gatherCpuSpeed. If that stopped early, the list is
            // shorter than numCores and no percentages are computed.
            if (curFListK.size() >= numCores && maxCpuFrequencyInKHz.size() >= numCores) {
                for (int i = 0; i < numCores; i++) {
                    int curFreK = curFListK.get(i);
                    int maxFreK = maxCpuFrequencyInKHz.get(i);

                    float tPercent = 0.0f;
                    if (maxFreK > 0) {
                        // Example: current 1200000 kHz against maximum 2400000 kHz gives (1 - 0.5)
                        // * 100 = 50 percent throttled. A zero maximum leaves 0.
                        tPercent = (1.0f - (float)curFreK/(float)maxFreK)*100;
                    }
                    tPercents.add(tPercent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read of any core's file keeps the previous list instead of publishing a
            // partial one.
            return;
        }

        cpuThrottlingPercent = tPercents;
    }

    public static float getAppGpuUsage() {
        return GPUMetrics.getGpuUsage();
    }

    public static void refreshAppGpuUsage() {
        GPUMetrics.refreshGpuUsage();
    }

    /**
     * Runs top once and reads the first line that matches the package filters. The CPU column
     * index is taken from a header line containing CPU% or %CPU. Returns -1 when no row matched or
     * on any error.
     */
    private static float getCpuUsageByTop() {
        try {
            String myPackageName = FifaMainActivity.instance.getPackageName();
            String[] command = {"top", "-n", "1"};

            ProcessBuilder pb = new ProcessBuilder(command);

            Process p = pb.start();

            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String output = null;
            String line = null;
            // This default is used when no header line appears before the matching row.
            int cpuTokenIdx = 4;
            while ((line = br.readLine()) != null) {
                if (line.contains("CPU%") || line.contains("%CPU") ) {
                    //dump the top result. such as:
                    // CPU%   PID   THR   VSS    RSS      PCY   UID        Name
                    // 14%  2101   46 2.7G 139.3M  fg root     com.tencent.fifa3.daily
                    //
                    //dump the top result. such as:
                    // PID    USER      VSZ   %CPU  Name
                    // 2101   root     2.9G  12%  com.tencent.fifa3.daily
                    String [] titles = line.trim().split("\\s+");
                    for (int idx = 0; idx < titles.length; ++idx) {
                        String token = titles[idx].toLowerCase();
                        // Every header token containing "cpu" overwrites the index, so the last
                        // such column wins.
                        if (token.contains("cpu")) {
                            cpuTokenIdx = idx;
                        }
                    }
                }
                // The first matching line is used. Lines that also contain the excluded service
                // name are skipped.
                if ((line.contains(myPackageName) || line.contains("com.tencent.fif") ||  line.contains("com.ea.gp.fifam"))&& !line.contains("xg_service_v4")) {
                    output = line;//sometime , can get multi-process info
                    break;
                }
            }
            br.close();
            p.destroy();
            if(output != null) {
                String[] split = output.trim().split("\\s+");
                // The percent sign is removed before parsing, so "14%" becomes 14.0.
                float usage = Float.parseFloat(split[cpuTokenIdx].replace("%", ""));
                return usage;
            }

            return -1.0f;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        return -1.0f;
    }

    /**
     * Samples this process's utime plus stime, sleeps one second, samples again, scales the tick
     * difference by 100 / maxValue and rounds to 2 decimals. Returns 0 on error or when maxValue
     * is not positive.
     */
    private static float getCpuUsageByPidStat(double maxValue) {
        try {
            int pid = android.os.Process.myPid();
            double cpuTime1 = getProcessCpuTime(pid);
            Thread.sleep(1000);
            double cpuTime2 = getProcessCpuTime(pid);
            if (maxValue > 0.0)
                return roundFloat((cpuTime2 - cpuTime1) * 100.0 / (maxValue), 2);

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0.0f;
    }

    @SuppressWarnings("unused")
    private static float gatherCpuUsageByStat() {
        try {
            int pid = android.os.Process.myPid();
            double cpuTime1 = getCpuTime();
            double cpuTime2 = getProcessCpuTime(pid);
            Thread.sleep(1000);
            double cpuTime3 = getCpuTime();
            double cpuTime4 = getProcessCpuTime(pid);
            if ((cpuTime3-cpuTime1) > 0) {
                double cpuUsage = 100.0 * (cpuTime4 - cpuTime2) /(cpuTime3-cpuTime1);
                if( cpuUsage < 0 )
                    cpuUsage = 0;
                if(cpuUsage > 100)
                    cpuUsage = 100.0;
                return roundFloat(cpuUsage, 2);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0.0f;
    }

    /**
     * Returns utime plus stime in clock ticks, taken from fields 14 and 15 (indices 13 and 14) of
     * /proc/<pid>/stat. Returns 0 when the file is missing or unreadable, or when parsing fails.
     */
    private static double getProcessCpuTime(int pid) {
        double cpuTime = 0.0;
        double aPidCpuTime = 0.0;
        String statPath = "/proc/"+ pid +"/stat";

        File procStatFile = new File(statPath);
        if (!procStatFile.exists() || !procStatFile.canRead()) {
            return 0.0;
        }
        BufferedReader statReader = null;
        FileReader fileReader = null;
        try {
            String statLine = null;
            fileReader = new FileReader(procStatFile);
            statReader = new BufferedReader(fileReader, 8192);
            if ((statLine =statReader.readLine()) != null ) {

                String[] split = statLine.split(" ");
                // utime + stime
                aPidCpuTime = Double.valueOf(split[13])+Double.valueOf(split[14]);
            }

            statReader.close();
            fileReader.close();

            cpuTime = aPidCpuTime;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return cpuTime;
    }

    /**
     * Sums every value on the aggregate first line of /proc/stat. That line is written as "cpu"
     * followed by two spaces, so split(" ") gives "cpu", an empty string, and then the numbers,
     * which is why the loop starts at index 2.
     */
    private static double getCpuTime() {
        double cpuTime = 0.0;
        File statFile = new File("/proc/stat");
        if(!statFile.exists() || !statFile.canRead()) {
            Log.d("DeviceMetrics getCpuTime", "can`t read");
            return cpuTime;
        }
        BufferedReader statReader = null;
        FileReader fileReader = null;
        try {
            String statLine = null;
            fileReader = new FileReader(statFile);
            statReader = new BufferedReader(fileReader, 8192);

            if ((statLine = statReader.readLine()) != null) {
                String[] split = statLine.split(" ");
                for (int i = 2; i < split.length; i++) {
                    cpuTime += Double.parseDouble(split[i]);
                }
            }

            statReader.close();
            fileReader.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return cpuTime;
    }

    /**
     * Reads column 5 of the cached top row and converts it to kB. For example, "295M" gives 295 *
     * 1024 = 302080, and a "G" suffix multiplies by 1048576. A value without a suffix is treated
     * as kB. Returns -1 when no row is cached.
     */
    public static int getAppMemoryUsage() {
        String[] split = getAppTopOutput();
        if(split != null) {
            //0    1       2    3 4    5     6       7 8
            //2719 root    10   -10    4G 295M 110024 R 50.0  7.4 353:31.73 petrol-1
            //2719 root    10   -10    4G 318M 110024 R 51.5  7.9 357:20.59 petrol-1 //diff
            //2719 root    10   -10    4G 4.0G 132M 136400 175M 0 SC 0 2 S   0.0 17.7   1:11.93 android.fg
            int rate = 1;
            // The column index assumes the row layout shown above, where the sixth token is the
            // resident size.
            String memSizeStr = split[5];

            if (memSizeStr.endsWith("M")) {
                memSizeStr = memSizeStr.substring(0, memSizeStr.length() - 1);
                rate = 1024;
            } else if (memSizeStr.endsWith("G")) {
                memSizeStr = memSizeStr.substring(0, memSizeStr.length() - 1);
                rate = 1024*1024;
            }

            return (int) (Float.parseFloat(memSizeStr) * rate);
        }
        return -1;
    }

    //GL10 bind ------------ begin

    private static String graphicsRenderer;
    private static String graphicsVendor;
    private static String graphicsVersion;
    private static String graphicsExtensions;

    public static String getGraphicsRenderer() {
        return graphicsRenderer;
    }

    public static String getGraphicsVendor() {
        return graphicsVendor;
    }

    public static String getGraphicsVersion() {
        return graphicsVersion;
    }

    public static String getExtensions() {
        return graphicsExtensions;
    }

    /**
     * glGetString needs the GL context to be current on the calling thread, so this must run where
     * that GL10 is live, such as inside a renderer callback.
     */
    public static void initGpuMetrics(GL10 wrapperGl) {
        gatherGraphicsMetrics(wrapperGl);
    }

    private static void gatherGraphicsMetrics(GL10 glContext) {
        graphicsRenderer = glContext.glGetString(GL10.GL_RENDERER);
        graphicsVendor = glContext.glGetString(GL10.GL_VENDOR);
        graphicsVersion = glContext.glGetString(GL10.GL_VERSION);
        graphicsExtensions = glContext.glGetString(GL10.GL_EXTENSIONS);
    }

    /**
     * Despite its name, this overload stores cs, and the no-argument overload returns it.
     */
    public static void getColdStartTime(long cs)
    {
        coldStartTime = cs;
    }
    public static long getColdStartTime()
    {
        return coldStartTime;
    }

    //GL10 bind ------------ end

    public static void initCpuMetrics() {
        // Order matters: gatherCpuFeatures and gatherCpuCores run before gatherCpuSpeed, which
        // loops over numCores to read per-core frequencies.
        gatherCpuFeatures();
        gatherCpuCores();
        gatherCpuSpeed();

        gatherMemoryMetrics();
        gatherStorageMetrics();
    }

    /**
     * Picks one of two module names from the NEON flag. This gives the non-NEON name until
     * initCpuMetrics has set the feature flags.
     */
    public static String getModuleName() {
        if (DeviceMetrics.isNeonSupported()) {
            return "FIFAMobileNeon";
        } else {
            return "FIFAMobileNonNeon";
        }
    }

    //neon keyword bind ------ begin
    private static String getCPUInfo()
    {
        // Combines the supported ABI list with the /proc/cpuinfo text, so the keyword checks match
        // either source. For example, an ABI of "arm64-v8a" makes isArm64 true.
        StringBuffer sb = new StringBuffer();
        String[] abis = android.os.Build.SUPPORTED_ABIS;
        for(int i=0;i<abis.length;i++){
            sb.append(abis[i]).append("\n");
        }
        if(new File("/proc/cpuinfo").exists()){
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }

                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private static void gatherCpuFeatures()
    {
        String CPUFeatures = getCPUInfo();
        // Plain case-sensitive substring checks over the combined text. "x86" also matches
        // "x86_64".
        isNeonAvailable = CPUFeatures.contains("neon");
        isX86 = CPUFeatures.contains("x86");

        // Splits the text on colons and takes the piece after the first one containing "Hardware"
        // as cpuModel. If no such piece exists, or it is the last piece, cpuModel keeps "Unknown".
        String []split = CPUFeatures.split(":");
        for (int i = 0; i < split.length; i++) {
            int index = split[i].indexOf("Hardware");
            if ( index != -1 ) {
                if (i + 1 < split.length)
                    cpuModel = split[i + 1];
                break;
            }
        }

        isArm64 = CPUFeatures.contains("arm64");
        System.out.println("compari " + CPUFeatures);
        System.out.println("isNeonAvailable " + isNeonAvailable);
        System.out.println("isX86 " + isX86);
        System.out.println("isArm64 " + isArm64);
    }

    /**
     * Must run after gatherCpuCores. An exception on any core stops the loop and leaves both lists
     * shorter than numCores, which makes refreshCpuThrottlingPercent produce an empty list.
     */
    private static void gatherCpuSpeed() {
        try {
            bogoMips = gatherCPUBogoMips();
            for (int core = 0; core < numCores; core++) {
                String minFiles = String.format(java.util.Locale.ENGLISH, MIN_FREQUENCY_FILE, core);

                minCpuFrequencyInKHz.add(readSystemFileAsInt(minFiles));

                String maxFiles = String.format(java.util.Locale.ENGLISH, MAX_FREQUENCY_FILE, core);

                maxCpuFrequencyInKHz.add(readSystemFileAsInt(maxFiles));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Arm kernels write "BogoMIPS" and x86 kernels "bogomips", so the case is ignored. The whole
     * file is searched, as x86 writes the value after a long flags line.
     */
    private static float gatherCPUBogoMips() {
        float bogoMips = -1;
        try {
            // A horizon of 0 makes Scanner search the whole input. Any failure leaves the -1
            // default.
            bogoMips = Float.parseFloat(matchSystemFile(CPU_INFO_FILE, "(?i)" + BOGOMIPS_PATTERN, 0).group(1));
        } catch (Exception ignored) {
        }
        return bogoMips;
    }

    /**
     * Counts directories named cpu followed by digits. The regex excludes entries such as cpufreq
     * and cpuidle. If listFiles returns null, the exception is caught and numCores stays 1.
     */
    private static void gatherCpuCores() {
        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            numCores = files.length;
        } catch(Exception ignored) {
        }
    }

    /**
     * Parses the first line of the file as an int. If the direct read fails or finds no line, it
     * tries cat. Throws only when both attempts fail.
     */
    private static int readSystemFileAsInt(final String file) throws Exception {
        File sysFile = new File(file);

        // Try to read directly first
        if (sysFile.exists() && sysFile.canRead()) {
            BufferedReader bufreader = null;
            try {
                bufreader = new BufferedReader(new FileReader(sysFile));
                String line = bufreader.readLine();
                Log.d("DeviceMetrics", "readSystemFileAsInt: " + file + " -> " + line);
                if (line != null) {
                    return Integer.parseInt(line.trim());
                }
            } catch (Exception ex) {
                // fall back to the subprocess below
                Log.d("DeviceMetrics", "readSystemFileAsInt direct read failed: " + file + " error: " + ex.getMessage());
            } finally {
                if (bufreader != null){
                    try {
                        bufreader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            Log.d("DeviceMetrics", "readSystemFileAsInt cannot read directly: " + file + " exists=" + sysFile.exists() + " canRead=" + sysFile.canRead());
        }

        // Direct read was not possible, read the file through a cat subprocess
        Log.d("DeviceMetrics", "readSystemFileAsInt fallback to cat: " + file);
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("/system/bin/cat", file);
            Process process = processBuilder.start();

            InputStream inputStream = process.getInputStream();
            String valueStr = readFully(inputStream);
            Log.d("DeviceMetrics", "readSystemFileAsInt cat result: " + file + " -> " + valueStr);

            inputStream.close();
            process.destroy();

            // readFully joins all output lines, so single-line sysfs values such as "1804800"
            // parse directly.
            return Integer.parseInt(valueStr);
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    /**
     * Joins lines without separators, so the output "12" then "34" becomes "1234".
     */
    public static final String readFully(InputStream inputStream) throws IOException {
      StringBuilder sb = new StringBuilder();
      Scanner sc = new Scanner(inputStream);
      while(sc.hasNextLine()){
          String tmpStr = sc.nextLine();
          sb.append(tmpStr);
      }
      return sb.toString();
    }

    /**
     * One unreadable file throws and aborts the whole list, so callers get either a value for
     * every file or an exception.
     */
    private static ArrayList<Integer> readSystemFilesAsIntArray(ArrayList<String> sysFileList) throws Exception {
        ArrayList<Integer> sysClks = new ArrayList<Integer>();

        for (String f : sysFileList) {
            int val = readSystemFileAsInt(f);
            sysClks.add(val);
        }

        return sysClks;
    }

    /**
     * Every line must be a decimal integer. A blank or non-numeric line throws
     * NumberFormatException.
     */
    public static final ArrayList<Integer> readArrayListFully(InputStream inputStream) throws IOException {
        ArrayList<Integer> intList = new ArrayList<Integer>();
        Scanner sc = new Scanner(inputStream);
        while(sc.hasNextLine()){
            intList.add(Integer.parseInt(sc.nextLine()));
        }

        return intList;
    }

    /**
     * Returns the first match within searchHorizon characters, where 0 means no limit. Only an
     * IOException on the direct path falls back to cat. A missing pattern in a readable file
     * throws straight away without trying cat.
     */
    private static MatchResult matchSystemFile(final String file, final String toMatch, int searchHorizon) throws Exception {
        File sysFile = new File(file);

        // Try to read directly first
        if (sysFile.exists() && sysFile.canRead()) {
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(sysFile);
                Scanner scanner = new Scanner(fileReader);
                if (scanner.findWithinHorizon(toMatch, searchHorizon) == null) {
                    throw new Exception("Pattern not found in " + file);
                }
                Log.d("DeviceMetrics", "matchSystemFile direct read success: " + file);
                return scanner.match();
            } catch (IOException ex) {
                // fall back to the subprocess below
                Log.d("DeviceMetrics", "matchSystemFile direct read failed: " + file + " error: " + ex.getMessage());
            } finally {
                if (null != fileReader) {
                    try {
                        fileReader.close();
                    }
                    catch (IOException ignored) {
                    }
                }
            }
        } else {
            Log.d("DeviceMetrics", "matchSystemFile cannot read directly: " + file + " exists=" + sysFile.exists() + " canRead=" + sysFile.canRead());
        }

        // Direct read was not possible, read the file through a cat subprocess
        Log.d("DeviceMetrics", "matchSystemFile fallback to cat: " + file);
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("/system/bin/cat", file);
            Process process = processBuilder.start();

            InputStream inputStream = process.getInputStream();
            Scanner scanner = new Scanner(inputStream);

            boolean foundMatch = scanner.findWithinHorizon(toMatch, searchHorizon) != null;

            inputStream.close();
            process.destroy();

            if (!foundMatch) {
                throw new Exception("Pattern not found in " + file);
            }

            Log.d("DeviceMetrics", "matchSystemFile cat success: " + file);
            return scanner.match();
        } catch (IOException ex) {
            // Both direct and sub-process reads failed
            throw new Exception(ex);
        }
    }

    private static void gatherMemoryMetrics() {
        try {
            // MemTotal and MemFree are near the start of /proc/meminfo, so a 1000-character
            // horizon is enough and the rest of the file is not scanned.
            MatchResult result = matchSystemFile(MEM_INFO_FILE, MEMTOTAL_PATTERN, 1000);

            // Each pattern has exactly one group, so this holds whenever a match is returned.
            if (result.groupCount() > 0) {
                totalMemoryInKB = Integer.parseInt(result.group(1));
            }

            result = matchSystemFile(MEM_INFO_FILE, MEMFREE_PATTERN, 1000);

            if (result.groupCount() > 0) {
                freeMemoryInKB = Integer.parseInt(result.group(1));
            }

            //GetActivityManager.
            if (totalMemoryInKB <= 0) {
                Context activityContext = FifaMainActivity.GetInstance();
                if (activityContext != null) {
                    ActivityManager activityManager = (ActivityManager) activityContext.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(mi);
                    totalMemoryInKB = (int) (mi.totalMem / 1024);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the larger free space of external storage and the data partition, in kB. Either
     * lookup that fails counts as 0.
     */
    private static void gatherStorageMetrics() {
        long externalSize = 0;
        long internalSize = 0;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getFreeBlocks();
            // Dividing the block count before multiplying keeps the result in kB and avoids
            // overflow. For example, 2000000 blocks / 1024 = 1953, and 1953 * 4096 = 7999488. The
            // remainder blocks are dropped.
            externalSize = (availableBlocks/1024) * blockSize;
        }
        catch (Exception ignored) {
        }
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getFreeBlocks();

            internalSize = (availableBlocks/1024) * blockSize;
        } catch (Exception ignored) {
        }
        totalStorageSizeInKB = Math.max(externalSize, internalSize);
    }

    public static String getMAC() {
        // Needs the main activity instance, and unlike most methods here it does not catch
        // exceptions.
        WifiManager wifi = (WifiManager)FifaMainActivity.GetInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifi.getConnectionInfo();
        String mac = wInfo.getMacAddress();
        return mac;
    }

    public static String getNetworkCarrierName() {
        TelephonyManager telephonyManager =  ((TelephonyManager)FifaMainActivity.GetInstance().getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Wi-Fi takes precedence over mobile data. Any mobile connection, including one still
     * connecting, is reported as "4G" whatever its generation. Errors give "None".
     */
    public static String getNetworkConnectionType() {
        String type = "None";
        try {
            ConnectivityManager connMgr = (ConnectivityManager) FifaMainActivity.GetInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifi != null && wifi.isConnected()) {
                type = "WiFi";
            } else if (mobile != null && mobile.isConnectedOrConnecting()) {
                type = "4G";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * True when any network has VPN transport. An exception, such as null capabilities, ends the
     * loop and returns whatever was found so far.
     */
    public static boolean isVPNOn() {
        boolean result = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) FifaMainActivity.GetInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connMgr.getAllNetworks();

            for (int i = 0; i < networks.length; ++i) {
                NetworkCapabilities caps = connMgr.getNetworkCapabilities(networks[i]);
                result = result || caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getExternalFilesDir() {
        File f = FifaMainActivity.GetInstance().getExternalFilesDir(null);
        String path = f.getAbsolutePath();

        return path;
    }

    public static String getPicturesPath() {
        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Concatenating the File adds its path and a trailing separator, so callers can append a
        // file name directly.
        String path = f + File.separator;
        return path;
    }

    /**
     * The first call records the baseline and returns 0. Later calls return kB received since
     * then, for example 1572864 minus 1048576 bytes gives 512.0.
     */
    public static float getNetworkReceivedSizeInKB() {
        int uid = android.os.Process.myUid();
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        if(initDownloadSize==0) {
            initDownloadSize = rxBytes;
        }
        double value = (rxBytes-initDownloadSize)/1024.0;
        return roundFloat(value, 2);
    }

    public static float getNetworkSendSizeInKB() {
        int uid = android.os.Process.myUid();
        long txBytes = TrafficStats.getUidTxBytes(uid);
        if(initUploadSize==0) {
            initUploadSize = txBytes;
        }
        double value = (txBytes-initUploadSize)/1024.0;
        return roundFloat(value, 2);
    }

    /**
     * The flag prevents registering the receiver twice. ACTION_BATTERY_CHANGED is sticky, so the
     * receiver gets the current state at once and then every change.
     */
    public static void registerBatteryService() {
        if (!batteryServiceRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            FifaMainActivity.GetInstance().registerReceiver(broadcastreceiver, filter);

            batteryServiceRegistered = true;
        }
    }

    /**
     * A null receiver returns the last sticky battery intent without registering anything, so this
     * polls once and can be called repeatedly.
     */
    public static void registerPollBatteryService() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = FifaMainActivity.GetInstance().registerReceiver(null, filter);
        if (null != batteryStatus){
            deviceTemperature = (float)(batteryStatus.getIntExtra("temperature", 0) * 0.1);
            int level = batteryStatus.getIntExtra("level", 0);
            int scale = batteryStatus.getIntExtra("scale", 1);
            if (scale > 0)
                deviceBatteryPercent = (level / (float) scale) * 100.0f;
            int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            voltageValue = (float) voltage / 1000.0f;
        }
        icurrentValue = calNowCurrentValue(FifaMainActivity.GetInstance());
    }

    public static float getTemperature() {
        return deviceTemperature;
    }

    public static float getBatteryPercent() {
        return deviceBatteryPercent;
    }

    /**
     * Maps PowerManager thermal status to levels 0 to 3. Returns -1 below Android 10, without a
     * context or PowerManager, for an unknown status, or on error.
     */
    public static int getThermalLevel() {
        // below Android 10
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return -1;
        }
        // for Android 10 and above
        try {
            Context context = FifaMainActivity.GetInstance();
            if (null == context) {
                return -1;
            }

            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if (null == powerManager) {
                return -1;
            }
            int status = powerManager.getCurrentThermalStatus();

            switch (status) {
                case PowerManager.THERMAL_STATUS_NONE:
                case PowerManager.THERMAL_STATUS_LIGHT:
                    return 0;
                case PowerManager.THERMAL_STATUS_MODERATE:
                    return 1;
                case PowerManager.THERMAL_STATUS_SEVERE:
                    return 2;
                case PowerManager.THERMAL_STATUS_CRITICAL:
                case PowerManager.THERMAL_STATUS_EMERGENCY:
                case PowerManager.THERMAL_STATUS_SHUTDOWN:
                    return 3;
                default:
                    return -1;
            }
        }
        catch (Exception e) {
            Log.e("DeviceMetrics", "getThermalLevel failed: " + e.toString());
            return -1;
        }
    }

    public static float roundFloat(double value, int precision) {
        // Going through Double.toString rounds the printed decimal. For example, 2.345 becomes the
        // text "2.345", which rounds half-up to 2.35 at precision 2.
        BigDecimal decimal = new BigDecimal(Double.toString(value));
        return decimal.setScale(precision, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Lists the device's supported ABIs in platform order, each followed by a newline.
     */
    public static String getSupportedABIS() {
        StringBuffer sb = new StringBuffer();
        String[] abis = android.os.Build.SUPPORTED_ABIS;
        for(int i=0;i<abis.length;i++){
            sb.append(abis[i]).append("\n");
        }
        return sb.toString();
    }
}

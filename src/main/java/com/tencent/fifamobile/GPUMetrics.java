/*
 * Samples GPU model, maximum clock, current clock and busy level from kernel sysfs files and turns
 * the last two into a usage figure. initialize, guarded by isInitialized and called on demand by
 * refreshGpuUsage, first probes for a working su shell and then reads model and max clock.
 * readSystemFile reads each file through su when that probe passed, otherwise directly with cat,
 * remembering failed paths in filesFailed. refreshGpuUsage updates the static gpuUsage that
 * getGpuUsage returns; failures are logged and leave earlier values in place.
 */
package com.tencent.fifamobile;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

@SuppressWarnings ("ALL")
public class GPUMetrics {
    private static final String GPU_MODEL_FILE = "/sys/kernel/gpu/gpu_model";
    private static final String GPU_CLOCK_FILE = "/sys/kernel/gpu/gpu_clock";
    private static final String GPU_BUSY_FILE = "/sys/kernel/gpu/gpu_busy";
    private static final String GPU_MAX_CLOCK_FILE = "/sys/kernel/gpu/gpu_max_clock";

    // Paths whose direct read failed once; later non-root reads of them return an empty string at
    // once.
    private static Set<String> filesFailed = new HashSet<>();

    private static boolean isInitialized = false;
    private static boolean isDeviceRoot = false;

    // Starts at 1 so the usage ratio has a non-zero divisor until the max-clock file supplies a
    // value.
    private static int maxGpuFreq = 1;

    static private String gpuModel = "";
    // Stays Unknown unless gatherMetrics finds a known vendor name in the model string.
    static private GpuVendor gpuVendor = GpuVendor.Unknown;
    static private float gpuUsage = 0.0f;

    enum GpuVendor
    {
        Adreno,
        Mali,
        PowerVR,
        Unknown
    }

    /**
     * Initializes this class only one time
     */
    public static void initialize() {
        if (isInitialized){
            return;
        }

        // The root probe must run first because readSystemFile, used by gatherMetrics, picks the
        // su path from isDeviceRoot.
        isDeviceRoot = canRunRootCommands();
        gatherMetrics();

        // Set after gathering even when gathering failed, so a failed read is not retried by later
        // calls.
        isInitialized = true;
    }

    public static float getGpuUsage() {
        return gpuUsage;
    }

    public static void refreshGpuUsage() {
        if(!isInitialized) {
            initialize();
        }
        
        try {
            String gpuClock = readSystemFile(GPU_CLOCK_FILE);
            String gpuBusy = readSystemFile(GPU_BUSY_FILE);

            // Both values empty leaves gpuUsage unchanged; if only one is empty, the parse below
            // throws and the catch logs it instead.
            if (gpuClock.isEmpty() && gpuBusy.isEmpty()) {
                return;
            }

            int clockGhz = Integer.parseInt(gpuClock.trim());

            String[] busyString = gpuBusy.trim().split(" ");
            if (busyString.length > 0) {
                // Scales the first busy field by current clock over max clock. Example: busy "40",
                // clock 300 and maxGpuFreq 600 give 40 × 0.5 = 20.0.
                gpuUsage = Integer.parseInt(busyString[0]) * ((float) clockGhz / (float) maxGpuFreq);
            }
        } catch (Exception e) {
            Log.e("GPUMetrics", "Read GPU exception");
        }

    }
    
    private static void gatherMetrics() {
        try {
            gpuModel = readSystemFile(GPU_MODEL_FILE);
            // Checks run in the order Adreno, Mali, PowerVR, so the first name found in the model
            // string decides the vendor.
            if (gpuModel.indexOf("Adreno") != -1) {
                gpuVendor = GpuVendor.Adreno;
            } else if (gpuModel.indexOf("Mali") != -1) {
                gpuVendor = GpuVendor.Mali;
            } else if (gpuModel.indexOf("PowerVR") != -1) {
                gpuVendor = GpuVendor.PowerVR;
            }

            String maxGpuFreqString = readSystemFile(GPU_MAX_CLOCK_FILE);
            // An empty result keeps the default of 1.
            if (!maxGpuFreqString.isEmpty()) {
            	  maxGpuFreq = Integer.parseInt(maxGpuFreqString.trim());
            }
            
            android.util.Log.d("GPUMetrics","GPU Model: " + gpuModel);
            android.util.Log.d("GPUMetrics", "GPU Max Clock: " + maxGpuFreq);
        } catch (Exception exception) {
            android.util.Log.e("GPUMetrics", "Gather metrics exception", exception);
        }
    }


    /** Test process with root*/
    private static boolean canRunRootCommands()
    {
        // Starts su, sends id and reads one reply line: no reply means no usable shell, a reply
        // containing uid=0 means root, anything else means a non-root shell. Any exception, such
        // as su being absent, counts as no root.
        boolean retval = false;
        Process suProcess = null;

        try {
            // Check for root user
            suProcess = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
            DataInputStream osRes = new DataInputStream(suProcess.getInputStream());

            // Getting the user id of the current user in the linux environment
            os.writeBytes("id\n");
            os.flush();

            String currUid = osRes.readLine();
            boolean exitSu = false;
            if (null == currUid) {
                retval = false;
                exitSu = false;
                android.util.Log.d("GPUMetrics", "Can't get root access or denied by user");
            } else if (currUid.contains("uid=0")) {
                retval = true;
                exitSu = true;
                android.util.Log.d("GPUMetrics", "Root access granted");
            } else {
                retval = false;
                exitSu = true;
                android.util.Log.d("GPUMetrics", "Root access rejected: " + currUid);
            }

            // exit is written only when the shell replied; a null reply means its output had
            // already ended.
            if (exitSu) {
                os.writeBytes("exit\n");
                os.flush();
            }

            suProcess.waitFor();
            osRes.close();
            os.close();
        } catch (Exception e) {
            // Can't get root
            android.util.Log.d("GPUMetrics", "Root access rejected [" + e.getClass().getName() + "] : " + e.getMessage());
            retval = false;
        }
        finally {
            // Terminate Root shell
            if (suProcess != null) {
                // destroy runs on every outcome so no su process is left behind.
                suProcess.destroy();
            }
        }

        return retval;
    }

    /**
     * Reads system file contents with root. The method has text formatting as it's designed to read/* type system files.
     *
     * @param file the system file to read from
     * @return the system's file
     * @throws Exception any sort of exceptions that occur while reading the files
     */
    private static final String readSystemFileWithRoot(String file) throws Exception
    {
        // Sends cat of the file and then exit to a su shell and collects every output line, each
        // followed by a newline; errors are logged and whatever was read so far is returned,
        // possibly empty.
        StringBuilder fileBuilder = new StringBuilder();
        Process suProcess = null;
        BufferedReader outputReader = null;
        DataOutputStream os = null;
        try {
            suProcess = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(suProcess.getOutputStream());
            outputReader = new BufferedReader(new InputStreamReader(suProcess.getInputStream()));
            os.writeBytes("/system/bin/cat " + file + "\n");
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            String line;
            while ((line = outputReader.readLine()) != null) {
                fileBuilder.append(line).append("\n");
            }
            suProcess.waitFor();
        } catch (Exception e) {
            android.util.Log.e("GPUMetrics", "Error executing root action", e);
        } finally {
            if(os!=null) {
                os.close();
            }
            if(outputReader!=null) {
                outputReader.close();
            }
            if (suProcess != null) {
                suProcess.destroy();
            }
        }

        return fileBuilder.toString();
    }

    /**
     * Reads the specified stream into a string
     *
     * @param stream the stream to be read.
     * @return the stream contents.
     * @throws IOException thrown when there's a read problem.
     */
    public static final String readFully(InputStream stream) throws IOException
    {
        // Lines are joined with no separator, so output "12\n34\n" becomes "1234".
        StringBuilder buffer = new StringBuilder();

        Scanner sc = new Scanner(stream);
        while (sc.hasNextLine())
            buffer.append(sc.nextLine());

        return buffer.toString();
    }

    /**
     * Reads a system file. If the device is rooted the content of the file will be read using root. The method has text
     * formatting as it's designed to read/* type system files.
     *
     * @param file the system file to read from
     * @return the system's file
     * @throws Exception any sort of exceptions that occur while reading the files
     */
    private static final String readSystemFile(String file) throws Exception
    {
        try {
            // On a rooted device every read goes through su and filesFailed is not consulted.
            if (isDeviceRoot) {
                return readSystemFileWithRoot(file);
            }

            if(filesFailed.contains(file)) {
                return "";
            }

            File fp = new File(file);
            // A missing or unreadable file is recorded in filesFailed and yields an empty string
            // rather than an exception.
            if (!fp.exists()) {

                if(!filesFailed.contains(file)) {
                    filesFailed.add(file);
                }

                android.util.Log.e("GPUMetrics", "File not exist: " + file);
                return "";
            }

            if (!fp.canRead()) {

                if(!filesFailed.contains(file)) {
                    filesFailed.add(file);
                }

                android.util.Log.e("GPUMetrics", "File can't read: " + file);
                return "";
            }

            // Reads through a cat child process, collecting only its standard output.
            ProcessBuilder builder = new ProcessBuilder("/system/bin/cat", file);
            Process process = builder.start();

            InputStream inputStream = process.getInputStream();
            String result = readFully(inputStream);
            inputStream.close();

            process.destroy();

            return result;
        } catch (Exception exception) {

            // Any exception also records the path, then is rethrown wrapped so gatherMetrics and
            // refreshGpuUsage handle it in their own catch.
            if(!filesFailed.contains(file)) {
                filesFailed.add(file);
            }

            android.util.Log.e("GPUMetrics", "Error executing action", exception);
            throw new Exception(exception);
        }
    }
}

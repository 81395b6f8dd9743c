/*
 * Runs the game as its main Android activity. When the class loads, a static initializer loads the
 * native game library; if that fails, or the CPU lacks NEON, it records an error dialog that takes
 * the place of normal startup. onCreate starts the native subsystems, the SDKs and the
 * screen-recording service binding, then calls onCreateImpl, which starts audio, JNI classes and
 * the intro video; static flags keep onStart and onResume from repeating it. Lifecycle and focus
 * callbacks go to the SDK and pause or resume audio and video. Static and public methods let
 * native code ask for screenshots, image compression, gallery saves, screen capture, permission
 * checks, preferences and signature digests, and most of them report back through a native
 * callback.
 */
package com.tencent.fifamobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.ea.EAAudioCore.AndroidEAAudioCore;
import com.ea.EAIO.EAIO;
import com.ea.EAMIO.StorageDirectory;
import com.ea.EAThread.EAThread;
import com.ea.EAWebView.EAWebView;
import com.ea.eadp.foundation.ApplicationLifecycle;
import com.ea.games.gamesdk.GCloudSdk;
import com.ea.ironmonkey.GameActivity;
import com.ea.rwfilesystem.rwfilesystem;
import com.rallaria.gamelet.api.GameletAPI;
import com.rallaria.pandora.imagepicker.AndroidGallery;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class extends GameActivity, and most fields are static, so they outlive a single activity
 * instance and are shared with the static entry points that native code calls.
 */
@SuppressWarnings("deprecation")
public class FifaMainActivity extends GameActivity {

    private static final String LOG_TAG = "FifaMainActivity";
    /**
     * Preferences file that holds the two privacy-dialog flags; onCreate reads them and the
     * privacy-flag setter writes them.
     */
    private static final String GLOBAL_PREF_FILE = "nmeAppPrefs";

    /**
     * Channel count passed to every audio-core Startup call, both at boot and when audio resumes.
     */
    private static final int channels = 2;
    private static final boolean verbose = false;
    /**
     * True while PauseAudio has shut the audio core down; it makes pause and resume idempotent
     * when onPause, onResume and focus changes all fire for one transition.
     */
    private static boolean mAudioPaused;
    /**
     * System UI visibility flags applied on every focus gain and by HideSystemNavigation.
     */
    private static final int VIEW_FLAGS = 5894;

    /**
     * Read once when the class loads; it is compared against API levels before the code uses newer
     * window and task methods.
     */
    private static int currentApiVersion = Build.VERSION.SDK_INT;

    /*
     *  Permission related variables
     */
    static final int GAME_REQUEST_REQUIRED_PERMISSIONS = 100;
    /**
     * Request code for the WRITE_EXTERNAL_STORAGE prompt raised by handleScreenshotRequest; the
     * answer to it either restarts the pending screenshot or reports failure.
     */
    private static final int GAME_REQUEST_EXTERNAL_STORAGE_PERMISSIONS = 101;
    /**
     * Request code for permission lists that native code asks for through
     * checkAndRequestPermissionsImpl; the answers are reduced to one boolean for
     * NativeRequestPermissionsComplete.
     */
    private static final int GAME_MAUNAL_REQUEST_PERMISSIONS = 102;

    // Gamelet
    private static GameletService mGameletService = new GameletService();

    private static boolean mPermissionsGranted = false; //user has granted all permissions
    private static boolean mHasUserDismissedPermissionsDialog = true; //user has dismissed the permissions dialog
    private static boolean mHasUserDismissedPermissionsRationaleDialog = true; //user has dismissed the permissions rationale dialog
    private static boolean mIsFirstTimeThroughPermissionsFlow = true; //the permissions flow is being entered for first time

    /**
     * Loaded from preferences in onCreate and reloaded after each write; the privacy-flag getter
     * returns true only when this flag and the next one are both true.
     */
    private static boolean mHasDismissedPrivacyDialog = false;
    private static boolean mHasDismissedPermissionDescDialog = false;
    private static boolean mIsFirstTimeThroughPrivacyFlow = true;
    private static boolean mIsFirstTimeThroughPermissionDescFlow = true;

    private static List<String> mPermissionsToRequest;
    /**
     * Maps each permission name to its last known PackageManager grant value; filled from the
     * manifest by UpdatePermissionsToRequest and updated from results for
     * GAME_REQUEST_REQUIRED_PERMISSIONS.
     */
    private static Map<String, Integer> mRequiredPermissions = new HashMap<String, Integer>();

    /**
     * Holds the bundle from the latest onCreate; both branches of onCreate pass it to
     * super.onCreate.
     */
    private static Bundle mSavedInstanceState;

    // whether onCreateImpl / onStartImpl have already run
    private static boolean mOnCreateImplInvoked = false;
    private static boolean mOnStartImplInvoked = false;
    private static boolean mNeedHideSplashScreen = false;

    /**
     * Set to the package versionCode in onCreateImpl, or to 0 if the own-package lookup fails.
     */
    private static int mainVersion;
    private static int patchVersion;

    private static long mDownloadProgress;
    private static String mCurrentDownloadMessage = "";

    /**
     * Non-null once a fatal startup error was recorded. It switches onCreate to the error-only
     * path, and it is also the dialog that onCreateImpl posts to the UI thread.
     */
    private static Runnable initErrorRunable = null;

    static {
        // Runs once per process when the class loads, before any activity exists: dependencies
        // first, then the native game library. If loadDependencies throws, loadMainGame is skipped
        // and only the message is printed.
        try {
            loadDependencies();
            loadMainGame();
        }catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    /**
     * Set to true as soon as bindService accepts the request, so it can be true while
     * mMainRecording is still null; IsMainRecordingAvailable checks both fields.
     */
    private boolean mIsMainRecordingBound = false;
    private MainRecording mMainRecording = null;
    public static final int APK_INSTALLER_RESULT = 1;

    /**
     * On connect, the service receives this activity and the text it shows when storage permission
     * or device support is missing. On disconnect, both fields are cleared, so the static capture
     * entry points fall back to their default values.
     */
    private ServiceConnection mMainRecordingConnection = new ServiceConnection()
    {
        public void onServiceConnected(final ComponentName name, final IBinder binder)
        {
            // A service bound inside this process hands back its own LocalBinder, and getService
            // returns the live service object from it.
            mMainRecording = ((MainRecording.LocalBinder)binder).getService();
            mMainRecording.Init(FifaMainActivity.this, getResources().getString(R.string.access_request_external_storage_explanation), "Has not permission or device cannot support!", "FCMobileVideo");
            mIsMainRecordingBound = true;
        }

        public void onServiceDisconnected(final ComponentName name)
        {
            mIsMainRecordingBound = false;
            mMainRecording = null;
        }
    };

    /**
     * Binding with Context.BIND_AUTO_CREATE also creates the service. The bound flag is
     * set as soon as the bind request is accepted, before onServiceConnected runs.
     */
    private void BindMainRecordingService()
    {
        if (!mIsMainRecordingBound)
        {
            final Intent intent = new Intent(this, MainRecording.class);
            if (this.bindService(intent, mMainRecordingConnection, Context.BIND_AUTO_CREATE))
            {
                mIsMainRecordingBound = true;
            }
            else
            {
                Log.d(LOG_TAG, "ERROR: MainRecording service does not exist, or this client is not allowed to access it.");
            }
        }
    }

    /**
     * A service that was also started (onActivityResult starts it for recording) keeps running
     * after unbind, so stopService is called as well.
     */
    private void UnbindMainRecordingService()
    {
        if (mIsMainRecordingBound)
        {
            this.unbindService(mMainRecordingConnection);
            this.stopService(new Intent(this, MainRecording.class));
            mIsMainRecordingBound = false;
        }
    }

    private boolean IsMainRecordingAvailable()
    {
        return mIsMainRecordingBound && mMainRecording != null;
    }

    /**
     * Returns the static instance, which is null until the first onCreate and afterwards points to
     * the most recently created activity.
     */
    public static FifaMainActivity GetInstance() {
        return instance;
    }

    public String GetPackageName() {
        return getPackageName();
    }

    /**
     * Any exception thrown here reaches the static initializer, which then skips loading the game
     * library.
     */
    static void loadDependencies() throws Exception {
        DeviceMetrics.initCpuMetrics();
        GCloudSdk.GetInstance().loadDependencies();
    }

    /**
     * True only when a fatal startup error was recorded; the calls from onResume and onStartImpl
     * ignore the returned value.
     */
    protected boolean initToShowAnErrorOnly() {
        return initErrorRunable != null;
    }

    /**
     * Builds the fatal error dialog but does not show it; onCreateImpl later posts it to the UI
     * thread. Only the first error is kept, so a later call cannot replace its title and message.
     * Because this can run from the static initializer, the Runnable reads instance only when it
     * finally executes.
     */
    static void ShowInitErrorDialog(final int titleId, final int messageId) {
        if (initErrorRunable != null) {
            return;
        }

        initErrorRunable = new Runnable() {

            public void run() {
                Resources res = instance.getResources();
                AlertDialog.Builder builder = new AlertDialog.Builder(instance, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                // The dialog cannot be cancelled, so back presses and outside taps do nothing; the
                // exit button is the only way out, and it kills the whole process.
                builder.setCancelable(false);
                builder.setTitle(res.getString(titleId));
                builder.setMessage(res.getString(messageId));

                builder.setPositiveButton(
                    res.getString(R.string.init_error_msgbox_exit_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                );

                AlertDialog alertDialog = builder.create();
                Window window = alertDialog.getWindow();
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.show();
            }
        };
    }

    /**
     * NEON support is checked before loading, so an unsupported CPU gets its own error text
     * instead of a link failure. Catching UnsatisfiedLinkError keeps a missing or broken library
     * from aborting class loading; the error is turned into the startup dialog instead.
     */
    static void loadMainGame() throws Exception {

        if (DeviceMetrics.isNeonSupported()) {
            try {
                System.loadLibrary("FIFAMobileNeon");
            }
            catch (Exception | UnsatisfiedLinkError e)
            {
                ShowInitErrorDialog(R.string.jni_lib_load_error_title, R.string.jni_lib_load_error_message);
            }
        }
        else {
            ShowInitErrorDialog(R.string.neon_support_error_title, R.string.neon_support_error_message);
        }
    }


    /**
     * Shared by every static entry point and runnable in this class; onCreate assigns it before
     * anything else.
     */
    public static FifaMainActivity instance;

    /**
     * The social callbacks only forward to native methods, which throw UnsatisfiedLinkError if the
     * game library is not loaded.
     */
    public void onSocialDialogError(String error) {
        NativeSocialDialogError(error);
    }
    public void onSocialDialogCancelled() {
        NativeSocialDialogCancelled();
    }
    public void onSocialDialogCompleted() {
        NativeSocialDialogCompleted();
    }
    public void onSessionStateUpdated() {
        NativeSocialSessionStateUpdated();
    }
    /**
     * Starts a named activity of another package directly. startActivity throws
     * ActivityNotFoundException when that package is not installed, and nothing here catches it.
     */
    public void openQQ()
    {
        ComponentName cmp=new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.SplashActivity");
        Intent intent = new Intent();
        intent.setComponent(cmp);
        startActivity(intent);
    }

    /**
     * Passes every launch-intent extra to native code as a string pair. Values that are not
     * strings go through string concatenation, so an Integer 5 becomes "5", and a null value
     * becomes the empty string.
     */
    protected void onCreateStartArguments() {
        // Set intent startup arguments
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Set<String> keySet = extras.keySet();
            Iterator<String> it = keySet.iterator();

            Log.d(LOG_TAG, "Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Object value = extras.get(key);
                String valueString = "";
                if (value != null) {
                    valueString += value;
                }

                SetStartArgument(key, valueString);

                Log.d(LOG_TAG, "kvp found: [" + key + "=" + valueString + "]");
            }
            Log.d(LOG_TAG, "Dumping Intent end");
        }
    }

    protected void setMainContentView()
    {
        setContentView(R.layout.main);
    }

    /**
     * Looks the view up in the layout set by setMainContentView, so it returns null if that layout
     * has not been set yet.
     */
    protected SurfaceView findIsisSurfaceView()
    {
        return findViewById(R.id.surfaceview);
    }



    /**
     * instance is assigned first because the static helpers and the error runnable read it. The
     * launch arguments, the thread/IO/web-view/storage/file-system startups and PreInitNative all
     * run before super.onCreate; PreInitialize and the SDK, gallery, gamelet and lifecycle setup
     * run after it.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate");
        instance = this;
        mSavedInstanceState = savedInstanceState;
        if (initToShowAnErrorOnly()) {
            // No native call can run without the game library, so only the error dialog is shown.
            super.onCreate(mSavedInstanceState);
            // onCreateImpl finds initErrorRunable set and posts the error dialog instead of
            // starting the game.
            onCreateImpl();
            return;
        }
        // Forwarded here, before PreInitNative and PreInitialize run.
        onCreateStartArguments();

        EAThread.Init();
        EAIO.Startup(this);
        EAWebView.Startup(this);

        StorageDirectory.Startup(this);
        rwfilesystem.Startup(this);
        PreInitNative();

        super.onCreate(mSavedInstanceState);

        PreInitialize();

        GCloudSdk.GetInstance().onCreate(this, savedInstanceState);

        RelativeLayout relativeLayout = findViewById(R.id.mainlayout);
        AndroidGallery.SetMainContext(this);
        this.initGamelet();

        ApplicationLifecycle lifecycle = ApplicationLifecycle.getInstance();
        lifecycle.initialize(this, savedInstanceState);

        // Both dialog flags default to false when the file or the key does not exist yet.
        SharedPreferences prefs = getSharedPreferences(GLOBAL_PREF_FILE, MODE_PRIVATE);

        mHasDismissedPrivacyDialog = prefs.getBoolean("HasDismissedPrivacyDialog", false);
        mHasDismissedPermissionDescDialog = prefs.getBoolean("HasDismissedPermissionDescDialog", false);
        // AreRequiredPermissionsGrantedToGame always returns true, so onCreateImpl runs here on
        // every creation, and the later onStart and onResume checks find its flag already set.
        if(AreRequiredPermissionsGrantedToGame())
        {
            Log.d(LOG_TAG, "onCreate 1");
            onCreateImpl();
        }
        
        FifaGooglePlayServices.getInstance().Init(this);

        // Bound here and released by UnbindMainRecordingService in onDestroy.
        BindMainRecordingService();

        super.initalise();
    }

    /**
     * The new intent goes only to the SDK and the lifecycle listeners; its extras are not
     * forwarded as start arguments, because onCreateStartArguments runs only from onCreate.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GCloudSdk.GetInstance().onNewIntent(intent);
        ApplicationLifecycle lifecycle = ApplicationLifecycle.getInstance();
        lifecycle.notifyActivityOnNewIntent(this, intent);
    }

    /**
     * The guard flag is set before any work, so a startup that throws is not retried by
     * onStartImpl or onResume.
     */
    private void onCreateImpl() {
        Log.d(LOG_TAG, "...onCreateImpl");
        mOnCreateImplInvoked = true;

        try {
            // The error dialog needs the UI thread; returning here keeps audio, JNI setup and the
            // video from calling into native code.
            if (initErrorRunable != null) {
                this.runOnUiThread(initErrorRunable);
                return; // show no more video after error occurs
            }

            Log.d("FIFAMAINActivity", "onCreate1...");
            FifaBootFlowCrashlytics.InitCrashlytics(this);

            Log.d("FIFAMAINActivity", "onCreate2...");
            mainVersion = getVersion();

            Log.d("FIFAMAINActivity", "onCreate3...");
            Log.d("FIFAMAINActivity", "onCreate5...");
            // Pairs with mAudioPaused = false below; PauseAudio later shuts this audio instance
            // down, and ResumeAudio starts a new one.
            AndroidEAAudioCore.Startup(instance, channels);

            Log.d("FIFAMAINActivity", "onCreate6...");
            mAudioPaused = false;

            Log.d("FIFAMAINActivity", "onCreate7...");

            Log.d("FIFAMAINActivity", "pre InitJNIClasses...");
            // initialize class and methodId in JNI
            this.InitJNIClasses();

            printDeviceMetrics();
            FifaBootFlow.ShowVideo(this,this);
            initializeApp();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
            Log.e(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes one log line; SUPPORTED_ABIS is joined with commas, for example
     * "arm64-v8a,armeabi-v7a".
     */
    protected void printDeviceMetrics() {
        Log.d(LOG_TAG, "DeviceMetrics: cpu=" + DeviceMetrics.getCPUModel().trim() + " cores=" + DeviceMetrics.getNumCpuCores()
                + " bogoMips=" + DeviceMetrics.getCPUBogoMips() + " memoryKB=" + DeviceMetrics.getTotalMemoryInKB()
                + " storageKB=" + DeviceMetrics.getTotalStorageSizeInKB() + " abis=" + String.join(",", Build.SUPPORTED_ABIS));
    }

    /**
     * setActivity and initialize must each return 0. A nonzero result skips the remaining steps,
     * including font registration, but activity startup continues.
     */
    private void initGamelet() {
        int result = GameletAPI.setActivity(this);
        if (result != 0) {
            Log.d(LOG_TAG, "GameletAPI.setActivity failed!");
            return;
        }
        result = GameletAPI.initialize(mGameletService);
        if (result != 0) {
            Log.d(LOG_TAG, "GameletAPI.initialize failed!");
            return;
        }

        try {
            final String fontsFolderPath = "project/published/fonts/";
            AssetManager assetManager = getAssets();
            String[] files = assetManager.list(fontsFolderPath);
            for (String filename : files) {
                // font name is the file name without its extension
                String fontName = filename;
                // The extension is cut at the last dot, so "Sample-Regular.otf" becomes
                // "Sample-Regular". A dot at index 0 is not treated as an extension, so ".ttf"
                // stays ".ttf".
                int extensionStartAt = filename.lastIndexOf('.');
                if (extensionStartAt > 0) {
                    fontName = filename.substring(0, extensionStartAt);
                }
                GameletAPI.addFont(fontName, fontsFolderPath+filename);
            }
            GameletAPI.setDefaultFont("NotoSansSC-Regular");
        }
        catch(IOException ex) {
            Log.e(LOG_TAG, "Failed to load fonts from directory: " + "project/published/fonts/", ex);
        }

        Log.d(LOG_TAG, "Gamelet initialize succeeded!");
    }

    /**
     * Reads the deprecated int versionCode; if the package lookup fails, the result stays 0.
     */
    private int getVersion() {
        int retval = 0;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            retval = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return retval;
    }

    /**
     * CheckUserAudio calls native methods; an Exception from it is printed and startup continues.
     */
    protected void initializeApp() {
        try {
            this.CheckUserAudio();
        } catch(Exception e) {
            System.out.println("Exception: "+e.toString()); 
        }
    }

    /**
     * The recording service is unbound first. The audio core and the file system shut down behind
     * the permission check, then storage and the web view shut down; super.onDestroy is followed
     * by the SDK and gamelet teardown.
     */
    @Override
    protected void onDestroy() {
        UnbindMainRecordingService();

        if (AreRequiredPermissionsGrantedToGame())
        {
            AndroidEAAudioCore.Shutdown();
            rwfilesystem.Shutdown();

        }
        StorageDirectory.Shutdown();
        EAWebView.ShutDown();

        super.onDestroy();
        GCloudSdk.GetInstance().onDestroy();
        GameletAPI.deinitialize();
    }

    /**
     * Any running recording is stopped before audio pauses; the SDK is notified last, after the
     * base class.
     */
    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "onPause");

        if (IsMainRecordingAvailable())
        {
            mMainRecording.stop();
        }


        this.PauseAudio();

        super.onPause();
        GCloudSdk.GetInstance().onPause();
    }

    /**
     * Audio resumes before the base class does. The create and start steps run here only if an
     * earlier callback did not already complete them.
     */
    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "onResume");

        this.ResumeAudio();

        if (AreRequiredPermissionsGrantedToGame()) {
            // run the create/start steps if they were skipped earlier
            if (!mOnCreateImplInvoked) {
                onCreateImpl();
            }

            if (!mOnStartImplInvoked) {
                onStartImpl();
            }
            if (mNeedHideSplashScreen) {
                mNeedHideSplashScreen = false;
            }
        }

        super.onResume();
        GCloudSdk.GetInstance().onResume();
        this.initToShowAnErrorOnly();
    }

    @Override
    protected void onStart() {
        Log.d("FIFAMAINActivity", "onStart...");
        super.onStart();

        GCloudSdk.GetInstance().onStart();


        if (AreRequiredPermissionsGrantedToGame()) {
            onStartImpl();
        }
        Log.d("FIFAMAINActivity", "onStart 1...");
    }

    /**
     * Sets its own flag first and then runs the create step if it is still pending, so whichever
     * of onStart and onResume comes first does the work once.
     */
    private void onStartImpl() {
        mOnStartImplInvoked = true;

        // run onCreateImpl first if it hasn't run yet
        if (!mOnCreateImplInvoked) {
            onCreateImpl();
        }

        this.initToShowAnErrorOnly();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The result is not used; the call only logs and stores true in mPermissionsGranted.
        AreRequiredPermissionsGrantedToGame();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GCloudSdk.GetInstance().onRestart();

        AreRequiredPermissionsGrantedToGame();
    }

    @Override
    public void onStop() {
        AreRequiredPermissionsGrantedToGame();


        if (IsMainRecordingAvailable())
        {
            mMainRecording.stop();
        }

        super.onStop();
        GCloudSdk.GetInstance().onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }



    /**
     * The SDK sees every result first. Request code 1 is the installer result; codes that
     * MainRecording.isRecordingRequest recognises belong to the screen-capture consent; all other
     * results go to the lifecycle and Play Services listeners.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GCloudSdk.GetInstance().onActivityResult(requestCode, resultCode, data);

        if (requestCode == APK_INSTALLER_RESULT) {
            if (resultCode == RESULT_CANCELED) {
                // Only a cancelled install is reported to native code; every other result code for
                // this request is ignored.
                instance.NativeDolphinUserCancelledAfterDownload();
            }

        } else if (MainRecording.isRecordingRequest(requestCode)) {
            if (resultCode == RESULT_OK) {
                Intent service = new Intent(this, MainRecording.class);
                service.putExtra("requestCode", requestCode);
                service.putExtra("resultCode", resultCode);
                service.putExtra("data", data);
                // From API 26, a service started this way must call startForeground soon after it
                // starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(service);
                } else {
                    startService(service);
                }
            } else if (IsMainRecordingAvailable()) {
                this.mMainRecording.CancelRequest(requestCode);
            }
        } else if(AreRequiredPermissionsGrantedToGame()) {

            ApplicationLifecycle lifecycle = ApplicationLifecycle.getInstance();
            lifecycle.notifyActivityResult(this, requestCode, resultCode, data);

            FifaGooglePlayServices.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The UI flags are reapplied on each focus gain. Losing focus pauses audio and video and
     * gaining it resumes them; mAudioPaused prevents a second shutdown when onPause has already
     * paused audio.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(LOG_TAG, "onWindowFocusChanged");
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(VIEW_FLAGS);
        }

        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ResumeAudio();
            ResumeVideo();
        } else {
            PauseAudio();
            PauseVideo();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so while this gate is closed no key reaches the base
        // class.
        if (!this.AreRequiredPermissionsGrantedToGame()) {
            return true;
        }

        // pre 2.0 we have to override the back key ourselves
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // nativecall
    public native void NativeDolphinOkClicked();
    /**
     * These native methods live in the game library; calling any of them before the library is
     * loaded throws UnsatisfiedLinkError.
     */
    public native void NativeDolphinProceedWithDownload();
    public native void NativeDolphinCancelClicked();
    public native void NativeDolphinUserCancelledAfterDownload();

    public native boolean NativeAreWeInHomeMenu();

    public native boolean NativeOnBackPressedMadden();

    public native void NativeSocialDialogError(String error);
    public native void NativeSocialDialogCancelled();
    public native void NativeSocialDialogCompleted();
    public native void NativeSocialSessionStateUpdated();

    /**
     * super is never called, so back never finishes the activity. In the home menu the task moves
     * to the background; elsewhere the native back handler runs first, and a true result from it
     * also moves the task back, while false leaves everything to native code.
     */
    @Override
    public void onBackPressed() {
        if (!this.AreRequiredPermissionsGrantedToGame()) {
            return;
        }

        if (NativeAreWeInHomeMenu()) {
            instance.moveTaskToBack(true);
        } else if (NativeOnBackPressedMadden()) {
            instance.moveTaskToBack(true);
        }
    }

    /**
     * Non-null while the exit dialog is being built or shown; it blocks a second dialog until
     * Cancel sets it back to null.
     */
    private static Runnable initExitRunable = null;

    /**
     * All four strings come from NativeLocalizeString by key, so the native library must already
     * be loaded.
     */
    private void ShowConfirmExitDialog()
    {
        if (initExitRunable != null)
        {
            return;
        }
        initExitRunable = new Runnable() {

            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(instance, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setCancelable(false);
                builder.setTitle(NativeLocalizeString("OS_Confirm_Exit_App_Title"));
                builder.setMessage(NativeLocalizeString("OS_Confirm_Exit_App_Message"));

                builder.setNegativeButton(
                    NativeLocalizeString("OS_Confirm_Exit_App_Cancel"),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Resetting the guard lets a later call show the dialog again.
                            initExitRunable = null;
                        }
                    }
                );
                builder.setPositiveButton(
                        NativeLocalizeString("OS_Confirm_Exit_App_Confirm"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.dismiss();
                                // finishAndRemoveTask needs API 21; older versions only call
                                // finish.
                                if(currentApiVersion >= Build.VERSION_CODES.LOLLIPOP)
                                {
                                    instance.finishAndRemoveTask();
                                }
                                else{
                                    instance.finish();
                                }
                            }
                        }
                );


                AlertDialog alertDialog = builder.create();
                Window window = alertDialog.getWindow();
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.show();
            }
        };

       runOnUiThread(initExitRunable);
    }

    public native void InitJNIClasses();
    public native void SetStartArgument(String keyHalf, String valueHalf);

    public native void SetUserAudioOn();
    public native void SetUserAudioOff();

    public native void PreInitNative();
    public native void PreInitialize();
    public native String NativeLocalizeString(String utfName);
    public native void NativeShowPromoMovieMessage();
    public native void NativeOnScreenshotComplete(boolean success);
    public native void NativeOnCompressImageComplete(boolean success);
    public native void NativeOnSavePictureComplete(boolean success);
    public native void NativeOnCaptureScreenPermissionComplete(boolean success);

    public static void HideSplashScreen() {
        if (!AreRequiredPermissionsGrantedToGame()) {
            mNeedHideSplashScreen = true;
            return;
        }
    }

    /**
     * The decor view is changed inside a Runnable posted to the UI thread, because view methods
     * must run there; below KitKat nothing happens.
     */
    public static void HideSystemNavigation() {
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            Runnable r = new Runnable()
            {

                @SuppressLint("NewApi")
                public void run()
                {
                    instance.getWindow().getDecorView().setSystemUiVisibility(VIEW_FLAGS);
                }
            };
            instance.runOnUiThread(r);
        }
    }

    /**
     * These static methods forward to the boot-flow class with the current activity.
     * SendWarningPopup passes buttonsEnabled before alphaText, which is not the order of its own
     * parameters.
     */
    public static void UpdateDownloadingAppProgressBar(final String dolphinDownloadText, final String primaryTextBefore, final String primaryTextAfter, final int downloaded, final int total) {
        FifaBootFlow.UpdateDownloadProgressBar(GetInstance(), dolphinDownloadText, primaryTextBefore, primaryTextAfter, downloaded, total);
    }


    public static void SendWarningPopup(final String headerText, final String primaryTextBefore, final String alphaText, final String primaryTextAfter, final boolean buttonsEnabled) {
        FifaBootFlow.SendWarningPopup(GetInstance(), headerText, primaryTextBefore, buttonsEnabled, alphaText, primaryTextAfter);
    }

    public static void DismissDolphinPopup() {
        FifaBootFlow.DismissDolphinPopup(GetInstance());
    }

    /**
     * Never returns null: a missing or empty property becomes the empty string.
     */
    public static String GetROClientType()
    {
        String clientType = GetAndroidSystemProperty("ro.client.type");
        if (clientType != null)
        {
            return clientType;
        }
        return "";
    }

    /**
     * Tries two lookups: a Java system property first, then the hidden
     * android.os.SystemProperties.get through reflection. Empty strings count as missing, so the
     * method returns either a non-empty value or null; a reflection failure is logged and also
     * gives null.
     */
    private static String GetAndroidSystemProperty(final String propertyName)
    {
        final String javaSystemProperty = System.getProperty(propertyName);
        Log.d(LOG_TAG, "GetROClientType from System.getProperty: " + javaSystemProperty);
        if (javaSystemProperty != null && !javaSystemProperty.isEmpty())
        {
            return javaSystemProperty;
        }

        try
        {
            final Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            final java.lang.reflect.Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            final String value = (String) getMethod.invoke(null, propertyName);
            Log.d(LOG_TAG, "GetROClientType from android.os.SystemProperties: " + value);
            if (value != null && !value.isEmpty())
            {
                return value;
            }
        }
        catch (final Exception exception)
        {
            Log.d(LOG_TAG, "GetAndroidSystemProperty reflection failed for " + propertyName + ": " + exception);
        }

        return null;
    }

    public static void OpenQQ() {
        instance.openQQ();
    }

    /**
     * Both dialog flags must be true; the log line shows only the first one.
     */
    public static boolean GetTencentPrivacyFlag() {
        Log.d(LOG_TAG, "Get Tencent Privacy Flag :" + mHasDismissedPrivacyDialog);
        return mHasDismissedPrivacyDialog && mHasDismissedPermissionDescDialog;
    }

    /**
     * commit() writes synchronously. Both flags that GetTencentPrivacyFlag reads are then re-read
     * from the stored values.
     */
    public static void SetTencentPrivacyFlag(boolean hasDismissFlag) {
        Log.d(LOG_TAG, "Set Tencent Privacy Flag:" + hasDismissFlag);
        FifaMainActivity activity = GetInstance();
        SharedPreferences prefs = activity.getSharedPreferences(GLOBAL_PREF_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("HasDismissedPrivacyDialog", hasDismissFlag);
        editor.putBoolean("HasDismissedPermissionDescDialog", hasDismissFlag);
        editor.commit();
        mHasDismissedPrivacyDialog = prefs.getBoolean("HasDismissedPrivacyDialog", false);
        mHasDismissedPermissionDescDialog = prefs.getBoolean("HasDismissedPermissionDescDialog", false);
    }

    /**
     * Paths that FileProvider rejects with IllegalArgumentException, such as files outside its
     * configured roots, are skipped, so one bad path does not cancel the share. If no path is
     * usable, no chooser is shown. The read grant lets the receiving app open the content URIs.
     */
    public void ShareFiles(String[] filepaths) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String filepath : filepaths) {
            try {
                uris.add(ContentUriFromPath(filepath));
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "ShareFiles: cannot access filepath=" + filepath + " ignoring it so we can keep going");
            }
        }
        if (!uris.isEmpty()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("text/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Send files.."));
        }
    }

    private Uri ContentUriFromPath(String filepath) {
        File file = new File(filepath);
        // The authority is the package name plus ".fileprovider", for example
        // "com.example.app.fileprovider"; it has to match the provider declared in the manifest.
        return FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", file);
    }

    /**
     * Samples AudioManager.isMusicActive once. It runs at startup and before each audio resume, so
     * native code learns whether other music was playing, including music started while the game
     * was paused.
     */
    private void CheckUserAudio() {
        if(!AreRequiredPermissionsGrantedToGame()) return;        
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if(am.isMusicActive()) {
            SetUserAudioOn();
        } else {
            SetUserAudioOff();
        }        
    }
    
    private void PauseAudio() {

        if(!AreRequiredPermissionsGrantedToGame()) return;
        
        if(!mAudioPaused) {
            AndroidEAAudioCore.Shutdown();
            mAudioPaused = true;
        }
    }
    
    /**
     * CheckUserAudio runs before the audio core restarts, so native code knows about other playing
     * music first.
     */
    private void ResumeAudio() {
        if(!AreRequiredPermissionsGrantedToGame()) return;
        
        if(mAudioPaused) {
            this.CheckUserAudio();
            AndroidEAAudioCore.Startup(instance, channels);
            mAudioPaused = false;
        }
    }

    private void ResumeVideo() {
        // skip if permissionFlow not completed
        if(!AreRequiredPermissionsGrantedToGame()) return;

        FifaBootFlow.ResumeVideo();
    }

    private void PauseVideo() {
        // skip if permissionFlow not completed
        if(!AreRequiredPermissionsGrantedToGame()) return;

        FifaBootFlow.PauseVideo();
    }

    public void StopLoadingVideo() {
        Log.d(LOG_TAG, "DestroyVideo");
        // skip if permissionFlow not completed
        if(!AreRequiredPermissionsGrantedToGame()) return;

        FifaBootFlow.StopLoadingVideo();
    }

    public boolean IsVideoCompleted() {
        return FifaBootFlow.IsVideoCompleted();
    }

    /**
     * Native code receives only a flag: true for a non-null, non-empty path.
     */
    public void screenshotComplete(String filePath)
    {
        this.NativeOnScreenshotComplete(filePath != null && !filePath.isEmpty());
    }

    /**
     * `scale` scales both sides; `quality` is the compress quality (0–100); PNG is lossless and
     * ignores it. Native code is always told the result, and on failure a partly written output
     * file is deleted.
     */
    public void compressImage(String filePath, String compressedPath, String format, float scale, int quality) {
        Log.d(LOG_TAG, "TencentSDK compressImage: " + filePath);
        Log.d(LOG_TAG, "TencentSDK compressImage: " + compressedPath);
        Log.d(LOG_TAG, "TencentSDK compressImage: " + format);

        BufferedOutputStream bos = null;
        boolean success = false;
        File compressedImageFile = null;
        Bitmap originalImage = null;
        Bitmap compressedImage = null;

        try {
            compressedImageFile = new File(compressedPath);

            Log.d(LOG_TAG, "TencentSDK compressedImageFile:" + compressedImageFile);

            // The output stream is opened before decoding, so the target file exists even if
            // decoding fails; the cleanup after the finally block deletes it in that case.
            bos = new BufferedOutputStream(new FileOutputStream(compressedImageFile));

            // decodeFile returns null for an unreadable or non-image file; the getWidth call below
            // then throws, and the catch handles it.
            originalImage = BitmapFactory.decodeFile(filePath);
            Matrix matrix = new Matrix();
            // For example, a scale of 0.5 turns a 1000x800 image into 500x400; the true filter
            // argument below smooths the resample.
            matrix.postScale(scale, scale); // 长和宽放大缩小的比例

            Log.d(LOG_TAG, "TencentSDK originalBitmap:(" +originalImage.getWidth()+ "," +originalImage.getHeight()+")");

            compressedImage = Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), matrix, true);

            boolean isSuccess = false;
            // The format is matched case-sensitively against "jpeg" and "png"; anything else, such
            // as "jpg" or "JPEG", counts as failure and removes the output file.
            if (format.equals("jpeg")) {
                Log.d(LOG_TAG, "TencentSDK jpeg: " + format +"("+originalImage.getWidth()+ "," +originalImage.getHeight() + ")");
                isSuccess = compressedImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            } else if (format.equals("png")) {
                Log.d(LOG_TAG, "TencentSDK png: " + format);
                isSuccess = compressedImage.compress(Bitmap.CompressFormat.PNG, quality, bos);
            } else {
                Log.d(LOG_TAG, "TencentSDK compressImage: " + format);
                isSuccess = false;
                Log.e(LOG_TAG, "compressImage - Unknown image type: " + format);
            }
            // The stream is flushed only on success; the finally block closes it either way.
            if (isSuccess) {
                bos.flush();
                success = true;
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "TencentSDK compressImage 1001: catch error. " + e.getMessage());
        } finally {
            try {
                // Recycling frees the bitmaps' pixel memory right away instead of at garbage
                // collection; an error during this cleanup is only logged.
                if (compressedImage!=null) {
                    compressedImage.recycle();
                }
                if (originalImage !=null) {
                    originalImage.recycle();
                }
                if(bos !=null) {
                    bos.close();
                }
            } catch (Throwable e) {
                Log.d(LOG_TAG, "TencentSDK compressImage : finally error.");
            }
        }
        try {
            if (!success && compressedImageFile != null && compressedImageFile.exists()) {
                compressedImageFile.delete();
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "TencentSDK compressImage : clean failed file.");

        }

        NativeOnCompressImageComplete(success);
    }

    /**
     * Adds an already written file to MediaStore by its absolute DATA path so that galleries list
     * it, and always reports the outcome to native code. The MIME type is fixed to image/png.
     * DATE_MODIFIED is stored in seconds, so 1,700,000,000,123 ms becomes 1,700,000,000.
     */
    public void refreshExternalContent(String filePath)
    {
        boolean success = false;
        try{

            File file = new File(filePath);
            ContentValues cv = new ContentValues();
            ContentResolver resolver = getApplicationContext().getContentResolver();
            cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            cv.put(MediaStore.Images.Media.DATE_MODIFIED , System.currentTimeMillis() / 1000);
            cv.put(MediaStore.Images.Media.SIZE , file.length());
            cv.put(MediaStore.Images.Media.TITLE , file.getName());
            cv.put(MediaStore.Images.Media.DATA, file.getPath());// 这里指定自定义路径
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            success = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: Failed to refresh external content.");
            e.printStackTrace();
        }

        NativeOnSavePictureComplete(success);
    }

    /**
     * MainRecording.CanUseMediaStore picks the save method. Each branch reports
     * NativeOnSavePictureComplete exactly once; the file branch reports success through
     * refreshExternalContent.
     */
    public void SaveToPictureFolder(String srcFilePath, String targetFilePath)
    {
        Log.d(LOG_TAG, "SaveToPictureFolder:" + srcFilePath + "->" + targetFilePath);
        try{
            if (MainRecording.CanUseMediaStore())
            {
                this.SaveToPictureFolderWithMediaStore(srcFilePath, targetFilePath);
            }
            else
            {
                this.SaveToPictureFolderWithFile(srcFilePath, targetFilePath);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: Failed to SaveToPictureFolder.");
            e.printStackTrace();
        }
    }
    /**
     * Inserts a pending row under Pictures/screenshots, copies the bytes into it, then clears
     * IS_PENDING so other apps can see the item. The display name is the text after the last
     * slash: "/sd/x/shot.png" gives "shot.png", and a path without a slash is used whole.
     */
    private void SaveToPictureFolderWithMediaStore(String srcFilePath, String targetFilePath)
    {
        Log.d(LOG_TAG, "SaveToPictureFolderWithMediaStore");
        boolean success = false;
        try
        {
            final ContentResolver resolver = getApplicationContext().getContentResolver();
            // VOLUME_EXTERNAL_PRIMARY and RELATIVE_PATH need API 29.
            Uri imageCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

            String displayName = targetFilePath.substring(targetFilePath.lastIndexOf("/") + 1);

            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/screenshots");
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

            // If any step from here on fails, the catch logs it and native code is told false.
            final Uri imageUri = resolver.insert(imageCollection, contentValues);

            final InputStream inputStream = new FileInputStream(new File(srcFilePath));
            final OutputStream outputStream = resolver.openOutputStream(imageUri);
            copy(outputStream, inputStream);
            Log.d(LOG_TAG, "SaveToPictureFolderWithMediaStore: finish copy");
            contentValues.clear();
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(imageUri, contentValues, null, null);
            success = true;
            Log.d(LOG_TAG, "SaveToPictureFolderWithMediaStore:" + imageUri.toString());

        }
        catch(Exception ex)
        {
            Log.e(LOG_TAG, "SaveToPictureFolderWithMediaStore:" + ex.toString());
        }

        NativeOnSavePictureComplete(success);
    }
    /**
     * Writes straight to targetFilePath, so the caller must supply a writable path. On success,
     * refreshExternalContent registers the file and reports the result; a failure during the copy
     * reports false here.
     */
    private void SaveToPictureFolderWithFile(String srcFilePath, String targetFilePath)
    {
        Log.d(LOG_TAG, "SaveToPictureFolderWithFile");
        try
        {
            final InputStream inputStream = new FileInputStream(new File(srcFilePath));
            final OutputStream outputStream = new FileOutputStream(new File(targetFilePath));
            this.copy(outputStream, inputStream);
            Log.d(LOG_TAG, "SaveToPictureFolderWithFile: finish copy");
            refreshExternalContent(targetFilePath);
        }
        catch(Exception ex)
        {
            Log.d(LOG_TAG, ex.toString());
            NativeOnSavePictureComplete(false);
        }



        Log.d(LOG_TAG, "SaveToPictureFolderWithFile: finish");
    }
    /**
     * Copies in 1024-byte chunks and closes both streams, so the caller must not reuse either
     * stream. A read or write error is passed on to the caller once both are closed.
     */
    private void copy(OutputStream out, InputStream in) throws IOException
    {
        Log.d(LOG_TAG, "copy: start");
        try
        {
            int len;
            final byte[] buffer = new byte[1024];
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            Log.d(LOG_TAG, "copy: ok");
        }
        catch(Exception ex)
        {
            Log.d(LOG_TAG, ex.toString());
            throw ex;
        }
        finally
        {
            out.close();
            in.close();
        }
        Log.d(LOG_TAG, "copy: finish");
    }


    /**
     * Calls a public static method by reflection with a null receiver. Any failure, whether the
     * lookup fails or the method itself throws, is logged as the class being unavailable.
     */
    private void CallMethod(String className, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            Class<?> cls = Class.forName(className);
            final java.lang.reflect.Method method = cls.getMethod(methodName, parameterTypes);
            method.invoke(null, args);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, LOG_TAG + className + " is unavailable");
        }

    }

    /**
     * Rebuilds the request list from the permissions in the manifest and records each one's
     * current grant state in mRequiredPermissions. The two excluded names are never requested at
     * runtime, even when not granted. If the package lookup fails, the list stays empty.
     */
    private static void UpdatePermissionsToRequest() {
        PackageManager packageManager = instance.getPackageManager();
        String packageName = instance.getPackageName();

        mPermissionsToRequest = new ArrayList<String>();

        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    int permissionFlag = packageManager.checkPermission(permission, packageName);
                    mRequiredPermissions.put(permission, permissionFlag);

                    // Don't add permissions that shouldn't be requested at runtime
                    if (permissionFlag != PackageManager.PERMISSION_GRANTED && !permission.equals("android.permission.MOUNT_UNMOUNT_FILESYSTEMS") && !permission.equals("android.permission.RECEIVE_USER_PRESENT")) {
                        mPermissionsToRequest.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * Every gated method in this class calls this, so with the constant result each gated branch
     * runs.
     */
    public static boolean AreRequiredPermissionsGrantedToGame() {
        Log.d(LOG_TAG, "AreRequiredPermissionsGrantedToGame");

        // permissions are always treated as granted
        mPermissionsGranted = true;
        Log.d(LOG_TAG, "AreRequiredPermissionsGrantedToGame end:" + mPermissionsGranted);
        return mPermissionsGranted;
    }

    /**
     * The SDK, and the recording service when it is connected, see every result first. The request
     * code then selects one of three branches, and mHasUserDismissedPermissionsDialog becomes true
     * for any code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], int[] grantResults) {
        Log.d(LOG_TAG, "onRequestPermissionsResult");
        GCloudSdk.GetInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (IsMainRecordingAvailable())
        {
            mMainRecording.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (requestCode == GAME_REQUEST_REQUIRED_PERMISSIONS) {
            // Results are merged into the shared map. mPermissionsGranted then becomes false if
            // any stored entry is not granted, including entries kept from earlier manifest scans.
            for (int i = 0; i < permissions.length; i++) {
                mRequiredPermissions.put(permissions[i], grantResults[i]);
            }

            mPermissionsGranted = true;

            //check if all the permissions are granted
            Set<String> keySet = mRequiredPermissions.keySet();
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                String key = it.next();
                int val = mRequiredPermissions.get(key);
                if (val != PackageManager.PERMISSION_GRANTED) {
                    mPermissionsGranted = false;
                    break;
                }
            }


            mHasUserDismissedPermissionsDialog = true;
        }
        else if (requestCode == GAME_REQUEST_EXTERNAL_STORAGE_PERMISSIONS)
        {
            Log.d(LOG_TAG, "onRequestPermissionsResult GAME_REQUEST_EXTERNAL_STORAGE_PERMISSIONS");
            if (this.hasExternalStoragePermissions())
            {
                // A delay of 1 makes handleScreenshotRequest return once before it captures; the
                // rectangle from the original request is reused.
                sScreenshotDelayFrameCount = 1;
                instance.requestScreenshot();
            }
            else
            {
                Log.d(LOG_TAG, "onRequestPermissionsResult failed.");
                this.NativeOnScreenshotComplete(false);
            }
        }
        else if (requestCode == GAME_MAUNAL_REQUEST_PERMISSIONS) {
            // Logical AND over all results: a single denial makes the reported flag false.
            boolean permissionGranted = true;
            for (int index = 0; index < grantResults.length; index++)
            {
                permissionGranted = permissionGranted && grantResults[index] == PackageManager.PERMISSION_GRANTED;
            }
            this.maunalRequestPermissionsComplete(permissionGranted);
        }
        mHasUserDismissedPermissionsDialog = true;
    }

    /**
     * Decided entirely by MainRecording.isSupported; whether the service is connected is not
     * considered.
     */
    public static boolean IsCaptureSupported()
    {
        return MainRecording.isSupported();
    }

    /**
     * The user's consent arrives later through the callback, which native code receives as
     * NativeOnCaptureScreenPermissionComplete. If the service is not connected, only a log line is
     * written and native code gets no callback.
     */
    public static void StartCaptureScreen()
    {
        if (FifaMainActivity.GetInstance().IsMainRecordingAvailable())
        {
            FifaMainActivity.GetInstance().mMainRecording.startRecording(new MainRecording.RecordingPermissionCallback() {
                @Override
                public void Done(boolean userAllowed) {
                    FifaMainActivity.GetInstance().NativeOnCaptureScreenPermissionComplete(userAllowed);
                }
            });
        }
        else{
            Log.d(LOG_TAG, "MainRecording service unavailable!");
        }
    }

    public static void StopCaptureScreen()
    {
        if (FifaMainActivity.GetInstance().IsMainRecordingAvailable())
        {
            FifaMainActivity.GetInstance().mMainRecording.stopRecording();
        }
        else{
            Log.d(LOG_TAG, "MainRecording service unavailable!");
        }
    }

    /**
     * This and the following queries return a neutral value when the service is not connected:
     * false, "" or 0.
     */
    public static boolean StoreCaptureScreenFile()
    {
        if (FifaMainActivity.GetInstance().IsMainRecordingAvailable())
        {
            return FifaMainActivity.GetInstance().mMainRecording.storeRecordingFile();
        }
        else{
            Log.d(LOG_TAG, "MainRecording service unavailable!");
            return false;
        }
    }

    public static boolean IsCapturingScreen()
    {
        if (FifaMainActivity.GetInstance().IsMainRecordingAvailable())
        {
            return FifaMainActivity.GetInstance().mMainRecording.isRecording();
        }
        else{
            return false;
        }
    }

    public static String GetCaptureScreenDirectory()
    {
        if (FifaMainActivity.GetInstance().IsMainRecordingAvailable())
        {
            return FifaMainActivity.GetInstance().mMainRecording.getStoreRecordingDirectory();
        }
        else{
            Log.d(LOG_TAG, "MainRecording service unavailable!");
            return "";
        }
    }

    public static int GetMinimumCaptureScreenFileSize()
    {
        if (FifaMainActivity.GetInstance().IsMainRecordingAvailable())
        {
            return FifaMainActivity.GetInstance().mMainRecording.getMinimumStoreRecordingFileSize();
        }
        else{
            Log.d(LOG_TAG, "MainRecording service unavailable!");
            return 0;
        }
    }

    /**
     * Raised by requestScreenshot and cleared when handleScreenshotRequest acts on it. It is an
     * instance field, while the rectangle it refers to is static.
     */
    private boolean mScreenshotRequested = false;

    /**
     * Target path and rectangle of the pending GL screenshot. The static takeScreenshot sets them,
     * the private takeScreenshot reads them, and the filename is cleared after each save.
     */
    static private String sScreenshotFilename = null;
    static private int sScreenshotX = 0;
    static private int sScreenshotY = 0;
    static private int sScreenshotWidth = 0;
    static private int sScreenshotHeight = 0;//screen area
    /**
     * Number of handleScreenshotRequest calls to skip before capturing; each new request resets it
     * to 0, and a granted storage permission sets it to 1.
     */
    static private int sScreenshotDelayFrameCount  = 0;//hide widget frame count


    /**
     * Captures through the recording service and passes the surface view size along with the
     * rectangle. When capture is unsupported or the service is not connected, nothing is taken and
     * native code gets no completion.
     */
    public void requestScreenshotWithRect(String filePath, int left, int top, int screenshotWidth, int screenshotHeight)
    {
        if (IsCaptureSupported() && IsMainRecordingAvailable())
        {
            FifaMainActivity.GetInstance().mMainRecording.takeScreenSnapshot(filePath, left, top,
                    screenshotWidth, screenshotHeight, this.getSurfaceView().getWidth(), this.getSurfaceView().getHeight(),
                    new MainRecording.SnapshotCallback() {
                        @Override
                        public void Done(String imagePath) {
                            FifaMainActivity.this.screenshotComplete(imagePath);
                        }
                    });
        }
    }

    /**
     * Only raises a flag; handleScreenshotRequest does the capture later.
     */
    @Override
    public void requestScreenshot() {
        Log.d(LOG_TAG, "requestScreenshot");
        this.mScreenshotRequested = true;
    }

    /**
     * Does nothing unless a request is pending. While the delay is positive, each call only
     * decrements it: with a delay of 1, the first call returns and the second captures. The flag
     * is cleared before the permission check, so a prompt is raised only once; its result either
     * requests again or reports failure.
     */
    @Override
    public void handleScreenshotRequest() {
        if (mScreenshotRequested) {

            Log.d(LOG_TAG, "handleScreenshotRequest");
            if (sScreenshotDelayFrameCount > 0)
            {
                Log.d(LOG_TAG, "handleScreenshotRequest delay");
                sScreenshotDelayFrameCount--;
                return;
            }

            mScreenshotRequested = false;
            if(!this.hasExternalStoragePermissions())
            {
                // Posted to the UI thread, where the permission prompt is raised.
                runOnUiThread(new Runnable() {
                    public void run() {
                        String[] permissions = new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        ActivityCompat.requestPermissions(FifaMainActivity.instance, permissions, GAME_REQUEST_EXTERNAL_STORAGE_PERMISSIONS);
                    }
                });
            }
            else{
                takeScreenshot();
            }
        }
    }



    public static String getScreenshotFilename() {
        return sScreenshotFilename;
    }

    public static void clearScreenshotFilename() {
        sScreenshotFilename = null;
    }

    /**
     * Entry point for native code. It records the target path and a rectangle measured from the
     * top-left of the screen, resets the delay and raises the request flag; the capture itself
     * happens in a later handleScreenshotRequest call.
     */
    public static void takeScreenshot(String filePath, int left, int top, int screenshotWidth, int screenshotHeight)
    {
        sScreenshotFilename = filePath;
        sScreenshotX = left;
        sScreenshotY = top;
        sScreenshotWidth = screenshotWidth;
        sScreenshotHeight = screenshotHeight;
        sScreenshotDelayFrameCount  = 0;
        instance.requestScreenshot();
    }

    /**
     * glReadPixels reads from the current GL context, so this must run on the thread that owns
     * that context. A GL error is logged, and the buffer, zero-filled except for anything read, is
     * still saved.
     */
    private void takeScreenshot(){
        Log.d(LOG_TAG, "takeScreenshot()");
        final Point screenSize = getScreenRealSize();
        int x = FifaMainActivity.sScreenshotX;
        int y = FifaMainActivity.sScreenshotY;
        int screenshotWidth = FifaMainActivity.sScreenshotWidth;
        int screenshotHeight = FifaMainActivity.sScreenshotHeight;
        // One int per RGBA pixel: a 200x100 rectangle needs 20,000 ints.
        int screenshotSize = screenshotWidth * screenshotHeight;
        int[] buffer = new int[screenshotSize];
        IntBuffer intBuffer = IntBuffer.wrap(buffer);
        int bmpWidth = screenshotWidth;
        int bmpHeight = screenshotHeight;
        intBuffer.position(0);
        // GL reads from the bottom-left corner
        y = screenSize.y - y - screenshotHeight;
        // Worked example for the y conversion above: screen height 1080, top 100 and height 200
        // give y = 1080 - 100 - 200 = 780, the bottom edge of the rectangle counted from the
        // screen bottom.
        try {
            android.opengl.GLES20.glReadPixels(x, y, screenshotWidth, screenshotHeight, android.opengl.GLES20.GL_RGBA, android.opengl.GLES20.GL_UNSIGNED_BYTE, intBuffer);
            // flip the rows vertically
            for (int i=0; i<bmpHeight/2; i++){
                // Row i swaps with row height-1-i for every i below height/2: with 5 rows, 0 swaps
                // with 4 and 1 with 3, and the middle row stays.
                for (int j=0; j<bmpWidth; j++) {
                    int top = i * bmpWidth + j;
                    int bottom = (bmpHeight - i - 1) * bmpWidth + j;
                    int temp = buffer[top];
                    buffer[top] = buffer[bottom];
                    buffer[bottom] = temp;
                }
            }
            for (int i = 0; i < screenshotSize; i++) {
                // Keeps alpha and green and exchanges the lowest byte with the third one:
                // 0x11223344 becomes 0x11443322. On a little-endian device this turns the RGBA
                // bytes from GL into the ARGB ints that Bitmap expects.
                int pix = buffer[i];
                /*swap red and blue channels*/
                buffer[i] = (pix & 0xFF00FF00) | ((pix & 0x00FF0000) >> 16) | ((pix & 0x000000FF) << 16);
            }
        } catch(android.opengl.GLException e){
            Log.e(LOG_TAG, "coy takeScreenshot" + e);
        }
        // Created after the try block, so it runs even when glReadPixels failed.
        Bitmap bitmap = Bitmap.createBitmap(buffer, bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);

        screenshotSaveData(bitmap);
    }

    /**
     * Writes the bitmap as PNG to the pending filename, clears that filename, and reports to
     * native code. success becomes true once compress returns without throwing.
     */
    public void screenshotSaveData( Bitmap bitmap) {

        boolean success = false;
        FileOutputStream fos = null;
        try {
            // A null filename makes new File throw NullPointerException, and the catch turns that
            // into a false result.
            String filePath = FifaMainActivity.getScreenshotFilename();
            Log.d(LOG_TAG, "TencentSDK takeScreenshot:"+filePath);
            File file = new File(filePath);

            Log.d(LOG_TAG, "coy screenshotSaveData 1");
            fos = new FileOutputStream(file);
            if (!file.exists()) {
                file.createNewFile();
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
            success = true;
        } catch (Throwable e) {
            Log.e(LOG_TAG, "coy screenshotSaveData catch 0 "+ e);
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Throwable e) {
                Log.e(LOG_TAG, "coy screenshotSaveData catch 0"+ e);
            }
        }

        clearScreenshotFilename();

        Log.d(LOG_TAG, "TencentSDK screenshotSaveData Finished");
        this.NativeOnScreenshotComplete(success);
    }

    private boolean hasExternalStoragePermissions()
    {
        PackageManager packageManager = getPackageManager();

        int res = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName());
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Takes permission names joined by '&', for example
     * "android.permission.CAMERA&android.permission.RECORD_AUDIO", and returns false at the first
     * one not granted; an empty string returns true. With ignoreScopeStorage,
     * WRITE_EXTERNAL_STORAGE is skipped when MainRecording.CanUseMediaStore is true, the same
     * condition under which SaveToPictureFolder uses MediaStore.
     */
    public boolean hasPermissions(String permission, boolean ignoreScopeStorage) {
        Log.d(LOG_TAG, "hasPermissions");
        if (!permission.isEmpty()) {
            Log.d(LOG_TAG, "hasPermissions, permissions:" + permission);
            String[] permissions = permission.split("&");
            // split drops trailing empty strings, so an input of "&" gives an empty array and the
            // method returns true.
            if (permissions.length > 0) {
                PackageManager packageManager = getPackageManager();
                String packageName = getPackageName();
                for (int i = 0; i < permissions.length; i++) {
                    if (ignoreScopeStorage && MainRecording.CanUseMediaStore() && permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        continue;
                    }
                    else {
                        int ret = packageManager.checkPermission(permissions[i], packageName);
                        if (ret != PackageManager.PERMISSION_GRANTED) {
                            Log.d(LOG_TAG, "hasPermissions, not granted permission:" + permissions[i]);
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void checkAndRequestPermissions(String permissions) {
        Log.d(LOG_TAG, "checkAndRequestPermissions");
        GetInstance().checkAndRequestPermissionsImpl(permissions);
    }

    /**
     * Requests only the listed permissions that are not yet granted, under
     * GAME_MAUNAL_REQUEST_PERMISSIONS; onRequestPermissionsResult later reduces the answers to one
     * flag. When nothing needs asking (an empty string, "&", or every permission already granted),
     * the completion fires at once with true.
     */
    public void checkAndRequestPermissionsImpl(String permission) {
        Log.d(LOG_TAG, "checkAndRequestPermissionsImpl");
        if (!permission.isEmpty()) {
            Log.d(LOG_TAG, "checkAndRequestPermissionsImpl 1, permissions:" + permission);
            String[] permissions = permission.split("&");
            List<String> permissionsToRequest = new ArrayList<String>();
            if (permissions.length > 0) {
                PackageManager packageManager = getPackageManager();
                String packageName = getPackageName();
                for (int i = 0; i < permissions.length; i++) {
                    int ret = packageManager.checkPermission(permissions[i], packageName);
                    if (ret != PackageManager.PERMISSION_GRANTED) {
                        Log.d(LOG_TAG, "checkAndRequestPermissionsImpl add:" + permissions[i]);
                        permissionsToRequest.add(permissions[i]);
                    }
                }
                if (permissionsToRequest.size() > 0) {
                    Log.d(LOG_TAG, "checkAndRequestPermissionsImpl 1.1");
                    String[] reqList = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                    // Activity.requestPermissions is the platform method and needs API 23.
                    this.requestPermissions(reqList, GAME_MAUNAL_REQUEST_PERMISSIONS);
                }
                else {
                    Log.d(LOG_TAG, "checkAndRequestPermissionsImpl 1.2");
                    this.maunalRequestPermissionsComplete(true);
                }
            }
            else {
                Log.d(LOG_TAG, "checkAndRequestPermissionsImpl 1.3");
                this.maunalRequestPermissionsComplete(true);
            }
        }
        else {
            Log.d(LOG_TAG, "checkAndRequestPermissionsImpl 2");
            this.maunalRequestPermissionsComplete(true);
        }
    }

    public native void NativeRequestPermissionsComplete(boolean success);

    public void maunalRequestPermissionsComplete(boolean success) {
        this.NativeRequestPermissionsComplete(success);
    }

    /**
     * tag is the name of the preferences file; a null tag, a null key or a missing key all give
     * the empty string.
     */
    public String readSharedPreferences(String tag, String key) {
        String value = "";
        if (tag != null && key != null) {
            SharedPreferences sp = getSharedPreferences(tag,MODE_PRIVATE);
            value = sp.getString(key,"");
        }
        return value;
    }

    /**
     * commit writes synchronously before returning. A null tag or key skips the write, while a
     * null value removes the key, as putString defines.
     */
    public void writeSharedPreferences(String tag, String key, String value) {
        if (tag != null && key != null) {
            SharedPreferences sp = getSharedPreferences(tag,MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key,value);
            editor.commit();
        }
    }

    /**
     * keyword is a MessageDigest algorithm name such as "SHA-256". Each signing certificate is
     * hashed and Base64-encoded without line breaks, and the results are joined with commas, for
     * example "aaa=,bbb=". From API 28, the APK signers are used when there are several, otherwise
     * the signing history, which can include older rotated certificates. Any exception, such as an
     * unknown algorithm, returns what was built so far.
     */
    public String GetSData(String keyword) {
        String rtnString = "";
        try {
            PackageManager packageManager = getPackageManager();
            Signature[] signatures = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo == null
                        || packageInfo.signingInfo == null) {
                    return rtnString;
                }
                if (packageInfo.signingInfo.hasMultipleSigners()) {
                    signatures = packageInfo.signingInfo.getApkContentsSigners();
                } else {
                    signatures = packageInfo.signingInfo.getSigningCertificateHistory();
                }
            } else {
                signatures = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures != null)
            {
                for (Signature signature: signatures) {
                    MessageDigest md = MessageDigest.getInstance(keyword);
                    md.update(signature.toByteArray());
                    rtnString = rtnString + ((rtnString.length() > 0) ? "," : "") + Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {

        }
        return rtnString;
    }

    /**
     * Sets the primary clip; the return value only says whether the device runs API 33 or higher,
     * not whether the copy worked.
     */
    public boolean copyTextToPasteboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    @Override
    public boolean enableImmersive() {
        return true;
    }
}

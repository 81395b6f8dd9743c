/*
 * Runs as a bound, foreground Android service that records the screen into one temporary video
 * file and grabs single-frame PNG snapshots, both through MediaProjection, for a host Activity
 * that owns the permission and consent dialogs. Init must run first: it stores the Activity,
 * starts background lookups of AVC and AAC encoders whose names later feed the encoder configs,
 * and fixes the temporary file path. startRecording and takeScreenSnapshot check runtime
 * permissions and then launch the system capture-consent screen. Permission results come in
 * through onRequestPermissionsResult, and consent results arrive as a start intent that
 * onStartCommand turns into either a ScreenAudioRecorder or a snapshot thread. Callers learn the
 * outcome only through RecordingPermissionCallback or SnapshotCallback, and storeRecordingFile
 * keeps a finished recording by moving the temporary file into MediaStore or a DCIM folder.
 */
package com.tencent.fifamobile;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Per-request state lives in plain fields that the UI thread, the start-command path and the
 * snapshot worker thread all read and write. A new recording or snapshot request overwrites the
 * previous request's callback and crop values.
 */
public class MainRecording extends Service {
    private static final String TAG = "MainRecording";

	/**
	 * Channel ID shared by the channel creation and the builder in doStartForeground; both must
	 * use the same string or the notification has no channel.
	 */
	private final String CHANNEL_ID = "recording.channel.Id";
	/**
	 * Notification ID passed to startForeground; stopForeground(true) removes that same
	 * notification.
	 */
	private final int    FOREGROUND_ID = 9999;

	private static final boolean Verbose = false;
	
	/**
	 * Encoder names filled in asynchronously by Init. The field stays null until the lookup
	 * finishes or when none is found, and startRecording refuses to start while it is null. Only
	 * the first entry is ever used.
	 */
	private String[] mVideoCodec;
	private String[] mAudioCodec;

	private MediaProjectionManager mMediaProjectionManager;

	/**
	 * Set in onStartCommand and cleared only by stopRecorder; isRecording reports whether it is
	 * non-null.
	 */
	private ScreenAudioRecorder mRecorder;
	/**
	 * Activity given to Init. It is used for permissions, the consent screen, UI-thread posting,
	 * resources and the saving directory, so most methods need Init to have run first.
	 */
	private Activity mActivityCtx;
	
	/**
	 * Returned by onBind so a bound client can reach this service instance directly; each bind
	 * makes a new binder.
	 */
	public class LocalBinder extends Binder {
		public MainRecording getService() {
			return MainRecording.this;
		}
	}
	
	/**
	 * Receives the recording outcome. Each startRecording call replaces it, so only the latest
	 * caller is answered.
	 */
	private RecordingPermissionCallback mAquiredPermissionCB;
	/**
	 * Receives the snapshot outcome. Each takeScreenSnapshot call replaces it.
	 */
	private SnapshotCallback mSnapshotCallback;
	
	/**
	 * MEDIA_PROJECTION and SNAPSHOT_PROJECTION tag the consent screen and reach onStartCommand.
	 * PERMISSIONS and SNAPSHOT_PROJECTION tag runtime permission requests, so SNAPSHOT_PROJECTION
	 * serves both steps of a snapshot.
	 */
	private final static int REQUEST_CAPTURE_SCREEN_MEDIA_PROJECTION = 0x1111;
	private final static int REQUEST_CAPTURE_SCREEN_PERMISSIONS = 0x1112;
	private final static int REQUEST_CAPTURE_SCREEN_SNAPSHOT_PROJECTION = 0x1113;

	private String mReqPermissionText;
	private String mRecordingFailedText;
	private String mVideoSavingDir;
	/**
	 * Target PNG path for the pending snapshot; it is also handed to SnapshotCallback on success.
	 */
	private String mSnapshotFilePath;
	/**
	 * Last stored recording, either a content URI string or an absolute path. It is cleared at the
	 * start of each store, start or stop, so a stale value is never returned after a failure.
	 */
	private String mFormerVideoFilePath;
	/**
	 * Fixed temporary output for the recorder, inside getSavingDir. onStartCommand deletes any
	 * leftover before recording, and storeRecordingFile moves the file away.
	 */
	private String mTmpVideoFilePath;
	/**
	 * Busy flag for the snapshot worker; startSnapshot sets it and snapshotCallback clears it.
	 */
	private boolean mIsInSnapshoting;
	
	/**
	 * Crop rectangle for the next snapshot in top-left-origin bitmap pixels, computed by
	 * takeScreenSnapshot.
	 */
	private int mSnapshotX;
	private int mSnapshotY;
	private int mSnapshotWidth;
	private int mSnapshotHeight;
	
	/**
	 * Display size the caller reported. When it differs from the real metrics, the captured frame
	 * is first trimmed to this size.
	 */
	private int mDisplayWidth;
	private int mDisplayHeight;
	
	/**
	 * True after startForeground ran on Android O and later, so stopRecorder calls stopForeground
	 * only once per start.
	 */
	private boolean mStartedForeground = false;
	/**
	 * Set when a consent screen has been launched; stop() reads it to note that a consent dialog
	 * was shown.
	 */
	private boolean mRequestPermissionIntent;
	/**
	 * Set by stop() when a consent screen was pending. It makes the next snapshot thread wait 500
	 * ms first, and it is passed to the recorder.
	 */
	private boolean mRequestPermissionDlgPopup;

    /**
     * MediaStore inserts with RELATIVE_PATH and IS_PENDING need API 29 (Q). This check chooses
     * between the MediaStore and file-path storage routes and between the cache and DCIM
     * directories.
     */
    public static boolean CanUseMediaStore() {
    	return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }
    
	/**
	 * The encoder lookups finish later on the main thread, so calling startRecording too soon ends
	 * in Done(false). The temporary path is built from getSavingDir, which needs mActivityCtx and
	 * mVideoSavingDir assigned above it.
	 */
	public void Init(Activity aActivityCtx, String aReqPermissionText, String aRecordingFailedText, String aVideoSavingDir)
	{
		mActivityCtx = aActivityCtx;
		mReqPermissionText = aReqPermissionText;
		mRecordingFailedText = aRecordingFailedText;
		mVideoSavingDir = aVideoSavingDir;

		if (isSupported()) 
		{
			mMediaProjectionManager = (MediaProjectionManager)
					mActivityCtx.getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

			// Both results are delivered on the main thread by onPostExecute and simply replace
			// the arrays.
			findEncodersByTypeAsync(MediaFormat.MIMETYPE_VIDEO_AVC, new IFindCodecCallback() {
				public void onResult(MediaCodecInfo[] infos) {mVideoCodec = codecInfoNames(infos);}
			});
			findEncodersByTypeAsync(MediaFormat.MIMETYPE_AUDIO_AAC, new IFindCodecCallback() {
				public void onResult(MediaCodecInfo[] infos) {mAudioCodec = codecInfoNames(infos);}
			});
		}
		
		mTmpVideoFilePath = getSavingDir().getAbsolutePath() + "/tmp.capture";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	/**
	 * Stops any recorder and removes the foreground notification before the base class tears the
	 * service down.
	 */
	@Override
	public void onDestroy() {
		stopRecording();
		stopForeground(true);
		stopSelf();
		super.onDestroy();
	}

	//是否使用麦克风录制声音
	private boolean useAudio()
	{
		// Returning false means RECORD_AUDIO is never requested and newRecorder never enables
		// microphone capture.
		return false;
	}

	/**
	 * Resets per-request state, then either opens the consent screen directly or asks for runtime
	 * permissions first. In both cases the answer arrives later through onRequestPermissionsResult
	 * or onStartCommand and ends in aCallback.Done.
	 */
	public void startRecording(RecordingPermissionCallback aCallback) {
		if (mVideoCodec == null) {
			Log.e(TAG, "Haven't get Video Codec from device!");
			if (aCallback != null)
				aCallback.Done(false);
			return;
		}
		mFormerVideoFilePath = null;
		mAquiredPermissionCB = aCallback;
		mRequestPermissionIntent = false;
		mRequestPermissionDlgPopup = false;
		if (hasPermissions())
			startCaptureIntent();
		else 
			requestPermissions(REQUEST_CAPTURE_SCREEN_PERMISSIONS);
	}

	/**
	 * Clears the stored path as well, so getStoredVideoFilePath returns null until the next
	 * successful store.
	 */
	public void stopRecording() {
		mFormerVideoFilePath = null;
		stopRecorder();
	}

	/**
	 * Returns false when no temporary recording exists; otherwise the result depends on the chosen
	 * storage route.
	 */
	public boolean storeRecordingFile() {
		if (CanUseMediaStore())
			return storeRecordingFileMediaStore();
		else
			return storeRecordingFileByPath();
	}

	private boolean storeRecordingFileMediaStore() {
		mFormerVideoFilePath = null;

		File tmpFile = new File(mTmpVideoFilePath);
		if (tmpFile.exists()) {
			ContentResolver resolver = mActivityCtx.getContentResolver();
			ContentValues values = new ContentValues();
			// The name comes from the current local time in yyyyMMdd-HHmmss form; Locale.US keeps
			// the digits ASCII.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
			String timestamp = sdf.format(new Date());
			String fileName = "FCMobile-Highlights-" + timestamp + ".mp4";
			values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			// RELATIVE_PATH places the entry under DCIM/<mVideoSavingDir>/ on shared storage.
			// IS_PENDING 1 hides it from other apps while the bytes are copied.
			values.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/" + mVideoSavingDir + "/");
			values.put(MediaStore.Video.Media.IS_PENDING, 1);

			Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			Uri itemUri = resolver.insert(collection, values);
			if (itemUri == null) {
				Log.e(TAG, "Failed to create MediaStore entry");
				return false;
			}

			// Copies in 8 KB chunks. On any IO error the half-written entry is deleted, so no
			// broken video stays listed.
			try (OutputStream os = resolver.openOutputStream(itemUri);
				 FileInputStream fis = new FileInputStream(tmpFile)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = fis.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
			} catch (IOException e) {
				Log.e(TAG, "Failed to copy video to MediaStore", e);
				resolver.delete(itemUri, null, null);
				return false;
			}

			// Mark the entry as no longer pending (visible to other apps and file manager)
			values.clear();
			values.put(MediaStore.Video.Media.IS_PENDING, 0);
			resolver.update(itemUri, values, null, null);

			// On this route the stored location is a content URI string, not a file path.
			mFormerVideoFilePath = itemUri.toString();
			Log.d(TAG, "mFormerVideoFilePath (MediaStore): " + mFormerVideoFilePath);

			// The temporary file is removed only after a successful copy, so a failed copy leaves
			// it in place for another try.
			tmpFile.delete();
			return true;
		}
		return false;
	}

	/**
	 * Below API 29 the temporary file already sits in the public DCIM folder, so a rename moves it
	 * without copying. A failed rename leaves the temporary file in place and returns false.
	 */
	public boolean storeRecordingFileByPath() {
		mFormerVideoFilePath = null;
		
		File tmpFile = new File(mTmpVideoFilePath);
		if (tmpFile.exists()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
			String timestamp = sdf.format(new Date());
			String fileName = "FCMobile-Highlights-" + timestamp + ".mp4";
			File fileTarget = new File(getSavingDir(), fileName);
			if (tmpFile.renameTo(fileTarget)) {

				mFormerVideoFilePath = fileTarget.getAbsolutePath();
				Log.d(TAG, "mFormerVideoFilePath: " + mFormerVideoFilePath);
				// Asks the media scanner to index the new file so galleries list it; no completion
				// listener is used.
				MediaScannerConnection.scanFile(mActivityCtx,
						new String[]{ fileTarget.getAbsolutePath() }, new String[]{ "video/mp4"}, null);
				
				return true;
			}
		}
		
		return false;
	}

	public String getStoreRecordingDirectory() {
		return getSavingDir().getAbsolutePath();
	}

	public String getStoredVideoFilePath() {
		return mFormerVideoFilePath;
	}

	public boolean isRecording() {
		return mRecorder != null;
	}

	/**
	 * On API 29 and later this is a subfolder of the app's external cache, later copied into
	 * MediaStore. On older versions it is DCIM/<mVideoSavingDir> on shared storage, which needs
	 * the WRITE_EXTERNAL_STORAGE permission listed by GetPermissionIdsToRequest.
	 */
	private File getSavingDir() {
		if (CanUseMediaStore())
			return new File(mActivityCtx.getExternalCacheDir(), mVideoSavingDir);
		else {
			File dirPublic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			return new File(dirPublic, mVideoSavingDir);
		}
	}

	/**
	 * Remembers that a consent dialog had been launched before stopping, so the next snapshot
	 * pauses before it captures.
	 */
	public void stop() {
		if (mRequestPermissionIntent)
			mRequestPermissionDlgPopup = true;
		
		stopRecording();
	}
	
	/**
	 * Real metrics include the system bars, so this can be larger than the caller's reported
	 * display size.
	 */
	private Rect GetDeviceScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivityCtx.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
	}
	
	/**
	 * Converts the caller's crop box into top-left bitmap coordinates, stores it with the target
	 * path, then starts the same permission and consent flow as recording. It always returns true;
	 * the real result comes through aCallback.
	 */
	public boolean takeScreenSnapshot(String aScreenshotFileName, 
			int aCropLeftTop_X, int aCropLeftTop_Y, int aCropWidth, int aCropHeight, int aDisplayWidth, int aDisplayHeight, SnapshotCallback aCallback) {
		mSnapshotCallback = aCallback;
		mRequestPermissionIntent = false;
		mRequestPermissionDlgPopup = false;
		mDisplayWidth = aDisplayWidth;
		mDisplayHeight = aDisplayHeight;
		int cropLeftTop_X = 0;
		int cropLeftTop_Y = 0;
		int cropWidth = 0;
		int cropHeight = 0;
		// A box counts only with a non-negative origin and a positive size; otherwise the whole
		// reported display is used.
		if (aCropLeftTop_X >= 0 && aCropLeftTop_Y >= 0 && 
			aCropWidth > 0 && aCropHeight > 0) {
			int clippedX = Math.max(0, aCropLeftTop_X);
			int clippedY = Math.max(0, aCropLeftTop_Y);
			// Clips the box to the display. For example, x 1800 and width 300 on a 1920-wide
			// display give min(1920, 2100) - 1800 = 120 columns.
			int clippedWidth = Math.min(mDisplayWidth, aCropLeftTop_X + aCropWidth) - clippedX;
			int clippedHeight = Math.min(mDisplayHeight, aCropLeftTop_Y + aCropHeight) - clippedY;
			if (clippedWidth > 0 && clippedHeight > 0) {
				cropLeftTop_X = clippedX;
				// Flips the vertical origin from bottom to top. With display height 1080, y 100
				// and height 200, the top row is 1080 - 100 - 200 = 780.
				cropLeftTop_Y = mDisplayHeight - clippedY - clippedHeight;
				if (cropLeftTop_Y < 0)
					cropLeftTop_Y = 0;
				cropWidth = clippedWidth;
				cropHeight = clippedHeight;
			} else {
				// A box lying wholly outside the display keeps the caller's raw values.
				cropLeftTop_X = aCropLeftTop_X;
				cropLeftTop_Y = aCropLeftTop_Y;
				cropWidth = aCropWidth;
				cropHeight = aCropHeight;
			}
		} else {
			// 不指定有效的裁剪区，使用全屏
			cropLeftTop_X = 0;
			cropLeftTop_Y = 0;
			cropWidth = mDisplayWidth;
			cropHeight = mDisplayHeight;
		}
		mSnapshotFilePath = String.format("%s", aScreenshotFileName);
		mSnapshotX = cropLeftTop_X;
		mSnapshotY = cropLeftTop_Y;
		mSnapshotWidth = cropWidth;
		mSnapshotHeight = cropHeight;
		if (hasPermissions()) {
			startSnapshotIntent();
		} else {
			requestPermissions(REQUEST_CAPTURE_SCREEN_SNAPSHOT_PROJECTION);
		}

		return true;
	}
	
	/**
	 * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so OR-ing the results stays 0 only when
	 * every unfiltered permission was granted. An empty array counts as granted.
	 */
	private boolean AreAllPermissionsGranted(String[] aPermissionIds, int[] aGrantResults, Set<String> aPermissionFilter) {
		int granted = 0;
		for (int i = 0; i < aPermissionIds.length; ++ i) {
			if (!aPermissionFilter.contains(aPermissionIds[i]))
				granted |= aGrantResults[i]; 
		}
		
		return granted == 0;
	}
	
	/**
	 * Returns false for request codes it does not own, leaving them to the Activity. RECORD_AUDIO
	 * is ignored in the grant check, so a refused microphone still lets capture continue.
	 */
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CAPTURE_SCREEN_PERMISSIONS &&
			requestCode != REQUEST_CAPTURE_SCREEN_SNAPSHOT_PROJECTION)
				return false;

        HashSet<String> aPermissionFilter = new HashSet<String>(Arrays.asList(Manifest.permission.RECORD_AUDIO));
		final boolean granted = AreAllPermissionsGranted(permissions, grantResults, aPermissionFilter);
		
		if (requestCode == REQUEST_CAPTURE_SCREEN_PERMISSIONS) {
			for (int i = 0; i < permissions.length; ++ i) {
				Log.i(TAG, String.format(Locale.US, "onRequestPermissionsResult %s = %d", 
						permissions[i], grantResults[i]));
			}
			Log.i(TAG, String.format(Locale.US, "onRequestPermissionsResult %s = %d", "granted", 
					granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED));

			// 没用能地录音无所谓
			if (granted) 
				startCaptureIntent();
			else
				recordingCallback("granted != PackageManager.PERMISSION_GRANTED");
		} else if (requestCode == REQUEST_CAPTURE_SCREEN_SNAPSHOT_PROJECTION) {
			if (granted) 
				startSnapshotIntent();
			else
				snapshotCallback("granted != PackageManager.PERMISSION_GRANTED");
		}
		
		return true;
	}

	/**
	 * Only success or failure reaches the caller; the error text is not passed on.
	 */
	private void recordingCallback(final String error) {
		if (mAquiredPermissionCB != null) {
			mAquiredPermissionCB.Done(error == null);
		}
	}

	/**
	 * Used when the consent or permission step is cancelled. The snapshot code goes to the
	 * snapshot callback, and any other code goes to the recording callback.
	 */
	public void CancelRequest(int aRequestCode) {
		if (aRequestCode == REQUEST_CAPTURE_SCREEN_SNAPSHOT_PROJECTION)
			snapshotCallback("Snapshot Cancelled!");
		else
			recordingCallback("Recording Cancelled!");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Enters the foreground before getMediaProjection is called, because recent Android
		// versions require a running foreground service for media projection.
		doStartForeground();

		if (intent == null)
			return START_NOT_STICKY;
		
		// The consent result arrives as intent extras. A missing requestCode gives -1, which
		// matches no case below.
		int requestCode = intent.getIntExtra("requestCode", -1);
		int resultCode = intent.getIntExtra("resultCode", -1);
		Intent data = intent.getParcelableExtra("data");
		
		switch (requestCode) {
		case REQUEST_CAPTURE_SCREEN_MEDIA_PROJECTION:
    		if (resultCode != Activity.RESULT_OK) {
    			recordingCallback("user refused to record");
    			return START_NOT_STICKY;
    		}
    		MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
    		if (mediaProjection == null) {
    			recordingCallback("mediaProjection == null");
    			return START_NOT_STICKY;
    		}

    		// The audio config is null when no AAC encoder was found, and recording then proceeds
    		// video-only.
    		VideoEncodeConfig video = createVideoConfig();
    		AudioEncodeConfig audio = createAudioConfig(); // audio can be null
    		// Each failure below stops the projection so the granted capture session does not stay
    		// open.
    		if (video == null) {
    			recordingCallback("video == null");
    			mediaProjection.stop();
    			return START_NOT_STICKY;
    		}

    		File dir = getSavingDir();
    		if (!dir.exists() && !dir.mkdirs()) {
    			recordingCallback("!dir.exists() && !dir.mkdirs()");
    			mediaProjection.stop();
    			return START_NOT_STICKY;
    		}

			// The recorder always writes to the fixed temporary path, so any leftover file from an
			// earlier run is removed first.
			File tmpFile = new File(mTmpVideoFilePath);
    		if (tmpFile.exists() && !tmpFile.delete()) {
    			recordingCallback("tmpFile.exists() && !tmpFile.delete()");
    			mediaProjection.stop();
    			return START_NOT_STICKY;
    		}
    		
    		// Rechecks storage permission while ignoring RECORD_AUDIO.
    		boolean acquiredPermission = hasPermissionsWithoutAudio();
    		Log.i(TAG, "onStartCommand acquiredPermission " + acquiredPermission);
    		Log.i(TAG, "onStartCommand MediaProjection " + mediaProjection);
    		Log.i(TAG, "onStartCommand intent " + intent);
    		if (acquiredPermission) {
        		mRecorder = newRecorder(mediaProjection, video, audio, mTmpVideoFilePath);
        		// Done(true) is delivered only through the Runnable handed to the recorder's
        		// start.
        		startRecorder(new Runnable() {
					@Override
					public void run() {
						recordingCallback(null);
					}
				});
    		} else {
    			recordingCallback("acquiredPermission == false");
				mediaProjection.stop();
				cancelRecorder();
    		}
			break;
		case REQUEST_CAPTURE_SCREEN_SNAPSHOT_PROJECTION:
			startSnapshot(resultCode, data);
			break;
		}
		
		// With START_NOT_STICKY, the system does not recreate the service with a null intent after
		// killing it.
		return START_NOT_STICKY;
	}

	/**
	 * Lets the Activity decide which consent results to forward to this service.
	 */
	public static boolean isRecordingRequest(int aRequestCode) {
		return (aRequestCode == REQUEST_CAPTURE_SCREEN_MEDIA_PROJECTION || 
				aRequestCode == REQUEST_CAPTURE_SCREEN_SNAPSHOT_PROJECTION);
	}
	
	/**
	 * Passes the snapshot path on success and null on failure, then clears the busy flag. It can
	 * run on the snapshot worker thread.
	 */
	private void snapshotCallback(final String error) {
		if (mSnapshotCallback != null) {
			mSnapshotCallback.Done(error == null ? mSnapshotFilePath : null);
		}
		
		mIsInSnapshoting = false;
	}
	
	/**
	 * Guards against overlapping captures with mIsInSnapshoting and obtains the projection. The
	 * capture itself runs on a new thread, so the sleeps below do not block the caller's thread.
	 */
	private void startSnapshot(final int aResultCode, final Intent aData) {		
		if (mIsInSnapshoting) {
			snapshotCallback("is in snapshoting");
			// The first capture is still running, so the busy flag that the callback cleared is
			// set again.
			mIsInSnapshoting = true;
			return;
		}
		mIsInSnapshoting = true;

		// Every exit after this point stops the projection.
		final MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(aResultCode, aData);
		if (mediaProjection == null) {
			snapshotCallback("mediaProjection == null");
			return;
		}

		File dir = getSavingDir();
		if (!dir.exists() && !dir.mkdirs()) {
			mediaProjection.stop();
			snapshotCallback("!dir.exists() && !dir.mkdirs()");
			return;
		}

		try {
			Thread t = new Thread() {
				@Override
			    public void run() {
					// Waits 500 ms once after a consent dialog was shown, then clears the flag.
					if (mRequestPermissionDlgPopup) {
						SystemClock.sleep(500);
						mRequestPermissionDlgPopup = false;
					}
					
					// Captures at the real full-screen size; trimming to the caller's size happens
					// afterwards.
					Rect rect = GetDeviceScreenSize();

					// PixelFormat.RGBA_8888 has four bytes per pixel, which matches the
					// ARGB_8888 bitmap filled below. At most 2 images are held; acquireLatestImage
					// drops older frames.
					ImageReader ir = ImageReader.newInstance(rect.width(), rect.height(), PixelFormat.RGBA_8888, 2);					
					Surface surface = ir.getSurface();
					// From Android 14 a projection gives a virtual display only after a callback
					// is registered.
					mediaProjection.registerCallback(new MediaProjection.Callback() {}, null);
					// Density 1 and AUTO_MIRROR make the virtual display mirror the default screen
					// into the reader's surface.
					VirtualDisplay vd = mediaProjection.createVirtualDisplay("ScreenSnapshot", rect.width(), rect.height(),
							1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
					
					if (vd != null) {
						// Polls up to 10 times, once every 100 ms, so it waits about one second
						// for the first frame.
						int loop = 10;
						Image image = null;
						while (loop-- > 0 && image == null) {
							SystemClock.sleep(100);
							image = ir.acquireLatestImage();
						}
						if (image == null) {
							snapshotCallback("image == null!");
						} else {
							try {
								int width = image.getWidth();
								int height = image.getHeight();
								final Image.Plane[] planes = image.getPlanes();
								final ByteBuffer buffer = planes[0].getBuffer();
								int pixelStride = planes[0].getPixelStride();
								int rowStride = planes[0].getRowStride();
								// Rows may carry padding. For example, width 1080, pixel stride 4
								// and row stride 4352 give 4352 - 4320 = 32 bytes, or 8 extra
								// pixels, so the bitmap is 1088 wide and copyPixelsFromBuffer
								// fills it row by row.
								int rowPadding = rowStride - pixelStride * width;
								Bitmap bitmap = Bitmap.createBitmap(width+rowPadding/pixelStride, height, Bitmap.Config.ARGB_8888);
								if (bitmap == null) {
									snapshotCallback("bitmap == null");
								} else {
									bitmap.copyPixelsFromBuffer(buffer);
									
									// On a size mismatch, rotation 0 drops rows from the top and
									// rotation 90 drops columns from the left. For example, a real
									// width of 2400 against a reported 2280 at rotation 90 gives
									// cropLeft 120. Other rotations crop from the origin.
									if (mDisplayWidth != rect.width() || mDisplayHeight != rect.height()) {
										// 裁掉一些不需要的像素
										int rotation = mActivityCtx.getWindowManager().getDefaultDisplay().getRotation();
										int cropLeft = 0;
										int cropTop = 0;
										switch (rotation) {
											case Surface.ROTATION_0:
												cropTop = rect.height() - mDisplayHeight;
												break;
											case Surface.ROTATION_90:
												cropLeft = rect.width() - mDisplayWidth;
												break;
											default: break;
										}
										bitmap = Bitmap.createBitmap(bitmap, cropLeft, cropTop, mDisplayWidth, mDisplayHeight);
									} 
									
									// The box comes from takeScreenSnapshot and must lie inside
									// the bitmap, or createBitmap throws and the catch reports a
									// failure.
									Bitmap snapshotBitmap = Bitmap.createBitmap(bitmap, mSnapshotX, mSnapshotY, mSnapshotWidth, mSnapshotHeight);
									
									FileOutputStream out = new FileOutputStream(new File(mSnapshotFilePath));
									try {
									   // PNG ignores the quality value, and the stream is closed
									   // even if compression fails.
									   snapshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
									   out.flush();
								    } finally {
								       out.close();
								    }
									snapshotCallback(null);
								}
							} catch (Exception e) {
							    snapshotCallback(e.toString());
							} finally {
								// The image goes back to the reader on every path, including
								// errors.
								image.close();
							}
						}
						// Releases the display and ends the projection after each capture, so a
						// new snapshot needs fresh consent.
						vd.release();
						mediaProjection.stop();
					} else {
						snapshotCallback("vd == null!");
						mediaProjection.stop();
					}
					ir.close();
				}
			};
			t.start();
		} catch (Exception e) {
			snapshotCallback(e.getLocalizedMessage());
			mediaProjection.stop();
		}
	}

	/**
	 * "Default" has no dash, no AVC or AAC prefix and is not a number, so toProfileLevel returns
	 * null and the video config gets a null profile level.
	 */
	private MediaCodecInfo.CodecProfileLevel getSelectedProfileLevel() {
		// Always uses the default profile
		String profileName = "Default";
		return toProfileLevel(profileName);
	}

    /**
     * A landscape width and height pair; createVideoConfig swaps it for portrait.
     */
    private int[] getSelectedWidthHeight() {
    	// HD 720 (1280 * 720)
    	return new int[]{1280, 720};
    }
	
    /**
     * Returns the first AAC encoder from the lookup, or null when none was found or the lookup has
     * not finished.
     */
    private String getSelectedAudioCodec() {
		final boolean hasSelected = mAudioCodec != null && mAudioCodec.length != 0;
		return hasSelected ? mAudioCodec[0] : null; // first
	}

	/**
	 * From API 34 the consent intent covers the whole default display. The result comes back to
	 * the Activity under REQUEST_CAPTURE_SCREEN_MEDIA_PROJECTION. Nothing happens when Init did
	 * not obtain the manager.
	 */
	private void startCaptureIntent() {
		if (mMediaProjectionManager != null)
		{
			mRequestPermissionIntent = true;
			Intent intent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
						  ? mMediaProjectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay())
						  : mMediaProjectionManager.createScreenCaptureIntent();
			
			mActivityCtx.startActivityForResult(intent, REQUEST_CAPTURE_SCREEN_MEDIA_PROJECTION);
		}
	}
	
	/**
	 * Same as startCaptureIntent, but tagged with the snapshot request code so onStartCommand
	 * routes the result to startSnapshot.
	 */
	private void startSnapshotIntent() {
		if (mMediaProjectionManager != null)
		{
			mRequestPermissionIntent = true;
			Intent intent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
						  ? mMediaProjectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay())
						  : mMediaProjectionManager.createScreenCaptureIntent();
			
			mActivityCtx.startActivityForResult(intent, REQUEST_CAPTURE_SCREEN_SNAPSHOT_PROJECTION);
		}
	}

	private void cancelRecorder() {
		if (mRecorder == null) return;
		stopRecorder();
	}
	
    /**
     * Quits the recorder, then drops the foreground notification if this service had started one.
     * A second call only clears fields that are already cleared.
     */
    private void stopRecorder() {
		if (mRecorder != null) {
			mRecorder.quit();
		}
		mRecorder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (mStartedForeground) 
			{
				stopForeground(true);
				mStartedForeground = false;
			}
		}
    }

    private void startRecorder(Runnable aCallback) {
    	if (mRecorder == null) 
    		return;
    	
    	mRecorder.start(aCallback);
	}

	/**
	 * With useAudio false, RECORD_AUDIO never appears. Below API 29, WRITE_EXTERNAL_STORAGE is
	 * listed unless it is filtered out, so on API 29 and later the list is empty.
	 */
	private String[] GetPermissionIdsToRequest(Set<String> aPermissionFilter) {
		List<String> filtered = new ArrayList<String>();
		if (useAudio() && (aPermissionFilter == null || !aPermissionFilter.contains(Manifest.permission.RECORD_AUDIO)))
			filtered.add(Manifest.permission.RECORD_AUDIO);
		if (!CanUseMediaStore() && (aPermissionFilter == null || !aPermissionFilter.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)))
			filtered.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		return filtered.toArray(new String[filtered.size()]);
	}
	
	private String[] GetPermissionIdsToRequest() {
		return GetPermissionIdsToRequest(null);
	}
	
	/**
	 * Runs on the UI thread. The result comes back through the Activity's
	 * onRequestPermissionsResult under the given code.
	 */
	private void requestPermissions(final int aRequestPermissionRequesetCode) {
		mActivityCtx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	mActivityCtx.requestPermissions(GetPermissionIdsToRequest(), aRequestPermissionRequesetCode);
            }
        });
	}
	
	/**
	 * checkPermission returns 0 for granted and -1 for denied, so the OR stays 0 only if every
	 * listed permission is granted. An empty list counts as granted.
	 */
	private boolean hasPermissions(Set<String> aPermissionFilter) {
		PackageManager pm = mActivityCtx.getPackageManager();
		String packageName = mActivityCtx.getPackageName();
		String[] permissionList = GetPermissionIdsToRequest(aPermissionFilter);
		int result = 0;
        for (int i = 0; i < permissionList.length; ++ i) {
        	result |= pm.checkPermission(permissionList[i], packageName); 
    		Log.i(TAG, "hasPermissions " + permissionList[i] + " " + pm.checkPermission(permissionList[i], packageName));
        }
        
		return result == PackageManager.PERMISSION_GRANTED;
	}

	private boolean hasPermissions() {
		return hasPermissions(null);
	}

	/**
	 * Same check as hasPermissions, but with RECORD_AUDIO skipped.
	 */
	private boolean hasPermissionsWithoutAudio() {
        HashSet<String> aPermissionFilter = new HashSet<String>(Arrays.asList(Manifest.permission.RECORD_AUDIO));
        return hasPermissions(aPermissionFilter);
	}
	
	/**
	 * Microphone capture is enabled only when useAudio and the RECORD_AUDIO grant are both true.
	 * The recorder also receives the consent-popup flag.
	 */
	private ScreenAudioRecorder newRecorder(MediaProjection mediaProjection, VideoEncodeConfig video, 
											AudioEncodeConfig audio, final String output) {

		PackageManager pm = mActivityCtx.getPackageManager();
		String packageName = mActivityCtx.getPackageName();
		boolean hasAudioRecordPermission = (pm.checkPermission(Manifest.permission.RECORD_AUDIO, packageName) == 
				PackageManager.PERMISSION_GRANTED);
		
		final ScreenAudioRecorder r = new ScreenAudioRecorder(video, audio, useAudio() && hasAudioRecordPermission, 1, mediaProjection,
				output, mRequestPermissionDlgPopup);
		r.setCallback(new ScreenAudioRecorder.IRecordingCallback() {
			@Override
			public void onStop(Throwable error) {
				// stopRecorder is posted to the UI thread so the recorder field and foreground
				// state change there. On error, the partial output file is deleted.
				mActivityCtx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopRecorder();
					}
				});
				if (error != null) {
					toast("Recorder error ! See logcat for more details");
					error.printStackTrace();
					new File(output).delete();
				}
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onRecording(long stampMs) {
			}
		});
		return r;
	}

	/**
	 * Done(true) means recording started. False covers refusal, a missing encoder, errors and
	 * cancellation.
	 */
	public interface RecordingPermissionCallback
	{
		void Done(boolean granted);
	}
	
	/**
	 * Receives the PNG path on success or null on failure.
	 */
	public interface SnapshotCallback
	{
		void Done(String screenshotFileName);
	}
	
	/**
	 * Returns null rather than an empty array when nothing was found, so later checks treat both
	 * cases as no codec.
	 */
	private String[] codecInfoNames(MediaCodecInfo[] infos) {
		if (infos == null || infos.length == 0) return null;
		String[] names = new String[infos.length];
		for (int i = 0; i < infos.length; i ++) {
			names[i] = infos[i].getName();
		}
		return names;
	}

	/**
	 * Returns null without an AAC encoder. Otherwise the settings are fixed at 80 kbps, 44100 Hz,
	 * mono and AAC Main.
	 */
	private AudioEncodeConfig createAudioConfig() {

		final String codec = getSelectedAudioCodec();
		if (codec == null)
			return null;
		Log.i(TAG, "createAudioConfig " + codec);

		final String type = MediaFormat.MIMETYPE_AUDIO_AAC;
		final int bitRate = getSelectedAudioBitrate();
		final int sampleRate = getSelectedAudioSampleRate();
		final int channelCount = getSelectedAudioChannelCount();
		final int profile = getSelectedAudioProfile();
		return new AudioEncodeConfig(codec, type, bitRate, sampleRate, channelCount, profile);
	}

	/**
	 * Returns null without an AVC encoder. Landscape gives 1280x720 and portrait 720x1280, at 30
	 * fps, with a key frame every second and 5 Mbps.
	 */
	private VideoEncodeConfig createVideoConfig() 
	{
		final String codec = getSelectedVideoCodec();
		if (codec == null) {
			// no selected codec
			return null;
		}
		final String type = MediaFormat.MIMETYPE_VIDEO_AVC;
        int[] selectedWidthHeight = getSelectedWidthHeight();
        boolean  isLandscape = isLandscape();
		final int width = selectedWidthHeight[isLandscape ? 0 : 1];
		final int height = selectedWidthHeight[isLandscape ? 1 : 0];
		final int frameRate = getSelectedFramerate();
		final int iFrameInterval = getSelectedIFrameInterval();
		final int bitRate = getSelectedVideoBitrate();
		final MediaCodecInfo.CodecProfileLevel profileLevel = getSelectedProfileLevel();
		return new VideoEncodeConfig(width, height, bitRate, frameRate, iFrameInterval, codec, type, profileLevel);
	}

	private String getSelectedVideoCodec() {
		final boolean hasSelected = mVideoCodec != null && mVideoCodec.length != 0;
		return hasSelected ? mVideoCodec[0] : null; // first
	}

	private boolean isLandscape() {
		return mActivityCtx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The message is used as a format string, so a literal percent sign in it must be written as
	 * %%.
	 */
	private void toast(final String message, final Object... args) {
		mActivityCtx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivityCtx, String.format(message, args), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Always true, so Init always fetches the projection manager and starts the codec lookups.
	 */
	public static boolean isSupported() {
		return true;
	}

	public int getMinimumStoreRecordingFileSize() {
		// Number of bytes
		return 20 * 1024 * 1024; // 20M = 20971520 Bytes
	}

	private interface IFindCodecCallback {
		void onResult(MediaCodecInfo[] infos);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// For VideoEncodeConfig
	//

	private static SparseArray<String> sAACProfiles = new SparseArray<>();
	/**
	 * Lookup tables from constant value to constant name, filled lazily by initProfileLevels and
	 * shared by all instances.
	 */
	private static SparseArray<String> sAVCProfiles = new SparseArray<>();
	private static SparseArray<String> sAVCLevels = new SparseArray<>();

	private int getSelectedVideoBitrate() {
		// 5 Mbps
		return 5 * 1000000;
	}

	private int getSelectedIFrameInterval() {
		return 1;
	}

	private int getSelectedFramerate() {
		return 30;
	}

	private int getSelectedAudioSampleRate() {
		return 44100;
	}

	private int getSelectedAudioChannelCount() {
		// mono
		return 1;
	}

	private int getSelectedAudioProfile() {
		return MediaCodecInfo.CodecProfileLevel.AACObjectMain;
	}

	private int getSelectedAudioBitrate() {
		// 80 Kbps
		return 80000;
	}

	/**
	 * Builds a "profile-level" string. Values without a matching constant print as their numbers.
	 */
	public static String avcProfileLevelToString(MediaCodecInfo.CodecProfileLevel profileLevel) {
		if (sAVCProfiles.size() == 0 || sAVCLevels.size() == 0)
			initProfileLevels();

		String profile = null, level = null;
		int idx = sAVCProfiles.indexOfKey(profileLevel.profile);
		if (idx >= 0) {
			profile = sAVCProfiles.valueAt(idx);
		}
		idx = sAVCLevels.indexOfKey(profileLevel.level);
		if (idx >= 0) {
			level = sAVCLevels.valueAt(idx);
		}

		return (profile == null ? String.valueOf(profileLevel.profile) : profile) +
				"-" + (level == null ? String.valueOf(profileLevel.level) : level);
	}

	/**
	 * Returns the names of all AACObject constants, in the SparseArray's ascending key order.
	 */
	public static String[] aacProfiles() {
		if (sAACProfiles.size() == 0)
			initProfileLevels();

		String results[] = new String[sAACProfiles.size()];
		for (int i=0; i<sAACProfiles.size(); ++i) {
			results[i] = sAACProfiles.valueAt(i);
		}
		return results;
	}

	/**
	 * Parses a profile-level string into a CodecProfileLevel
	 * @param text such as AVCProfileMain-AVCLevel1
	 * @return CodecProfileLevel instance
	 */
	public static MediaCodecInfo.CodecProfileLevel toProfileLevel(String text) {
		if (sAVCProfiles.size() == 0 || sAVCLevels.size() == 0 || sAACProfiles.size() == 0)
			initProfileLevels();

		String profile = text, level = null;
		int pos = text.indexOf('-');
		// Only a dash after the first character splits profile from level. For example,
		// "AVCProfileMain-AVCLevel1" splits into two constant names that are looked up below.
		if (pos > 0) {
			profile = text.substring(0, pos);
			level = text.substring(pos+1);
		}

		MediaCodecInfo.CodecProfileLevel pl = new MediaCodecInfo.CodecProfileLevel();
		if (profile.startsWith("AVC")) {
			pl.profile = keyOfValue(sAVCProfiles, profile);
		} else if (profile.startsWith("AAC")) {
			pl.profile = keyOfValue(sAACProfiles, profile);
		} else {
			try {
				pl.profile = Integer.parseInt(profile);
			} catch (NumberFormatException n) {
				return null;
			}
		}
		if (level != null) {
			if (level.startsWith("AVC")) {
				pl.level = keyOfValue(sAVCLevels, level);
			} else {
				try {
					pl.level = Integer.parseInt(level);
				} catch (NumberFormatException n) {
					return null;
				}
			}
		}
		// keyOfValue gives -1 for an unknown name, so an unknown profile or level makes this
		// return null. A missing level keeps the default 0.
		if (pl.profile > 0 && pl.level >= 0)
			return pl;
		else
			return null;
	}

	/**
	 * Linear search that returns the first key whose value equals the given one, or -1 if none
	 * does.
	 */
	private static <T extends Object> int
	keyOfValue(SparseArray<T> array,  T value) {
		final int N = array.size();
		for (int i = 0; i < N; i++) {
			T val = array.valueAt(i);
			if (val == value || val.equals(value)) {
				return array.keyAt(i);
			}
		}
		return -1;
	}

	@SuppressWarnings("Duplicates")
	private static void initProfileLevels() {
		// Reflects over the public fields and skips only those that are neither static nor final.
		// When two names share a value, the one read later replaces the earlier one.
		for (Field field : MediaCodecInfo.CodecProfileLevel.class.getFields()) {
			if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0)
				continue;

			String name = field.getName();
			SparseArray<String> target;

			if (name.startsWith("AVCProfile")) {
				target = sAVCProfiles;
			} else if (name.startsWith("AVCLevel")) {
				target = sAVCLevels;
			} else if (name.startsWith("AACObject")) {
				target = sAACProfiles;
			} else { continue; }

			try {
				target.put(field.getInt(null), name);
			} catch (IllegalAccessException ignored) {}
		}
	}

	/**
	 * The lookup runs in the background, and onPostExecute hands the result to the callback on the
	 * main thread.
	 */
	private static void findEncodersByTypeAsync(final String mime, final IFindCodecCallback callback) {
		new AsyncTask<String, Void, MediaCodecInfo[]>() {
			@Override
			protected MediaCodecInfo[] doInBackground(String... inputs) {
				return findEncodersByType(inputs[0]);
			}

			@Override
			protected void onPostExecute(MediaCodecInfo[] infos) {
				callback.onResult(infos);
			}
		}.execute(mime);
	}

	//
	// sync but can be async
	//

	private static MediaCodecInfo[] findEncodersByType(String mime) {
		// Keeps encoders whose capabilities cover the MIME type; getCapabilitiesForType throws
		// IllegalArgumentException for unsupported types. Any other failure returns null instead
		// of an empty array.
		try {
			MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);
			List<MediaCodecInfo> results = new ArrayList<MediaCodecInfo>();
			for (MediaCodecInfo info : mcl.getCodecInfos()) {
				if (!info.isEncoder()) continue;
				try {
					MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(mime);
					if (cap == null) continue;
				} catch (IllegalArgumentException e) { // unsupported
					continue;
				}
				results.add(info);
			}
			return results.toArray(new MediaCodecInfo[0]);

		} catch (Exception e) {
			Log.e(TAG, "error findEncodersByType " + e);
			return null;
		}
	}
    
	//TODO: 当前缺乏保护，没有先检查是否重复启动
	private void doStartForeground()
	{
		// Notification channels exist only from Android O. Earlier versions skip this block and
		// leave mStartedForeground false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notification.Builder builder
            = new Notification.Builder(this.getApplicationContext(), CHANNEL_ID);

		    // Tapping the notification opens the main activity class. FLAG_IMMUTABLE is required
		    // for PendingIntents on recent Android versions.
		    Intent nfIntent = new Intent(this, FifaMainActivity.class);
	        // Texts come from string resources looked up by name, with English fallbacks when a
	        // resource is missing.
	        String notiTitle = getResString("recording_title");
	        if (notiTitle.equals(""))
	        	notiTitle = "Recording";
	        String notiText = getResString("recording_content_text");
	        if (notiText.equals(""))
	        	notiText = "The recording service is running.";
			
			builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE))
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)) // 设置下拉列表中的图标(大图标)
            .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
            .setWhen(System.currentTimeMillis()) // 设置该通知发生的时间
			.setContentTitle(notiTitle)
			.setContentText(notiText);

	        
	        builder.setChannelId(CHANNEL_ID);
	        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);        
	        String notiChannelName = getResString("recording_channel_name");
	        if (notiChannelName.equals(""))
	        	notiChannelName = "General";
	        // Low importance shows the notification without sound. Creating a channel whose ID
	        // already exists does not add a second channel.
	        NotificationChannel notificationChannel =
	            new NotificationChannel(CHANNEL_ID, notiChannelName, NotificationManager.IMPORTANCE_LOW);
	        notificationManager.createNotificationChannel(notificationChannel);
        
			startForeground(FOREGROUND_ID, builder.build());
			mStartedForeground = true;
		}
	}
	
    /**
     * Resolves a string resource by name at runtime. It returns an empty string when Init has not
     * run or the name is absent, which callers treat as missing.
     */
    private String getResString(String aKey)
    {
    	if (mActivityCtx == null)
    		return "";
    	String packageName = mActivityCtx.getPackageName();
    	Resources resource = mActivityCtx.getResources();
		int id = resource.getIdentifier(aKey, "string", packageName);
		if (id != 0)
			return resource.getString(id);
		else 
			return "";
    }
}

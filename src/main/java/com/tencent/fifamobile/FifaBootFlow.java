/*
 * Static entry points for the boot screens: the intro video, the download progress dialog and the
 * update popups. Video and ProgressDialog are fetched as shared instances, so the pause, resume,
 * destroy and stop-loading calls act on whatever ShowVideo created and do nothing when no instance
 * is returned.
 */
package com.tencent.fifamobile;

import android.app.Activity;
import android.util.Log;

import com.ea.SplashScreen.ProgressDialog;
import com.ea.SplashScreen.UpdateRequired;
import com.ea.SplashScreen.UpdateSuggested;
import com.ea.SplashScreen.Video;

public class FifaBootFlow {
    private static final String LOG_TAG = "FifaBootFlow";

    public static void ShowVideo(Activity activity, FifaMainActivity fifaMainActivity){
        final String videoOrigin = "android.resource://" + activity.getPackageName() + "/" + R.raw.logo;
        final String videoLoading = "android.resource://" + activity.getPackageName() + "/" + R.raw.loading;
        final int videoId = R.id.bootflowVideo;


        Video tencentVideo = Video.CreateInstance(fifaMainActivity);
        tencentVideo.showVideo(videoOrigin, videoLoading, videoId);
        Log.d(LOG_TAG, "tencentVideo.showVideo:" + videoOrigin + "|" + videoLoading);
    }

    public static void PauseVideo() {
        Video tencentVideo = Video.GetInstance();
        // Pause and resume also require the video to have started; destroy and stop-loading only
        // need an instance.
        if (tencentVideo != null && tencentVideo.isVideoStarted()) {
            tencentVideo.pauseVideo();
        }
    }

    public static void ResumeVideo() {
        Video tencentVideo = Video.GetInstance();
        if (tencentVideo != null && tencentVideo.isVideoStarted()) {
            tencentVideo.resumeVideo();
        }
    }

    public static void DestroyVideo() {
        Video tencentVideo = Video.GetInstance();
        if (tencentVideo != null) {
            tencentVideo.destroyVideo();
        }
    }
    
    public static void StopLoadingVideo() {
    	Video tencentVideo = Video.GetInstance();
    	if (tencentVideo != null) {
    		tencentVideo.StopLoadingVideo();
    	}
    }

    public static boolean IsVideoCompleted() {
        return Video.isVideoCompleted();
    }

    /**
     * Empty body, so calling it has no effect.
     */
    public static void InitSupersonic() {
    }

    public static void UpdateDownloadProgressBar(FifaMainActivity fifaMainActivity, String title, String subtitle, String text, int percentage, int total) {
        ProgressDialog progressDialog = ProgressDialog.CreateInstance(fifaMainActivity);
        progressDialog.Update(percentage, total, title, subtitle, text);
    }

    public static void SendWarningPopup(FifaMainActivity fifaMainActivity, String title, String message, boolean isRequired, String cancelText, String okText) {
        // A required update shows a popup with only the cancel text; okText is used only by the
        // suggested-update popup.
        if (isRequired) {
            UpdateRequired updateRequired = UpdateRequired.CreateInstance(fifaMainActivity);
            updateRequired.Update(title, message, cancelText);
        } else {
            UpdateSuggested updateSuggested = UpdateSuggested.CreateInstance(fifaMainActivity);
            updateSuggested.Update(title, message, cancelText, okText);
        }
    }

    public static void DismissDolphinPopup(FifaMainActivity fifaMainActivity) {
        Log.d(LOG_TAG, "DismissDolphinPopup: ");
        // The activity is only null-checked; the dialog to remove comes from
        // ProgressDialog.GetInstance.
        if (fifaMainActivity != null) {
            ProgressDialog progressDialog = ProgressDialog.GetInstance();
            if (progressDialog != null) {
                progressDialog.destroyProgressDialog();
            }
        }
    }
}

/*
 * Plays a full-screen intro video in a dialog over the host activity, can then loop a second
 * "loading" clip, and tears both down on request. CreateInstance must run before showVideo,
 * because showVideo and destroyVideo reach the activity through the shared instance that
 * GetInstance returns. The playback flags are static and shared, while the dialog, video view and
 * saved position belong to the object. When a clip ends, control passes to loopLoadingVideo, which
 * either restarts the loading clip or calls destroyVideo. StopLoadingVideo ends the loop at the
 * next completion, or at once if a completion has already happened.
 */
package com.ea.SplashScreen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.fifamobile.FifaMainActivity;
import com.tencent.fifamobile.R;

import java.util.Locale;

public class Video
{
    public Video(){}
    /**
     * Keeps the activity for posting work to the UI thread; the dialog and view stay null until
     * showVideo's posted step builds them.
     */
    protected Video(FifaMainActivity activity)
    {
        this.mMainActivityInstance = activity;
        this.mDialog = null;
        this.mVideoView = null;
    }
    private static final String LOG_TAG = "Video";

    /**
     * Null before CreateInstance and again once destroyVideo's UI-thread step has cleared it.
     */
    public static Video GetInstance()
    {
        return mInstance;
    }

    /**
     * Lazily creates the shared object; a later call with another activity still returns the first
     * object and its activity until destroyVideo resets mInstance.
     */
    public static Video CreateInstance(FifaMainActivity activity)
    {
        if (mInstance == null)
        {
            mInstance = new Video(activity);
        }

        return mInstance;
    }

    public synchronized void showVideo(final String videoPath, String loadingVideoPath, final int videoViewID)
    {
        Log.d(LOG_TAG, "showVideo called with videoPath: " + videoPath + " and loadingVideoPath: "  + loadingVideoPath);
        // Stored on this object and read later by loopLoadingVideo; a null or empty path means
        // playback ends after the intro instead of looping.
        this.mLoadingVideo = loadingVideoPath;
        showVideo(videoPath, videoViewID, false);
    }

    public synchronized void showVideo(final String videoPath, final int videoViewID, final boolean whiteBackground)
    {
        // All work is posted to the UI thread, so this method returns before the dialog exists,
        // and it fails with a null pointer if CreateInstance was never called.
        final Video instance= GetInstance();
        instance.mMainActivityInstance.runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                int nStyle;
                FifaMainActivity mainActivity = instance.mMainActivityInstance;
                if (whiteBackground)
                    nStyle = android.R.style.Theme_Light_NoTitleBar_Fullscreen;
                else
                    nStyle = android.R.style.Theme_Black_NoTitleBar_Fullscreen;

                Dialog mydialog = new Dialog(mainActivity, nStyle);
                // From P onward the dialog window may draw into the display cutout:
                // VANILLA_ICE_CREAM and later use the ALWAYS mode, P up to that use SHORT_EDGES.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        mydialog.getWindow().getAttributes().layoutInDisplayCutoutMode=WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                    }
                    else {
                        mydialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                }

                try
                {
                    Log.d(LOG_TAG, "In the try block ");
                    AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
                    // Captured before playback so that tryResumeMusic, run once the video is
                    // prepared, only asks the music player to resume if audio was active at this
                    // point.
                    mMusicWasPlaying = audioManager.isMusicActive();
                    mydialog.setCanceledOnTouchOutside(false);

                    // A not-focusable window leaves input focus with the activity behind it, and
                    // keep-screen-on stops the display from sleeping during the clip.
                    mydialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    mydialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    // Hides the status and navigation bars and lets the content lay out underneath
                    // them in immersive mode.
                    mydialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);

                    // The layout must be set and shown before findViewById can return the video
                    // view; mDialog is kept so destroyVideo can dismiss it.
                    mydialog.setContentView(R.layout.video);
                    mydialog.show();
                    mDialog = mydialog;
                    mInstance=instance;

                    // If the id is not in the video layout, the null view throws on the next call;
                    // the catch below logs it, and the dialog stays on screen without video.
                    mVideoView = mydialog.findViewById(videoViewID);

                    // Fills the parent and pins all four edges so the video covers the whole
                    // dialog.
                    RelativeLayout.LayoutParams loLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    loLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    loLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    loLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    loLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    loLayoutParams.addRule(RelativeLayout.LEFT_OF);

                    mVideoView.setLayoutParams(loLayoutParams);
                    mVideoView.setVideoURI(Uri.parse(videoPath));

                    // Reset before start so a stop request left over from an earlier run cannot
                    // cut this run's loop short.
                    mIsVideoStarted = true;
                    mIsVideoCompleted = false;
                    mStopLoadingVideo = false;
                    mVideoView.start();
                    String CurrentLanguage = Locale.getDefault().getLanguage();

                    // The bootflowVideoTitle view is removed for every default language except
                    // "fr", so only French users see it.
                    if (!CurrentLanguage.equals("fr")){
                        View view = mydialog.findViewById(R.id.bootflowVideoTitle);
                        ViewGroup vg = (ViewGroup) view.getParent();
                        vg.removeView(view);
                    }

                    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer)
                        {
                            loopLoadingVideo();
                        }
                    });

                    // Duration and the music resume attempt wait until the media is prepared;
                    // failures are logged here rather than escaping the media callback.
                    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        @Override
                        public void onPrepared(MediaPlayer mp)
                        {
                            try
                            {
                                mVideoDuration = mVideoView.getDuration();
                                tryResumeMusic();
                            }
                            catch (final Exception e)
                            {
                                Log.e(LOG_TAG, "Exceptions " + e.getMessage(), e);
                            }
                        }
                    });

                }
                catch (final Exception e)
                {
                    Log.e(LOG_TAG, "Exceptions " + e.getMessage(), e);
                }
            }
        });
    }

    // callback fired when the playback ends
    private synchronized void loopLoadingVideo()
    {
        try
        {
            // Set before the branch so StopLoadingVideo can tell that a clip has finished. It
            // stays true while the loading clip loops, so a stop request during the loop tears
            // down at once.
            mIsVideoCompleted = true;
            if (mVideoView != null && mLoadingVideo != null && mLoadingVideo.length() > 0 && !mStopLoadingVideo)
            {
                // Re-registering this listener brings every later end of the loading clip back
                // here, which forms the loop until mStopLoadingVideo is set.
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer)
                    {
                        loopLoadingVideo();
                    }
                });

                mVideoView.setVideoURI(Uri.parse(mLoadingVideo));
                // Switching the URI and seeking to 0 makes each pass start the loading clip from
                // its beginning.
                mVideoView.seekTo(0);
                mVideoView.start();
            }
            else
            {
                destroyVideo();
            }
        }
        catch (final Exception e)
        {
            Log.e(LOG_TAG, "Exceptions " + e.getMessage(), e);
        }
    }

    private synchronized void tryResumeMusic()
    {
        // Sends the music-service "play" command broadcast through the shared instance's activity,
        // so it needs mInstance to be non-null.
        if (mMusicWasPlaying)
        {
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "play");
            mInstance.mMainActivityInstance.sendBroadcast(intent);
        }
    }

    public synchronized void pauseVideo()
    {
        // The position is saved only when the view can pause; otherwise resumeVideo seeks to the
        // last saved value, which is 0 on a new object.
        if (mVideoView != null && mVideoView.canPause())
        {
            mCurrentPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    public synchronized void resumeVideo()
    {
        // Skips the seek and restart when the view is gone or already playing.
        if (mVideoView != null && !mVideoView.isPlaying())
        {
            mVideoView.seekTo(mCurrentPosition);
            mVideoView.start();
        }
    }

    public static void init()
    {}

    public synchronized boolean isVideoStarted()
    {
        return mIsVideoStarted;
    }

    /**
     * Static and unsynchronized; it reads the shared flag even after destroyVideo has cleared the
     * instance, and it is true from then on.
     */
    public static boolean isVideoCompleted()
    {
        return mIsVideoCompleted;
    }

    public synchronized void StopLoadingVideo()
    {
        // Without a completion yet, only the flag is set, and the next completion callback sees it
        // and calls destroyVideo.
        mStopLoadingVideo = true;

        if (mIsVideoCompleted)
        {
            destroyVideo();
        }
    }

    public synchronized void destroyVideo()
    {
        Log.d(LOG_TAG, "destroyVideo called");
        // Looks the activity up through GetInstance, so a call made after a previous teardown has
        // cleared mInstance fails here.
        Video.GetInstance().mMainActivityInstance.runOnUiThread(new Runnable()
        {
            public synchronized void run()
            {
                try
                {
                    mIsVideoStarted = false;
                    // Marked completed so callers polling isVideoCompleted see the end even when
                    // the steps below throw.
                    mIsVideoCompleted = true;
                    if (mVideoView != null)
                    {
                        mVideoView.stopPlayback();
                        mVideoView = null;
                    }
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                        mDialog = null;
                    }

                    // Clearing the shared instance lets the next CreateInstance build a fresh
                    // object with the current activity.
                    mInstance = null;
                }
                catch (final Exception e)
                {
                    Log.e(LOG_TAG, "Exceptions " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Target of runOnUiThread and of the music resume broadcast.
     */
    public FifaMainActivity mMainActivityInstance;
    private FixedClippedVideoView mVideoView;
    private Dialog mDialog;

    /**
     * Static, so these flags are shared by all Video objects and survive the instance being
     * cleared.
     */
    private static boolean mIsVideoStarted=false;
    private static boolean mIsVideoCompleted=false;
    private static boolean mStopLoadingVideo=false;

    /**
     * Milliseconds saved by pauseVideo and sought to by resumeVideo.
     */
    private int mCurrentPosition = 0;
    private int mVideoDuration = 0;
    private boolean mMusicWasPlaying = false;
    public static Video mInstance = null;

    /**
     * Loading clip path set by the four-argument showVideo; null on a new object.
     */
    private String mLoadingVideo;
}

package com.tencent.fifamobile;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the screen of a MediaProjection into an MP4 file. The projection is mirrored into a
 * virtual display that draws onto the video encoder's input surface; the encoded video, and with
 * recordAudio the audio MicRecorder encodes from the projection's playback, go to a MediaMuxer.
 * All work runs on the recorder's own thread. On quit or on an error the recorder stops, releases
 * the display, codecs, muxer and projection, and calls onStop once.
 */
class ScreenAudioRecorder {
    private static final String TAG = "ScreenAudioRecorder";
    private static final int MSG_START = 0;
    private static final int MSG_STOP = 1;

    private final int mWidth;
    private final int mHeight;
    private final int mDpi;
    private final String mDstPath;
    private final boolean mPermissionDialogWasUp;
    private MediaProjection mMediaProjection;
    private VideoEncoder mVideoEncoder;
    private MicRecorder mAudioEncoder;

    private MediaFormat mVideoOutputFormat = null, mAudioOutputFormat = null;
    private int mVideoTrackIndex = -1, mAudioTrackIndex = -1;
    private long mVideoPtsOffset = -1, mAudioPtsOffset = -1;
    private MediaMuxer mMuxer;
    private boolean mMuxerStarted = false;
    private VirtualDisplay mVirtualDisplay;

    private final AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private final AtomicBoolean mStopSent = new AtomicBoolean(false);
    private HandlerThread mWorker;
    private CallbackHandler mHandler;
    private IRecordingCallback mCallback;
    private Runnable mOnStarted;

    // Encoded buffers that arrive before the muxer has started wait here.
    private final LinkedList<Integer> mPendingVideoIndices = new LinkedList<>();
    private final LinkedList<MediaCodec.BufferInfo> mPendingVideoInfos = new LinkedList<>();
    private final LinkedList<Integer> mPendingAudioIndices = new LinkedList<>();
    private final LinkedList<MediaCodec.BufferInfo> mPendingAudioInfos = new LinkedList<>();

    public interface IRecordingCallback {
        void onStop(Throwable error);

        void onStart();

        /** Presentation time of the last muxed video frame, in ms from the first. */
        void onRecording(long presentationMs);
    }

    /**
     * @param dpi density of the virtual display
     * @param permissionDialogWasUp the consent dialog was on screen just before, so the first
     *                              frames wait for it to leave
     */
    ScreenAudioRecorder(VideoEncodeConfig video, AudioEncodeConfig audio, boolean recordAudio, int dpi,
                        MediaProjection mediaProjection, String outputPath, boolean permissionDialogWasUp) {
        mWidth = video.width;
        mHeight = video.height;
        mDpi = dpi;
        mMediaProjection = mediaProjection;
        mDstPath = outputPath;
        mPermissionDialogWasUp = permissionDialogWasUp;
        mVideoEncoder = new VideoEncoder(video);
        mAudioEncoder = (recordAudio && audio != null)
                ? new MicRecorder(audio, createPlaybackConfiguration(mediaProjection)) : null;
    }

    private static AudioPlaybackCaptureConfiguration createPlaybackConfiguration(MediaProjection mediaProjection) {
        return new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
    }

    public void setCallback(IRecordingCallback callback) {
        mCallback = callback;
    }

    /**
     * Starts the recorder's thread. onStarted runs on that thread once the display is recording.
     */
    public void start(Runnable onStarted) {
        mOnStarted = onStarted;
        mWorker = new HandlerThread(TAG);
        mWorker.start();
        mHandler = new CallbackHandler(mWorker.getLooper());
        mHandler.sendEmptyMessage(MSG_START);
    }

    /**
     * Stops the recording. Safe to call more than once and from any thread.
     */
    public final void quit() {
        signalStop(null);
    }

    private void signalStop(Throwable error) {
        if (!mStopSent.compareAndSet(false, true))
            return;
        if (mHandler == null) {
            stopAndRelease(error);
        } else {
            Message.obtain(mHandler, MSG_STOP, error).sendToTarget();
        }
    }

    private class CallbackHandler extends Handler {
        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    if (mStopSent.get())
                        break;
                    try {
                        record();
                    } catch (Exception e) {
                        signalStop(e);
                        break;
                    }
                    if (mCallback != null)
                        mCallback.onStart();
                    if (mOnStarted != null)
                        mOnStarted.run();
                    break;
                case MSG_STOP:
                    stopAndRelease((Throwable) msg.obj);
                    mWorker.quitSafely();
                    break;
            }
        }
    }

    private void record() throws Exception {
        if (mPermissionDialogWasUp) {
            // Lets the consent dialog leave the screen before the first frame is taken.
            SystemClock.sleep(500);
        }
        mIsRunning.set(true);
        mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Encoders made on this thread deliver their callbacks to its looper.
        mVideoEncoder.prepare(muxingCallback(true));
        if (mAudioEncoder != null)
            mAudioEncoder.prepare(muxingCallback(false));
        // A projection must have a callback registered before it gives a virtual display.
        mMediaProjection.registerCallback(mProjectionCallback, mHandler);
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display", mWidth, mHeight, mDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mVideoEncoder.getInputSurface(), null, null);
        if (mVirtualDisplay == null)
            throw new IllegalStateException("createVirtualDisplay failed");
        Log.i(TAG, "created virtual display " + mWidth + "x" + mHeight + " to " + mDstPath);
    }

    // Each encoder's output goes to the muxer; the video's input comes from the surface.
    private MediaCodec.Callback muxingCallback(final boolean video) {
        return new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                if (!mIsRunning.get())
                    return;
                try {
                    if (video)
                        muxVideo(index, info);
                    else
                        muxAudio(index, info);
                } catch (Exception e) {
                    Log.e(TAG, "Muxer encountered an error! ", e);
                    signalStop(e);
                }
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                Log.e(TAG, (video ? "VideoEncoder" : "MicRecorder") + " ran into an error! ", e);
                signalStop(e);
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                if (!mIsRunning.get())
                    return;
                if (video)
                    resetVideoOutputFormat(format);
                else
                    resetAudioOutputFormat(format);
            }
        };
    }

    private void muxVideo(int index, MediaCodec.BufferInfo buffer) {
        if ((buffer.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config data goes to the muxer with the output format.
            mVideoEncoder.releaseOutputBuffer(index);
            return;
        }
        if (!mMuxerStarted || mVideoTrackIndex == -1) {
            mPendingVideoIndices.add(index);
            mPendingVideoInfos.add(buffer);
            startMuxerIfReady();
            return;
        }
        ByteBuffer encodedData = mVideoEncoder.getOutputBuffer(index);
        writeSampleData(mVideoTrackIndex, buffer, encodedData);
        mVideoEncoder.releaseOutputBuffer(index);
        if ((buffer.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mVideoTrackIndex = -1;
            signalStop(null);
        }
    }

    private void muxAudio(int index, MediaCodec.BufferInfo buffer) {
        if ((buffer.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            mAudioEncoder.releaseOutputBuffer(index);
            return;
        }
        if (!mMuxerStarted || mAudioTrackIndex == -1) {
            mPendingAudioIndices.add(index);
            mPendingAudioInfos.add(buffer);
            startMuxerIfReady();
            return;
        }
        ByteBuffer encodedData = mAudioEncoder.getOutputBuffer(index);
        writeSampleData(mAudioTrackIndex, buffer, encodedData);
        mAudioEncoder.releaseOutputBuffer(index);
        if ((buffer.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mAudioTrackIndex = -1;
            signalStop(null);
        }
    }

    private void writeSampleData(int track, MediaCodec.BufferInfo buffer, ByteBuffer encodedData) {
        if (buffer.size == 0 || encodedData == null)
            return;
        // Each track's times start at 0 from its first sample.
        if (track == mVideoTrackIndex) {
            if (mVideoPtsOffset < 0)
                mVideoPtsOffset = buffer.presentationTimeUs;
            buffer.presentationTimeUs -= mVideoPtsOffset;
        } else {
            if (mAudioPtsOffset < 0)
                mAudioPtsOffset = buffer.presentationTimeUs;
            buffer.presentationTimeUs -= mAudioPtsOffset;
        }
        encodedData.position(buffer.offset);
        encodedData.limit(buffer.offset + buffer.size);
        mMuxer.writeSampleData(track, encodedData, buffer);
        if (track == mVideoTrackIndex && mCallback != null)
            mCallback.onRecording(buffer.presentationTimeUs / 1000);
    }

    private void resetVideoOutputFormat(MediaFormat newFormat) {
        if (mVideoTrackIndex >= 0 || mMuxerStarted)
            throw new IllegalStateException("output format already changed!");
        Log.i(TAG, "Video output format changed: " + newFormat);
        mVideoOutputFormat = newFormat;
    }

    private void resetAudioOutputFormat(MediaFormat newFormat) {
        if (mAudioTrackIndex >= 0 || mMuxerStarted)
            throw new IllegalStateException("output format already changed!");
        Log.i(TAG, "Audio output format changed: " + newFormat);
        mAudioOutputFormat = newFormat;
    }

    /**
     * The muxer starts with the first encoded sample once every track's format is known, so a
     * recording without a frame leaves it unstarted and its stop fails.
     */
    private void startMuxerIfReady() {
        if (mMuxerStarted || mVideoOutputFormat == null
                || (mAudioEncoder != null && mAudioOutputFormat == null))
            return;
        mVideoTrackIndex = mMuxer.addTrack(mVideoOutputFormat);
        mAudioTrackIndex = mAudioEncoder == null ? -1 : mMuxer.addTrack(mAudioOutputFormat);
        mMuxer.start();
        mMuxerStarted = true;
        Log.i(TAG, "Started media muxer, videoIndex=" + mVideoTrackIndex + ", audioIndex=" + mAudioTrackIndex);
        while (!mPendingVideoIndices.isEmpty() && mIsRunning.get())
            muxVideo(mPendingVideoIndices.poll(), mPendingVideoInfos.poll());
        while (mAudioEncoder != null && !mPendingAudioIndices.isEmpty() && mIsRunning.get())
            muxAudio(mPendingAudioIndices.poll(), mPendingAudioInfos.poll());
    }

    private final MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            quit();
        }
    };

    /**
     * Runs once, on the recorder's thread. An error from stopping the muxer (nothing was
     * recorded) is reported like any other, so the caller drops the file.
     */
    private void stopAndRelease(Throwable error) {
        mIsRunning.set(false);
        mPendingVideoIndices.clear();
        mPendingVideoInfos.clear();
        mPendingAudioIndices.clear();
        mPendingAudioInfos.clear();
        if (mVirtualDisplay != null) {
            mVirtualDisplay.setSurface(null);
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mVideoEncoder != null)
            mVideoEncoder.stop();
        if (mAudioEncoder != null)
            mAudioEncoder.stop();
        if (mMuxer != null) {
            try {
                mMuxer.stop();
            } catch (IllegalStateException e) {
                if (error == null)
                    error = e;
            }
            mMuxer.release();
            mMuxer = null;
        }
        mMuxerStarted = false;
        mVideoOutputFormat = mAudioOutputFormat = null;
        mVideoTrackIndex = mAudioTrackIndex = -1;
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.unregisterCallback(mProjectionCallback);
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        Log.i(TAG, "Recorder stopped" + (error == null ? "" : ": " + error));
        if (mCallback != null)
            mCallback.onStop(error);
    }
}

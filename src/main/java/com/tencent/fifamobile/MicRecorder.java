/*
 * Captures 16-bit PCM audio through an AudioRecord, optionally set up for playback capture, and
 * encodes it on a dedicated HandlerThread. Codec events come back on the looper of the thread that
 * called prepare. prepare starts that thread and gives a RecorderHandler a callback object that
 * owns the AudioRecord, so the recorder is created, read, stopped and released only on the record
 * thread. stop, release and releaseOutputBuffer post messages to that handler, while
 * getOutputBuffer reads straight from its encoder. Both releaseOutputBuffer and getOutputBuffer
 * use the handler that prepare creates, so prepare must come first.
 */
package com.tencent.fifamobile;

import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Objects;

class MicRecorder implements IEncoder {
    private static final boolean VERBOSE = true;
    private static final String TAG = "MicRecorder";
    /**
     * Runs every recorder and encoder step; started in prepare and quit in release.
     */
    private final HandlerThread mRecordThread;
    private AudioEncodeConfig mAudioConfig;
    /**
     * Created lazily on the record thread by the prepare callback below and reset to null by
     * release there.
     */
    private AudioRecord mMic;
    private RecorderHandler mRecorderHandler;
    private AudioPlaybackCaptureConfiguration mPlaybackConfiguration;

    MicRecorder(AudioEncodeConfig config, AudioPlaybackCaptureConfiguration playbackConfiguration) {
        mAudioConfig = config;
        mRecordThread = new HandlerThread(TAG);
        mPlaybackConfiguration = playbackConfiguration;
    }


    @Override
    public void prepare(MediaCodec.Callback cb) throws IOException {
        if (cb == null) {
            throw new IllegalArgumentException("callback == null");
        }
        // This looper receives all codec callbacks through CallbackDelegate; a calling thread
        // without a looper gets a NullPointerException.
        Looper callerLooper = Objects.requireNonNull(Looper.myLooper(),
                "Should prepare in HandlerThread");
        mRecordThread.start();
        mRecorderHandler = new RecorderHandler(mRecordThread.getLooper(),
                mAudioConfig, new CallbackDelegate(callerLooper, cb),
                new RecorderHandler.IGetRecorderInstance() {
                    @Override
                    public void prepare() {
                        if (mMic == null) {
                            // The null check above lets a repeated prepare message reuse the
                            // running recorder. A channelCount of 2 selects stereo, and any other
                            // value gives mono. A null result becomes a RuntimeException, which
                            // RecorderHandler catches and logs.
                            mMic = createAudioRecord(mAudioConfig.sampleRate,
                                    mAudioConfig.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT, mPlaybackConfiguration);
                            if (mMic == null) {
                                throw new RuntimeException("create audio record failure");
                            }
                            // Starting here matters because isReadStopped treats
                            // RECORDSTATE_STOPPED as end of stream, so an unstarted recorder would
                            // make the first feed end the stream.
                            mMic.startRecording();
                        }
                    }

                    @Override
                    public int readFrame(ByteBuffer buffer, int bufferSize) {
                        AudioRecord mic = Objects.requireNonNull(mMic, "maybe release");
                        return mic != null ? mic.read(buffer, bufferSize) : 0;
                    }

                    @Override
                    public boolean isReadStopped() {
                        AudioRecord mic = Objects.requireNonNull(mMic, "maybe release");
                        // A stopped recorder makes feedAudioEncoder queue an empty end-of-stream
                        // buffer.
                        return mic == null || mic.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED;
                    }

                    @Override
                    public void stop() {
                        if (mMic != null) {
                            mMic.stop();
                        }
                    }

                    @Override
                    public void release() {
                        if (mMic != null) {
                            mMic.release();
                            mMic = null;
                        }
                    }
                });
        // On success this falls through to the first input feed on the record thread.
        mRecorderHandler.sendEmptyMessage(RecorderHandler.MSG_PREPARE);
    }

    @Override
    public void stop() {
        if (mRecorderHandler != null) {
            // Drops encoder callbacks already posted to the caller's looper but not yet run, so
            // none of them arrive after stop.
            mRecorderHandler.mAsyncCallback.removeCallbacksAndMessages(null);
            // Set before MSG_STOP is queued, so the feed and drain steps already queued on the
            // record thread stop posting more work.
            mRecorderHandler.mForceStop.set(true);
            mRecorderHandler.sendEmptyMessage(RecorderHandler.MSG_STOP);
        }
    }

    @Override
    public void release() {
        if (mRecorderHandler != null)
            mRecorderHandler.sendEmptyMessage(RecorderHandler.MSG_RELEASE);
        // quitSafely still runs messages that are already due, including the MSG_RELEASE just
        // sent, before the looper exits.
        mRecordThread.quitSafely();
    }

    public void releaseOutputBuffer(int index) {
        Log.d(TAG, "audio encoder released output buffer index=" + index);
        // Posted rather than called directly so the pending-index queue changes on the record
        // thread; arg1 carries the index.
        Message.obtain(mRecorderHandler, RecorderHandler.MSG_RELEASE_OUTPUT,
                index, 0).sendToTarget();
    }

    public ByteBuffer getOutputBuffer(int index) {
        return mRecorderHandler.mEncoder.getOutputBuffer(index);
    }


    /**
     * Moves encoder events onto a target looper. Each method posts a Runnable that passes
     * encoder.getEncoder() to the wrapped MediaCodec.Callback, and does nothing when the callback
     * is null.
     */
    public static class CallbackDelegate extends Handler {
        MediaCodec.Callback mCallback;

        CallbackDelegate(Looper looper, MediaCodec.Callback cb) {
            super(looper);
            mCallback = cb;
        }

        void onError(BaseEncoder encoder, final MediaCodec.CodecException e) {
            if (mCallback != null) {
                Message.obtain(this, new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onError(encoder.getEncoder(), e);
                    }
                }).sendToTarget();
            }
        }

        void onOutputFormatChanged(BaseEncoder encoder, final MediaFormat format) {
            if (mCallback != null) {
                Message.obtain(this, new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onOutputFormatChanged(encoder.getEncoder(), format);
                    }
                }).sendToTarget();
            }
        }

        void onOutputBufferAvailable(
                final BaseEncoder encoder, final int index,
                final MediaCodec.BufferInfo info) {
            if (mCallback != null) {
                Message.obtain(this, new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onOutputBufferAvailable(
                                encoder.getEncoder(), index, info);
                    }
                }).sendToTarget();
            }
        }
    }


    private static AudioRecord createAudioRecord(
            int sampleRateInHz, int channelConfig, int audioFormat, AudioPlaybackCaptureConfiguration config) {
        // getMinBufferSize returns zero or a negative error code for unsupported parameters, which
        // is reported as a null result.
        final int sizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        if (sizeInBytes <= 0) {
            Log.e(TAG, String.format(Locale.US, "Bad arguments: getMinBufferSize(%d, %d, %d, %d)",
                    sampleRateInHz, channelConfig, audioFormat, sizeInBytes));
            return null;
        }
        AudioFormat format = new AudioFormat.Builder()
                .setSampleRate(sampleRateInHz)
                .setChannelMask(channelConfig)
                .setEncoding(audioFormat)
                .build();
        AudioRecord audioRecord;
        try {
            // The buffer is twice the minimum, so a minimum of 3528 bytes gives 7056. Any builder
            // exception yields null.
            audioRecord = new AudioRecord.Builder()
                    .setAudioFormat(format)
                    .setBufferSizeInBytes(2 * sizeInBytes)
                    .setAudioPlaybackCaptureConfig(config)
                    .build();
        } catch (Exception e) {
            Log.e(TAG, "Audio Record Build Error", e);
            return null;
        }

        // A recorder that was built but not initialized is released at once so its resources are
        // not kept.
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            Log.e(TAG, String.format(Locale.US,
                    "Bad arguments to new AudioRecord %d, %d, %d, %d",
                    sampleRateInHz, channelConfig, audioFormat, sizeInBytes));
            audioRecord.release();
            return null;
        }
        Log.i(TAG, "created AudioRecord " + audioRecord + ", MinBufferSize= " + sizeInBytes);
        Log.i(TAG, String.format(Locale.US,
                "created AudioRecord %d, %d, %d, %d",
                sampleRateInHz, channelConfig, audioFormat, sizeInBytes));
        if (VERBOSE) {
            int nBufferSize = audioRecord.getBufferSizeInFrames();
            Log.d(TAG, " size in frame " + nBufferSize);
        }
        return audioRecord;
    }
}

/*
 * Drives audio encoding on one looper thread through messages. Prepare opens the source and the
 * encoder, then feed, drain and release-output messages cycle until the stop flag is set. Each
 * feed fills an encoder input buffer from the source with a computed timestamp and triggers a
 * drain, which hands finished output buffers to the delegate. Indices held by the consumer are
 * queued, and input is fed only while at most one is outstanding, which limits how far encoding
 * runs ahead. mForceStop is set from other threads and checked at each step.
 */
package com.tencent.fifamobile;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseLongArray;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

class RecorderHandler extends Handler {
    private static final String TAG = "RecorderHandler";
    private static final boolean VERBOSE = true;
    public static final int MSG_PREPARE = 0;
    public static final int MSG_FEED_INPUT = 1;
    public static final int MSG_DRAIN_OUTPUT = 2;
    public static final int MSG_RELEASE_OUTPUT = 3;
    public static final int MSG_STOP = 4;
    public static final int MSG_RELEASE = 5;
    private static final int LAST_FRAME_ID = -1;
    /**
     * Maps a sample count to its duration in microseconds, and key LAST_FRAME_ID to the expected
     * timestamp of the next buffer.
     */
    private SparseLongArray mFramesUsCache;
    /**
     * Samples per second over all channels, so 44100 * 2 gives 88200.
     */
    final int mChannelsSampleRate;
    /**
     * Retry delay in milliseconds, equal to the time 2048 samples take: 2048000 / 44100 gives 46.
     */
    private final int mPollRate;
    private final AudioEncodeConfig mConfig;
    public AudioEncoder mEncoder;
    final MicRecorder.CallbackDelegate mAsyncCallback;
    /**
     * Cleared BufferInfo objects from drain attempts that yielded no buffer, kept for reuse.
     */
    private final LinkedList<MediaCodec.BufferInfo> mCachedInfos =
            new LinkedList<>();
    /**
     * Output indices handed to the consumer and not yet released; its size is the backpressure
     * count.
     */
    private final LinkedList<Integer> mMuxingOutputBufferIndices = new LinkedList<>();
    AtomicBoolean mForceStop = new AtomicBoolean(false);
    private final IGetRecorderInstance mGetRecorderInstance;

    public interface IGetRecorderInstance {
        void prepare();
        int readFrame(ByteBuffer buffer, int limit);
        boolean isReadStopped();
        void stop();
        void release();
    }

    RecorderHandler(Looper looper, AudioEncodeConfig config,
                    MicRecorder.CallbackDelegate asyncCallback, IGetRecorderInstance instance) {
        super(looper);
        mFramesUsCache = new SparseLongArray(2);
        mConfig = config;
        mEncoder = new AudioEncoder(config);
        mPollRate = 2048000 / config.sampleRate;
        mAsyncCallback = asyncCallback;
        mChannelsSampleRate = config.sampleRate * config.channelCount;
        Log.i(TAG, "in bitrate " + mChannelsSampleRate * 16);
        mGetRecorderInstance = instance;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PREPARE:
                try {
                    // The source opens before the encoder. Any failure ends handling here without
                    // feeding, and only a CodecException reaches the caller's callback.
                    mGetRecorderInstance.prepare();
                    mEncoder.prepare(null);
                } catch (Exception e) {
                    if (e instanceof MediaCodec.CodecException) {
                        mAsyncCallback.onError(mEncoder, (MediaCodec.CodecException) e);
                    } else {
                        Log.e(TAG, "Preparing encoder failed!", e);
                    }
                    return;
                }
            // Reached from MSG_PREPARE, which has no break, and from later feed messages.
            case MSG_FEED_INPUT:
                if (!mForceStop.get()) {
                    final int index = pollInput();
                    if (VERBOSE)
                        Log.d(TAG, "audio encoder returned input buffer index="
                                + index);
                    // With no free input buffer, it retries after mPollRate ms instead of
                    // spinning.
                    if (index < 0) {
                        Log.i(TAG, "try later to poll input buffer");
                        sendEmptyMessageDelayed(MSG_FEED_INPUT, mPollRate);
                        break;
                    }
                    feedAudioEncoder(index);
                    if (!mForceStop.get()) // maybe stoped
                        sendEmptyMessage(MSG_DRAIN_OUTPUT);
                }
                break;
            case MSG_DRAIN_OUTPUT:
                offerOutput();
                pollInputIfNeed();
                break;
            case MSG_RELEASE_OUTPUT:
                mEncoder.releaseOutputBuffer(msg.arg1);
                // Removes the head entry rather than the matching index, because pollInputIfNeed
                // only uses the count.
                mMuxingOutputBufferIndices.poll();
                if (VERBOSE)
                    Log.d(TAG, "audio encoder released output buffer index="
                            + msg.arg1 + ", remaining=" + mMuxingOutputBufferIndices.size());
                pollInputIfNeed();
                break;
            case MSG_STOP:
                mGetRecorderInstance.stop();
                mEncoder.stop();
                break;
            case MSG_RELEASE:
                mGetRecorderInstance.release();
                mEncoder.release();
                break;
        }
    }



    private void offerOutput() {
        while (!mForceStop.get()) {
            MediaCodec.BufferInfo bufferInfo = mCachedInfos.poll();
            if (bufferInfo == null)
                bufferInfo = new MediaCodec.BufferInfo();
            // Waits at most 1 microsecond, so the loop takes only what is ready.
            int index = mEncoder.getEncoder().dequeueOutputBuffer(bufferInfo, 1);
            if (VERBOSE)
                Log.d(TAG, "audio encoder returned output buffer index="
                        + index);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mAsyncCallback.onOutputFormatChanged(
                        mEncoder, mEncoder.getEncoder().getOutputFormat());
            }
            // Any negative code, including the format change just reported, ends this drain, and
            // the unused info is cleared and cached.
            if (index < 0) {
                bufferInfo.set(0, 0, 0, 0);
                mCachedInfos.offer(bufferInfo);
                break;
            }
            mMuxingOutputBufferIndices.offer(index);
            // This info now belongs to the posted callback and never returns to the cache.
            mAsyncCallback.onOutputBufferAvailable(mEncoder, index, bufferInfo);
        }
    }


    private int pollInput() {
        return mEncoder.getEncoder().dequeueInputBuffer(0);
    }

    private void pollInputIfNeed() {
        // Removing pending feeds first keeps a single FEED message queued.
        if (mMuxingOutputBufferIndices.size() <= 1
                && !mForceStop.get()) {
            removeMessages(MSG_FEED_INPUT);
            sendEmptyMessageDelayed(MSG_FEED_INPUT, 0);
        }
    }

    private void feedAudioEncoder(int index) {
        if (index < 0 || mForceStop.get())
            return;
        // A stopped source yields a zero-length buffer flagged END_OF_STREAM; other buffers carry
        // the key-frame flag.
        final boolean isStopped = mGetRecorderInstance.isReadStopped();
        final ByteBuffer inputBuffer = mEncoder.getInputBuffer(index);
        int oldPos, bufferSize;
        int readSize = 0;
        oldPos = inputBuffer.position();
        if (!isStopped) {
            bufferSize = inputBuffer.limit();
            readSize = mGetRecorderInstance.readFrame(inputBuffer, bufferSize);
            if (VERBOSE)
                Log.d(TAG, "Read frame data size " + readSize +
                        " for index " + index + " buffer : " + oldPos + ", " + bufferSize);
            if (readSize < 0) {
                readSize = 0; // AudioRecord.read: maybe stopped or error...
            }
        }
        // Bytes shift up to bits, and calculateFrameTimestamp shifts down by 4 to get 16-bit
        // samples: 4096 bytes gives 32768 bits, which gives 2048 samples.
        long presentationTimeUs = calculateFrameTimestamp(readSize << 3);
        int flag = isStopped ? MediaCodec.BUFFER_FLAG_END_OF_STREAM
                : MediaCodec.BUFFER_FLAG_KEY_FRAME;
        if (VERBOSE)
            Log.d(TAG, "Feed codec" +
                    " index=" + index + ", presentationTimeUs=" + presentationTimeUs + ", flags=" + flag);
        mEncoder.queueInputBuffer(
                index, oldPos, readSize, presentationTimeUs, flag);
    }

    /**
     * Duration per sample count is cached, so 2048 samples at 88200 per second gives 1000000 *
     * 2048 / 88200 = 23219 us. The start is guessed as now minus that duration, then snapped to
     * the stored expectation, and the next expectation is saved last.
     */
    private long calculateFrameTimestamp(int dataBits) {
        int frames = dataBits >> 4;
        final int key = frames; // cache the us per frames
        long res = mFramesUsCache.get(key, LAST_FRAME_ID);
        if (res == LAST_FRAME_ID) {
            // Time needed for one frame:
            res = 1000000L * frames / mChannelsSampleRate;
            mFramesUsCache.put(key, res);
        }
        // Time since the device's last boot:
        long nowus = (SystemClock.elapsedRealtimeNanos() / 1000L);
        int lastFrame = LAST_FRAME_ID;
        // Guess the time at the start of this frame:
        long countus = nowus - res;
        long record = mFramesUsCache.get(lastFrame, LAST_FRAME_ID);
        // On the first call nothing is stored, so the clock-based guess is used as it is.
        if (record == LAST_FRAME_ID) {
            record = countus;
        }
        Log.i(TAG, "count samples pts: " + record + ", time pts: " + countus
                + ", samples: " + frames);


        // Keep timestamps continuous unless the gap exceeds two frame durations
        if (countus - record < res << 1) {
            countus = record;
        }
        // Remember the expected timestamp of the next frame
        mFramesUsCache.put(lastFrame, countus + res);
        return countus;
    }
}

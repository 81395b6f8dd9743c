package com.tencent.fifamobile;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * A MediaCodec encoder made by codec name. prepare creates the codec, configures it with
 * createMediaFormat, lets the subclass finish the setup in onEncoderConfigured and starts it. A
 * null callback leaves the codec in synchronous mode.
 */
abstract class BaseEncoder implements IEncoder {
    private static final String TAG = "BaseEncoder";
    private final String mCodecName;
    private MediaCodec mEncoder;

    BaseEncoder(String codecName) {
        mCodecName = codecName;
    }

    protected abstract MediaFormat createMediaFormat();

    protected abstract void onEncoderConfigured(MediaCodec encoder);

    @Override
    public void prepare(MediaCodec.Callback callback) throws IOException {
        MediaFormat format = createMediaFormat();
        Log.i(TAG, "Create encoder " + mCodecName + " with format " + format);
        MediaCodec encoder = MediaCodec.createByCodecName(mCodecName);
        // The callback is set before configure, as asynchronous mode requires.
        if (callback != null)
            encoder.setCallback(callback);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        onEncoderConfigured(encoder);
        encoder.start();
        mEncoder = encoder;
    }

    protected final MediaCodec getEncoder() {
        return Objects.requireNonNull(mEncoder, "doesn't prepare()");
    }

    public final ByteBuffer getInputBuffer(int index) {
        return getEncoder().getInputBuffer(index);
    }

    public final ByteBuffer getOutputBuffer(int index) {
        return getEncoder().getOutputBuffer(index);
    }

    public final void queueInputBuffer(int index, int offset, int size, long pstTs, int flags) {
        getEncoder().queueInputBuffer(index, offset, size, pstTs, flags);
    }

    public final void releaseOutputBuffer(int index) {
        getEncoder().releaseOutputBuffer(index, false);
    }

    @Override
    public void stop() {
        if (mEncoder != null)
            mEncoder.stop();
    }

    @Override
    public void release() {
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
    }
}

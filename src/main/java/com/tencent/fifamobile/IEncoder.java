/*
 * Declares prepare with a MediaCodec callback, stop and release for encoders.
 */
package com.tencent.fifamobile;

import android.media.MediaCodec;

import java.io.IOException;

interface IEncoder {
    void prepare(MediaCodec.Callback callback) throws IOException;
    void release();
    void stop();
}

/*
 * Audio form of BaseEncoder: hands the config's codec name to the base constructor and supplies
 * the config's MediaFormat, needing no extra codec setup.
 */
package com.tencent.fifamobile;

import android.media.MediaCodec;
import android.media.MediaFormat;

class AudioEncoder extends BaseEncoder {
    private final AudioEncodeConfig mConfig;

    AudioEncoder(AudioEncodeConfig config) {
        super(config.codecName);
        mConfig = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }

    @Override
    protected void onEncoderConfigured(MediaCodec encoder) {
        // nothing to do
    }
}

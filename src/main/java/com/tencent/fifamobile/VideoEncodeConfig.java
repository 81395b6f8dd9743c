/*
 * Holds the settings of one video encoding in final fields and turns them into a MediaFormat
 * through toFormat, which builds a new format on each call. The format asks for surface input, so
 * frames come from a surface rather than from filled buffers.
 */
package com.tencent.fifamobile;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Settings of the video encoder. The encoder takes its frames from an input surface; the profile
 * and level are set only when a codecProfileLevel is given.
 */
class VideoEncodeConfig {
    final int width;
    final int height;
    final int bitrate;
    final int framerate;
    final int iframeInterval;
    final String codecName;
    final String mimeType;
    final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    VideoEncodeConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                      String codecName, String mimeType,
                      MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }

    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // COLOR_FormatSurface is what lets the configured encoder hand out an input surface
        // instead of taking raw frames in buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        // Profile and level go in together or not at all. A null holder, or a zero in either
        // field, leaves both keys out, so a holder with a profile but level 0 writes neither.
        if (codecProfileLevel != null && codecProfileLevel.profile != 0 && codecProfileLevel.level != 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, codecProfileLevel.level);
        }
        return format;
    }
}

// Stand-in for Agora RTC 3.x io.agora.rtc.video.VideoEncoderConfiguration: the SDK is native and cannot
// run here. The encoder settings the app passes, with the SDK's values.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public static final VideoDimensions VD_320x240 = new VideoDimensions(320, 240);
    /** Lets the SDK pick the standard bitrate for the resolution and frame rate. */
    public static final int STANDARD_BITRATE = 0;

    public enum FRAME_RATE {
        FRAME_RATE_FPS_15(15);

        private final int value;

        FRAME_RATE(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_ADAPTIVE(0);

        private final int value;

        ORIENTATION_MODE(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public VideoDimensions dimensions;
    public int frameRate;
    public int bitrate;
    public ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate.getValue();
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}

// Stand-in for Agora RTC 3.x io.agora.rtc.mediaio.MediaIO: the SDK is native and cannot run here.
// The buffer type and pixel format the app's renderer uses, with the SDK's values.
package io.agora.rtc.mediaio;

public class MediaIO {
    public enum BufferType {
        BYTE_ARRAY(2);

        private final int value;

        BufferType(int value) { this.value = value; }

        public int intValue() { return value; }
    }

    public enum PixelFormat {
        RGBA(4);

        private final int value;

        PixelFormat(int value) { this.value = value; }

        public int intValue() { return value; }
    }
}

// Stand-in for Agora RTC 3.x io.agora.rtc.mediaio.IVideoSink (with the frame callback of its parent
// IVideoFrameConsumer): the SDK is native and cannot run here. A renderer the engine hands frames to.
package io.agora.rtc.mediaio;

public interface IVideoSink {
    int getBufferType();

    int getPixelFormat();

    void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp);
}

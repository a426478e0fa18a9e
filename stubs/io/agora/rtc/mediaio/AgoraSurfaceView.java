// Stand-in for Agora RTC 3.x io.agora.rtc.mediaio.AgoraSurfaceView: the SDK's view renders through its
// native GL pipeline, which cannot run here. This SurfaceView draws RGBA byte-array frames itself,
// filling the view and cropping the overflow (RENDER_MODE_HIDDEN), rotated and optionally mirrored.
package io.agora.rtc.mediaio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

public class AgoraSurfaceView extends SurfaceView implements IVideoSink {
    private MediaIO.BufferType bufferType = MediaIO.BufferType.BYTE_ARRAY;
    private MediaIO.PixelFormat pixelFormat = MediaIO.PixelFormat.RGBA;
    private boolean mirror;
    private Bitmap frame;

    public AgoraSurfaceView(Context context) {
        super(context);
    }

    /** The SDK takes a shared EGL context here; this view draws with a Canvas and needs none. */
    public void init(Object sharedContext) {
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        this.bufferType = bufferType;
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public int getBufferType() {
        return bufferType.intValue();
    }

    @Override
    public int getPixelFormat() {
        return pixelFormat.intValue();
    }

    @Override
    public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
        SurfaceHolder holder = getHolder();
        if (format != MediaIO.PixelFormat.RGBA.intValue() || data == null || width <= 0 || height <= 0
                || data.length < width * height * 4 || !holder.getSurface().isValid()) {
            return;
        }
        synchronized (this) {
            if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            // ARGB_8888 is stored as R, G, B, A bytes, the layout of an RGBA frame
            frame.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, width * height * 4));
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) return;
            try {
                canvas.drawColor(Color.BLACK);
                boolean swap = rotation % 180 != 0;
                float shownWidth = swap ? height : width;
                float shownHeight = swap ? width : height;
                float scale = Math.max(canvas.getWidth() / shownWidth, canvas.getHeight() / shownHeight);
                canvas.translate(canvas.getWidth() / 2f, canvas.getHeight() / 2f);
                if (mirror) canvas.scale(-1f, 1f);
                canvas.rotate(rotation);
                canvas.scale(scale, scale);
                canvas.drawBitmap(frame, -width / 2f, -height / 2f, null);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}

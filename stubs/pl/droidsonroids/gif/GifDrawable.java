// Stand-in for android-gif-drawable pl.droidsonroids.gif.GifDrawable: the real one decodes with its native
// libpl_droidsonroids_gif.so, which cannot load here. This one decodes and plays the GIF with the
// platform's android.graphics.Movie, scaled to its bounds, repeating loopCount times (0 = forever).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;

/**
 * Playback time comes from the uptime clock: the first draw sets startTime, and each draw shows
 * the frame at the time played modulo one play's length, then asks for another draw while running.
 * Once loopCount plays have passed, it holds the frame one millisecond before the end and stops,
 * and start() clears startTime so play begins again.
 */
public class GifDrawable extends Drawable implements Animatable {
    private final Movie movie;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int loopCount;
    private long startTime = -1;
    private boolean running = true;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        Movie decoded;
        try (InputStream in = res.openRawResource(id)) {
            decoded = Movie.decodeStream(in);
        }
        if (decoded == null || decoded.width() <= 0 || decoded.height() <= 0) {
            throw new IOException("not a GIF: resource " + id);
        }
        movie = decoded;
    }

    /** Number of plays before it stops on the last frame; 0 plays forever. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /** Length of one play in milliseconds. */
    public int getDuration() {
        return movie.duration();
    }

    @Override
    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) startTime = now;
        int duration = movie.duration();
        int time = 0;
        if (duration > 0) {
            long played = now - startTime;
            if (loopCount > 0 && played >= (long) duration * loopCount) {
                running = false;
                time = duration - 1;
            } else {
                time = (int) (played % duration);
            }
        }
        movie.setTime(time);
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) movie.width(), bounds.height() / (float) movie.height());
        movie.draw(canvas, 0, 0, paint);
        canvas.restoreToCount(save);
        if (running && duration > 0) invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = -1;
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

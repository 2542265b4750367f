// Stand-in for the Sketch image library (me.xiaopan.sketch): an animated GIF drawable played with android.graphics.Movie.
package me.xiaopan.sketch.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Frames come from android.graphics.Movie and are redrawn every 16 ms here, unlike Sketch, whose
 * GIF drawable builds on android-gif-drawable and follows each frame's own delay.
 */
public class SketchGifDrawable extends Drawable implements Runnable {
    private static final long FRAME_DELAY = 16;

    private final Movie movie;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private long startTime;
    /** How many times the animation plays; 0 plays it forever. */
    private int loopCount;

    private SketchGifDrawable(Movie movie) {
        this.movie = movie;
    }

    /** Returns null when the data cannot be played as an animation. */
    public static SketchGifDrawable decode(byte[] data) {
        try {
            Movie movie = Movie.decodeByteArray(data, 0, data.length);
            if (movie != null && movie.duration() > 0 && movie.width() > 0 && movie.height() > 0) {
                return new SketchGifDrawable(movie);
            }
        } catch (Throwable e) {
            // Movie is native code that some runtimes lack; the caller falls back to the first frame.
        }
        return null;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        startTime = 0;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        long elapsed = now - startTime;
        boolean done = loopCount > 0 && elapsed >= (long) duration * loopCount;
        movie.setTime(done ? duration : (int) (elapsed % duration));
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) movie.width(), bounds.height() / (float) movie.height());
        movie.draw(canvas, 0, 0, paint);
        canvas.restoreToCount(save);
        if (!done) {
            scheduleSelf(this, now + FRAME_DELAY);
        }
    }

    @Override
    public void run() {
        invalidateSelf();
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
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Plays a file through a MediaPlayer that draws to this view's surface. The path and the surface
 * may arrive in either order: setVideoFilePath opens at once if the surface exists, and
 * onSurfaceTextureAvailable opens if a path was set. open() first releases any earlier player. The
 * paused and prepared flags let pause and resume calls made before asynchronous preparation ends
 * take effect when it does. Once the video size is known, onMeasure shrinks the measured size to
 * the video's aspect ratio.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.ox.component.log.Logger;

import java.io.IOException;

/**
 * Plays a video file on a TextureView. Playback starts once the surface is ready; with auto
 * adjust the view keeps the video's aspect ratio inside the space it is given.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "TextureVideoView";
    private MediaPlayer player;
    private Surface surface;
    private String path;
    private boolean looping;
    private boolean autoAdjustSize = true;
    /**
     * Kept apart from the player so that a pause before preparation ends stops onPrepared from
     * starting playback.
     */
    private boolean paused;
    private boolean prepared;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setAutoAdjustSize(boolean autoAdjustSize) {
        this.autoAdjustSize = autoAdjustSize;
        requestLayout();
    }

    public void setPlayLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /** Plays the file, now if the surface is ready, otherwise as soon as it is. */
    public void setVideoFilePath(String path) {
        this.path = path;
        if (surface != null) {
            open();
        }
    }

    public void pause() {
        paused = true;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        paused = false;
        // start() is called only after onPrepared has set prepared; release() clears it again.
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void open() {
        release();
        if (path == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            Logger.e(TAG, "cannot open " + path);
            // Leaves player null, so pause, resume and onMeasure then do nothing.
            release();
            return;
        }
        player.setSurface(surface);
        player.setLooping(looping);
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // The size is only known once the file has been read; a relayout lets onMeasure
                // use it.
                requestLayout();
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (!paused) {
                    mp.start();
                }
            }
        });
        player.prepareAsync();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until the player reports a size above 0, the measurement from the superclass stands.
        if (!autoAdjustSize || player == null || player.getVideoWidth() <= 0 || player.getVideoHeight() <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        // Fits the video inside width x height: the side that would overflow is shrunk.
        if (videoWidth * height > width * videoHeight) {
            // Example: in a 1080x1920 space with a 1920x1080 video, 1920*1920 > 1080*1080, so
            // height becomes 1080*1080/1920 = 607 after integer division.
            height = width * videoHeight / videoWidth;
        } else {
            width = height * videoWidth / videoHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        open();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is released before the surface it draws into; returning true lets the
        // TextureView release the texture itself.
        release();
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

/*
 * Supplies GIF frames to a dynamic filter. In preview mode the drawable plays by itself and its
 * current frame is returned; otherwise playback is stopped and the frame is chosen from the
 * timestamp.
 */
package com.ox.gpuimage;

import android.graphics.Bitmap;

import pl.droidsonroids.gif.GifDrawable;

public class GPUImageGifFilter extends GPUImageDynamicFilter {
    GifDrawable gifDrawable;
    private boolean previewMode = false;
    
    public GPUImageGifFilter(GifDrawable gifDrawable) {
        this.gifDrawable = gifDrawable;
    }
    
    public void setPreviewMode(boolean mode) {
    	previewMode = mode;
    }
    
    @Override
	protected Bitmap getCurrentBitmap(long timeStamp) {
        Bitmap bitmap = null;
        
    	if (previewMode) {
            if (!gifDrawable.isPlaying()) {
            	gifDrawable.start();
            }
            bitmap = gifDrawable.getCurrentFrame();
        } else {
            if (gifDrawable.isPlaying()) {
            	gifDrawable.stop();
            }
            // position within the animation loop, in milliseconds
            int duration = gifDrawable.getDuration();
            // Wraps the timestamp into one loop; for example, 2500 with a 1000 ms duration seeks
            // to 500. A duration of zero or less seeks to 0, which avoids a modulo by zero.
            int position = duration > 0 ? (int)(timeStamp % duration) : 0;
            bitmap = gifDrawable.seekToPositionAndGet(position);
        }
        return bitmap;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        gifDrawable.stop();
    }
}

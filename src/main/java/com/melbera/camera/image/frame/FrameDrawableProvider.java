package com.melbera.camera.image.frame;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.ImageView;

/**
 * Frame art for the photo-frame strip: thumbnails for its rows and the frame drawables laid over
 * the photo, which show or hide together.
 */
public class FrameDrawableProvider {
    private final SparseArray<Drawable> frames = new SparseArray<>();
    private boolean visible = true;

    /** Shows the frame in a strip row; id 0 (an empty strip) clears the row. */
    public void bindFrame(ImageView imageView, int frameResId, int position) {
        imageView.setImageDrawable(frameResId == 0 ? null
                : imageView.getResources().getDrawable(frameResId));
    }

    /** One drawable per frame, kept so setVisible reaches the ones already handed out. */
    public Drawable getDrawable(Resources res, int frameResId) {
        if (frameResId == 0)
            return null;
        Drawable frame = frames.get(frameResId);
        if (frame == null) {
            frame = res.getDrawable(frameResId).mutate();
            frame.setAlpha(visible ? 255 : 0);
            frames.put(frameResId, frame);
        }
        return frame;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        for (int i = 0; i < frames.size(); i++) {
            Drawable frame = frames.valueAt(i);
            frame.setAlpha(visible ? 255 : 0);
            frame.invalidateSelf();
        }
    }
}

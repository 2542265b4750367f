package com.melbera.camera.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image view for a large bitmap, whose memory is given back with release.
 */
public class TiledBitmapView extends ImageView {

    public TiledBitmapView(Context context) {
        super(context);
    }

    /** Clears the view and recycles the bitmap it showed. */
    public void release() {
        Drawable drawable = getDrawable();
        setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}

// Stand-in for the Sketch image library (me.xiaopan.sketch): helpers around SketchImageView drawables and requests.
package me.xiaopan.sketch.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.request.DisplayRequest;

public final class SketchUtils {
    private SketchUtils() {
    }

    /** Unwraps layered drawables (e.g. a transition) to the top-most one. */
    public static Drawable getLastDrawable(Drawable drawable) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            int count = layers.getNumberOfLayers();
            return count > 0 ? getLastDrawable(layers.getDrawable(count - 1)) : null;
        }
        return drawable;
    }

    /** The last request started on imageView, or null when it is not a SketchImageView. */
    public static DisplayRequest findDisplayRequest(ImageView imageView) {
        return imageView instanceof SketchImageView ? ((SketchImageView) imageView).getDisplayRequest() : null;
    }
}

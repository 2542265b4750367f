// Stand-in for the maker's GL renderer (com.ox.gpuimage, not served): no GL runs here; filters keep their parameters and rendering hands back the input's pixels.
package com.ox.gpuimage;

import android.graphics.Bitmap;

import java.util.List;

public class GPUImage {
    private Bitmap image;

    public interface ResponseListener<T> {
        void response(T item);
    }

    void setImage(Bitmap image) {
        this.image = image;
    }

    Bitmap getImage() {
        return image;
    }

    public void deleteImage() {
        image = null;
    }

    /** Renders bitmap through filter: without GL the result is a copy of the input's pixels. */
    public static Bitmap getBitmapForFilter(Bitmap bitmap, GPUImageFilter filter) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Renders bitmap once per filter and hands each result to listener. */
    public static void getBitmapForMultipleFilters(Bitmap unused, Bitmap bitmap, List<GPUImageFilter> filters,
            ResponseListener<Bitmap> listener) {
        if (filters == null) {
            return;
        }
        for (GPUImageFilter filter : filters) {
            listener.response(getBitmapForFilter(bitmap, filter));
        }
    }
}

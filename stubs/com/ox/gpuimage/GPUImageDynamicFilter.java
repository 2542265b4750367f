// Stand-in for the maker's GL renderer (com.ox.gpuimage, not served): no GL runs here; filters keep their parameters and rendering hands back the input's pixels.
package com.ox.gpuimage;

import android.graphics.Bitmap;

/** A filter whose overlay changes with time: the renderer asks for the frame of a timestamp. */
public abstract class GPUImageDynamicFilter extends GPUImageTwoInputFilter {

    protected abstract Bitmap getCurrentBitmap(long timeStamp);
}

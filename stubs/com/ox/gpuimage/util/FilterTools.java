// Stand-in for the maker's GL renderer (com.ox.gpuimage, not served): no GL runs here; filters keep their parameters and rendering hands back the input's pixels.
package com.ox.gpuimage.util;

import android.content.Context;
import android.graphics.Bitmap;

public class FilterTools {
    /** The raw resource is encrypted in the original; nothing here decodes it. */
    public static Bitmap getDecryptBitmap(Context context, int rawResId) {
        return null;
    }
}

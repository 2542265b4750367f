// Stand-in for the maker's GL renderer (com.ox.gpuimage, not served): no GL runs here; filters keep their parameters and rendering hands back the input's pixels.
package com.ox.gpuimage;

import android.graphics.Bitmap;

/** Without GL there is no program or texture: both hand back the "none" id. */
public class OpenGlUtils {
    public static int loadProgram(String vertexShader, String fragmentShader) {
        return 0;
    }

    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
        return usedTexId;
    }
}

package com.melbera.camera.ui.beauty;

import android.app.Activity;

import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageWhiteBalanceAndToneCurveFilter;
import com.ox.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * The beauty screen; the photo-edit screen uses only its filter adjuster.
 */
public class BeautyActivity extends Activity {

    /** Holds one filter and sets its strength from a 0..100 progress. */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        private static float range(int progress, float start, float end) {
            return start + (end - start) * progress / 100f;
        }

        /**
         * White balance: 50 is neutral 5000 K, lower is cooler, higher warmer. The one-key
         * retouch's combined filter only warms with its strength, from 5000 K to 5600 K.
         */
        public void adjust(int progress) {
            if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(progress, 4000f, 6000f));
            } else if (filter instanceof GPUImageWhiteBalanceAndToneCurveFilter) {
                ((GPUImageWhiteBalanceAndToneCurveFilter) filter).setTemperature(range(progress, 5000f, 5600f));
            }
        }

        /** The second parameter: the tone curve's lift of the combined filter. */
        public void adjustSecondary(int progress) {
            if (filter instanceof GPUImageWhiteBalanceAndToneCurveFilter) {
                ((GPUImageWhiteBalanceAndToneCurveFilter) filter).setToneLevel(range(progress, 0f, 1f));
            }
        }
    }
}

package com.melbera.camera.ui.guide;

import android.widget.Toast;

import com.melbera.camera.R;
import com.melbera.camera.ui.image.ImageEditActivity;

/** First-use tip of a beauty tool on the photo-edit screen. */
public class GuideHelper {
    private final ImageEditActivity activity;

    public GuideHelper(ImageEditActivity activity) {
        this.activity = activity;
    }

    /** type: 2 healing, 3 boobjob, 4 buttocks, 5 taller, 6 smooth, 7 glow, 8 eyes, 10 teeth, 11 hair, 12 lip. */
    public void show(int type) {
        String[] tips = activity.getResources().getStringArray(R.array.beauty_guide_tips);
        if (type >= 0 && type < tips.length && tips[type].length() > 0) {
            Toast.makeText(activity, tips[type], Toast.LENGTH_LONG).show();
        }
    }
}

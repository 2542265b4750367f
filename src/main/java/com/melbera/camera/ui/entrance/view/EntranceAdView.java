package com.melbera.camera.ui.entrance.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ox.component.AppContextHolder;
import com.melbera.camera.R;

/**
 * Native-ad row of the home list: shows the ad view of an AdItemBean inside padded margins.
 */
public class EntranceAdView extends FrameLayout {

    public EntranceAdView(Context context) {
        super(context);
    }

    /**
     * @param context null uses the application context
     */
    public static EntranceAdView create(Context context) {
        return new EntranceAdView(context != null ? context : AppContextHolder.getAppContext());
    }

    /**
     * Left, right, top and bottom padding around the ad, plus a gap below it (all px).
     */
    public void setMargins(int left, int right, int top, int bottom, int gap) {
        setPadding(left, top, right, bottom + gap);
    }

    /**
     * Reuses the bean's built ad view when there is one, otherwise builds it.
     */
    public void bind(AdItemBean ad) {
        removeAllViews();
        View adView = ad.getAdView();
        if (adView == null) {
            adView = ad.createAdView(R.layout.ad_landscape_view);
        }
        if (adView != null) {
            addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}

/*
 * Hosts one ad from an AdItemBean inside a frame, sized from the values given to setLayout. showAd
 * reuses the bean's existing view when it has one and otherwise builds it. It then adds the view
 * with the set width and a height that grows in landscape mode.
 */
package com.melbera.camera.ui.entrance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;

public class EntranceItemAdView extends FrameLayout {
    private boolean landscape;
    private int extraHeight;
    private int itemWidth;
    private int itemHeight;

    public EntranceItemAdView(Context context) {
        super(context);
    }

    public EntranceItemAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntranceItemAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean showAd(AdItemBean adItemBean) {
        // Clears the previous ad first, so only one child remains.
        removeAllViews();
        View adView = adItemBean.getAdView();
        if (adView == null) {
            int layout;
            if (!landscape) {
                layout = R.layout.ad_landscape_view_2;
            } else {
                layout = R.layout.ad_landscape_view;
            }
            // The padding mask is turned off before building, and only for views built here.
            adItemBean.setNeedPaddingAdMask(false);
            adView = adItemBean.createAdView(layout);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        int adHeight = 0;
        adItemBean.getBaseNativeView();
        if (landscape) {
            layoutParams.width = itemWidth;
            // room below the cover for the title and action texts
            adHeight = itemHeight + extraHeight + DisplayUtils.spToPx(14.0f) + DisplayUtils.dpToPx(14.0f)
                    + DisplayUtils.dpToPx(20.0f);
            layoutParams.height = adHeight;
        } else {
            adHeight = itemHeight;
            layoutParams.width = itemWidth;
            layoutParams.height = adHeight;
        }
        addView(adView, layoutParams);
        return true;
    }

    /**
     * Must be called before showAd; until then the width and height are 0.
     */
    public void setLayout(int itemWidth, int itemHeight, boolean landscape, int extraHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.landscape = landscape;
        this.extraHeight = extraHeight;
    }
}

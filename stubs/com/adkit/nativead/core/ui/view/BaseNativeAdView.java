// Stand-in for the maker's native ad SDK (com.adkit; TemplateDetailActivity imported it from com.nativeads too): the view that shows one native ad; never filled here.
package com.adkit.nativead.core.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseNativeAdView extends FrameLayout {
    public BaseNativeAdView(Context context) {
        super(context);
    }

    /** The ad title view of the chosen layout; none without an ad. */
    public TextView getAdTitleView() {
        return null;
    }

    /** The call-to-action view of the chosen layout; none without an ad. */
    public View getAdActionView() {
        return null;
    }

    /** The network's own ad object behind this view; none without an ad. */
    public Object getThirdPartyAd() {
        return null;
    }
}

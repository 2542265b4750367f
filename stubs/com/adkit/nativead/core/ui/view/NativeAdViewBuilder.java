// Stand-in for the maker's native ad SDK (com.adkit): builds the view for a loaded native ad; with no ad it builds none.
package com.adkit.nativead.core.ui.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public final class NativeAdViewBuilder {
    private NativeAdViewBuilder() {
    }

    public static NativeAdViewBuilder create(int layoutId, ViewGroup parent) {
        return new NativeAdViewBuilder();
    }

    /** The intent from AdIntentFactory that names the ad; null when there is no ad. */
    public void setIntent(Intent intent) {
    }

    /** No ad is loaded, so no view is built. */
    public View build(boolean showAdChoices, boolean paddingAdMask) {
        return null;
    }

    public BaseNativeAdView getNativeAdView() {
        return null;
    }
}

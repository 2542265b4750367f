// Stand-in for the maker's native ad SDK (com.adkit): the same native ad view as com.nativeads' BaseNativeAdView.
package com.adkit.nativead.core.ui.view;

import android.content.Context;

public class BaseNativeAdView extends com.nativeads.sdk.core.ui.view.BaseNativeAdView {
    public BaseNativeAdView(Context context) {
        super(context);
    }
}

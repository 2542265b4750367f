/*
 * Wraps one native ad as an entrance list item. It holds the Ad, the cache key it came from, its
 * grid placement, its display options and, later, the view built for it. The key-taking
 * constructor pulls the ad from the AdCacheManager singleton, and destory, hasAd and
 * hasAdAndInvalid act on that cache by the same key. The display options are read only inside
 * createAdView, so they must be set before it runs. The built view and native view are then kept
 * for getAdView and getBaseNativeView.
 */
package com.melbera.camera.ui.entrance.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.allinone.ads.Ad;
import com.adkit.nativead.core.ui.view.BaseNativeAdView;
import com.adkit.nativead.core.ui.view.NativeAdViewBuilder;
import com.melbera.camera.ad.position.AdPosition;
import com.melbera.camera.R;
import com.melbera.camera.util.TextUtil;
import com.superpro.commercialize.ad.AdCacheManager;
import com.superpro.commercialize.ad.AdIntentFactory;

import java.io.Serializable;

public class AdItemBean implements EntranceItem<Ad>, Serializable {
    private int lineNum = 0, columnNum = 0;
    private int realLineNum = 0;
    private int adIndex = 0;
    private int adTouchType = 0;
    private Ad ad;
    private AdPosition adPosition;
    private View adView;
    private BaseNativeAdView baseNativeView;
    private boolean needPaddingAdMask = true;
    private boolean needLimitAdHeight = false;
    /**
     * -1 means no limit was set, and createAdView then adds no cover height extra.
     */
    private int maxCoverHeight = -1;
    private String adCacheKey = null;
    private boolean isShowed = false;
    private boolean needRandomButtonBackground = false;
    private int randomBackgroundId;
    private OnAdRefreshListener onAdRefreshListener;

    /**
     * Copies the ad, line number, ad index, touch type and cache key from another bean; column,
     * display options and any built view stay as they are.
     */
    public void setAdItem(AdItemBean adItemBean) {
        this.ad = adItemBean.get();
        this.lineNum = adItemBean.getLineNum();
        this.adIndex = adItemBean.getAdIndex();
        this.adTouchType = adItemBean.getAdTouchType();
        this.adCacheKey = adItemBean.getAdCacheKey();
    }

    public void set(Object data) {
        set((Ad) data);
    }

    @Override
    public Ad get() {
        return ad;
    }

    public void set(Ad ad) {
        this.ad = ad;
    }

    public AdItemBean() {
    }

    /**
     * The cached object is cast to Ad, so whatever is stored under this key must be an Ad or null.
     */
    public AdItemBean(String adCacheKey) {
        this.adCacheKey = adCacheKey;
        this.ad = (Ad) AdCacheManager.getInstance().getAd(adCacheKey);
    }

    @Override
    public int getType() {
        return 6;
    }

    /**
     * The type is fixed by getType, so this setter ignores its argument.
     */
    public void setType(int type) {

    }

    public int getDataCount() {
        return 0;
    }

    public int getLineNum() {
        return lineNum;
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }

    public int getRealLineNum() {
        return realLineNum;
    }

    public void setRealLineNum(int realLineNum) {
        this.realLineNum = realLineNum;
    }

    public int getAdIndex() {
        return adIndex;
    }


    public void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    public int getAdTouchType() {
        return adTouchType;
    }

    public void setAdTouchType(int adTouchType) {
        this.adTouchType = adTouchType;
    }


    public String getAdCacheKey() {
        return adCacheKey;
    }

    public void setAdCacheKey(String adCacheKey) {
        this.adCacheKey = adCacheKey;
    }

    public void destory() {
        AdCacheManager.getInstance().destroyAd(adCacheKey);
    }

    public boolean hasAd() {
        return AdCacheManager.getInstance().hasAd(adCacheKey);
    }

    public boolean hasAdAndInvalid() {
        return AdCacheManager.getInstance().hasAdAndInvalid(adCacheKey);
    }


    /**
     * Builds the ad view from the given layout and an Intent carrying the ad and options. The
     * Intent from AdIntentFactory may be null, in which case no options are attached and the
     * builder gets a null intent. Each call replaces the stored adView and baseNativeView.
     */
    public View createAdView(int layoutID) {
        NativeAdViewBuilder nativeAdViewBuilder = NativeAdViewBuilder.create(layoutID, null);

        Intent adIntent = AdIntentFactory.createAdIntent(adCacheKey, ad);
        if (adIntent != null) {
            adIntent.putExtra("default_res_id", R.drawable.default_image);//配置默认图片。
            adIntent.putExtra("limit_ad_height", needLimitAdHeight);
            // For example, after setMaxCoverHeight(400) the extra carries 400; left at -1, no
            // ad_cover_max_height extra is added.
            if (maxCoverHeight != -1) {
                adIntent.putExtra("ad_cover_max_height", maxCoverHeight);
            }
            adIntent.putExtra("touch_type", adTouchType);
        }
        nativeAdViewBuilder.setIntent(adIntent);
        // needPaddingAdMask defaults to true; EntranceItemAdView switches it off before calling
        // this method.
        adView = nativeAdViewBuilder.build(true, needPaddingAdMask);
        baseNativeView = nativeAdViewBuilder.getNativeAdView();
        // The builder may yield no native view, in which case styling is skipped but adView is
        // still returned.
        if (baseNativeView != null) {
            TextView textView = baseNativeView.getAdTitleView();
            if (textView != null) {
                TextUtil.applyTypeface(textView);
            }
            View actionView = baseNativeView.getAdActionView();
            // The action view is restyled as text only when it is a TextView; the instanceof test
            // also rules out null.
            if (actionView instanceof TextView) {
                TextUtil.applyTypeface((TextView) actionView);
            }
            // Uses the id stored by setRandomBackgroundId, so the flag and the id must both be set
            // before this call.
            if(needRandomButtonBackground && actionView != null){
                actionView.setBackgroundResource(randomBackgroundId);
            }
        }
        return adView;
    }

    /**
     * Detaches the stored view from its current parent before handing it out, so the caller can
     * add it to a new container without breaking the one-parent rule. Returns null until
     * createAdView has run.
     */
    public View getAdView() {
        if (adView == null) {
            return null;
        } else {
            ViewParent parent = adView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
                return adView;
            } else {
                return adView;
            }
        }
    }

    public BaseNativeAdView getBaseNativeView() {
        return baseNativeView;
    }

    /**
     * Takes an AdItemBean, so it is chosen only when the argument's static type matches. It
     * compares the wrapped ads through AdCacheManager.isSameAd and passes null as the other ad
     * when bean is null.
     */
    public boolean equals(AdItemBean bean) {
        Ad destAd = bean != null ? bean.get() : null;
        Ad srcAd = this.ad;
        return AdCacheManager.isSameAd(destAd, srcAd);
    }

    public int getColumnNum() {
        return columnNum;
    }

    public void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
    }

    public boolean isIsShowed() {
        return isShowed;
    }

    public void setIsShowed(boolean isShowed) {
        this.isShowed = isShowed;
    }

    public AdPosition getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    /**
     * adPosition is dereferenced directly, so setAdPosition must be called before isIcon or
     * isBanner.
     */
    public boolean isIcon() {
        return adPosition.isIcon();
    }

    public boolean isBanner() {
        return adPosition.isBanner();
    }

    public void setOnAdRefreshListener(OnAdRefreshListener onAdRefreshListener) {
        this.onAdRefreshListener = onAdRefreshListener;
    }

    /**
     * Does nothing when no listener has been registered.
     */
    public void refreshAd(){
        if(onAdRefreshListener != null){
            onAdRefreshListener.onAdRefresh();
        }
    }


    public interface OnAdRefreshListener {
        void onAdRefresh();
    }


    public void setNeedLimitAdHeight(boolean needLimitAdHeight) {
        this.needLimitAdHeight = needLimitAdHeight;
    }

    public void setNeedPaddingAdMask(boolean needPaddingAdMask) {
        this.needPaddingAdMask = needPaddingAdMask;
    }

    public void setMaxCoverHeight(int maxCoverHeight) {
        this.maxCoverHeight = maxCoverHeight;
    }

    public void setNeedRandomButtonBackground(boolean needRandomButtonBackground) {
        this.needRandomButtonBackground = needRandomButtonBackground;
    }

    public void setRandomBackgroundId(int randomBackgroundId) {
        this.randomBackgroundId = randomBackgroundId;
    }
}

/*
 * Base detail screen for one store item; subclasses supply the store type. onCreate reads the bean
 * and closes the screen when there is none. It then fills the name and preview and routes the
 * action button to onItemClicked. onItemClicked opens the gallery for an unlocked package, shows
 * the reward ad when one is required, or otherwise hands the package bean to handleBeanClick.
 * reloadContent relabels the button with similar checks on every resume and after every
 * download-finished event.
 */
package com.melbera.camera.store.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.ad.reward.PurchaseChecker;
import com.melbera.camera.event.DownloadFinishEvent;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.util.DownloadCheckUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.xiaopan.sketch.SketchImageView;

/**
 * Detail of one store item (the bean in EXTRA_STORE_ONLINE_BEAN): its name, its preview and one
 * button that downloads it (or asks for the reward video when it is locked) and applies it once
 * it is on the device.
 */
public abstract class StoreDetailActivity extends StoreBaseActivity {
    /**
     * Read once in onCreate. Every later method uses it, so the screen finishes early when it is
     * missing.
     */
    protected StoreOnlineBean bean;
    private TextView actionView;

    /** The store type of the items this screen shows: 1 filter, 3 sticker, 4 background. */
    protected abstract int getStoreType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = (StoreOnlineBean) getIntent().getSerializableExtra("EXTRA_STORE_ONLINE_BEAN");
        if (bean == null) {
            finish();
            return;
        }
        setContentView(R.layout.store_detail);
        ((TextView) findViewById(R.id.store_detail_name)).setText(bean.getName());
        // Same icon rule as the list screens: the banner, else the first '#'-separated preview.
        String image = !TextUtils.isEmpty(bean.getBanner()) ? bean.getBanner() : bean.getPreview().split("#")[0];
        ((SketchImageView) findViewById(R.id.store_detail_preview)).displayImage(image);
        actionView = (TextView) findViewById(R.id.store_detail_action);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bean field and no image view. The button itself is the anchor for the
                // reward ad.
                onItemClicked(bean, null, v);
            }
        });
        initRewardAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relabels the button on each return to the screen, which picks up unlocks or downloads
        // that happened while it was hidden.
        reloadContent();
    }

    @Override
    protected boolean shouldShowRewardAd() {
        // Asks with this screen's own store type, the same one reloadContent and onItemClicked
        // use.
        return PurchaseChecker.isRewardRequired(bean, getStoreType());
    }

    @Override
    public void onItemClicked(StoreOnlineBean bean, ImageView view, View anchor) {
        int type = getStoreType();
        // Order matters here. An unlocked package opens at once even when a reward would otherwise
        // be required. Items with isDownloadOnGP skip both the gallery and the reward branch and
        // fall through to handleBeanClick.
        if (PackageStateHelper.isUnlocked(packageBean(bean)) && !bean.isDownloadOnGP()) {
            openGalleryForBean(bean, type);
        } else if (PurchaseChecker.isRewardRequired(bean, type) && !bean.isDownloadOnGP()) {
            rewardAd.showRewardAd(bean, type, anchor);
        } else {
            // handleBeanClick receives the package bean, so a category downloads its first child.
            handleBeanClick(packageBean(bean), type);
        }
    }

    /** The bean whose package openGalleryForBean opens: a category's first child, else the bean. */
    private static StoreOnlineBean packageBean(StoreOnlineBean bean) {
        // For a category with children [A, B], A's package is checked and opened. A bean with no
        // children stands for itself.
        return bean.getChildModules().isEmpty() ? bean : bean.getChildModules().get(0);
    }

    /** Filters and backgrounds open with their first child's package, as the home screen does. */
    @Override
    protected void openGalleryForBean(StoreOnlineBean bean, int type) {
        String pkgName = packageBean(bean).getPkgName();
        // The version check uses the parent bean's version code, while the package name comes from
        // packageBean. A filter category whose first child is P therefore opens the gallery with
        // the category's id and P's package.
        if (type == 1 && DownloadCheckUtil.isVersionSupported(this, type, bean.getVersioncode())) {
            GalleryActivity.startForFilter(this, bean.getId(), pkgName);
        } else if (type == 4 && DownloadCheckUtil.isVersionSupported(this, type, bean.getVersioncode())) {
            GalleryActivity.startForBackground(this, bean.getName(), pkgName);
        } else {
            // Other types, and filters or backgrounds whose version is not supported, fall back to
            // the base behaviour.
            super.openGalleryForBean(bean, type);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onDownloadFinish(DownloadFinishEvent event) {
        // super runs first so the base class handles the event before the label is refreshed.
        super.onDownloadFinish(event);
        reloadContent();
    }

    /** Shows what the button does now: apply, unlock or download. */
    @Override
    public void reloadContent() {
        // Checks the package bean, as onItemClicked does, so a category's label follows its first
        // child.
        if (PackageStateHelper.isUnlocked(packageBean(bean))) {
            actionView.setText(R.string.store_item_apply);
        } else if (!bean.isDownloadOnGP() && PurchaseChecker.isRewardRequired(bean, getStoreType())) {
            actionView.setText(R.string.store_item_unlock);
        } else {
            actionView.setText(R.string.store_item_download);
        }
    }

    @Override
    protected int[] getAllowedBeanTypes() {
        // Restricts the base screen to this screen's single store type.
        return new int[]{getStoreType()};
    }

    /**
     * This and the next three list and category callbacks do nothing on this single-item screen.
     */
    @Override
    public void openItemDetail(StoreOnlineBean bean, ImageView view, boolean retry) {
    }

    @Override
    public void openItemDetailAt(StoreOnlineBean bean, String category, int action) {
    }

    @Override
    public void onCategorySelected(String category, String action) {
    }

    @Override
    public void onItemSelected(StoreOnlineBean bean) {
    }
}

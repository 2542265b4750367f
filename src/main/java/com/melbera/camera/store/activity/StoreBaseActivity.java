/*
 * Base store screen that turns item taps from a store list into download, unlock, launch or
 * gallery actions, leaving layout and item-detail navigation to subclasses. Subclasses hand
 * itemListener and refreshListener to their views, and those forward to the abstract hooks. A
 * chosen bean then flows through handleBeanClick and showDownloadDialog, and a successful download
 * ends in openGalleryForBean. The optional reward ad is created lazily by initRewardAd and follows
 * the activity lifecycle. The plugin listener lives from onCreate to onDestroy and the EventBus
 * registration from onResume to onPause, so download events arrive only while the screen is in the
 * foreground.
 */
package com.melbera.camera.store.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.ox.component.utils.DebugUtil;
import com.melbera.camera.ad.AdManager;
import com.melbera.camera.ad.reward.PurchaseChecker;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.event.DownloadFinishEvent;
import com.melbera.camera.store.download.StoreDownloadManager;
import com.melbera.camera.store.callback.PluginChangeNotifier;
import com.melbera.camera.store.callback.RefreshCallback;
import com.melbera.camera.store.module.ModuleResolver;
import com.melbera.camera.store.module.PackageReceiver;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.usage.ModuleUsageRecorder;
import com.melbera.camera.ui.entrance.view.GoodsClickListener;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.util.DownloadCheckUtil;
import com.superpro.commercialize.AdDebugConfig;
import com.superpro.commercialize.task.DelayedTask;
import com.superpro.commercialize.launcher.UrlLauncher;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class StoreBaseActivity extends XActivity implements PurchaseChecker.RewardAdListener {
    /**
     * Created only by initRewardAd and only when shouldShowRewardAd is true, so every lifecycle
     * use checks it for null first.
     */
    protected PurchaseChecker rewardAd;

    /**
     * Builds the reward ad helper once and reuses it; start runs on every call where a reward ad
     * is wanted, which is why onRewardAdComplete calls this again to rearm it for the next item.
     */
    protected void initRewardAd() {
        if (shouldShowRewardAd()) {
            if (rewardAd == null) {
                rewardAd = new PurchaseChecker(this);
                rewardAd.setListener(this);
            }
            rewardAd.start();
        }
    }

    /**
     * Base screens never use a reward ad; subclasses override this, and it is read each time
     * initRewardAd runs.
     */
    protected boolean shouldShowRewardAd() {
        return false;
    }

    private void releaseRewardAd() {
    }

    /**
     * Plugin callbacks may arrive on any thread, so each is posted to the UI thread and passed on
     * only for non-empty package names under the image filter plugin prefix.
     */
    private PluginChangeNotifier.PluginChangeListener pluginListener = new PluginChangeNotifier.PluginChangeListener() {
        @Override
        public void onPluginInstalled(final String pkgName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(pkgName) && pkgName.startsWith("com.melbera.camera.imagefilter.plugins")) {
                        StoreBaseActivity.this.onPluginInstalled(pkgName);
                    }
                }
            });
        }

        @Override
        public void onPluginRemoved(final String pkgName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(pkgName) && pkgName.startsWith("com.melbera.camera.imagefilter.plugins")) {
                        StoreBaseActivity.this.onPluginRemoved(pkgName);
                    }
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy; the same listener instance must be used for
        // both.
        PluginChangeNotifier.addListener(this, pluginListener);

        Intent intent = getIntent();
        if (intent != null) {
            // The store entrance extra is reported as text, with -1 when the caller set none.
            EventTracker.trackEvent("fun", "instore", "entrace", String.valueOf(intent.getIntExtra("extra_store_entrance", -1)));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only from here to onPause, so DownloadFinishEvent reaches this screen
        // only while it is in the foreground.
        EventBus.getDefault().register(this);
        if (rewardAd != null) {
            rewardAd.resume();
        }
    }

    public void onPluginInstalled(String packageName) {

    }

    public void onPluginRemoved(String packageName) {

    }

    protected boolean onStoreActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (rewardAd != null) {
            rewardAd.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rewardAd != null) {
            rewardAd.destroy();
        }
        PluginChangeNotifier.removeListener(this, pluginListener);
        releaseRewardAd();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Lets views request a reload; it goes straight to the subclass's reloadContent.
     */
    protected RefreshCallback refreshListener = new RefreshCallback() {

        @Override
        public void onRefresh() {
            reloadContent();
        }
    };
    /**
     * Adapter from view callbacks to this activity's abstract hooks. Null beans are dropped for
     * the three item callbacks, onEventReport and onItemAction pass through unchecked, and
     * onTabSelected is ignored. The names cross over: onItemDownload calls onItemClicked,
     * onItemClicked calls onItemSelected, and onEventReport calls onCategorySelected.
     */
    protected GoodsClickListener itemListener = new GoodsClickListener() {

        @Override
        public void onItemDownload(StoreOnlineBean bean, ImageView view, View anchor, int adIndex) {
            if (bean != null) {
                StoreBaseActivity.this.onItemClicked(bean, view, anchor);
            }
        }

        @Override
        public void onItemSelected(StoreOnlineBean bean, ImageView view, int adIndex, boolean retry) {
            if (bean != null) {
                openItemDetail(bean, view, retry);
            }
        }

        @Override
        public void onItemClicked(StoreOnlineBean bean, int entrance) {
            if (bean != null) {
                StoreBaseActivity.this.onItemSelected(bean);
            }
        }

        @Override
        public void onEventReport(String category, String action, String name, int intData) {
            StoreBaseActivity.this.onCategorySelected(category, action);
        }

        @Override
        public void onItemAction(StoreOnlineBean bean, String category, int action) {
            openItemDetailAt(bean, category, action);
        }

        @Override
        public void onTabSelected(int position) {

        }
    };

    @Override
    public void onRewardAdComplete(StoreOnlineBean bean) {
        handleBeanClick(bean, ModuleResolver.getInstance().getModuleType(bean));
        initRewardAd();
    }

    /**
     * The object must be a StoreOnlineBean, or the cast throws ClassCastException.
     */
    protected void handleBeanClick(final Serializable obj, final int beanType) {
        final StoreOnlineBean bean = (StoreOnlineBean) obj;
        // Beans hosted on Google Play are launched if installed, otherwise their store page is opened
        if (bean.isDownloadOnGP()) {
            if (PackageReceiver.isInstalled(bean.getPkgName())) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(bean.getPkgName());
                if (intent != null) {
                    startActivity(intent);
                }
                return;
            }
            // The store details address carries a placeholder token that the next line replaces
            // with the bean's package name.
            String format = "https://play.google.com/store/apps/details?id=PACKAGE_NAME_REPLACEMENT&referrer=utm_source%3DPhotoEditor%26utm_medium%3Dicon%26utm_campaign%3DDialog";
            String url = format.replace("PACKAGE_NAME_REPLACEMENT", bean.getPkgName());
            UrlLauncher.openUrl(AppContextHolder.getAppContext(), url);
        } else {
            // Locked items that need no reward are unlocked here; items that need a reward stay
            // locked on this path.
            if (!PackageStateHelper.isUnlocked(bean) && !PurchaseChecker.isRewardRequired(bean, beanType)) {
                StoreDownloadManager.getInstance().unlock(bean, beanType);
            }
            ModuleUsageRecorder.getInstance().record(bean, beanType);
            showDownloadDialog(bean, beanType);
            // Loads an interstitial ahead of its use by runAfterAd.
            AdManager.getInstance().prepareInterstitial();
        }
    }

    /**
     * Subclasses wrap navigation in a DelayedTask and pass it here so it goes through the ad
     * manager's interstitial flow; center is passed on unchanged.
     */
    protected void runAfterAd(boolean center, DelayedTask task) {
        AdManager.getInstance().showInterstitial(center, task);
    }

    public abstract void onItemClicked(StoreOnlineBean bean, ImageView view, View anchor);

    public abstract void openItemDetail(StoreOnlineBean bean, ImageView view, boolean retry);

    public abstract void openItemDetailAt(StoreOnlineBean bean, String category, int action);

    public abstract void onCategorySelected(String category, String action);

    public abstract void onItemSelected(StoreOnlineBean bean);

    /**
     * Bean types this screen will download; showDownloadDialog drops any other type.
     */
    protected abstract int[] getAllowedBeanTypes();

    public abstract void reloadContent();

    /**
     * Marks the event consumed; subclasses override this to filter which events reach it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFinish(DownloadFinishEvent event) {
        event.getBean();
        event.consume();
    }

    private void showDownloadDialog(final StoreOnlineBean bean, final int beanType) {
        // When a dialog tagged download_dialog is already showing, a second tap does nothing.
        Fragment old = getFragmentManager().findFragmentByTag("download_dialog");
        if (old == null) {
            boolean eq = false;
            // Linear scan of the allowed types; with an empty array no type matches and nothing is
            // downloaded.
            for (int allowedBeanType : getAllowedBeanTypes()) {
                if (beanType == allowedBeanType) {
                    eq = true;
                    break;
                }
            }
            if (!eq) {
                if (DebugUtil.isDebug() || AdDebugConfig.AdDebugSettings.isEnabled() ) {
                    Logger.debug(getClass().getSimpleName(), "store_download, " + bean.getName() + " bean type not equals");
                }
                return;
            }
            // Items that still need a reward ad are not downloaded from this path.
            if (PurchaseChecker.isRewardRequired(bean, beanType)) {
                if (DebugUtil.isDebug() || AdDebugConfig.AdDebugSettings.isEnabled()) {
                    Logger.debug(getClass().getSimpleName(), "store_download, " + bean.getName() + " bean is not need ad");
                }
                return;
            }
            StoreDownloadManager.getInstance().download(this, bean, new StoreDownloadManager.DownloadCallback() {

                @Override
                public void onDownloadSuccess() {
                    // Only a successful download opens the bean in the gallery.
                    openGalleryForBean(bean, beanType);
                }

                @Override
                public void onDialogDismiss(boolean needDownload, boolean success) {
                    super.onDialogDismiss(needDownload, success);
                }
            });
        }
    }

    /**
     * Type 3 opens the gallery for a sticker and type 5 for a template; other types, or a failed
     * version check, do nothing. For templates the bean's param must hold a decimal integer, since
     * Integer.valueOf throws NumberFormatException otherwise.
     */
    protected void openGalleryForBean(StoreOnlineBean bean, int type) {
        if (DownloadCheckUtil.isVersionSupported(this, type, bean.getVersioncode())) {
            if (type == 3) {
                GalleryActivity.startForSticker(this, bean.getPkgName(), "");
            } else if (type == 5) {
                GalleryActivity.startForTemplate(this, bean.getPkgName(), Integer.valueOf(bean.getParam()), -1, null);
            }
        }
    }
}

/*
 * Store screen listing more items of one set, or templates for a given image count, opened by a
 * family of static launchers that differ only in the extras they set. readIntentData reads those
 * extras and finishes when the ids are missing. Otherwise loadStore resolves the parent and
 * current beans, fixes storeType and builds a single StoreMorePage inside contentView. Item taps
 * from the base listener land in onItemClicked, which opens an unlocked item in the gallery after
 * an interstitial, shows a reward ad, or hands the bean to the base download flow. The storeType
 * set by loadStore drives every later type check, detail navigation and getAllowedBeanTypes.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ox.component.log.LogReporter;
import com.ox.component.utils.DebugUtil;
import com.melbera.camera.R;
import com.melbera.camera.ad.reward.PurchaseChecker;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.event.DownloadFinishEvent;
import com.melbera.camera.event.StickerEvent;
import com.melbera.camera.event.TemplateEvent;
import com.melbera.camera.preference.AppPreferences;
import com.melbera.camera.store.module.ModuleResolver;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.usage.ModuleUsageRecorder;
import com.melbera.camera.store.view.StoreContentView;
import com.melbera.camera.store.view.StoreMorePage;
import com.melbera.camera.store.view.item.StoreItemGroup;
import com.melbera.camera.ui.ShortcutCreator;
import com.melbera.camera.ui.entrance.view.EntranceItem;
import com.melbera.camera.ui.entrance.view.EntranceStoreItem;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.util.DownloadCheckUtil;
import com.melbera.camera.util.TextUtil;
import com.superpro.commercialize.AdDebugConfig;
import com.superpro.commercialize.task.DelayedTask;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreMoreActivity extends StoreBaseActivity implements View.OnClickListener {
    private StoreContentView contentView;
    private StoreMorePage morePage;
    private ImageView backButton;
    private TextView titleText;
    protected LinearLayout loadingFailure;
    /**
     * Id of the set whose items are listed; a null value finishes the screen.
     */
    private String parentId;
    /**
     * Id of the sub-set whose name titles the page; not needed when imageCount is positive.
     */
    private String currentId;
    private StoreOnlineBean mainBean;
    private StoreOnlineBean currentBean;
    /**
     * Module type of mainBean from loadStore; the branches below treat 3 as sticker and 5 as
     * template, and it stays 0 until a load succeeds.
     */
    private int storeType;
    private int entrance;
    /**
     * 0 resolves ids through ModuleResolver, 1 through StoreModuleManager.
     */
    private int entranceType;
    /**
     * Positive when the page lists templates for a number of images instead of one set; -1 when
     * the extra is absent.
     */
    private int imageCount;
    private int scrollPosition = 0;
    private String bannerFrom;
    /**
     * Banner analytics are sent only when bannerFrom is non-empty and this is not -1.
     */
    private int bannerPosition;
    private String mainBtnEntrance;


    /**
     * Entrance type 0 makes loadStore use ModuleResolver. The caller gets the result under request
     * code 3002, and a result of 123 from this screen's own children is forwarded to it.
     */
    public static void startForResult(Activity context, String parentId, String setId, int entrance) {
        if (context != null) {
            Intent intent = new Intent(context, StoreMoreActivity.class);
            intent.putExtra("EXTRA_PARENT_ID", parentId);
            intent.putExtra("EXTRA_CURRENT_ID", setId);
            intent.putExtra("EXTRA_ENTRANCE", 0);
            intent.putExtra("extra_store_entrance", entrance);
            context.startActivityForResult(intent, 3002);
            context.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    /**
     * Same as startForResult, plus the main button entrance later passed on to template screens.
     */
    public static void startForResultWithEntrance(Activity context, String parentId, String setId, int entrance, String mainBtnEntrance) {
        if (context != null) {
            Intent intent = new Intent(context, StoreMoreActivity.class);
            intent.putExtra("EXTRA_PARENT_ID", parentId);
            intent.putExtra("EXTRA_CURRENT_ID", setId);
            intent.putExtra("EXTRA_ENTRANCE", 0);
            intent.putExtra("extra_store_entrance", entrance);
            intent.putExtra("EXTRA_MAIN_BTN_ENTRANCE", mainBtnEntrance);
            context.startActivityForResult(intent, 3002);
            context.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    /**
     * Adds banner origin and position so clicks and downloads here are reported against that
     * banner.
     */
    public static void startForResultWithBanner(Activity context, String parentId, String setId, int entrance, String from, int position, String mainBtnEntrance) {
        if (context != null) {
            Intent intent = new Intent(context, StoreMoreActivity.class);
            intent.putExtra("EXTRA_PARENT_ID", parentId);
            intent.putExtra("EXTRA_CURRENT_ID", setId);
            intent.putExtra("EXTRA_ENTRANCE", 0);
            intent.putExtra("extra_store_entrance", entrance);
            intent.putExtra("bannerFromWhere", from);
            intent.putExtra("bannerPosition", position);
            intent.putExtra("EXTRA_MAIN_BTN_ENTRANCE", mainBtnEntrance);
            context.startActivityForResult(intent, 3002);
            context.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    /**
     * Started without a result and with entrance type 1, so ids are looked up in
     * StoreModuleManager; the store entrance is fixed at 1.
     */
    public static void startFromParent(Activity context, String parentId, String setId) {
        if (context != null) {
            Intent intent = new Intent(context, StoreMoreActivity.class);
            intent.putExtra("EXTRA_PARENT_ID", parentId);
            intent.putExtra("EXTRA_CURRENT_ID", setId);
            intent.putExtra("EXTRA_ENTRANCE", 1);
            intent.putExtra("extra_store_entrance", 1);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    /**
     * As startFromParent, but reports store entrance 22.
     */
    public static void startFromEntrance(Activity context, String parentId, String setId) {
        if (context != null) {
            Intent intent = new Intent(context, StoreMoreActivity.class);
            intent.putExtra("EXTRA_PARENT_ID", parentId);
            intent.putExtra("EXTRA_CURRENT_ID", setId);
            intent.putExtra("EXTRA_ENTRANCE", 1);
            intent.putExtra("extra_store_entrance", 22);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    public static void startFromBanner(Activity context, String parentId, String setId, String from, int position) {
        if (context != null) {
            Intent intent = new Intent(context, StoreMoreActivity.class);
            intent.putExtra("EXTRA_PARENT_ID", parentId);
            intent.putExtra("EXTRA_CURRENT_ID", setId);
            intent.putExtra("EXTRA_ENTRANCE", 1);
            intent.putExtra("extra_store_entrance", 1);
            intent.putExtra("bannerFromWhere", from);
            intent.putExtra("bannerPosition", position);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    /**
     * Sets no current id, so loadStore relies on imageCount being positive; a count of 0 or less
     * makes readIntentData finish the screen.
     */
    public static void startWithImageCount(Activity context, String parentId, int imageCount) {
        if (context != null) {
            Intent intent = new Intent(context, StoreMoreActivity.class);
            intent.putExtra("EXTRA_PARENT_ID", parentId);
            intent.putExtra("EXTRA_IMG_NUM", imageCount);
            intent.putExtra("EXTRA_ENTRANCE", 0);
            intent.putExtra("extra_store_entrance", 23);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_more);
        // Views must exist before readIntentData, because loadStore writes the title and adds
        // pages to contentView.
        initViews();
        readIntentData();
    }

    public void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            entrance = intent.getIntExtra("extra_store_entrance", -1);
            parentId = intent.getStringExtra("EXTRA_PARENT_ID");
            currentId = intent.getStringExtra("EXTRA_CURRENT_ID");
            entranceType = intent.getIntExtra("EXTRA_ENTRANCE", 0);
            imageCount = intent.getIntExtra("EXTRA_IMG_NUM", -1);
            bannerFrom = intent.getStringExtra("bannerFromWhere");
            bannerPosition = intent.getIntExtra("bannerPosition", -1);
            mainBtnEntrance = intent.getStringExtra("EXTRA_MAIN_BTN_ENTRANCE");
            // Finishes when parentId is null, or when currentId is null and imageCount is not
            // positive; e.g. startWithImageCount with 4 loads, with 0 it finishes.
            if (parentId != null) {
                if (currentId != null || imageCount > 0) {
                    loadStore(parentId);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void reloadContent() {
        loadStore(parentId);
    }

    @Override
    protected boolean shouldShowRewardAd() {
        // A reward ad is wanted only after a successful load, and only if mainBean needs one for
        // storeType.
        if (mainBean != null && (currentBean != null || imageCount > 0)) {
            return PurchaseChecker.isRewardRequired(mainBean, storeType);
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (contentView != null) {
            // Runs after super.onResume has registered for events and resumed any reward ad.
            contentView.startFirstPage();
        }
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.filter_store_top_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.filter_store_top_name);
        TextUtil.applyTitleStyle(titleText);
        contentView = (StoreContentView) findViewById(R.id.content);

        loadingFailure = (LinearLayout) findViewById(R.id.filter_store_loading_failure);
        loadingFailure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reloadContent();
            }
        });
        scrollPosition = 0;
    }

    /**
     * Swaps the list for the no-network panel; tapping the panel calls reloadContent.
     */
    public void showLoadingFailure() {
        ImageView image = (ImageView) loadingFailure
                .findViewById(R.id.filter_store_loading_failure_img);
        image.setImageResource(R.drawable.filter_store_no_network);

        contentView.setVisibility(View.GONE);
        loadingFailure.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingFailure.setVisibility(View.GONE);
    }

    /**
     * Resolves beans for id and currentId from the source chosen by entranceType, then either
     * shows the failure panel or fills the page.
     */
    private void loadStore(final String id) {
        if (entranceType == 0) {
            mainBean = ModuleResolver.getInstance().findById(id);
            // In image count mode currentBean is not looked up and keeps its previous value.
            if (imageCount <= 0) {
                currentBean = ModuleResolver.getInstance().findById(currentId);
            }

        } else {
            mainBean = StoreModuleManager.getInstance().findById(id);
            if (imageCount <= 0) {
                currentBean = StoreModuleManager.getInstance().findById(currentId);
            }
        }
        // Reset before the check so a failed load leaves storeType 0 and getAllowedBeanTypes
        // allows only 0.
        storeType = 0;
        if (mainBean == null || (currentBean == null && imageCount <= 0)) {
            showLoadingFailure();
        } else {
            if (entranceType == 0) {
                storeType = ModuleResolver.getInstance().getModuleType(mainBean);
            } else {
                storeType = StoreModuleManager.getInstance().getModuleType(mainBean);
            }

            showContent();
            if (imageCount > 0) {
                // One image picks the singular title string and any larger count the plural one;
                // both are formatted with the count, e.g. 3 gives the plural string filled with 3.
                if (imageCount == 1) {
                    titleText.setText(getString(R.string.more_store_title_for_template, imageCount));
                } else {
                    titleText.setText(getString(R.string.more_store_title_for_templates, imageCount));
                }
                morePage = new StoreMorePage(StoreMoreActivity.this,
                        itemListener, refreshListener, imageCount, 10);
            } else {
                titleText.setText(currentBean.getName());
                morePage = new StoreMorePage(StoreMoreActivity.this,
                        itemListener, refreshListener, currentId, 10);
            }
            // The page is added at index 0 and scrollPosition is 0, so the new page is the one
            // updated and selected.
            contentView.addPage(0, morePage);
            contentView.updatePageData(scrollPosition, parentId, 1, true);
            contentView.selectPage(scrollPosition);
            // Called last because shouldShowRewardAd reads mainBean, currentBean and storeType set
            // above.
            initRewardAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (contentView != null) {
            // Pairs with startFirstPage in onResume.
            contentView.stopPage(scrollPosition);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    /**
     * Unlocked items not hosted on Google Play open directly; anything else goes through
     * analytics, then either the reward ad or the base download flow.
     */
    @Override
    public void onItemClicked(StoreOnlineBean bean, ImageView view, View anchor) {
        boolean checkResult = PackageStateHelper.isUnlocked(bean);
        int type = storeType;
        if (checkResult && !bean.isDownloadOnGP()) {
            openGalleryForBean(bean, type);

        } else {

            // The first time a bean is touched (usage state idle), it is logged by type, the
            // opened module counter in preferences is incremented and saved, and ShortcutCreator
            // is called.
            if (ModuleUsageRecorder.getInstance().getState(bean.getPkgName()) == ModuleUsageRecorder.STATE_IDLE) {
                if (type == 3) {
                    EventTracker.logDownload("sticker_download_" + bean.getName());
                    EventTracker.logItemView("sticker_" + bean.getName());
                    EventTracker.logItemClick("sticker_" + bean.getName());
                } else if (type == 5) {
                    EventTracker.logDownload("template_download_" + bean.getName());
                    EventTracker.logItemView("template_" + bean.getName());
                    EventTracker.logItemClick("template_" + bean.getName());
                }
                int count = AppPreferences.getOpenedModuleCount();
                count++;
                AppPreferences.setOpenedModuleCount(count);
                AppPreferences.apply();
                ShortcutCreator.createShortcut(this);
            }
            // Google Play items never use the reward ad, even when isRewardRequired is true.
            if (PurchaseChecker.isRewardRequired(bean, type) && !bean.isDownloadOnGP()) {
                if (rewardAd == null) {
                    // A missing reward helper throws in debug or ad debug mode and is otherwise
                    // skipped without effect.
                    if (DebugUtil.isDebug() || AdDebugConfig.AdDebugSettings.isEnabled()) {
                        throw new RuntimeException("reward ad manager is null");
                    }
                } else {
                    rewardAd.showRewardAd(bean, type, anchor);
                }
            } else {
                if (bean.isDownloadOnGP()) {
                    EventTracker.trackEvent("fun", "download_state", "event", "apk_click");
                } else {
                    EventTracker.trackEvent("fun", "download_state", "event", "free_click");
                }
                // Uses storeType, the same value getAllowedBeanTypes returns, so
                // showDownloadDialog accepts the bean's type.
                handleBeanClick(bean, type);
                trackBannerDownload();
            }
        }
    }

    @Override
    protected void openGalleryForBean(StoreOnlineBean bean, int type) {
        if (DownloadCheckUtil.isVersionSupported(this, type, bean.getVersioncode())) {
            // If an activity is registered for this store type, it receives a StickerEvent or
            // TemplateEvent with code 2 and is started with CLEAR_TOP; if none is registered, the
            // gallery opens instead.
            final Class<?> targetActivity = StoreActivityRouter.getInstance().getActivityClass(storeType);
            if (storeType == 3) {
                // Navigation runs inside the ad flow, but the click, open and show analytics below
                // are logged at once without waiting for it.
                runAfterAd(true, new DelayedTask(1) {

                    @Override
                    public void run() {
                        if (targetActivity == null) {
                            GalleryActivity.startForSticker(StoreMoreActivity.this, bean.getPkgName(),
                                    "");
                        } else {
                            EventBus.getDefault().post(
                                    new StickerEvent(
                                            2, bean.getPkgName()));
                            openActivity(targetActivity);
                        }
                    }
                });
                trackBannerClick();
                EventTracker.logOpen("sticker_" + bean.getName());
                EventTracker
                        .logShow("sticker_" + bean.getName());
            } else if (storeType == 5) {
                runAfterAd(true, new DelayedTask(1) {

                    @Override
                    public void run() {
                        if (targetActivity == null) {
                            // The template gallery gets this screen's entrance and main button
                            // entrance; param must parse as an integer.
                            GalleryActivity
                                    .startForTemplate(StoreMoreActivity.this, bean.getPkgName(),
                                            Integer.valueOf(bean.getParam()), entrance, mainBtnEntrance);
                        } else {
                            EventBus.getDefault().post(
                                    new TemplateEvent(2, bean.getPkgName()));
                            openActivity(targetActivity);
                        }
                    }
                });
                trackBannerClick();
                EventTracker.logOpen("template_" + bean.getName());
                EventTracker.logShow("template_" + bean.getName());
            }
        }
    }

    /**
     * Logs and flushes a banner click only when the screen was opened from a banner.
     */
    private void trackBannerClick() {
        if (!TextUtils.isEmpty(bannerFrom) && bannerPosition != -1) {
            EventTracker.logBannerClick(bannerFrom, bannerPosition);
            EventTracker.flushBannerClick();
        }
    }

    private void trackBannerDownload() {
        if (!TextUtils.isEmpty(bannerFrom) && bannerPosition != -1) {
            EventTracker.logBannerDownload(bannerFrom, bannerPosition);
            EventTracker.flushBannerDownload();
        }
    }

    private void openActivity(Class<?> targetActivity) {
        Intent intent = new Intent(StoreMoreActivity.this, targetActivity);
        // CLEAR_TOP removes any activities above an existing instance of the target, so it is
        // reached instead of being stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 123 from a child is passed to this screen's caller and this screen closes, so the
        // whole chain of screens unwinds.
        if (resultCode == 123) {
            setResult(123);
            finish();
        }
    }

    @Override
    public void openItemDetail(StoreOnlineBean bean, ImageView view, boolean retry) {
        int type = storeType;
        // Type 1, and any type other than 3 or 5, opens no detail page.
        if (type != 1) {
            int from = entrance;
            if (type == 3) {
                StickerDetailActivity.startFromBanner(this, bean, from, bannerFrom, bannerPosition);
            } else if (type == 5) {
                TemplateDetailActivity.startWithBanner(this, bean, from,
                        bannerFrom, bannerPosition, mainBtnEntrance);
            }
        }
    }

    @Override
    public void openItemDetailAt(StoreOnlineBean bean, String category, int action) {
        // Same routing as openItemDetail, but the category and action from the view fill the
        // banner origin and position slots.
        int type = storeType;
        if (type != 1) {
            int from = entrance;
            if (type == 3) {
                StickerDetailActivity.startFromBanner(this, bean, from, category, action);
            } else if (type == 5) {
                TemplateDetailActivity.startWithBanner(this, bean, from,
                        category, action, mainBtnEntrance);
            }
        }
    }

    @Override
    public void onCategorySelected(String category, String action) {
    }

    @Override
    public void onItemSelected(StoreOnlineBean bean) {
    }

    @Override
    protected int[] getAllowedBeanTypes() {
        // Only the current store type is allowed, which is 0 before a successful load.
        return new int[]{storeType};
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onDownloadFinish(DownloadFinishEvent event) {
        final StoreOnlineBean bean = event.getBean();
        // Only forward the event when the downloaded bean is shown on this page
        boolean eq = false;
        // Matches by package name against standalone store items and against every bean inside
        // item groups; a match inside a group ends only the group loop, so the outer scan
        // continues, which does not change the result.
        if (morePage != null) {
            List<EntranceItem> beans = morePage.getDatas();
            if (beans != null) {
                for (EntranceItem item : beans) {
                    if (item instanceof EntranceStoreItem && bean.getPkgName().equals(((EntranceStoreItem) item).getBean().getPkgName())) {
                        eq = true;
                        break;
                    }
                    if (item instanceof StoreItemGroup) {
                        for (StoreOnlineBean member : ((StoreItemGroup) item).getBeans()) {
                            if (bean.getPkgName().equals(member.getPkgName())) {
                                eq = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Unmatched events are reported and are not consumed here.
        if (!eq) {
            LogReporter.report("store_download", "bean not equals");
        } else {
            super.onDownloadFinish(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy has destroyed the reward ad and removed the plugin listener.
        contentView.refreshAllPages();
    }

    @Override
    public void onRewardAdComplete(StoreOnlineBean bean) {
        handleBeanClick((Serializable) bean, storeType);
        trackBannerDownload();
        initRewardAd();
    }


}

/*
 * Drives the home screen: a RecyclerView whose header holds a banner carousel, a horizontal button
 * row and a hot-feature grid, followed by store rows, GIF rows, a permission prompt and ad slots.
 * onActivityCreated builds the views and calls loadStoreData; store callbacks run refreshData,
 * which rebuilds banner entries and listItems, while GIF searches and two ad flows edit listItems
 * later and call refreshList. listItems is the shared model, pushed to the adapter only when
 * isDataReady holds, with pushes after the first held back while allowUpdates is true. Taps lead
 * to detail screens, reward ads, downloads, interstitials and permission requests.
 */
package com.melbera.camera.ui.entrance;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.ox.component.utils.DebugUtil;
import com.ox.component.utils.DisplayUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.R;
import com.melbera.camera.ad.AdLogger;
import com.melbera.camera.ad.AdManager;
import com.melbera.camera.ad.reward.PurchaseChecker;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.app.BaseFragment;
import com.melbera.camera.app.ExposureTracker;
import com.melbera.camera.event.DownloadFinishEvent;
import com.melbera.camera.event.DrawerOpenEvent;
import com.melbera.camera.event.FloatPermissionEvent;
import com.melbera.camera.gif.bean.GifResult;
import com.melbera.camera.gif.bean.GifSearchResult;
import com.melbera.camera.gif.bean.TenorResult;
import com.melbera.camera.gif.loader.GifCache;
import com.melbera.camera.gif.loader.GifLoader;
import com.melbera.camera.imageloader.ImageLoader;
import com.melbera.camera.preference.AppPreferences;
import com.melbera.camera.session.SessionManager;
import com.melbera.camera.store.activity.BackgroundDetailActivity;
import com.melbera.camera.store.activity.CategoryDetailActivity;
import com.melbera.camera.store.activity.GifMoreActivity;
import com.melbera.camera.store.activity.StickerDetailActivity;
import com.melbera.camera.store.activity.StoreMoreActivity;
import com.melbera.camera.store.activity.TemplateDetailActivity;
import com.melbera.camera.store.download.StoreDownloadManager;
import com.melbera.camera.store.manager.StoreFlow;
import com.melbera.camera.store.manager.StoreGridFlow;
import com.melbera.camera.store.module.ModuleResolver;
import com.melbera.camera.store.module.PackageReceiver;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.module.StoreRefresher;
import com.melbera.camera.store.usage.ModuleUsageRecorder;
import com.melbera.camera.store.view.StoreBannerHeaderView;
import com.melbera.camera.store.view.item.StoreBannerItem;
import com.melbera.camera.ui.EntranceGridView;
import com.melbera.camera.ui.ShortcutCreator;
import com.melbera.camera.ui.entrance.view.AdItemBean;
import com.melbera.camera.ui.entrance.view.EntranceButtonAdapter;
import com.melbera.camera.ui.entrance.view.EntranceButtonFirstPageView;
import com.melbera.camera.ui.entrance.view.EntranceItem;
import com.melbera.camera.ui.entrance.view.EntranceStoreItem;
import com.melbera.camera.ui.entrance.view.EntranceTextItem;
import com.melbera.camera.ui.entrance.view.EntranceValueItem;
import com.melbera.camera.ui.entrance.view.GifItemBean;
import com.melbera.camera.ui.entrance.view.GoodsClickListener;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.ui.hotfeature.HotFeatureAdapter;
import com.melbera.camera.util.DownloadCheckUtil;
import com.melbera.camera.util.NetworkUtil;
import com.melbera.camera.util.PermissionUtil;
import com.melbera.camera.util.TextUtil;
import com.melbera.camera.widget.HRecyclerView;
import com.melbera.camera.widget.adapter.HeaderWrapperAdapter;
import com.superpro.commercialize.AdDebugConfig;
import com.superpro.commercialize.launcher.UrlLauncher;
import com.superpro.commercialize.task.DelayedTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EntranceFragment extends BaseFragment implements View.OnClickListener , PurchaseChecker.RewardAdListener, ExposureTracker.ExposureListener, GifLoader.GifLoaderListener, PackageStateHelper.OnStoreLoadListener {
    @Bind(R.id.list_view)
    RecyclerView mListView;
    @Bind(R.id.titlebar)
    View mTitleBar;
    @Bind(R.id.divider)
    View mTitleBarDivider;
    @Bind(R.id.error_layout)
    View mErrorLayout;

    private EntranceAdapter entranceAdapter;
    private HeaderWrapperAdapter headerAdapter;
    private ViewGroup headerGroup;
    private EntranceButtonAdapter buttonAdapter;
    /**
     * Ad rows taken from the previous listItems at the start of buildListItems, so restoreAds can
     * put the same ads back into the rebuilt list. It is created lazily, only once an ad row has
     * been found.
     */
    private List<AdItemBean> adItems;
    private EntranceButtonFirstPageView firstPageButtons;
    private StoreBannerHeaderView bannerHeaderView;
    private HRecyclerView entranceList;
    private StoreFlow storeFlow;
    private StoreGridFlow storeGridFlow;
    private List<StoreOnlineBean> hotFeatureItems;
    private HotFeatureAdapter hotFeatureAdapter;
    protected EntranceGridView hotFeatureGrid;
    protected RelativeLayout hotFeaturePanel;
    private List<EntranceItem> childModuleItems = new ArrayList<>();
    /**
     * Model for the main list below the header. buildListItems rebuilds it; the ad flows, GIF
     * callbacks and permission prompt code edit it in place; updateListView hands it to
     * entranceAdapter.
     */
    private List<EntranceItem> listItems = new ArrayList<>();
    private GifLoader gifLoader;
    /**
     * Number of GIF searches that have answered, success or failure, since the last
     * buildListItems. onGifItemLoaded compares it with gifLoadingStates.size() to decide when
     * every GIF row is settled.
     */
    private int gifLoadedCount = 0;
    /**
     * Maps each GIF query to whether its row still lacks results: true when GifCache had nothing,
     * so the row waits for the network; false when cached results were shown. It is cleared on
     * every rebuild.
     */
    private Map<String, Boolean> gifLoadingStates;
    /**
     * gifLoadComplete and dataLoaded together make up isDataReady. gifAllLoaded is a per-build
     * flag that stays true only when every GIF query was served from the cache.
     */
    private boolean gifLoadComplete = true;
    private boolean dataLoaded = false;
    private boolean gifAllLoaded = true;
    /**
     * Click handler shared with entranceAdapter for store rows. The type codes match the tracking
     * prefixes used below: 1 filter, 3 sticker, 4 background, 5 template.
     */
    protected GoodsClickListener itemClickListener = new GoodsClickListener() {
        @Override
        public void onItemDownload(final StoreOnlineBean bean, ImageView indicator, View downloadButton, final int type) {
            if (bean != null) {
                boolean alreadyDownloaded = StoreModuleManager.isDownloaded(bean);
                // Sticker path. A downloaded sticker that is not a separate package is applied
                // after an interstitial; anything else goes through the reward or download path.
                // Apply events are tracked even when the version check fails and nothing opens.
                if (type == 3) {
                    if (alreadyDownloaded && !bean.isDownloadOnGP()) {
                        if (DownloadCheckUtil.isVersionSupported(EntranceFragment.this.getActivity(), 3, bean.getVersioncode())) {
                            // The gallery launch is handed to AdManager.showInterstitial as a
                            // DelayedTask rather than being run here directly.
                            showInterstitialThen(true, new DelayedTask(1) {
                                @Override
                                public void run() {
                                    GalleryActivity.startForSticker(EntranceFragment.this.getActivity(), bean.getPkgName(), "");
                                }
                            });
                        }
                        EventTracker.trackApply("sticker_" + bean.getName());
                        EventTracker.trackApplyStat("sticker_" + bean.getName());
                    } else {
                        // Download stats and the shortcut fire only when the recorded state is
                        // exactly 1.
                        if (1 == ModuleUsageRecorder.getInstance().getState(bean.getPkgName())) {
                            EventTracker.track("sticker_download_" + bean.getName());
                            EventTracker.trackDownload("sticker_" + bean.getName());
                            EventTracker.trackDownloadStat("sticker_" + bean.getName());
                            AppPreferences.markModuleDownloaded();
                            int openedModuleCount = AppPreferences.getOpenedModuleCount() + 1;
                            AppPreferences.setOpenedModuleCount(openedModuleCount);
                            ShortcutCreator.createShortcut(getContext());
                        }
                        // Reward-gated stickers show a reward ad, and onRewardAdComplete later
                        // calls openModule. With no manager, debug builds or the ad debug setting
                        // throw; other builds ignore the tap.
                        if (PurchaseChecker.isRewardRequired(bean, 3) && !bean.isDownloadOnGP()) {
                             if (rewardAdManager == null) {
                                 if(DebugUtil.isDebug() || AdDebugConfig.AdDebugSettings.isEnabled()) {
                                     throw new RuntimeException("reward ad manager is null");
                                 }
                             } else {
                                 rewardAdManager.showRewardAd(bean, 3, downloadButton);
                             }
                        } else {
                            // For free items and separate packages, the event label tells
                            // Play-installed packages apart from in-app downloads before
                            // openModule picks between launching or the store listing and a
                            // download.
                            if(bean.isDownloadOnGP()) {
                                EventTracker.trackEvent("fun", "download_state", "event", "apk_click");
                            } else {
                                EventTracker.trackEvent("fun", "download_state", "event", "free_click");
                            }
                            openModule(bean, 3);
                        }
                    }
                } else if (type == 5) {
                    // The template path mirrors the sticker path, except there is no
                    // markModuleDownloaded and there is an extra template_download event. getParam
                    // is parsed as an integer for the gallery, so a non-numeric param throws
                    // NumberFormatException.
                    if (alreadyDownloaded && !bean.isDownloadOnGP()) {
                        if (DownloadCheckUtil.isVersionSupported(EntranceFragment.this.getActivity(), 5, bean.getVersioncode())) {
                            showInterstitialThen(true, new DelayedTask(1) {
                                @Override
                                public void run() {
                                    GalleryActivity.startForTemplate(EntranceFragment.this.getActivity(), bean.getPkgName(), Integer.valueOf(bean.getParam()), 22, "template");
                                }
                            });
                        }
                        EventTracker.trackApply("template_" + bean.getName());
                        EventTracker.trackApplyStat("template_" + bean.getName());
                    } else {
                        if (1 == ModuleUsageRecorder.getInstance().getState(bean.getPkgName())) {
                            EventTracker.track("template_download_" + bean.getName());
                            EventTracker.trackDownload("template_" + bean.getName());
                            EventTracker.trackDownloadStat("template_" + bean.getName());
                            int openedModuleCount = AppPreferences.getOpenedModuleCount() + 1;
                            AppPreferences.setOpenedModuleCount(openedModuleCount);
                            ShortcutCreator.createShortcut(getContext());
                        }
                        if (PurchaseChecker.isRewardRequired(bean, 5) && !bean.isDownloadOnGP()) {
                             if (rewardAdManager == null) {
                                 if(DebugUtil.isDebug() || AdDebugConfig.AdDebugSettings.isEnabled()) {
                                     throw new RuntimeException("reward ad manager is null");
                                 }
                             } else {
                                 rewardAdManager.showRewardAd(bean, 5, downloadButton);
                             }
                        } else {
                            if(bean.isDownloadOnGP()) {
                                EventTracker.trackEvent("fun", "download_state", "event", "apk_click");
                            } else {
                                EventTracker.trackEvent("fun", "download_state", "event", "free_click");
                            }
                            openModule(bean, 5);
                            EventTracker.trackEvent("page_main", "template_download", bean.getPkgName());
                        }
                    }
                }
            }
        }

        @Override
        public void onItemAction(StoreOnlineBean bean, String type, int position) {

        }

        @Override
        public void onItemSelected(StoreOnlineBean bean, ImageView indicator, int type, boolean selected) {
            if (bean != null) {
                if (type == 1) {
                    CategoryDetailActivity.start(EntranceFragment.this.getActivity(), bean, 1, 1);
                    EventTracker.trackDetail("filter_" + bean.getName());
                    EventTracker.trackDetailStat("filter_" + bean.getName());
                } else if (type == 3) {
                    StickerDetailActivity.startWithSharedView(EntranceFragment.this.getActivity(), bean, 1, indicator);
                    EventTracker.trackDetail("sticker_" + bean.getName());
                    EventTracker.trackDetailStat("sticker_" + bean.getName());
                } else if (type == 5) {
                    TemplateDetailActivity.start(EntranceFragment.this.getActivity(), bean, 22, "template");
                    EventTracker.trackEvent("page_main", "template_click", bean.getPkgName());
                } else if (type == 4) {
                    BackgroundDetailActivity.start(EntranceFragment.this.getActivity(), bean, 1);
                    EventTracker.trackDetail("background_" + bean.getName());
                    EventTracker.trackDetailStat("background_" + bean.getName());
                }
            }
        }

        @Override
        public void onItemClicked(StoreOnlineBean bean, int type) {
            if (bean != null) {
                if (type == 1) {
                    CategoryDetailActivity.start(EntranceFragment.this.getActivity(), bean, 1, 1);
                    EventTracker.track("filter_category_" + bean.getName());
                } else if (type == 3) {
                    EventTracker.track("sticker_category_" + bean.getName());
                    if(bean.getType() == 3) {
                        StickerDetailActivity.start(EntranceFragment.this.getActivity(), bean, 1);
                    } else {
                        StoreOnlineBean parentBean = StoreModuleManager.getInstance().getParent(bean);

                        if(parentBean != null) {
                            StoreMoreActivity.startFromParent
                                    (EntranceFragment.this.getActivity(), parentBean.getId(), bean.getId());
                        }
                    }
                } else if (type == 5) {
                    StoreOnlineBean parentBean = StoreModuleManager.getInstance().getParent(bean);
                    if(parentBean != null) {
                        StoreMoreActivity.startFromEntrance
                                (EntranceFragment.this.getActivity(), parentBean.getId(), bean.getId());
                    }
                } else if (type == 4) {
                    BackgroundDetailActivity.start(EntranceFragment.this.getActivity(), bean, 1);
                }
            }
        }

        @Override
        public void onEventReport(String query, String itemId, String bannerFrom, int bannerPosition) {
            if (TextUtils.isEmpty(bannerFrom)) {
                GifMoreActivity.start(EntranceFragment.this.getActivity(), query, itemId, 1, 0);
            } else {
                GifMoreActivity.startFromBanner(EntranceFragment.this.getActivity(), query, itemId, 1, 0, bannerFrom, bannerPosition);
            }
            EventTracker.track("sticker_gif_click_" + query);
            EventTracker.trackGifClick("sticker_gif_click_" + query);
            EventTracker.trackDetail("sticker_gif_click_" + query);
            EventTracker.trackDetailStat("sticker_gif_click_" + query);
        }

        @Override
        public void onTabSelected(int tab) {
            if (tab == 1) {
                boolean granted = PermissionUtil.requestPermission(EntranceFragment.this, 4008, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                storagePermissionRequested = true;
                storageDialogPending = !granted;
                EventTracker.trackEvent("permission_mainpage", "storage_flow_click", String.valueOf(true));
            } else {
                PermissionUtil.requestOverlayPermission(EntranceFragment.this);
                EventTracker.trackEvent("permission_mainpage", "float_flow_click", String.valueOf(true));
            }
        }
    };

    /**
     * Holds either the host EntranceActivity's presenter or a PurchaseChecker created by this
     * fragment. ownsRewardAdManager records which one, and only an owned checker is destroyed in
     * onDetach.
     */
    private PurchaseChecker rewardAdManager;
    private boolean ownsRewardAdManager = false;
    private boolean loadingFinished = false;
    /**
     * True while the first visible child of mListView is not the header. The main list's scroll
     * listener sets it, and onResume reads it to skip button exposure tracking.
     */
    private boolean scrolledAwayFromHead = false;
    private int[] buttonIds;
    private boolean showFirstPageButtons = false;
    /**
     * Cleared only by markLoadingFinished. initListViews reads it to decide whether to unhide the
     * adapter at once.
     */
    private boolean adsEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_entrance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initErrorViews();
        initHeaderViews();
        initListViews();

        StoreModuleManager.getInstance().registerListener(this);
        loadStoreData();

        // Pairs with EventBus.getDefault().unregister(this) in onDestroy; the @Subscribe methods below depend on
        // it.
        EventBus.getDefault().register(this);
        EventTracker.trackLaunch("frequency");
    }

    /**
     * Preloads a reward ad only when the current listItems contain a row that needs one. On the
     * first attach the list is still empty; refreshData and onRewardAdComplete call this again
     * later.
     */
    private void requestRewardAds() {
        if (hasRewardAdItems()) {
            if (rewardAdManager != null) {
                rewardAdManager.preload();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EntranceActivity) {
            this.rewardAdManager = ((EntranceActivity) activity).getPresenter();
        }
        if (this.rewardAdManager == null) {
            this.rewardAdManager = new PurchaseChecker(activity);
            this.ownsRewardAdManager = true;
        } else {
            this.ownsRewardAdManager = false;
        }

        this.rewardAdManager.setListener(this);
        requestRewardAds();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (this.rewardAdManager != null) {
            this.rewardAdManager.setListener((PurchaseChecker.RewardAdListener) null);

            if (this.ownsRewardAdManager) {
                this.rewardAdManager.destroy();
            }

            this.rewardAdManager = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StoreModuleManager.getInstance().unregisterListener(this);
        EventBus.getDefault().unregister(this);
    }

    // Loads the store data, both online and built-in
    private boolean storeLoadStarted = false;
    /**
     * storeLoadStarted prevents a second load until onStoreDataChanged resets it. refreshData still
     * runs every call with whatever data is cached. Both ad flows start 50 ms later.
     */
    private void loadStoreData() {
        if (!storeLoadStarted) {
            storeLoadStarted = true;
            StoreModuleManager.getInstance().loadData();

            ModuleResolver.getInstance().loadData();
        }
        refreshData();
       ThreadPool.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                EntranceFragment.this.loadStoreFlow();
                EntranceFragment.this.loadGridFlow();
            }
        }, 50);
    }

    private boolean firstUpdate = true;
    private boolean allowUpdates = true;

    @Override
    public void onResume() {
        super.onResume();

        if (!scrolledAwayFromHead) {
            EventTracker.trackEvent("page_main", "show", "makeup_btn_show");
            // -1 means the button width has not been measured yet (first onScrolled of
            // entranceList). The button tracking below is skipped then.
            if (visibleColumnCount >= 0) {
                View centerChildView = entranceList.findChildViewUnder(DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(28), entranceList.getMeasuredHeight() / 2);
                int currentCenterPosition = getPositionForView(centerChildView, entranceList);
                if (currentCenterPosition != -1) {
                    trackVisibleButtons(currentCenterPosition);
                    lastVisibleIndex = currentCenterPosition;
                }
            }
        }

        refreshIfFlowChanged();
        StoreRefresher.getInstance().refresh();

        if (rewardAdManager != null)
            rewardAdManager.resume();
        if (headerAdapter != null)
            headerAdapter.notifyDataSetChanged();

        if (showFirstPageButtons) {
            firstPageButtons.setCollageHighlighted(!AppPreferences.isFirstPageGuideShown());
            if (AppPreferences.isFirstPageNewShown() && AppPreferences.isFirstPageNewClicked()) {
                firstPageButtons.setBeautyHighlighted(false);
            } else {
                firstPageButtons.setBeautyHighlighted(true);
            }

        }

        if (bannerHeaderView != null) {
            bannerHeaderView.resumeAutoScroll();
        }
        AppPreferences.recordMainPageShow();

        // may be returning from the overlay permission settings screen
        if (permissionBannerShown) {
            // Removes the storage prompt if storage was granted in the meantime. The overlay state
            // is checked 500 ms later, after cancelling any earlier pending check so that only one
            // runs.
            removeStoragePermissionBanner();
            ThreadPool.removeCallbacks(floatPermissionCheckTask);
            ThreadPool.runOnUiThreadDelayed(floatPermissionCheckTask, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardAdManager != null) {
            rewardAdManager.pause();
        }
        if (bannerHeaderView != null) {
            bannerHeaderView.stopAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SessionManager.getInstance().flush();
    }

    @Override
    public void onStoreDataChanged(final boolean refresh) {
        storeLoadStarted = false;
        if (refresh) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EntranceFragment.this.refreshData();
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<StoreOnlineBean> storeBeans = StoreModuleManager.getInstance().getModules();
                    if ((storeBeans == null || storeBeans.size() == 0) && !NetworkUtil.isNetworkAvailable(getContext())) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                    } else {
                        mErrorLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Shows the hot-feature panel and refills hotFeatureItems with the hot-feature module's
     * children. With no module or no children, the panel keeps its previous visibility and
     * contents.
     */
    private void bindChildModules() {
        if (StoreModuleManager.getInstance().getHotFeatureModule() != null) {
            StoreOnlineBean filter = StoreModuleManager.getInstance().getHotFeatureModule();
            if (filter.getChildModules() != null && filter.getChildModules().size() > 0) {
                hotFeaturePanel.setVisibility(View.VISIBLE);
                hotFeatureItems.clear();
                hotFeatureItems.addAll(filter.getChildModules());
                hotFeatureAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Pushes childModuleItems to the banner view and then notifies the wrapper adapter so the
     * header redraws.
     */
    private synchronized void refreshBanner() {
        if (bannerHeaderView != null) {
            bannerHeaderView.setData(childModuleItems);
            if (headerAdapter != null) {
                headerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the banner entries first, then the list rows. Banner entries are the banner
     * module's children followed by at most two recommends; for example, 3 banner children and 5
     * recommends give 5 entries. A default banner is added only when there is no banner module and
     * no recommends, so a banner module with no children and no recommends leaves the carousel
     * empty.
     */
    private void refreshData() {
        StoreOnlineBean recommendModule = StoreModuleManager.getInstance().getRecommendModule();

        childModuleItems.clear();
        StoreOnlineBean hotModule = StoreModuleManager.getInstance().getBannerModule();
        if (hotModule != null && hotModule.getChildModules() != null && hotModule.getChildModules().size() > 0) {
            for (StoreOnlineBean child : hotModule.getChildModules()) {
                StoreBannerItem item = new StoreBannerItem(child);
                childModuleItems.add(item);
            }
        }

        if (recommendModule != null) {
            ArrayList<StoreOnlineBean> recommends = recommendModule.getRecommends();
            if (recommends != null && recommends.size() > 0) {
                int recommendCount = 2;
                for (int i = 0; i < recommendCount && i < recommends.size(); ++i) {
                    StoreOnlineBean bean = recommends.get(i);
                    StoreBannerItem item = new StoreBannerItem(bean);
                    childModuleItems.add(item);
                }
            } else if (hotModule == null) {
                addDefaultBanner();
            }
        } else if (hotModule == null){
            addDefaultBanner();
        }

        //refresh banner
        refreshBanner();


        //bind filters
        bindChildModules();

        //bind list items
        List<StoreOnlineBean> beans = StoreModuleManager.getInstance().getModules();

        // Only hides the error layout; showing it is left to onStoreDataChanged.
        if (beans != null && beans.size() > 0) {
            mErrorLayout.setVisibility(View.GONE);
        }

        //refresh list
        buildListItems(beans);
        // Checked again after every rebuild, because the new rows may need a reward ad.
        requestRewardAds();
    }

    private void initErrorViews() {
        // Looks these views up through the activity, so they must already be in the activity's
        // view tree by onActivityCreated.
        TextUtil.applyTypeface((TextView) getActivity().findViewById(R.id.error), (TextView) getActivity().findViewById(R.id.tv_message), (TextView) getActivity().findViewById(R.id.retry_btn));
    }

    @OnClick(R.id.riv_setting)
    void onDrawerOpenBtnClick() {
        EventBus.getDefault().post(new DrawerOpenEvent(true));
    }

    @OnClick(R.id.retry_btn)
    void onRetryBtnClick(View view) {
        loadStoreData();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemExposure(RecyclerView recyclerView, View itemView, int position, long id) {
        if (recyclerView == mListView) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ThreadPool.removeCallbacks(floatPermissionCheckTask);
        handler.removeMessages(0);
        handler.removeCallbacks(null);
        bannerHeaderView.stopAutoScroll();
        childModuleItems.clear();
        releaseStoreFlow();
        releaseGridFlow();
        listItems.clear();
        ThreadPool.removeCallbacks(delayedUpdateTask);
        ThreadPool.removeCallbacks(updateTask);
    }

    private int lastVisibleIndex;
    /**
     * The main list is a vertical LinearLayoutManager over HeaderWrapperAdapter, with headerGroup
     * added as a header. Wrapper positions therefore run ahead of entranceAdapter's positions by
     * getHeaderCount().
     */
    private void initListViews() {
        entranceAdapter = new EntranceAdapter(itemClickListener, 0);
        entranceAdapter.setData(new ArrayList<EntranceItem>());
        entranceAdapter.setRecyclerView(mListView);

        // The adapter is unhidden here only when markLoadingFinished ran before the views were
        // built. Otherwise it keeps EntranceAdapter's own state until onEntranceShown calls
        // setHidden(false).
        if(!adsEnabled) {
            entranceAdapter.setHidden(false);
        }

        headerAdapter = new HeaderWrapperAdapter(entranceAdapter);

        headerAdapter.addHeaderView(headerGroup);

        LinearLayoutManager stagerLayoutManager = new LinearLayoutManager(getContext());
        stagerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(stagerLayoutManager);

        mListView.setAdapter(headerAdapter);

        // The tracker watches mListView rows for the adapter and reports to onItemExposure.
        ExposureTracker tracker = new ExposureTracker(mListView, entranceAdapter);
        tracker.setListener(this);

        entranceAdapter.setExposureTracker(tracker);

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Child 0 is headerGroup only while the header is still on screen at the top. Any
                // other first child means the user has scrolled past it, which is also persisted
                // as the makeup button being hidden.
                if (recyclerView.getChildAt(0) != headerGroup) {
                    scrolledAwayFromHead = true;
                    AppPreferences.setMakeupButtonHidden(true);
                } else {
                    scrolledAwayFromHead = false;

                    // Show events fire once per return to the header: the stored flag is cleared
                    // here and set again when the header leaves. visibleColumnCount below 0 means
                    // the button row has never scrolled, so button widths are still unknown and
                    // button tracking is skipped.
                    if (AppPreferences.isMakeupButtonHidden()) {
                        AppPreferences.setMakeupButtonHidden(false);
                        EventTracker.trackEvent("page_main", "show", "makeup_btn_show");

                        if (visibleColumnCount < 0) {
                            return;
                        }
                        View centerChildView = entranceList.findChildViewUnder(DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(28), entranceList.getMeasuredHeight() / 2);
                        int currentCenterPosition = getPositionForView(centerChildView, entranceList);
                        if (currentCenterPosition != -1) {
                            trackVisibleButtons(currentCenterPosition);
                            lastVisibleIndex = currentCenterPosition;
                        }
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View childView = recyclerView.findChildViewUnder(DisplayUtils.getScreenWidth() / 2, DisplayUtils.getScreenHeight() - centerOffset);
                    if (childView == null) {
                        childView = recyclerView.findChildViewUnder(DisplayUtils.getScreenWidth() / 2, DisplayUtils.getScreenHeight() - centerOffset - tabBarHeight);
                    }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Rows animate only while the list scrolls down (dy > 0).
                entranceAdapter.setAnimateItems(dy > 0);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) layoutManager);
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Converts wrapper positions to entranceAdapter positions by subtracting the
                    // header count. The start is clamped at 0 but the end is not, so the end can
                    // be negative while only the header shows. For example, 1 header with first 0
                    // and last 3 gives the range 0..2.
                    int firstVisibleItem = Math.max(linearLayoutManager.findFirstVisibleItemPosition() - headerAdapter.getHeaderCount(), 0);

                    entranceAdapter.setRangeStart(firstVisibleItem);
                    entranceAdapter.setRangeEnd(lastVisibleItem - headerAdapter.getHeaderCount());
                }

                // Computed once, on the first scroll: half the height left between the top bar and
                // a 75 dp tab bar. The idle branch above measures from the bottom of the screen
                // with this offset.
                if (centerOffset == -1) {
                    topBarHeight = getResources().getDimensionPixelOffset(R.dimen.main_top_bar_height);
                    tabBarHeight = DisplayUtils.dpToPx(getContext(), 75);
                    centerOffset = (DisplayUtils.getScreenHeight() - topBarHeight - tabBarHeight) / 2;
                }
            }
        });

        mListView.setClipChildren(false);

        {
            //reset button list view
            buttonIds = new int[]{R.id.btn_beauty, R.id.btn_edit, R.id.btn_collage, R.id.btn_freestyle, R.id.btn_template, R.id.btn_effect, R.id.btn_self};
            buttonAdapter = new EntranceButtonAdapter();
            buttonAdapter.setIds(buttonIds);
            int spacing = DisplayUtils.dpToPx(getContext(), 16);
            entranceList.setItemSpacing(spacing, true);
            entranceList.setAdapter(buttonAdapter);


        }
    }

    private void initHeaderViews() {
        // Inflated with the fragment root only as the source of layout params and not attached to
        // it; the wrapper adapter shows it as the list header.
        ViewGroup headerViews = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.entrance_list_header, (ViewGroup) getView(), false);
        bannerHeaderView = (StoreBannerHeaderView) headerViews.findViewById(R.id.banner);
        bannerHeaderView.setIsFromMainPage(true);
        bannerHeaderView.setFromWhere(StoreBannerHeaderView.mainPageSource);
        bannerHeaderView.setBannerClickListener(new StoreBannerHeaderView.BannerClickListener() {
            // Routes a banner tap by module type. Filters and backgrounds open their first child.
            // Stickers and templates need exactly one child: if that child has one child, the
            // grandchild's detail opens; if it has several, the store list opens, but only when
            // the banner has a parent; any other shape does nothing. Type 6 opens GIFs for the
            // first child's name, type 7 runs the hot-feature action, and any other type opens the
            // module's URL, if there is one, with ACTION_VIEW.
            @Override
            public void onBannerClick(StoreOnlineBean bean, String position, int index) {
                if (bean == null) {
                    return;
                }
                int type = StoreModuleManager.getInstance().getModuleType(bean);
                if (type == 1) {
                    List<StoreOnlineBean> subModules = bean.getChildModules();
                    if (subModules != null && subModules.size() > 0) {
                        StoreOnlineBean child = bean.getChildModules().get(0);
                        CategoryDetailActivity.startFromBanner(EntranceFragment.this.getActivity(), child, 1, 1, position, index);
                    }
                } else if (type == 3) {
                    int subModuleCount = bean.getChildModules() == null ? 0 : bean.getChildModules().size();
                    if (subModuleCount == 1) {
                        StoreOnlineBean child = bean.getChildModules().get(0);
                        int childSubModuleCount = child.getChildModules() == null ? 0 : child.getChildModules().size();
                        if (childSubModuleCount == 1) {
                            //go to sticker detail activity
                            StoreOnlineBean finalBean = child.getChildModules().get(0);
                            StickerDetailActivity.startFromBanner(EntranceFragment.this.getActivity(), finalBean, 1, position, index);
                        } else if (childSubModuleCount > 1) {
                            //go to store more activity
                            StoreOnlineBean parent = StoreModuleManager.getInstance().getParent(bean);
                            if (parent != null) {
                                StoreMoreActivity.startFromBanner
                                        (EntranceFragment.this.getActivity(), bean.getId(), child.getId(), position, index);
                            }
                        }
                    }
                } else if (type == 4) {
                    List<StoreOnlineBean> subModules = bean.getChildModules();
                    if (subModules != null && subModules.size() > 0) {
                        StoreOnlineBean child = bean.getChildModules().get(0);
                        BackgroundDetailActivity.startFromBanner(EntranceFragment.this.getActivity(), child, 1, position, index);
                    }
                } else if (type == 5) {
                    int subModuleCount = bean.getChildModules() == null ? 0 : bean.getChildModules().size();
                    if (subModuleCount == 1) {
                        StoreOnlineBean child = bean.getChildModules().get(0);
                        int childSubModuleCount = child.getChildModules() == null ? 0 : child.getChildModules().size();
                        if (childSubModuleCount == 1) {
                            StoreOnlineBean grandson = child.getChildModules().get(0);
                            TemplateDetailActivity.startWithBanner(EntranceFragment.this.getActivity(), grandson, 22, position, index, "");
                        } else if (childSubModuleCount > 1) {
                            StoreOnlineBean parent = StoreModuleManager.getInstance().getParent(bean);
                            if (parent != null) {
                                StoreMoreActivity.startFromParent
                                        (EntranceFragment.this.getActivity(), bean.getId(), child.getId());
                            }
                        }
                    }
                } else if (type == 6) {
                    List<StoreOnlineBean> subModules = bean.getChildModules();
                    if (subModules != null && subModules.size() > 0) {
                        String gifName = subModules.get(0).getName();
                        itemClickListener.onEventReport(gifName, null, position, index);
                    }
                } else if (type == 7) {
                    moduleClickListener.onItemClick(bean);
                } else {
                    String url = StoreModuleManager.getInstance().getUrl(bean);
                    if (url != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
            }
        });

        entranceList = (HRecyclerView) headerViews.findViewById(R.id.entrance_list);
        entranceList.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When the button row stops, the button under a point 28 dp from the right edge
                // marks the rightmost visible column. Exposures are tracked only when that index
                // has changed since the last report.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(visibleColumnCount < 0) {
                        return;
                    }
                    View centerChildView = recyclerView.findChildViewUnder(DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(28), recyclerView.getMeasuredHeight() / 2);
                    int currentCenterPosition = getPositionForView(centerChildView, recyclerView);
                    if(currentCenterPosition != -1 && currentCenterPosition != lastVisibleIndex) {
                        trackVisibleButtons(currentCenterPosition);
                        lastVisibleIndex = currentCenterPosition;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int x, int y) {
                super.onScrolled(recyclerView, x, y);
                // The first scroll measures the column count as the screen width divided by one
                // button's width plus 28 dp. For example, a 1080 px screen, a 200 px button and 28
                // dp = 84 px give 1080 / 284 = 3 columns. lastVisibleIndex then starts at 2, so
                // stopping at index 2 is not reported again.
                if(visibleColumnCount < 0) {
                    View firstChild = entranceList.getChildAt(0);
                    visibleColumnCount = DisplayUtils.getScreenWidth() / (firstChild.getMeasuredWidth() + DisplayUtils.dpToPx(getContext(), 28));
                    lastVisibleIndex = visibleColumnCount - 1;
                }
            }
        });

        headerGroup = headerViews;
        hotFeaturePanel = (RelativeLayout) headerViews.findViewById(R.id.hot_feature_panel);
        TextView hotFeatureTitle = (TextView) headerViews.findViewById(R.id.hot_feature_title);
        TextUtil.applyTypeface(hotFeatureTitle);
        hotFeatureGrid = (EntranceGridView) hotFeaturePanel.findViewById(R.id.grid_hot_feature);
        hotFeatureGrid.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.hot_feature_hor_spacing));
        hotFeatureGrid.setVerticalSpacing(getContext().getResources().getDimensionPixelSize(R.dimen.hot_feature_ver_spacing));
        // bindChildModules clears and refills this same list instance and then notifies the
        // adapter.
        hotFeatureItems = new ArrayList<>();
        hotFeatureAdapter = new HotFeatureAdapter(getContext(), hotFeatureItems, moduleClickListener, hotFeatureGrid);
        hotFeatureGrid.setAdapter(hotFeatureAdapter);
    }

    /**
     * Reads the position stored as the child's tag. When nothing is under the first point, it
     * tries a second point 56 dp from the right edge. It returns -1 when neither point hits a
     * child; the tag must be an Integer, because a null tag fails when unboxed.
     */
    private int getPositionForView(View visibleChildView, RecyclerView recyclerView) {
        int currentCenterPosition = -1;
        if ( visibleChildView != null) {
            currentCenterPosition = (int) visibleChildView.getTag();
        } else {
            visibleChildView = recyclerView.findChildViewUnder(DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(28) * 2 , recyclerView.getMeasuredHeight() / 2);
            if(visibleChildView != null) {
                currentCenterPosition = (int) visibleChildView.getTag();
            }
        }
        return currentCenterPosition;
    }

    /**
     * Reports a show event for each button whose index lies within visibleColumnCount of the given
     * rightmost index. For example, index 4 with 3 columns reports indices 2, 3 and 4 (grid,
     * freestyle, template). Indices above 6 have no event.
     */
    private void trackVisibleButtons(int currentCenterPosition) {
        for(int i = 0; i <= currentCenterPosition; ++i) {
            switch (i) {
                case 0:
                    if(isButtonVisible(i, currentCenterPosition))
                        EventTracker.trackEvent("page_main", "show", "beauty_btn_show");
                    break;
                case 1:
                    if(isButtonVisible(i, currentCenterPosition))
                        EventTracker.trackEvent("page_main", "show", "edit_btn_show");
                    break;
                case 2:
                    if(isButtonVisible(i, currentCenterPosition))
                        EventTracker.trackEvent("page_main", "show", "grid_btn_show");
                    break;
                case 3:
                    if(isButtonVisible(i, currentCenterPosition))
                        EventTracker.trackEvent("page_main", "show", "freestyle_btn_show");
                    break;
                case 4:
                    if(isButtonVisible(i, currentCenterPosition))
                        EventTracker.trackEvent("page_main", "show", "template_btn_show");
                    break;
                case 5:
                    if(isButtonVisible(i, currentCenterPosition))
                        EventTracker.trackEvent("page_main", "show", "effect_btn_show");
                    break;
                case 6:
                    if(isButtonVisible(i, currentCenterPosition))
                        EventTracker.trackEvent("page_main", "show", "selfie_btn_show");
                    break;
            }
        }
    }

    /**
     * True when eachPosition is at least currentCenterPosition - visibleColumnCount + 1. The
     * caller's loop already supplies the upper bound, so only the lower bound is checked here. It
     * returns false before the column count has been measured.
     */
    private boolean isButtonVisible(int eachPosition, int currentCenterPosition) {
        if(visibleColumnCount < 0 ) {
            return false;
        }

        if(currentCenterPosition - eachPosition <= visibleColumnCount - 1) {
            return true;
        }
        return false;
    }

    /**
     * -1 is the unmeasured marker for all four fields. visibleColumnCount is set on the first
     * button-row scroll, and the other three on the first main-list scroll.
     */
    private int visibleColumnCount = -1;
    private int centerOffset = -1;
    private int topBarHeight = -1;
    private int tabBarHeight  = -1;
    private void resetPendingViews() {
    }

    /**
     * Adds a banner built from a local drawable with type -1 and pushes the list to the banner
     * view at once. refreshData pushes it again right after through refreshBanner.
     */
    private void addDefaultBanner() {
        StoreOnlineBean banner = new StoreOnlineBean();
        banner.setType(-1);
        banner.setBanner(ImageLoader.getResourceUri(getContext(), R.drawable.default_banner));
        childModuleItems.add(new StoreBannerItem(banner));
        bannerHeaderView.setData(childModuleItems);
    }

    /**
     * Rebuilds listItems from the store modules. GIF modules add one GifItemBean per named child,
     * each followed by a 76 dp spacer, and start a search for each one. Other modules add an
     * EntranceStoreItem plus a height spacer for each child of type 2. The trailing spacer is
     * dropped, the permission prompt and saved ads are re-inserted, and the list is pushed once no
     * GIF search is outstanding.
     */
    private void buildListItems(final List<StoreOnlineBean> beans) {
        //这里保存当前已加载的广告列表，以便在下次更新界面的时候加载相同的广告。
        if (adItems != null) {
            adItems.clear();
        }
        for (EntranceItem item : listItems) {
            if (item != null) {
                if (item instanceof AdItemBean) {
                    if (adItems == null)
                        adItems = new ArrayList<>();
                    adItems.add((AdItemBean) item);
                }
            }
        }

        // isDataReady stays false from here until the rebuild finishes.
        dataLoaded = false;
        gifAllLoaded = true;

        if (gifLoadingStates != null) {
            gifLoadingStates.clear();
        }
        gifLoadedCount = 0;

        listItems.clear();
        if (beans != null) {
            int listSize = beans.size();
            for (int i = 0; i < listSize; ++i) {
                StoreOnlineBean bean = beans.get(i);
                int type = StoreModuleManager.getInstance().getModuleType(bean);
                // A GIF module holds the whole list back until all its searches report, unless
                // every query was cached, in which case gifAllLoaded stays true.
                if (type == 6) {
                    //gif条目需要自己请求数据
                    gifLoadComplete = false;
                    // getChildModules is iterated without a null check, here and for the other
                    // modules below, so every listed module must have a child list.
                    for (StoreOnlineBean gifCate : bean.getChildModules()) {
                        if (gifLoadingStates == null) {
                            gifLoadingStates = new HashMap<>();
                        }
                        if (gifLoader == null) {
                            gifLoader = GifLoader.getInstance();
                        }
                        String query = gifCate.getName();
                        if (!TextUtils.isEmpty(query)) {
                            List<TenorResult> results = GifCache.get(query);
                            GifItemBean item = new GifItemBean(query);
                            // Cached results are shown at once. The search still runs and
                            // refreshes GifCache, but onGifLoaded rewrites only the rows whose
                            // state is true.
                            if (results != null) {
                                item.setTenorResults(results);
                                gifLoadingStates.put(query, false);
                            } else {
                                gifLoadingStates.put(query, true);
                                gifAllLoaded = false;
                            }
                            listItems.add(item);
                            listItems.add(new EntranceValueItem(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 76)));
                           // A query equal to the gif_tab_hot string loads trending GIFs (only the
                           // query side is lowercased before comparing). Every other query runs a
                           // search with 32 as its count argument.
                           if (getResources().getString(R.string.gif_tab_hot).equals(query.toLowerCase())) {
                                gifLoader.loadTrending("", query, this);
                            } else {
                                gifLoader.search(query, query, 32, this);
                            }
                        }
                    }
                } else {
                    List<StoreOnlineBean> childModules = bean.getChildModules();
                    int childModuleCount = childModules.size();
                    for (int j = 0; j < childModuleCount; ++j) {
                        StoreOnlineBean subStoreBean = childModules.get(j);
                        // Only children of type 2 become rows. value goes to setCount and picks
                        // the spacer height: it is 2 by default, or the second number of a style
                        // "1" param, so "3x1" gives 1 and a 69 dp spacer. A non-numeric part
                        // throws NumberFormatException.
                        if (subStoreBean.getType() == 2) {
                            int value = 2;
                            if (TextUtils.equals(subStoreBean.getStyle(), "1")) {
                                //模板中的类型
                                String param = subStoreBean.getParam();
                                if (!TextUtils.isEmpty(param)) {
                                    String[] dims = param.split("x");
                                    if (dims.length == 2) {
                                        Integer.parseInt(dims[0]);
                                        value = Integer.parseInt(dims[1]);
                                    }
                                }
                            }

                            EntranceStoreItem item = new EntranceStoreItem( subStoreBean);
                            item.setRank(1);
                            int itemType = StoreModuleManager.getInstance().getModuleType(subStoreBean);
                            // Maps the module type to the item's display type: filter 1, sticker
                            // 3, template 7, background 8, and anything else 1.
                            int theme = itemType == 1 ? 1 :
                                        (itemType == 3 ? 3 :
                                        (itemType == 5 ? 7 :
                                        (itemType == 4 ? 8 : 1)));
                            item.setType(theme);
                            item.setCount(value);
                            listItems.add(item);
                            EntranceValueItem placeholderItem = null;

                            // Spacer heights per count: 1 gives 69 dp, 2 gives 76 dp and 3 gives
                            // 75 dp; any other count adds no spacer.
                            if (value == 1) {
                                placeholderItem = new EntranceValueItem(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 69));
                            } else if (value == 2) {
                                placeholderItem = new EntranceValueItem(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 76));
                            } else if (value == 3) {
                                placeholderItem = new EntranceValueItem(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 75));
                            }
                            if (placeholderItem != null) {
                               listItems.add(placeholderItem);

                            }
                        }
                    }
                }
            }
        }
        //删除最后一个空白行
        if(listItems.size() > 0 && listItems.get(listItems.size() - 1) instanceof EntranceValueItem) {
            listItems.remove(listItems.size() - 1);
        }

        // The prompt goes in at index 4 before restoreAds places the saved ads, so restoreAds
        // works on the list that already holds the prompt.
        addPermissionBanner(listItems);
        if (adItems != null) {
           storeFlow.restoreAds(listItems, adItems);
        }
        dataLoaded = true;
        // With no uncached GIF query the list is ready now; otherwise onGifItemLoaded completes it
        // later.
        if (gifAllLoaded) {
            gifLoadComplete = true;
        }
        finishLoadIfReady();
    }

    private void finishLoadIfReady() {
        if (isDataReady()) {
            refreshList();
        }
    }

    /**
     * dataLoaded means buildListItems has finished; gifLoadComplete means no GIF search from that
     * build is still outstanding.
     */
    private boolean isDataReady() {
        return dataLoaded && gifLoadComplete;
    }

    /**
     * Filters (1) and backgrounds (4) never count, whatever isRewardRequired would return. Only
     * top-level EntranceStoreItem rows are checked.
     */
    private boolean hasRewardAdItems() {
        if (listItems != null) {
            for (EntranceItem item : listItems) {
                if (item instanceof EntranceStoreItem) {
                    StoreOnlineBean value = ((EntranceStoreItem) item).getBean();

                    int value1 = StoreModuleManager.getInstance().getModuleType(value);
                    if (1 == value1 || 4 == value1) {
                        //不处理滤镜和背景
                    } else if (PurchaseChecker.isRewardRequired(value, value1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * listUpdatable is false while a deferred push waits in updateTask. pendingUpdate records that
     * a push was skipped. updateScheduled is set by delayedUpdateTask and never cleared in this
     * class, so that task queues updateTask at most once.
     */
    private boolean listUpdatable = true;
    private boolean pendingUpdate = false;
    private boolean updateScheduled = false;

    private void refreshList() {
        updateListView(false);
    }

    /**
     * While allowUpdates is true, every update after the first is only marked pending, and the
     * timer in onEntranceShown flushes it. Otherwise empty GIF rows are pruned, a follow-up check
     * is scheduled 500 ms later, and the list goes to the adapter unless a deferred push is
     * holding it back. The footer is added once, the first time the list is non-empty.
     */
    private void updateListView(boolean forceUpdate) {
        if (allowUpdates && !forceUpdate && !firstUpdate) {
            pendingUpdate = true;
        } else {
            firstUpdate = false;
            // drop gif rows without results together with their spacer row
            Iterator<EntranceItem> iter = listItems.iterator();
            while (iter.hasNext()) {
                EntranceItem item = iter.next();
                if (item instanceof GifItemBean) {
                    List<TenorResult> results = ((GifItemBean) item).getTenorResults();
                    if (results == null || results.size() == 0) {
                        iter.remove();
                        if (iter.hasNext()) {
                            iter.next();
                            iter.remove();
                        }
                    }
                }
            }


            if (!forceUpdate) {
                scheduleDelayedUpdate(500);
            }
            if (!listUpdatable) {
                pendingUpdate = true;
            } else {
                entranceAdapter.setData(listItems);
                headerAdapter.notifyDataSetChanged();
                if (listItems != null && listItems.size() > 0 && headerAdapter.getFooterCount() == 0) {
                    ViewGroup footerGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.entrance_list_foot, (ViewGroup) getView(), false);
                    TextView footerText = (TextView) footerGroup.findViewById(R.id.text);
                    TextUtil.applyMediumTypeface(footerText);
                    headerAdapter.addFooterView(footerGroup);
                    headerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * If a push was skipped, blocks further pushes and runs updateTask 3600 ms later. updateTask
     * unblocks pushes and refreshes the banner and the list together.
     */
    private Runnable delayedUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (pendingUpdate && !updateScheduled) {
                updateScheduled = true;
                listUpdatable = false;
                ThreadPool.runOnUiThreadDelayed(updateTask, 3600);
            }
        }
    };

    private void scheduleDelayedUpdate(long timeDelayed) {
        // Removing the task first keeps a single pending check and restarts its 500 ms delay on
        // each call.
        ThreadPool.removeCallbacks(delayedUpdateTask);
        ThreadPool.runOnUiThreadDelayed(delayedUpdateTask, timeDelayed);
    }

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            listUpdatable = true;
            pendingUpdate = false;
            refreshBanner();
            refreshList();
        }
    };
    /**
     * Main-thread handler for message 0, which redraws the banner; onDestroyView drops its queued
     * messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://update banner
                    refreshBanner();
                    break;
            }
        }
    };

    /**
     * Opens the gallery with the module's action. The hot-feature grid and type 7 banners both use
     * it.
     */
    private HotFeatureAdapter.HotFeatureClickListener moduleClickListener = new HotFeatureAdapter.HotFeatureClickListener() {
        @Override
        public void onItemClick(StoreOnlineBean bean) {
            com.melbera.camera.ui.gallery.GalleryActivity.startWithAction(getContext(), bean.getAction());
        }
    };
    /**
     * Destroys the grid-flow ads nested inside store rows, then detaches and destroys the flow. It
     * must run before listItems is cleared.
     */
    private void releaseGridFlow() {
        for (EntranceItem item : listItems) {
            if (item instanceof EntranceStoreItem) {
                List<AdItemBean> storeAdItems = ((EntranceStoreItem) item).getAdItems();
                if (storeAdItems != null) {
                    for (AdItemBean bean : storeAdItems) {
                        bean.destory();
                    }
                }
            }

        }
        if (storeGridFlow != null) {
            storeGridFlow.setCallback((AdLogger.AdLoadCallback) null);
            storeGridFlow.destroy();
            storeGridFlow = null;
        }
    }

    private void loadGridFlow() {
        // Does nothing without network. The flow is created once and reused. Its callback fills ad
        // slots into listItems and pushes the list only when data is ready; otherwise the filled
        // slots go out with the next push.
        if (!NetworkUtil.isNetworkAvailable(AppContextHolder.getAppContext())) {
            AdLogger.logError("grid_flow", "network_error");
            return;
        }

        if (storeGridFlow == null) {
            storeGridFlow = StoreGridFlow.create("store_grid_flow", "1", 83);
            storeGridFlow.setCallback(new AdLogger.AdLoadCallback() {
                @Override
                public void onLoaded(String s) {
                    // storeGridFlow is null after releaseGridFlow, so a load that finishes after
                    // the view is gone is logged and dropped.
                    if (storeGridFlow == null) {
                        AdLogger.logSkip("grid_flow", "page_no_showing");
                        return;
                    }
                    storeGridFlow.fillItems(listItems);
                    if (isDataReady()) {
                        refreshList();
                    }
                }

                @Override
                public void onFailed(String s) {

                }

                @Override
                public void onClicked(String s) {

                }

                @Override
                public void onClosed(String s) {

                }
            });
        }
        if (storeGridFlow.canLoad()) {
            storeGridFlow.load();
        }
    }

    /**
     * Follows the same pattern as loadGridFlow, but for the standalone ad rows. Its ads are the
     * AdItemBean entries that buildListItems saves and restores.
     */
    private void loadStoreFlow() {
        if (!NetworkUtil.isNetworkAvailable(AppContextHolder.getAppContext())) {
            AdLogger.logError("flow", "network_error");
            return;
        }

        if (storeFlow == null) {
            storeFlow = StoreFlow.create("store_flow", "YOUR_AD_PLACEMENT_ID", 83);
            storeFlow.setCallback(new AdLogger.AdLoadCallback() {
                @Override
                public void onLoaded(String s) {
                    if (storeFlow == null) {
                        AdLogger.logSkip("flow", "page_no_showing");
                        return;
                    }
                    storeFlow.fillItems(listItems);
                    if (isDataReady()) {
                        refreshList();
                    }
                }

                @Override
                public void onFailed(String s) {

                }

                @Override
                public void onClicked(String s) {

                }

                @Override
                public void onClosed(String s) {

                }
            });
        }
        if (storeFlow.canLoad()) {
            storeFlow.load();
        }
    }

    /**
     * Destroys the top-level ad rows, then detaches and destroys the flow. It must run before
     * listItems is cleared.
     */
    private void releaseStoreFlow() {
        for (EntranceItem item : listItems) {
            if (item instanceof AdItemBean) {
                ((AdItemBean) item).destory();
            }
        }
        if (storeFlow != null) {
            storeFlow.setCallback((AdLogger.AdLoadCallback) null);
            storeFlow.destroy();
            storeFlow = null;
        }
    }

    private void refreshIfFlowChanged() {
        if (storeFlow != null && storeFlow.refreshItems(listItems) || storeGridFlow != null && storeGridFlow.refreshItems(listItems) && isDataReady()) {
            refreshList();
        }
    }

    /**
     * The host calls this when the home screen is revealed; it does nothing before initListViews
     * has run. It schedules the reveal at 50 ms, the loadingFinished flag at 1 s, and the end of
     * the update-deferral window at 2.5 s (3.2 s on first launch). It may then play the one-time
     * swipe hint and ask for storage.
     */
    public void onEntranceShown() {
        if (entranceAdapter != null) {
            entranceAdapter.setLoading(true);
            headerAdapter.notifyDataSetChanged();

            //add entrance reveal animation
            ThreadPool.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListView != null) {
                        resetPendingViews();

                        entranceAdapter.setHidden(false);

                        if (mListView.getChildCount() > 1) {
                            // Child 1 is the first row below the header when the list is at the
                            // top. Every child is then forced visible.
                            ViewGroup moduleGroup = (ViewGroup) mListView.getChildAt(1);
                            entranceAdapter.animateHeader(moduleGroup);

                            for (int i = 0; i < mListView.getChildCount(); ++i) {
                                View childAt = mListView.getChildAt(i);
                                childAt.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }, 50);
            ThreadPool.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingFinished = true;
                }
            }, 1000);
            ThreadPool.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // Closing the window lets updateListView push at once; anything skipped during
                    // the window is flushed here.
                    allowUpdates = false;
                    if (pendingUpdate) {
                        refreshBanner();
                        refreshList();
                    }
                }
            }, !AppPreferences.hasLaunchedBefore() ? 3200 : 2500);

            // The hint runs only once, because the preference is cleared first. It uses the time
            // fraction, not the animated value: the button row slides left by up to 40 dp and
            // back. At 0.25 it sits at -20 dp, at 0.5 at -40 dp, at 0.75 at -20 dp, and at 1 back
            // at 0.
            if (AppPreferences.shouldShowEntranceHint()) {
                AppPreferences.setShouldShowEntranceHint(false);

                final float distance = DisplayUtils.dpToPx(80);
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1, 0);
                valueAnimator.setDuration(1000);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float percent = valueAnimator.getAnimatedFraction();
                        if (percent > 0f && percent < 0.5) {
                            entranceList.setTranslationX(-percent * distance);
                        } else if (percent >= 0.5 && percent <= 1) {
                            entranceList.setTranslationX((float) (-(0.5) * distance + (percent - 0.5) * distance));
                        }
                    }
                });
                valueAnimator.start();
            }
            requestStoragePermission();
        }
    }

    @Override
    public void onRewardAdComplete(StoreOnlineBean bean) {
        int type = StoreModuleManager.getInstance().getModuleType(bean);
        openModule(bean, type);
        requestRewardAds();
    }

    /**
     * Separate packages are launched if installed; otherwise their store listing is opened for the
     * package name. Other items are unlocked if they are free and still locked, recorded as used,
     * sent to handleDownload, and an interstitial is prepared.
     */
    protected void openModule(StoreOnlineBean bean, int type) {
        if(bean.isDownloadOnGP()) {
            //如果是安装包，点击之后直接打开或跳转到商店
            if(PackageReceiver.isInstalled(bean.getPkgName())) {
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(bean.getPkgName());
                if(intent != null) {
                    startActivity(intent);
                }
            } else {
                UrlLauncher.openUrl(AppContextHolder.getAppContext(),
        "https://play.google.com/store/apps/details?id=PACKAGE_NAME_REPLACEMENT&referrer=utm_source%3DPhotoEditor%26utm_medium%3Dicon%26utm_campaign%3DDialog".
                            replace("PACKAGE_NAME_REPLACEMENT", bean.getPkgName())
                );
            }
        } else {
            //不是安装包
            if (!PackageStateHelper.isUnlocked(bean) && !PurchaseChecker.isRewardRequired(bean, type)) {
                StoreDownloadManager.getInstance().unlock(bean, type);
            }
            ModuleUsageRecorder.getInstance().record(bean, type);

            handleDownload(bean, type);

            AdManager.getInstance().prepareInterstitial();
        }
    }

    private void showInterstitialThen(boolean desireShow, DelayedTask onClosedTask) {
        AdManager.getInstance().showInterstitial(desireShow, onClosedTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFinish(DownloadFinishEvent eventData) {
        eventData.getBean();
        eventData.getStatus();
    }

    private void handleDownload(final StoreOnlineBean bean, final int type) {
        // Returns early if a download dialog is already showing, so repeated taps do not stack
        // dialogs. Reward-gated items are not downloaded here. Otherwise the download runs and, on
        // success, an interstitial is shown with openAfterDownload as its follow-up task.
        if (getActivity().getFragmentManager().findFragmentByTag("download_dialog") != null) {
            return;
        }

        if (PurchaseChecker.isRewardRequired(bean, type)) {
            if (DebugUtil.isDebug() || AdDebugConfig.AdDebugSettings.isEnabled()) {
                Logger.debug(getClass().getSimpleName(), "store_download, " + bean.getName() + " bean is not need ad");
            }
        } else {
            StoreDownloadManager.getInstance().download(getActivity(), bean, new StoreDownloadManager.DownloadCallback() {
                @Override
                public void onDownloadSuccess() {
                    showInterstitialThen(true, new DelayedTask(1) {
                        @Override
                        public void run() {
                            openAfterDownload();
                        }
                    });
                }

                @Override
                public void onDialogDismiss(boolean needDownload, boolean success) {
                    super.onDialogDismiss(needDownload, success);
                }

                // Applies the module according to its type. Filters and backgrounds pass the first
                // child's package name, falling back to the bean's name when it has no children.
                // Templates parse param as an integer.
                private void openAfterDownload() {
                    List<StoreOnlineBean> children = bean.getChildModules();
                    if (type == 3) {
                        if (DownloadCheckUtil.isVersionSupported(EntranceFragment.this.getActivity(), type, bean.getVersioncode())) {
                            GalleryActivity.startForSticker(EntranceFragment.this.getActivity(), bean.getPkgName(), "");
                        }

                        EventTracker.trackApply("sticker_" + bean.getName());
                        EventTracker.trackApplyStat("sticker_" + bean.getName());
                    } else if (type == 5) {//模板
                        if (DownloadCheckUtil.isVersionSupported(EntranceFragment.this.getActivity(), type, bean.getVersioncode())) {
                            GalleryActivity.startForTemplate(EntranceFragment.this.getActivity(), bean.getPkgName(), Integer.valueOf(bean.getParam()), 22, "template");
                        }
                        EventTracker.trackEvent("page_main", "template_applied", bean.getPkgName());
                    } else if (type == 1) {//滤镜
                        String pkgName = bean.getName();
                        if (children != null && children.size() > 0) {
                            StoreOnlineBean child = children.get(0);
                            pkgName = child.getPkgName();
                        }
                        if (DownloadCheckUtil.isVersionSupported(EntranceFragment.this.getActivity(), type, bean.getVersioncode())) {
                            GalleryActivity.startForFilter(EntranceFragment.this.getActivity(), bean.getId(), pkgName);
                        }
                        EventTracker.trackApply("filter_" + bean.getName());
                        EventTracker.trackApplyStat("filter_" + bean.getName());
                    } else if (type == 4) {//背景
                        String pkgName = bean.getName();
                        if (children != null && children.size() > 0) {
                            StoreOnlineBean child = children.get(0);
                            pkgName = child.getPkgName();
                        }
                        if (DownloadCheckUtil.isVersionSupported(EntranceFragment.this.getActivity(), type, bean.getVersioncode())) {
                            GalleryActivity.startForBackground(EntranceFragment.this.getActivity(), bean.getName(), pkgName);
                        }
                        EventTracker.trackApply("background_" + bean.getName());
                        EventTracker.trackApplyStat("background_" + bean.getName());
                    }
                }
            });
        }

    }

    @Override
    public synchronized void onGifLoaded(GifResult result) {
        if (result == null || ((GifSearchResult) result).getResults() == null) {
            onGifLoadFailed((Throwable) null);
        } else {
            final String query = result.getQuery();
            if (gifLoadingStates.containsKey(query)) {
                boolean newLoad = gifLoadingStates.get(query).booleanValue();
                final List<TenorResult> results = ((GifSearchResult) result).getResults();
                if (newLoad) {
                    // Only rows that were waiting (state true) receive the results, keeping their
                    // index. Rows that show cached results keep them, and the cache is rewritten
                    // in the background either way.
                    for (int i = 0; i < listItems.size(); i++) {
                        EntranceItem item = listItems.get(i);
                        if (item instanceof GifItemBean) {
                            GifItemBean itemBean = (GifItemBean) item;
                            if (query.equals(itemBean.getQuery())) {
                                listItems.remove(i);
                                itemBean.setTenorResults(results);
                                listItems.add(i, item);
                            }
                        }
                    }
                }
                ThreadPool.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        GifCache.put(query, results);
                    }
                });
                onGifItemLoaded();
            }
        }
    }

    @Override
    public void onGifLoadFailed(Throwable throwable) {
        onGifItemLoaded();
    }

    /**
     * When the answered count reaches the number of queries in gifLoadingStates, the GIF part is
     * complete and the list is pushed if the rest is ready. gifLoadComplete stops this from
     * finishing twice.
     */
    private void onGifItemLoaded() {
        gifLoadedCount += 1;
        if (gifLoadedCount == gifLoadingStates.size()) {
            if (!gifLoadComplete) {
                gifLoadComplete = true;
                finishLoadIfReady();
            }
        }
    }

    public boolean isLoadingFinished() {
        return loadingFinished;
    }

    /**
     * Skips the reveal timing: loadingFinished becomes true, updates push at once, and adsEnabled
     * is cleared so initListViews unhides the adapter if it has not run yet.
     */
    public void markLoadingFinished() {
        this.loadingFinished = true;
        this.allowUpdates = false;
        this.adsEnabled = false;
    }

    private boolean storagePermissionRequested = false;
    private boolean floatPermissionRequested = false;
    private boolean storageDialogPending = false;
    /**
     * Asks at most once across launches, because the preference is cleared before the request. The
     * result arrives in onRequestPermissionsResult with storagePermissionRequested false, which
     * allows the overlay prompt to be added there.
     */
    public void requestStoragePermission() {
        //当读取SD卡的权限未设置，提示权限申请
        if(AppPreferences.shouldAskStoragePermission() && PermissionUtil.isPermissionMissing(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppPreferences.setShouldAskStoragePermission(false);
            PermissionUtil.requestPermission(EntranceFragment.this, 4008, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            EventTracker.trackEvent("permission_mainpage", "storage_dlg_show", String.valueOf(true));

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 4008) {
            boolean granted = false;
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED && permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    granted = true;
                }
            }
            if (granted) {
                removeStoragePermissionBanner();
                if (!storagePermissionRequested) {
                    //动态申请权限，添加悬浮窗申请的提示条目
                    permissionBannerShown = false;
                   if (addPermissionBanner(listItems) && isDataReady()) {
                        refreshList();
                    }
                }
            }
            EventTracker.trackEvent("permission_mainpage", "storage_req_result", String.valueOf(granted));
            storagePermissionRequested = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 4008) {
            floatPermissionRequested = true;
            if (storageDialogPending) {
                EventTracker.trackEvent("permission_mainpage", "storage_req_result", String.valueOf(!removeStoragePermissionBanner()));
                storageDialogPending = false;
            } else {
                ThreadPool.removeCallbacks(floatPermissionCheckTask);
                ThreadPool.runOnUiThreadDelayed(floatPermissionCheckTask, 1500);
            }
        }
    }

    /**
     * True once a prompt has been inserted. It blocks further inserts until
     * onRequestPermissionsResult resets it; removing a prompt does not reset it.
     */
    private boolean permissionBannerShown = false;
    /**
     * At most one prompt at a time, and storage wins over overlay (code 1 storage, 2 overlay). It
     * is inserted at index 4 only when the list has more than 4 items; a shorter list (e.g. before
     * the store has loaded) is tried again on the next build.
     */
    private boolean addPermissionBanner(List<EntranceItem> listItems) {

        boolean added = false;
        if(listItems != null) {
            if (permissionBannerShown) {
            } else {
                boolean storageDenied = PermissionUtil.isPermissionMissing(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean drawOverlayGranted = PermissionUtil.canDrawOverlays();
                //当申请权限没被允许，提示权限申请
                boolean drawOverlayNeeded = !drawOverlayGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext());
                if (storageDenied || drawOverlayNeeded) {
                    String content;
                    int value;
                    if (storageDenied) {
                        content = String.format(getString(R.string.permission_storage_dialog_content), getString(R.string.app_name));
                        value = 1;
                    } else {
                        content = String.format(getString(R.string.permission_floatwindow_dialog_content), getString(R.string.app_name));
                        value = 2;
                    }

                    EntranceTextItem item = new EntranceTextItem(value, content);
                    int position = 4;


                    if(listItems.size() > position) {
                        listItems.add(position, item);
                        permissionBannerShown = true;
                        added = true;
                    }
                }
            }
        }
        return added;
    }

    /**
     * Removes the first overlay prompt (code 2) and pushes the list if it is ready.
     */
    private void removeFloatPermissionBanner() {
        if (listItems != null) {
            Iterator<EntranceItem> iter = listItems.iterator();
            boolean removed = false;
            while (iter.hasNext()) {
                EntranceItem entranceItem = iter.next();
                if (entranceItem instanceof EntranceTextItem) {
                    if (((EntranceTextItem) entranceItem).getCodeValue() == 2) {
                        iter.remove();
                        removed = true;
                        break;
                    }
                }
            }
            if (removed) {
                if (isDataReady()) {
                    refreshList();
                }
            }
        }
    }

    /**
     * Returns true while storage is still denied, and then nothing is removed. Otherwise it
     * removes the storage prompt (code 1) and returns false; it also returns false when listItems
     * is null.
     */
    private boolean removeStoragePermissionBanner() {
        boolean storageDenied;
        if (listItems == null) {
            storageDenied = false;
        } else {
            storageDenied = PermissionUtil.isPermissionMissing(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!storageDenied) {
                Iterator<EntranceItem> iter = listItems.iterator();
                boolean removed = false;
                while (iter.hasNext()) {
                    EntranceItem entranceItem = iter.next();
                    if (entranceItem instanceof EntranceTextItem) {
                        if (((EntranceTextItem) entranceItem).getCodeValue() == 1) {
                            iter.remove();
                            removed = true;
                            break;
                        }
                    }
                }
                if (removed) {
                    if (isDataReady()) {
                        refreshList();
                    }
                }
            }
        }
        return storageDenied;
    }

    //更新权限状态
    private Runnable floatPermissionCheckTask = new Runnable() {
        @Override
        public void run() {
            if(Build.VERSION.SDK_INT >= 23) {
                boolean floatGranted = Settings.canDrawOverlays(getContext());
                if(floatGranted) {
                    removeFloatPermissionBanner();
                }
                if(floatPermissionRequested) {
                    EventTracker.trackEvent((floatPermissionFromEvent ? "permission_res_detail" : "permission_mainpage"), "float_req_result", String.valueOf(floatGranted));
                }
                floatPermissionRequested = false;
                floatPermissionFromEvent = false;
            }
        }
    };

    private boolean floatPermissionFromEvent = false;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkFloatWindowPermission(FloatPermissionEvent event) {
        floatPermissionRequested = true;
        floatPermissionFromEvent = true;
        ThreadPool.removeCallbacks(floatPermissionCheckTask);
        ThreadPool.runOnUiThreadDelayed(floatPermissionCheckTask, 1000);
    }
}

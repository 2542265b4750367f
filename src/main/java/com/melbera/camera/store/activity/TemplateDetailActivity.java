/*
 * Shows the detail page for one downloadable template: a preview image or looping GIF, the name,
 * an author link, the story, a native ad banner, and one action button whose form depends on
 * install, download and reward state. Callers enter through start or startWithBanner, which launch
 * an already installed store-hosted app directly instead of opening the page. loadIntent reads the
 * serialized StoreOnlineBean and runs bindViews, bindPackage, loadAd and checkRewardAd in that
 * order, both at creation and on onNewIntent. Download progress arrives through
 * PackageStateListener registered with ModuleUsageRecorder, while TemplateEvent broadcasts arrive
 * over EventBus only between onResume and onPause. Once the resource is present, openTemplate
 * shows an interstitial, then routes to the template screen and reports stats.
 */
package com.melbera.camera.store.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adkit.nativead.core.ui.view.BaseNativeAdView;
import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.ox.component.utils.DebugUtil;
import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.ad.AdBackground;
import com.melbera.camera.ad.AdLogger;
import com.melbera.camera.ad.AdManager;
import com.melbera.camera.ad.AdProtocol;
import com.melbera.camera.ad.AdProtocolManager;
import com.melbera.camera.ad.reward.PurchaseChecker;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.controller.ResourcePathController;
import com.melbera.camera.event.DownloadFinishEvent;
import com.melbera.camera.event.FloatPermissionEvent;
import com.melbera.camera.event.TemplateEvent;
import com.melbera.camera.image.util.ImageUtils;
import com.melbera.camera.imageloader.ImageLoader;
import com.melbera.camera.preference.AppPreferences;
import com.melbera.camera.stats.StatsReporter;
import com.melbera.camera.stats.TemplateTracker;
import com.melbera.camera.store.download.PackageDownloadListener;
import com.melbera.camera.store.download.StoreDownloadManager;
import com.melbera.camera.store.link.AuthorLinkHandler;
import com.melbera.camera.store.module.PackageReceiver;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.usage.ModuleUsageRecorder;
import com.melbera.camera.store.view.DownloadDialog;
import com.melbera.camera.ui.DownloadPrompt;
import com.melbera.camera.ui.entrance.view.AdItemBean;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.util.CubicBezierInterpolator;
import com.melbera.camera.util.DownloadCheckUtil;
import com.melbera.camera.util.OverlayPermissionUtil;
import com.melbera.camera.widget.ChangeableRectButton;
import com.melbera.camera.widget.CircleFillProgressView;
import com.superpro.commercialize.AdDebugConfig;
import com.superpro.commercialize.ad.AdSdk;
import com.superpro.commercialize.ad.thirdparty.ThirdPartyNativeAd;
import com.superpro.commercialize.task.DelayedTask;
import com.superpro.commercialize.launcher.UrlLauncher;

import java.lang.ref.WeakReference;

import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.request.CancelCause;
import me.xiaopan.sketch.request.ErrorCause;
import me.xiaopan.sketch.request.ImageFrom;
import me.xiaopan.sketch.util.SketchUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener for the close, action, author and watch-ad views. It is
 * also its own reward listener, so a finished reward ad continues into showDownloadDialog.
 */
public class TemplateDetailActivity extends XActivity implements View.OnClickListener, PurchaseChecker.RewardAdListener {
    private SketchImageView previewView;
    private TextView nameView;
    private TextView storyView;
    private RelativeLayout downloadLayout;
    private CircleFillProgressView progressView;
    private ImageView downloadIcon;
    private TextView authorView;
    /**
     * Shared by fadeOutButton and showDownloadComplete. Each of them replaces it with a new 400 ms
     * animator on downloadLayout.
     */
    private ValueAnimator valueAnimator;
    /**
     * Set from the intent in loadIntent. The methods below dereference it without a check, so they
     * rely on loadIntent having set it without finishing the page.
     */
    private StoreOnlineBean storeBean;
    private AuthorLinkHandler authorClickHandler;
    private ImageView closeButton;

    private ViewGroup adLayout;
    private View adView;
    /**
     * Holds the loaded native ad. loadAd skips a new request while it holds an ad, and releaseAd
     * destroys and clears it.
     */
    private AdItemBean adItem;
    private ChangeableRectButton watchAdButton;
    /**
     * Read from the extra, with -1 when absent. The value 22, together with mainBtnEntrance
     * "template", enables the extra page_main events.
     */
    private int entrance;
    private int beanFrom;
    /**
     * Created only by initRewardAd when the template needs a reward, so it stays null for free
     * templates. Every use checks it for null first.
     */
    private PurchaseChecker rewardAdManager;
    /**
     * Kept so that onDestroy can remove the listener from ModuleUsageRecorder.
     */
    private PackageDownloadListener packageListener;
    /**
     * Created on the first fitting loadAd and reused after that. releaseAd sets it to null, and
     * the load callback reads that as the page having gone.
     */
    private AdLogger adLoader;
    private String mainBtnEntrance;

    /**
     * Passed to StoreDownloadManager.download in handleDownloadRequest. A successful download
     * opens the template straight away, as long as the page still has a bean.
     */
    StoreDownloadManager.DownloadCallback downloadCallback = new StoreDownloadManager.DownloadCallback() {
        @Override
        public void onDownloadSuccess() {
            if (storeBean != null) {
                openTemplate(storeBean);
            }
        }

        @Override
        public void onDialogDismiss(boolean needDownload, boolean success) {
            super.onDialogDismiss(needDownload, success);
        }
    };
    /**
     * Cleared by showDownloadDialog. While it is false, handleDownloadRequest only logs in debug
     * builds instead of calling StoreDownloadManager.download.
     */
    private boolean needDownloadAd = true;

    /**
     * Set to true when loadAd issues a request and reset in onLoaded or onFailed. This stops a
     * repeated loadIntent from starting a second request.
     */
    private boolean adLoading = false;


    /**
     * Opens the page for result with request code 1002 and the open-enter transition. It does
     * nothing if launchInstalledApp already started the installed app, and a null activity is
     * ignored.
     */
    public static void start(Activity activity, StoreOnlineBean storeBean, int entrance, String mainBtnEntrance) {
        //noinspection ConstantConditions
        if (activity == null) {
            return;
        }
        //如果已经安装了,直接拉起就可以了
        if (launchInstalledApp(activity, storeBean)) {
            return;
        }

        Intent intent = new Intent(activity, TemplateDetailActivity.class);
        intent.putExtra("EXTRA_STORE_ONLINE_BEAN", storeBean);
        intent.putExtra("extra_store_entrance", entrance);
        intent.putExtra("EXTRA_MAIN_BTN_ENTRANCE", mainBtnEntrance);
        activity.startActivityForResult(intent, 1002);
        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
    }

    /**
     * Works like start but also stores the banner source and position extras. reportDownloadDone
     * and reportApplied read these and log banner events only when the source is non-empty and the
     * position is not -1.
     */
    public static void startWithBanner(Activity activity, StoreOnlineBean storeBeanFromBannerItem, int entrance, String bannerFromWhere, int positionFromWhere, String mainBtnEntrance) {
        //noinspection ConstantConditions
        if (activity == null) {
            return;
        }

        //如果已经安装了,直接拉起就可以了
        if (launchInstalledApp(activity, storeBeanFromBannerItem)) {
            return;
        }

        Intent intent = new Intent(activity, TemplateDetailActivity.class);
        intent.putExtra("EXTRA_STORE_ONLINE_BEAN", storeBeanFromBannerItem);
        intent.putExtra("extra_store_entrance", entrance);
        intent.putExtra("bannerFromWhere", bannerFromWhere);
        intent.putExtra("bannerPosition", positionFromWhere);
        intent.putExtra("EXTRA_MAIN_BTN_ENTRANCE", mainBtnEntrance);
        activity.startActivityForResult(intent, 1002);
        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
    }

    /**
     * Returns true only for a store-hosted bean whose package is installed and has a launcher
     * intent. A null bean, an uninstalled package, or a package with no launcher activity returns
     * false, so the detail page opens instead.
     */
    private static boolean launchInstalledApp(Activity activity, StoreOnlineBean storeBean) {
        if (storeBean != null && storeBean.isDownloadOnGP() && PackageReceiver.isInstalled(storeBean.getPkgName())) {
            Intent installedIntent = activity.getPackageManager().getLaunchIntentForPackage(storeBean.getPkgName());
            if (installedIntent != null) {
                activity.startActivity(installedIntent);
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_details);
        loadIntent(getIntent());
        // Asks for the overlay permission only on API 23 and above, where Settings.canDrawOverlays
        // exists, and only when the check is not skipped. It asks only if permission is missing
        // and a request is pending, and clears the flag before asking so that coming back here
        // does not ask again.
        if (!OverlayPermissionUtil.skipOverlayCheck()&&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)&&AppPreferences.isOverlayPermissionPending()) {
                AppPreferences.setOverlayPermissionPending(false);
                OverlayPermissionUtil.requestPermission(TemplateDetailActivity.this);
            }
        }

    }

    /**
     * Reuses this page for a new template. setIntent comes first so the report methods read the
     * new banner extras through getIntent. An open download dialog is dismissed because
     * handleDownloadRequest refuses to download while a fragment tagged download_dialog exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Fragment fragment = getFragmentManager().findFragmentByTag("download_dialog");
        if (fragment instanceof DownloadDialog) {
            ((DownloadDialog) fragment).dismiss();
        }
        loadIntent(intent);
    }

    /**
     * Reads the extras with defaults of -1 for the entrance and 1 for bean_from. A missing bean
     * finishes the page and returns before any views, ads or reward preload are touched, because
     * those paths dereference storeBean.
     */
    private void loadIntent(Intent intent) {
        StatsReporter.logEvent("detail_in", "where", "template");
        mainBtnEntrance = intent.getStringExtra("EXTRA_MAIN_BTN_ENTRANCE");
        entrance = intent.getIntExtra("extra_store_entrance", -1);
        beanFrom = intent.getIntExtra("bean_from", 1);
        storeBean = (StoreOnlineBean) intent.getSerializableExtra("EXTRA_STORE_ONLINE_BEAN");
        if (storeBean != null) {
            bindViews();
            bindPackage();
        } else {
            finish();
            return;
        }
        loadAd();
        checkRewardAd();
    }

    /**
     * Registers this page as the reward listener, so onRewardAdComplete gets called when the user
     * finishes the ad.
     */
    private void initRewardAd() {
        rewardAdManager = new PurchaseChecker(this);
        rewardAdManager.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is tied to the visible period, so refreshSticker only receives
        // TemplateEvents while the page is resumed. The reward manager is resumed or paused
        // alongside it when it exists.
        EventBus.getDefault().register(this);
        if (rewardAdManager != null) {
            rewardAdManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (rewardAdManager != null) {
            rewardAdManager.pause();
        }
    }

    /**
     * Preloads a reward ad only when the template resource is absent and PurchaseChecker requires
     * a reward for it under type 5. The ad is then ready when the watch-ad button is tapped;
     * otherwise rewardAdManager stays null.
     */
    private void checkRewardAd() {
        if (storeBean == null) {
            return;
        }
        String id = storeBean.getId();
        boolean isPkgInstalled = isPackageInstalled(storeBean.getPkgName());
        if (!isPkgInstalled) {
            boolean isNeedReward = PurchaseChecker.isRewardRequired(storeBean, 5);
            if (isNeedReward) {
                initRewardAd();
                rewardAdManager.preload();
            }
        }

    }


    /**
     * Picks the starting button state. An empty package name returns before any listener is added,
     * which leaves the button views as inflated. Otherwise the page shows the apply icon for a
     * present resource, or the progress ring for a download that is running or queued; if neither,
     * it may pre-download and then refreshes the button.
     */
    private void bindPackage() {
        String packageName = storeBean.getPkgName();//得到要绑定的包名
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Registered before the state checks, so progress or failure for this package reaches
        // updateProgress and showDownloadFailed from this point on.
        packageListener = new PackageStateListener(packageName, this);
        ModuleUsageRecorder.getInstance().addListener(packageListener);

        boolean isPkgInstalled = isPackageInstalled(packageName);
        if (isPkgInstalled) {
            showApplyButton();
        } else {
            //检查下载状态
            boolean downloading = isDownloading();
            if (downloading) {
                downloadLayout.setVisibility(View.GONE);
                int progress = ModuleUsageRecorder.getInstance().getProgress(packageName);
                // A stored progress of 0 is raised to 1, while a value such as 37 stays 37. This
                // way the ring never starts at 0 for a download that is already running or queued.
                progress = progress == 0 ? 1 : progress;
                progressView.setProgress(progress);
                progressView.setVisibility(View.VISIBLE);
                watchAdButton.setVisibility(View.GONE);
            } else {
                //初始化下载按钮
                // 开始预下载
                if (!storeBean.isDownloadOnGP()&&!PurchaseChecker.isRewardRequired(storeBean, 5)) {
                    startDownloadTask();
                }
                refreshDownloadButton();
            }

        }
    }

    /**
     * Puts the button into the apply form and hides both the progress ring and the watch-ad
     * button.
     */
    private void showApplyButton() {//已经下载过了,表现为应用
        downloadIcon.setImageResource(R.drawable.store_icon_apply);
        downloadLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        watchAdButton.setVisibility(View.GONE);
    }

    /**
     * Chooses the button form from the bean alone. A store-hosted template shows the apply icon if
     * the app is installed, and the store-type watch button if not. Any other template shows the
     * video-ad watch button when a reward is required and the download icon when it is not. Each
     * branch sets all three views, so one call fully replaces the previous state.
     */
    private void refreshDownloadButton() {
        if (storeBean.isDownloadOnGP()) {//这里支持跳转到 google play
            //如果本地已经安装
            if (PackageReceiver.isInstalled(storeBean.getPkgName())) {
                downloadIcon.setImageResource(R.drawable.store_icon_apply);
                downloadLayout.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                watchAdButton.setVisibility(View.GONE);
            } else {
                //显示观看视频按钮
                watchAdButton.setGooglePlayType();
                watchAdButton.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            }
        } else {
            boolean isReward = PurchaseChecker.isRewardRequired(storeBean, 5);
            if (isReward) {
                // Inside this branch, isDownloadOnGP is always false.
                watchAdButton.setVideoADType(storeBean.isDownloadOnGP());
                watchAdButton.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            } else {
                downloadIcon.setImageResource(R.drawable.store_icon_download);
                downloadLayout.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                watchAdButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Continues after a completed reward ad. It clears needDownloadAd first, so the later
     * startDownload call reaches handleDownloadRequest with the flag off. A store-hosted template
     * opens its store page and keeps the store-type button. Any other template runs the button's
     * loading animation with clicks disabled, then starts the download when the animation
     * finishes.
     */
    private void showDownloadDialog() {
        needDownloadAd = false;
        if (storeBean.isDownloadOnGP()) {//这里跳转到 get play 下载
            // The package name replaces the PACKAGE_NAME_REPLACEMENT marker to build the store
            // URL. onClick and onDownloadClicked build the same URL in the same way.
            UrlLauncher.openUrl(AppContextHolder.getAppContext(), "https://play.google.com/store/apps/details?id=PACKAGE_NAME_REPLACEMENT&referrer=utm_source%3DPhotoEditor%26utm_medium%3Dicon%26utm_campaign%3DDialog"
                    .replace("PACKAGE_NAME_REPLACEMENT", storeBean.getPkgName()));

            reportDownloadDone();
            watchAdButton.setGooglePlayType();
            watchAdButton.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        } else {
            // Stays disabled until showDownloadComplete enables it again, so a second tap cannot
            // start another load while this one runs.
            watchAdButton.setEnabled(false);
            watchAdButton.startLoading(new ChangeableRectButton.OnFinishListener() {

                @Override
                public void onFinish() {
                    watchAdButton.setVisibility(View.GONE);
                    startDownload(true);
                }
            });
        }

    }

    /**
     * Looks up the views, sizes the preview area and fills in the texts. It runs on every
     * loadIntent, so for a new template the listeners and sizes are simply set again.
     */
    private void bindViews() {
        downloadLayout = (RelativeLayout) findViewById(R.id.iv_category_download);
        downloadLayout.setOnClickListener(this);
        progressView = (CircleFillProgressView) findViewById(R.id.progress_view);
        downloadIcon = (ImageView) findViewById(R.id.iv_download);
        closeButton = (ImageView) findViewById(R.id.sticker_details_close);
        watchAdButton = (ChangeableRectButton) findViewById(R.id.btn_watch_ad);

        previewView = (SketchImageView) findViewById(R.id.sticker_details_pager);

        adLayout = (ViewGroup) findViewById(R.id.ad_layout);
        View preview_container = findViewById(R.id.preview_container);
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) preview_container.getLayoutParams();
        // The preview height is the smaller of a 434:360 aspect height and the screen height minus
        // 200 dp. For example, width 1080 gives 434*1080/360 = 1302, and height 1920 at density 3
        // gives a cap of 1920 - 600 = 1320, so the result is 1302.
        int maxHeight = (DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(200.0F));
        containerParams.height = Math.min((434 * ImageUtils.screenWidth / 360), maxHeight);
        containerParams.width = ImageUtils.screenWidth;

        preview_container.setLayoutParams(containerParams);


        nameView = (TextView) findViewById(R.id.sticker_name);

        nameView.setText(storeBean.getName());
        closeButton.setOnClickListener(this);
        watchAdButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(storeBean.getPreview())) {
            // Only the first entry separated by # is shown. Its query string is stripped only to
            // test for a .gif suffix, while the full entry is what gets loaded.
            String[] strings = storeBean.getPreview().split("#");
            if (strings.length > 0) {
                String urlWithOutParam = StoreOnlineBean.removeQueryString(strings[0]);
                // Paths that are not GIFs load as a static image with GIF decoding off and any
                // earlier display listener removed. This matters when onNewIntent switches away
                // from a GIF template.
                if (TextUtils.isEmpty(urlWithOutParam) || !urlWithOutParam.endsWith(".gif")) {
                    previewView.getOptions().setDecodeGifImage(false);
                    previewView.setDisplayListener(null);
                    preview_container.setBackgroundResource(R.drawable.default_image);
                    ImageLoader.display(strings[0], 0, previewView);
                } else {
                    int margin_32 = DisplayUtils.dpToPx(this, 32.0F);
                    RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
                    // The GIF view is made square and inset by 32 dp on each side. With a 1080 px
                    // container at density 3, that gives 1080 - 2*96 = 888 px for both width and
                    // height.
                    previewLayoutParams.width = containerParams.width - margin_32 * 2;
                    previewLayoutParams.height = previewLayoutParams.width;
                    previewView.getOptions().setDecodeGifImage(true);
                    preview_container.setBackgroundResource(R.drawable.default_image);
                    previewView.displayImage(strings[0]);
                    previewView.setDisplayListener(new me.xiaopan.sketch.request.DisplayListener() {
                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onError(ErrorCause errorCause) {
                        }

                        @Override
                        public void onCanceled(CancelCause cancelCause) {
                        }

                        @Override
                        public void onCompleted(Drawable drawable, ImageFrom imageFrom, me.xiaopan.sketch.drawable.ImageAttrs extraInfo) {
                            // Once the GIF has loaded, the placeholder background gives way to the
                            // GIF background color. The last drawable in the chain, if it is a
                            // SketchGifDrawable, gets a loop count of 0xFFFF.
                            findViewById(R.id.preview_container).setBackgroundColor(getResources().getColor(R.color.template_gif_preview_bg));
                            Drawable resultDrawable = SketchUtils.getLastDrawable(previewView.getDrawable());
                            if (resultDrawable != null && resultDrawable instanceof me.xiaopan.sketch.drawable.SketchGifDrawable) {
                                me.xiaopan.sketch.drawable.SketchGifDrawable gifDrawable = (me.xiaopan.sketch.drawable.SketchGifDrawable) resultDrawable;
                                gifDrawable.setLoopCount(0xFFFF);
                            }
                        }
                    });
                }
            }
        }

        authorView = (TextView) findViewById(R.id.author);
        storyView = (TextView) findViewById(R.id.story);
        authorView.setText(storeBean.getAuthor());
        authorView.setOnClickListener(this);
        // The author name is underlined because it acts as a link that authorClickHandler opens in
        // onClick.
        authorView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        authorView.getPaint().setAntiAlias(true);//抗锯齿
        storyView.setText(storeBean.getStory());
        authorClickHandler = new AuthorLinkHandler(this);
    }


    @Override
    public void onClick(View v) {
        // 点击icon的跳转行为

        int id = v.getId();
        // Sends each click by view id. Views with any other id are ignored.
        if (id == R.id.sticker_details_close) {
            close();
        } else if (id == R.id.iv_category_download) {
            onDownloadClicked();
        } else if (id == R.id.author) {
            authorClickHandler.open(storeBean.getAuthorUrl());
        } else if (id == R.id.btn_watch_ad) {
            // Type 2 on a store-hosted template opens the store page and logs the download. Type 1
            // shows the reward ad. If the manager is null there, the code throws only in debug or
            // ad-debug builds; otherwise it does nothing except log the click. Other types do
            // nothing.
            if (watchAdButton.getType() == 2&&storeBean.isDownloadOnGP()) {
                UrlLauncher.openUrl(AppContextHolder.getAppContext(), "https://play.google.com/store/apps/details?id=PACKAGE_NAME_REPLACEMENT&referrer=utm_source%3DPhotoEditor%26utm_medium%3Dicon%26utm_campaign%3DDialog"
                        .replace("PACKAGE_NAME_REPLACEMENT", storeBean.getPkgName()));
                reportDownloadDone();
            } else if (watchAdButton.getType() == 1) {
                //这里点击去看广告了
                if (rewardAdManager == null) {
                    if (DebugUtil.isDebug() || AdDebugConfig.AdDebugSettings.isEnabled()) {
                        throw new RuntimeException("reward ad manager is null");
                    }
                } else {
                    rewardAdManager.showRewardAd(storeBean, 5, v);
                }
                StatsReporter.logClick("sticker_category_" + storeBean.getName());
            }
        }
    }

    /**
     * An empty package name does nothing. A present resource opens the template, and a download
     * that is running or queued ignores the tap. A store-hosted app that is already installed is
     * launched and counted as applied; if it is not installed, its store page opens. Any other
     * template starts a direct download and shows the download prompt.
     */
    private void onDownloadClicked() {
        if (!TextUtils.isEmpty(storeBean.getPkgName())) {
            if (isPackageInstalled(storeBean.getPkgName())) {
                openTemplate(storeBean);

            } else {
                if (!isDownloading()) {//下载中点击不做处理
                    StatsReporter.logEventWithValue("fun", "download_state", "event", "free_click");
                    if (storeBean.isDownloadOnGP()) {
                        //跳转
                        if (PackageReceiver.isInstalled(storeBean.getPkgName())) {//应用已经安装
                            Intent installedIntent = getPackageManager().getLaunchIntentForPackage(storeBean.getPkgName());
                            if (installedIntent != null) {
                                startActivity(installedIntent);
                            }
                            reportApplied();
                        } else {
                            //跳转
                            UrlLauncher.openUrl(AppContextHolder.getAppContext(), "https://play.google.com/store/apps/details?id=PACKAGE_NAME_REPLACEMENT&referrer=utm_source%3DPhotoEditor%26utm_medium%3Dicon%26utm_campaign%3DDialog"
                                    .replace("PACKAGE_NAME_REPLACEMENT", storeBean.getPkgName()));
                            reportDownloadDone();
                        }
                    } else {
                        //非 get play 直接下载
                        startDownload(false);
                        AppPreferences.setOpenedModuleCount(AppPreferences.getOpenedModuleCount() + 1);
                        DownloadPrompt.show(TemplateDetailActivity.this);
                    }
                }
            }
        }
    }

    /**
     * Records the template with ModuleUsageRecorder under type 5 and switches the button to the
     * progress ring. A direct tap fades the button out, while a finished reward shows the ring at
     * once. It then passes the bean to handleDownloadRequest, prepares an interstitial for
     * openTemplate, and logs the download.
     */
    private void startDownload(boolean isReward) {
        ModuleUsageRecorder.getInstance().record(storeBean, 5);
        if (!isReward) {
            fadeOutButton();
        } else {
            if(progressView!=null){
                progressView.setProgress(1);
                progressView.setVisibility(View.VISIBLE);
            }
        }
        handleDownloadRequest(storeBean);
        AdManager.getInstance().prepareInterstitial();
        reportDownloadDone();
    }

    /**
     * Logs click, download and source stats under "template_" plus the name. It also raises the
     * opened-module count, marks that a module was downloaded, and starts TemplateTracker for the
     * package. The page_main event needs entrance 22 and main-button entrance "template".
     */
    private void reportDownloadDone() {
        if (entrance == 22 && mainBtnEntrance != null && mainBtnEntrance.equals("template")) {
            StatsReporter.logEvent("page_main", "template_download", storeBean.getPkgName());
        }
        StatsReporter.logClick("template_download_" + storeBean.getName());
        StatsReporter.logDownload("template_" + storeBean.getName());
        StatsReporter.logDownloadSource("template_" + storeBean.getName());

        AppPreferences.setOpenedModuleCount(AppPreferences.getOpenedModuleCount() + 1);
        AppPreferences.markModuleDownloaded();
        String bannerFromWhere = getIntent().getStringExtra("bannerFromWhere");
        int bannerPosition = getIntent().getIntExtra("bannerPosition", -1);
        if (!TextUtils.isEmpty(bannerFromWhere) && bannerPosition != -1) {
            StatsReporter.logBannerDownload(bannerFromWhere, bannerPosition);
            StatsReporter.logBannerDownloadTotal();
        }
        TemplateTracker.startTracking(storeBean.getPkgName());//开始统计
    }


    /**
     * The applied-side counterpart of reportDownloadDone. It logs apply stats, adds banner events
     * when both banner extras are present, and tells TemplateTracker that the package was applied.
     */
    private void reportApplied() {
        StatsReporter.logApply("template_" + storeBean.getName());
        StatsReporter.logApplySource("template_" + storeBean.getName());
        String bannerFromWhere = getIntent().getStringExtra("bannerFromWhere");
        int bannerPosition = getIntent().getIntExtra("bannerPosition", -1);
        if (!TextUtils.isEmpty(bannerFromWhere) && bannerPosition != -1) {
            StatsReporter.logBannerApply(bannerFromWhere, bannerPosition);
            StatsReporter.logBannerApplyTotal();
        }
        TemplateTracker.onApplied(storeBean.getPkgName());

    }

    /**
     * AdManager decides whether an interstitial is shown. The DelayedTask carries the work to run
     * afterwards, which is how openTemplate uses it.
     */
    private void notifyDownloadState(boolean isSuccess, DelayedTask delayedTask) {
        AdManager.getInstance().showInterstitial(isSuccess, delayedTask);
    }

    /**
     * Shrinks and fades downloadLayout from 1 to 0 over 400 ms, then shows the progress ring at 1.
     * Alpha and scale stay at 0 afterwards, which is why showDownloadFailed and
     * showDownloadComplete restore them.
     */
    private void fadeOutButton() {
        valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setDuration(400);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (downloadLayout != null) {
                    downloadLayout.setAlpha(value);
                    downloadLayout.setScaleX(value);
                    downloadLayout.setScaleY(value);
                }

            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (progressView != null) {
                    progressView.setProgress(1);
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // True : 正在下载中，下载队列中
    private boolean isDownloading() {
        String pkg = storeBean.getPkgName();
        switch (ModuleUsageRecorder.getInstance().getState(pkg)) {
            case ModuleUsageRecorder.STATE_DOWNLOADING:
            case ModuleUsageRecorder.STATE_QUEUED:
                return true;
        }
        return false;
    }

    /**
     * Checks for the downloaded template resource through ResourcePathController, not the system
     * package list. Store-hosted apps are checked separately with PackageReceiver.isInstalled.
     */
    private boolean isPackageInstalled(String packageName) {
        return !TextUtils.isEmpty(packageName) && ResourcePathController.getInstance().hasResource(packageName);
    }

    private void openTemplate(final StoreOnlineBean bean) {

        // Refuses to open a template whose version code is not supported for type 5, and reports
        // plugin_version_too_low. Otherwise the task below runs through the interstitial flow.
        if (storeBean != null && !DownloadCheckUtil.isVersionSupported(this, 5, storeBean.getVersioncode())) {
            AdManager.getInstance().reportFailure("plugin_version_too_low");
            return;
        }
        notifyDownloadState(true, new DelayedTask(1) {
            @Override
            public void run() {
                // With no routed class for type 5, the template opens in GalleryActivity.
                // Otherwise a TemplateEvent is posted and the routed activity is started.
                Class<?> targetActivity = StoreActivityRouter.getInstance().getActivityClass(5);
                if (targetActivity == null) {
                    if (mainBtnEntrance != null && mainBtnEntrance.equals("template")) {
                        if (entrance == 22) {
                            StatsReporter.logEvent("page_main", "template_applied", bean.getPkgName());
                        }
                    }
                    // getParam must hold a decimal integer string, or Integer.valueOf throws
                    // NumberFormatException.
                    GalleryActivity.startForTemplate(TemplateDetailActivity.this, bean.getPkgName(), Integer.valueOf(bean.getParam()), entrance, mainBtnEntrance);
                } else {
                    EventBus.getDefault().post(new TemplateEvent(2, bean.getPkgName()));
                    Intent intent = new Intent(TemplateDetailActivity.this, targetActivity);
                    // If the target is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
                    // activities above it, this page included.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                reportApplied();
            }
        });

    }


    @Override
    protected void onDestroy() {
        // Tears down what the page registered: the reward manager, the recorder listener and the
        // native ad. releaseAd nulls adLoader, so an ad callback that arrives later logs a skip
        // instead of touching views.
        super.onDestroy();

        if (rewardAdManager != null) {
            rewardAdManager.destroy();
        }

        if (packageListener != null) {
            ModuleUsageRecorder.getInstance().removeListener(packageListener);
        }

        releaseAd();
    }


    /**
     * Only forwards to showDownloadComplete. true gives the apply icon and false gives the
     * download icon.
     */
    private void showApplyState(boolean isNeedAnimation) {
        showDownloadComplete(isNeedAnimation);
    }

    /**
     * Resets the progress ring, enables the watch-ad button again, and scales and fades
     * downloadLayout back in from 0 to 1 over 400 ms. The icon is apply when needAnimation is true
     * and download otherwise.
     */
    private void showDownloadComplete(boolean needAnimation) {
        progressView.setProgress(0);
        progressView.setVisibility(View.GONE);

        watchAdButton.setVisibility(View.GONE);
        watchAdButton.setEnabled(true);//恢复点击

        downloadLayout.setVisibility(View.VISIBLE);
        if (needAnimation) {
            downloadIcon.setImageResource(R.drawable.store_icon_apply);//替换为"应用"图标
        } else {
            downloadIcon.setImageResource(R.drawable.store_icon_download);//下载
        }

        valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(400);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (downloadLayout != null) {
                    downloadLayout.setAlpha(value);
                    downloadLayout.setScaleX(value);
                    downloadLayout.setScaleY(value);
                }
            }
        });
    }

    /**
     * PackageStateListener calls this on the UI thread. At 100, the apply state is posted through
     * runDelayed with zero delay rather than run inline.
     */
    private void updateProgress(int progress) {

        progressView.setProgress(progress);
        if (progress == 100)//已经下载完毕了
        {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    showApplyState(true);
                }
            }, 0);

        }
    }

    private void showDownloadFailed() {
        // After one second, and only if the page is not finishing, this shows a toast. It also
        // puts the download button back at full alpha and scale, undoing fadeOutButton.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(TemplateDetailActivity.this, getResources().getString(R.string.filter_download_failed), Toast.LENGTH_SHORT).show();
                    downloadLayout.setAlpha(1);
                    downloadLayout.setScaleX(1);
                    downloadLayout.setScaleY(1);
                    downloadIcon.setImageResource(R.drawable.store_icon_download);
                    progressView.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }


    /**
     * Called by PurchaseChecker once the reward ad has been watched. The bean it passes is not
     * used, and the page's own storeBean drives the download.
     */
    @Override
    public void onRewardAdComplete(StoreOnlineBean storeOnlineBean) {
        showDownloadDialog();
    }

    private void loadAd() {
        // Loads at most one banner per page. It does nothing while an ad is held or a request is
        // in flight, and it hides the ad layout until an ad arrives.
        if ((adItem == null || !adItem.hasAd()) && !adLoading) {
            adLayout.setVisibility(View.GONE);
            adLoading = true;
            String name = storeBean.getName();
            Context context = AppContextHolder.getAppContext();
            // This is the default ad id, used when no protocol entry supplies one.
            String adId = "13540_27666";
            AdProtocol.Entry protocolEntry = AdProtocolManager.getInstance().getEntry(77);
            String[] unfitReason = new String[1];
            // A protocol that does not fit logs the reason returned through the one-element array,
            // and the ad stays hidden.
            if (!AdProtocolManager.getInstance().isProtocolFit(77, "13540_27666", "template_layout", "filter", protocolEntry, unfitReason)) {
                AdLogger.logError("template_layout", "protocol_un_fit:" + unfitReason[0]);
            } else {
                int touchType;
                // Without a protocol entry, the touch type is 1 and the default id stays in use.
                // With an entry, its ad id for slot 2 is used, with the default id as the
                // fallback.
                if (protocolEntry != null) {
                    touchType = protocolEntry.getTouchType();
                    adId = protocolEntry.getAdId(2, "13540_27666");
                } else {
                    touchType = 1;
                }
                // Created once per page and reused for later loads. The name extra tags its logs
                // with the template name.
                if (adLoader == null) {
                    adLoader = new AdLogger("template_layout", adId, 77);
                    adLoader.setExtras(new String[]{"name", name});
                }
                final AdSdk.RequestBuilder builder = AdSdk.getInstance().newRequest();
                // A single request asks for several ad formats under the template_layout
                // placement. The native size is 300x80, and the banner and medium sizes are
                // 280x80.
                builder.placement("template_layout").nativeAdSize(context, 300, 80).nativeAd(context).bannerAdSize(context, 280, 80).mediumAdSize(context, 280, 80)
                        .bannerAd(context).interstitialAd(context).videoAd(context).appInstallAd(context).contentAd(context);
                final int adTouchType = touchType;
                adLoader.setListener(new AdLogger.AdLoadCallback() {
                    @Override
                    public void onLoaded(String key) {
                        adLoading = false;
                        // A null adLoader means releaseAd already ran, and a null adLayout means
                        // the views were never bound. In both cases the ad is skipped.
                        if (adLoader == null) {
                            AdLogger.logSkip("template_layout", "page_no_showing");
                        } else if (adLayout == null) {
                            AdSdk.getInstance().release(builder.getKey());
                            AdLogger.logSkip("template_layout", "page_no_showing");
                        } else {
                            String adKey = adLoader.getAdKey();
                            // An empty ad key releases the request's ad. A key that is no longer
                            // valid is swapped for the backup key, and if there is none,
                            // no_valid_ad is reported and nothing is shown.
                            if (TextUtils.isEmpty(adKey)) {
                                AdSdk.getInstance().release(builder.getKey());
                            } else {
                                // fall back to the backup ad when the loaded one is no longer valid
                                if (!AdSdk.getInstance().isAdValid(adKey)) {
                                    adKey = adLoader.getBackupAdKey();
                                    if (TextUtils.isEmpty(adKey)) {
                                        adLoader.reportFailure("no_valid_ad");
                                        return;
                                    }
                                }
                                adItem = new AdItemBean(adKey);
                                adItem.setAdTouchType(adTouchType);
                                adItem.setNeedRandomButtonBackground(true);
                                // A random background id is picked for each ad, and its name is
                                // attached to the show events.
                                int backgroundId = AdBackground.randomId();
                                adItem.setRandomBackgroundId(backgroundId);
                                adLoader.setShowExtras(new String[]{"backgroundId", AdBackground.nameOf(backgroundId)});
                                adLayout.removeAllViews();
                                adLayout.setVisibility(View.VISIBLE);
                                adView = adItem.createAdView(R.layout.ad_sticker_banner_view);
                                BaseNativeAdView baseNativeView = adItem.getBaseNativeView();
                                // Ads from a third-party network get a transparent background.
                                if (baseNativeView.getThirdPartyAd() instanceof ThirdPartyNativeAd) {
                                    baseNativeView.setBackgroundColor(Color.TRANSPARENT);
                                }
                                adLayout.addView(adView);
                                CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.0, 1.06, 0.73, 1.0);
                                // Slides the ad layout in from one full width to the right over
                                // 800 ms. The bezier's y1 of 1.06 makes it slightly overshoot
                                // before it settles.
                                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                                        Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
                                animation.setDuration(800L);
                                animation.setInterpolator(interpolator);
                                adLayout.startAnimation(animation);
                            }
                        }
                    }

                    @Override
                    public void onFailed(String key) {
                        // Only clears adLoading. adItem is left as it was, so a later loadAd may
                        // try again.
                        adLoading = false;
                    }

                    @Override
                    public void onClicked(String key) {
                    }

                    @Override
                    public void onClosed(String key) {
                    }
                });
                adLoader.load(builder);
            }
        }
    }

    /**
     * Destroys the ad item and the loader and nulls both. The nulled loader is what onLoaded
     * checks to skip late results.
     */
    private void releaseAd() {
        if (adItem != null) {
            adItem.destory();
            adItem = null;
        }
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
    }

    /**
     * Pre-downloads for free templates from bindPackage by asking StoreDownloadManager to unlock
     * this bean under type 5.
     */
    private void startDownloadTask() {
        StoreDownloadManager.getInstance().unlock(storeBean, 5);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFinish(DownloadFinishEvent event) {
        event.getPackageName();
    }

    private void handleDownloadRequest(StoreOnlineBean bean) {
        // Requests a download only when no download_dialog fragment is showing, the bean matches
        // the page's bean by package name, and needDownloadAd is set. A showing dialog or a
        // mismatched bean is reported as code_error.
        if (getFragmentManager().findFragmentByTag("download_dialog") != null) {
            StoreDownloadManager.getInstance().reportError("code_error");
        } else if (bean != null && storeBean != null && bean.getPkgName().equals(storeBean.getPkgName())) {
            if (!needDownloadAd) {
                if (DebugUtil.isDebug() || AdDebugConfig.AdDebugSettings.isEnabled()) {
                    Logger.debug(getClass().getSimpleName(),
                            "store_download, " + bean.getName() + " bean is not need ad");
                }
            } else {
                StoreDownloadManager.getInstance().download(this, bean, downloadCallback);
            }
        } else {
            StoreDownloadManager.getInstance().reportError("code_error");
            if (DebugUtil.isDebug() || AdDebugConfig.AdDebugSettings.isEnabled()) {
                Logger.debug(getClass().getSimpleName(),
                        "store_download, " + bean.getName() + " bean type not equals");
            }
        }
    }

    /**
     * Static and holding the page weakly, so the listener that ModuleUsageRecorder keeps does not
     * keep a destroyed page alive.
     */
    public static class PackageStateListener implements PackageDownloadListener {
        private String packageName;
        private WeakReference<TemplateDetailActivity> activityRef;

        public PackageStateListener(String packageName, TemplateDetailActivity activity) {
            this.packageName = packageName;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public void onProgress(String changingPackageName, final int progress) {//下载中，进度变化
            // Drops events for other packages or with an empty name. The update moves to the UI
            // thread only while the page exists and is not finishing.
            if (TextUtils.isEmpty(changingPackageName) || !packageName.equals(changingPackageName)) {
                return;
            }
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().updateProgress(progress);
                    }
                });
            }
        }

        @Override
        public void onFailed(String changingPackageName) {//下载失败
            // Follows the same filter as onProgress, then shows the failure state on the UI
            // thread.
            if (TextUtils.isEmpty(changingPackageName) || !packageName.equals(changingPackageName)) {
                return;
            }
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().showDownloadFailed();
                    }
                });
            }
        }
    }


    @Override
    public void onBackPressed() {
        // super already finishes the page. close adds stopping TemplateTracker.
        super.onBackPressed();
        close();
    }

    public void close() {
        TemplateTracker.stopTracking();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshSticker(TemplateEvent templateEvent) {
        // Ignores events for other packages. Action 3 rebuilds the button from the bean, and
        // action 1 switches to the apply icon only once the resource is present. Other actions are
        // ignored.
        if (storeBean == null) {
            return;
        }
        if (!storeBean.getPkgName().equals(templateEvent.packageName)) {
            return;
        }
        if (templateEvent.action == 3) {
            refreshDownloadButton();
        } else if (templateEvent.action == 1) {
            if (isPackageInstalled(storeBean.getPkgName())) {
                showApplyButton();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4008 is acted on, by posting FloatPermissionEvent for its subscribers.
        // Other results are ignored here.
        if(requestCode == 4008){
            EventBus.getDefault().post(new FloatPermissionEvent());
        }
    }
}

/*
 * Store goods tile: an icon with an optional name, download badge and progress view, which reports
 * taps to a GoodsClickListener. The constructor inflates the layout and wires the clicks. bindItem
 * loads the banner, looping GIFs through Sketch and other images through ImageLoader, and sends
 * show events whose names depend on sourceMode and module type. Only when showTv was true does the
 * attached tile listen on EventBus and to ModuleUsageRecorder through one PackageDownloadListener.
 * updateProgress turns a progress value into badge text, colours and progress-view state.
 * onAttachedToWindow reads the stored download state only if an item is bound, so bindItem should
 * run before attachment.
 */
package com.melbera.camera.ui.entrance.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.ad.reward.PurchaseChecker;
import com.melbera.camera.event.StickerEvent;
import com.melbera.camera.event.TemplateEvent;
import com.melbera.camera.imageloader.ImageLoader;
import com.melbera.camera.imageloader.SketchImageLoader;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.store.usage.ModuleUsageRecorder;
import com.melbera.camera.store.download.PackageDownloadListener;
import com.melbera.camera.store.module.ModuleResolver;
import com.melbera.camera.store.module.PackageReceiver;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.RoundSketchImageView;
import com.melbera.camera.util.TextUtil;
import com.melbera.camera.widget.DownloadAnimProgressView;

import me.xiaopan.sketch.request.CancelCause;
import me.xiaopan.sketch.request.ErrorCause;
import me.xiaopan.sketch.request.ImageFrom;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsItem extends LinearLayout {
    private View iconContainer;
    private TextView nameView;
    /**
     * Overwritten by item.getType() on each bind; click handling and show events use getItemType
     * instead.
     */
    private int type;
    private ImageView selectorView;
    private TextView freeBadge;
    private RoundSketchImageView storeIcon;

    /**
     * Row index of the bound item, appended to the filter and sticker line click events.
     */
    private int lineIndex = 0;

    /**
     * The one listener this tile keeps with ModuleUsageRecorder; the refresh and attach paths
     * remove the old one before creating and adding a new one.
     */
    private PackageDownloadListener packageListener;

    private Activity activity;

    private TextView noticeView;
    private DownloadAnimProgressView progressView;

    /**
     * Inverse of the constructor's showTv flag. When false, the name, badge and progress views are
     * set up and the tile subscribes to download events; when true, those view fields stay null.
     */
    private boolean showName;
    private RelativeLayout progressParent;

    private StoreOnlineBean item;
    private GoodsClickListener clickListener;
    private int topMargin;
    /**
     * 0 uses StoreModuleManager for type lookup and sends store show events; 1 uses ModuleResolver
     * and sends entrance show events; any other value uses ModuleResolver and sends no show
     * events.
     */
    private int sourceMode;

    /**
     * Clears the old bitmap and restores the placeholder background, so a reused tile shows
     * nothing stale while the next image loads.
     */
    public void resetIcon() {
        if (storeIcon != null) {
            storeIcon.setBackgroundResource(R.drawable.default_image);
            storeIcon.setImageBitmap(null);
        }
    }

    public GoodsItem(Context context, int width, int height, int type,
                     GoodsClickListener listener, boolean showTv, int topMargin) {
        super(context);
        // The context must be an Activity or this cast throws; the activity is later used for
        // runOnUiThread, the finishing checks and toasts.
        this.activity = (Activity) context;
        this.clickListener = listener;
        this.type = type;
        this.showName = !showTv;
        this.topMargin = topMargin;
        initView(width, height);
    }

    private void initView(int width, int height) {
        LayoutInflater.from(getContext()).inflate(R.layout.goods_item, this, true);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setOrientation(LinearLayout.VERTICAL);
        iconContainer = findViewById(R.id.icon_container);

        storeIcon = (RoundSketchImageView) findViewById(R.id.store_icon);
        // Corner radius comes from a dimension resource, converted to whole pixels by truncation.
        storeIcon.setRadius((int) getResources().getDimension(R.dimen.item_round_corner_radius));

        // The icon container gets exactly the width and height passed in; the tile adds 24dp left
        // and 12dp right padding.
        LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams)iconContainer.getLayoutParams();
        iconLayoutParams.width = width;
        iconLayoutParams.height = height;
        setPadding(DisplayUtils.dpToPx(getContext(), 24), 0, DisplayUtils.dpToPx(getContext(), 12), 0);


        selectorView = (ImageView) findViewById(R.id.store_icon_selector);
        // The selector overlay is the tap target for choosing the item; the type is resolved at
        // click time from the bound item and sourceMode.
        selectorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = getItemType(item);
                if (null != clickListener) {
                    clickListener.onItemSelected(item, storeIcon, type, false);
                }

                // Only types 1 and 3 are counted, each with a name event and a line event; for
                // example a type 1 item at lineIndex 2 adds filter_line_2.
                if (type == 1) {
                    EventTracker.reportClick("filter_filter_" + item.getName());
                    //记录filter line统计
                    EventTracker.reportClick("filter_line_" + lineIndex);
                } else if (getItemType(item) == 3) {
                    EventTracker.reportClick("sticker_sticker_" + item.getName());
                    //记录sticker line统计
                    EventTracker.reportClick("sticker_line_" + lineIndex);
                }
            }
        });

        if (!showName) {
            nameView = (TextView) findViewById(R.id.store_name);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nameView
                    .getLayoutParams();
            lp.width = width;
            lp.topMargin = topMargin;
            nameView.setLayoutParams(lp);
            nameView.setVisibility(View.VISIBLE);

            progressParent = (RelativeLayout) findViewById(R.id.rl_download_progress_parent);
            progressParent.setVisibility(View.VISIBLE);
            progressView = (DownloadAnimProgressView) findViewById(R.id.download_progress_icon);
            freeBadge = (TextView) findViewById(R.id.iv_goods_icon_free);
            freeBadge.setVisibility(View.VISIBLE);

            // Tapping the progress area hands the download request to the listener with the type
            // resolved at that moment.
            progressParent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != clickListener) {
                        clickListener.onItemDownload(item, storeIcon, noticeView, getItemType(item));
                    }
                }
            });

            TextUtil.applyTypeface(nameView, freeBadge);
        }
    }

    /**
     * sourceMode 0 asks StoreModuleManager and any other value asks ModuleResolver; bindItem is
     * the only place that sets sourceMode, so before the first bind it is 0.
     */
    public int getItemType(StoreOnlineBean item) {
        int type = 0;
        if (sourceMode == 0) {
            type = StoreModuleManager.getInstance().getModuleType(item);
        } else {
            type = ModuleResolver.getInstance().getModuleType(item);
        }
        return type;
    }

    /**
     * Reads item.getType() before the null check below, so item must not be null. The icon is then
     * reset by clearing the Sketch binding, cancelling an unfinished display request and restoring
     * the placeholder, so a reused tile cannot show a late image from its previous item.
     */
    public void bindItem(StoreOnlineBean item, int lineIndex, int sourceMode) {
        this.item = item;
        this.lineIndex = lineIndex;
        this.type = item.getType();
        this.sourceMode = sourceMode;
        if (item != null) {
            SketchImageLoader.with((Activity) getContext()).clear(storeIcon);
            me.xiaopan.sketch.request.DisplayRequest request = me.xiaopan.sketch.util.SketchUtils.findDisplayRequest(storeIcon);
            if (request != null && !request.isFinished()) {
                request.cancel(CancelCause.BE_CANCELLED);
            }

            resetIcon();


            String icon = item.getBanner();
            boolean isGif = false;
            // The query string is stripped before the extension check, so a.gif?x=1 still counts
            // as a GIF, while the full URL with its query is what gets loaded.
            String str = StoreOnlineBean.removeQueryString(icon);
            if (!TextUtils.isEmpty(str) && str.endsWith(".gif")) {
                isGif = true;
            }
            if (isGif) {
                storeIcon.getOptions().setDecodeGifImage(true);
                storeIcon.displayImage(icon);

                // Once the GIF display completes, a loop count of 0xffff is set on the resulting
                // GIF drawable so it keeps repeating.
                storeIcon.setDisplayListener(new me.xiaopan.sketch.request.DisplayListener() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onError(ErrorCause cause) {

                    }

                    @Override
                    public void onCanceled(CancelCause cause) {

                    }

                    @Override
                    public void onCompleted(Drawable drawable, ImageFrom from, me.xiaopan.sketch.drawable.ImageAttrs sketchDrawable) {
                        Drawable lastDrawable = me.xiaopan.sketch.util.SketchUtils.getLastDrawable(storeIcon.getDrawable());
                        if (null != lastDrawable && lastDrawable instanceof me.xiaopan.sketch.drawable.SketchGifDrawable) {
                            ((me.xiaopan.sketch.drawable.SketchGifDrawable) lastDrawable).setLoopCount(0xffff);
                        }

                    }
                });
            } else {
                // The non-GIF path turns GIF decoding off and drops any GIF listener left from an
                // earlier bind before loading through ImageLoader.
                storeIcon.getOptions().setDecodeGifImage(false);
                storeIcon.setDisplayListener(null);
                ImageLoader.display(icon, 0, storeIcon);

            }


            if (!showName) {
                nameView.setText(item.getName());
            }


            // Show events fire on every bind, so rebinding the same item, as onFailed does,
            // reports it again.
            if (sourceMode == 0) {
                if (getItemType(this.item) == 1) {
                    EventTracker.reportStoreShow("filter_filter_" + this.item.getName());
                } else if (getItemType(this.item) == 3) {
                    EventTracker.reportStoreItemShow("sticker__" + this.item.getName());
                    EventTracker.reportItemShow("sticker__" + this.item.getName());
                    EventTracker.reportStoreShow("sticker_sticker_" + this.item.getName());
                } else if (getItemType(this.item) == 4) {
                    EventTracker.reportStoreShow("background__" + this.item.getName());
                } else if (getItemType(this.item) == 5) {
                    EventTracker.reportStoreItemShow("template__" + this.item.getName());
                    EventTracker.reportItemShow("template__" + this.item.getName());
                    EventTracker.reportStoreShow("template_show_" + this.item.getName());
                }

            } else if (1 == sourceMode) {
                if (getItemType(this.item) == 1) {
                    EventTracker.reportEntranceShow("filter_filter_" + this.item.getName());
                } else if (getItemType(this.item) == 3) {
                    EventTracker.reportEntranceStickerShow("sticker__" + this
                            .item.getName());
                    EventTracker.reportItemShow("sticker__" + this.item.getName());
                    EventTracker.reportEntranceShow("sticker_sticker_" + this.item.getName());
                } else if (getItemType(this.item) == 4) {
                    EventTracker.reportEntranceShow("background__" + this.item.getName());
                } else if (getItemType(this.item) == 5) {
                    EventTracker.reportEntranceTemplateShow("template__" + this.item.getName());
                    EventTracker.reportItemShow("template__" + this.item.getName());
                    EventTracker.reportEntranceShow("template_show_" + this.item.getName());
                }
            }

        }
    }

    public StoreOnlineBean getData() {
        return item;
    }

    /**
     * freeBadge exists only when showName is false; these setters need that mode.
     */
    public void setDownText(String text) {
        freeBadge.setText(text);
    }

    public void setDownText(int strId) {
        freeBadge.setText(strId);
    }

    //设置要显示的图标信息
    public void onDownloadStage(int stringId, int iconId, int colorId) {
        onDownloadDetail(getResources().getString(stringId), iconId, colorId, 0);
    }

    public void onDownloadMessage(String message, int iconId, int colorId) {
        onDownloadDetail(message, iconId, colorId, 0);
    }

    /**
     * Label text on the iconId background in colour colorId (a colour value; -1 is white), with
     * stageIconId (0 for none) drawn before the text, e.g. the Play icon.
     */
    public void onDownloadDetail(String message, int iconId, int bgColorId, int stageIconId) {
        // bgColorId is applied as the text colour, while iconId becomes the badge background.
        // stageIconId fills the left compound drawable slot, so passing 0 clears an earlier icon.
        setDownText(message);
        freeBadge.setBackgroundResource(iconId);
        freeBadge.setTextColor(bgColorId);
        freeBadge.setCompoundDrawablesWithIntrinsicBounds(stageIconId, 0, 0, 0);
    }

    /**
     * The listener reads item when it is called, not when it is created, so it follows whatever
     * item is currently bound; progress for other packages is ignored.
     */
    private PackageDownloadListener createPackageListener() {
        return new PackageDownloadListener() {
            @Override
            public String getPackageName() {
                return item.getPkgName();
            }

            @Override
            public void onProgress(String packageName, final int progress) {
                if (!TextUtils.isEmpty(packageName) && item
                        .getPkgName().equals(packageName)) {
                    if (!activity.isFinishing()) {
                        // The view update goes through runOnUiThread because it changes views, and
                        // it is skipped once the activity is finishing.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(progress, false);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(String packageName) {
                // Posted to the view: shows a failure toast, rebinds the same item to reload its
                // icon, then resets the badge to its idle free or get state.
                GoodsItem.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(activity, getResources()
                                    .getString(R.string.filter_download_failed), Toast
                                    .LENGTH_SHORT)
                                    .show();
                            bindItem(item, lineIndex, sourceMode);
                            updateProgress(-1, false);
                        }
                    }
                });
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshSticker(final StickerEvent event) {

        if (null != item && TextUtils.equals(event.packageName, item.getPkgName())) {

            // Action 3 resets the badge and re-registers a fresh listener. Action 1 shows the
            // applied state if the package is already downloaded, and idle otherwise. Other
            // actions, and events for other packages, change nothing.
            if (event.action == 3) {
                updateProgress(-1, false);
                if (packageListener == null) {
                    packageListener = createPackageListener();
                } else {
                    ModuleUsageRecorder.getInstance().removeListener(packageListener);
                    packageListener = createPackageListener();
                }
                ModuleUsageRecorder.getInstance().addListener(packageListener);
            } else if (event.action == 1) {
                if (PackageStateHelper.isDownloaded(item
                        .getPkgName())) {//已经存在了
                    updateProgress(100, false);
                } else {
                    updateProgress(-1, false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTemplate(final TemplateEvent event) {
        // Same as the sticker action 3 path; template events with any other action do nothing.
        if (null != item && event.action == 3 && TextUtils.equals(event.packageName, item.getPkgName())) {
            updateProgress(-1, false);
            if (packageListener == null) {
                packageListener = createPackageListener();
            } else {
                ModuleUsageRecorder.getInstance().removeListener(packageListener);
                packageListener = createPackageListener();
            }
            ModuleUsageRecorder.getInstance().addListener(packageListener);
        }
    }


    /**
     * 更新进度条
     */
    public void updateProgress(int progress, boolean changeConfig) {
        // Progress values fall into four bands: below 0 is idle with a free or get label, 0 starts
        // the complete animation, 1 to 99 show a percentage, and 100 or more means finished. A
        // true changeConfig, as onAttachedToWindow passes, also resets the progress view instead
        // of continuing its current state.
        final Resources resources = getResources();

        if (progress < 0) {
            progressView.setState(0);

            if (changeConfig) {
                progressView.reset();
            }

            String string;
            // The type falls back to ModuleResolver when StoreModuleManager returns 0;
            // PurchaseChecker then decides between the free and get labels.
            int moduleType = StoreModuleManager.getInstance().getModuleType(item);
            if (moduleType == 0) {
                moduleType = ModuleResolver.getInstance().getModuleType(item);
            }
            if (!PurchaseChecker.isRewardRequired(item, moduleType)) {
                string = resources.getString(R.string.store_free);
            } else {
                string = resources.getString(R.string.store_get);
            }

            // An isDownloadOnGP item that PackageReceiver does not list as installed shows the
            // label with the gp_homepage icon. Once installed, the progress view is set full, not
            // loading, and the badge shows apply.
            if (item.isDownloadOnGP()) {
                if (!PackageReceiver.isInstalled(item.getPkgName())) {
                    onDownloadDetail(string, R.drawable.goods_download_btn, resources
                            .getColor(R.color.accent_color), R.drawable.gp_homepage);
                } else {
                    progressView.setProgress(100);
                    progressView.setLoading(false);
                    onDownloadStage(R.string.store_apply, R.drawable
                            .goods_download_progress_selector, -1);
                }
            } else {
                onDownloadMessage(string,
                        R.drawable.goods_download_btn,
                        resources.getColor(R.color.accent_color));
            }

        } else if (progress == 0) {
            // 0% starts the complete animation unless the view has already finished, and uses the
            // primary colour for the text instead of the accent.
            if (!progressView.isFinished()) {
                progressView.startCompleteAnimation();
            }
            onDownloadMessage(progress + "%",
                    R.drawable.goods_download_btn,
                    resources.getColor(R.color.primary_color));
        } else if (progress >= 0 && progress < 100) {
            String progressString = progress + "%";
            if (changeConfig) {
                progressView.resetText();
            }
            // While the view is animating it does not receive the new value, but the badge text
            // still shows the new percentage, e.g. 40%.
            if (!progressView.isAnimating()) {
                progressView.showProgress(progress);
            }

            onDownloadMessage(progressString,
                    R.drawable.goods_download_btn,
                    resources.getColor(R.color.primary_color));

        } else if (progress >= 100) {
            // On 100 for an isDownloadOnGP item not yet installed, the package name picks type 3
            // (sticker) or 5 (template). PackageReceiver records state 3 for that type, and the
            // badge shows an empty label with the gp_homepage icon.
            if (item.isDownloadOnGP() && !PackageReceiver.isInstalled(item
                    .getPkgName())) {

                String packageName = item.getPkgName();
                int type = -1;
                if (packageName.contains("com.melbera.plugin.sticker")) {
                    type = 3;
                } else if (packageName.contains("com.melbera.plugin.template")) {
                    type = 5;
                }
                if (type != -1) {
                    PackageReceiver.updateState(packageName, type, 3);
                }

                onDownloadDetail("", R.drawable.goods_download_btn, resources
                        .getColor(R.color.accent_color), R.drawable.gp_homepage);
            } else {
                // With changeConfig true the view jumps straight to the tick with loading off;
                // otherwise the loading flag stays on.
                progressView.setProgress(100);
                if (changeConfig) {
                    progressView.resetToTick();
                    progressView.setLoading(false);
                } else {
                    progressView.setLoading(true);
                }

                onDownloadStage(R.string.store_apply, R.drawable.goods_download_progress_selector, -1);

            }

        }
    }

    public void setImageResource(int id) {
        if (null != storeIcon) {
            storeIcon.setImageResource(id);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only tiles with the download views subscribe. The listener is rebuilt and registered,
        // then the badge is set from stored state with changeConfig true: downloaded gives 100,
        // idle gives -1, and otherwise the recorder's current progress.
        if (!showName) {
            EventBus.getDefault().register(this);

            if (item != null) {
                String packageName = item.getPkgName();
                if (packageListener == null) {
                    packageListener = createPackageListener();
                } else {
                    ModuleUsageRecorder.getInstance().removeListener(packageListener);
                    packageListener = createPackageListener();
                }
                ModuleUsageRecorder.getInstance().addListener(packageListener);
                if (PackageStateHelper.isDownloaded(packageName)) {//已经存在了
                    updateProgress(100, true);
                } else {
                    int state = ModuleUsageRecorder.getInstance().getState(packageName);
                    if (state == ModuleUsageRecorder.STATE_IDLE) {
                        updateProgress(-1, true);
                    } else {
                        updateProgress(ModuleUsageRecorder.getInstance().getProgress(packageName), true);
                    }
                }
            }

        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!showName) {
            // Paired with the register in onAttachedToWindow under the same showName condition.
            EventBus.getDefault().unregister(this);
        }

        // Removed on each detach so ModuleUsageRecorder stops calling into an off-screen tile; the
        // next attach registers a new listener.
        ModuleUsageRecorder.getInstance().removeListener(packageListener);

    }
}

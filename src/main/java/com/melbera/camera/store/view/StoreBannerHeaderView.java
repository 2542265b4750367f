/*
 * Shows a looping, auto-advancing banner carousel in a ViewPager and reports clicks and exposures
 * to EventTracker. setData copies the items into a StoreBannerPagerAdapter, whose pager positions
 * are mapped back to list indices by getRealPosition, and the page-change listener keeps
 * realPosition current and re-arms the timer on each selection. Auto-scroll is an AutoScrollTask
 * posted on the pager with a delay chosen per item. Pause and resume go through a main-looper
 * BannerHandler that acts one second later, while the autoScrollEnabled flag they set gates
 * scheduleAutoScroll at once. Sizing happens only on attach and only when fromWhere is non-null,
 * so setFromWhere must be called before the view is attached.
 */
package com.melbera.camera.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.store.adapter.StoreBannerPagerAdapter;
import com.melbera.camera.store.module.ModuleResolver;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.item.StoreBannerItem;
import com.melbera.camera.ui.ScalePageTransformer;
import com.melbera.camera.ui.entrance.view.AdItemBean;
import com.melbera.camera.ui.entrance.view.EntranceItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StoreBannerHeaderView extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private StoreBannerPagerAdapter bannerAdapter;
    private List<EntranceItem> banners;
    private BannerClickListener clickListener;

    private View.OnClickListener itemClickListener;

    /**
     * Both delays are in milliseconds and static, so they are shared by every instance; setData
     * overwrites adScrollDelay from AdRefreshConfig each time it runs.
     */
    private static long normalScrollDelay = 5000;
    private static long adScrollDelay = 5000;

    private Runnable autoScrollTask;
    private Handler handler;

    private boolean clipEnabled = false;
    private Path clipPath;
    private Paint maskPaint;

    /**
     * Compared against fromWhere: mainPageSource selects the home margins and a 2:3 page shape,
     * and any other non-null value selects the "other" margins and a 166:234 shape.
     */
    public static String mainPageSource = "mainpage";
    public static String stickerSource = "sticker";
    public static String filterSource = "filter";
    public static String templateSource = "template";
    public static String backgroundSource = "background";
    private String fromWhere;
    private boolean isFromMainPage = false;
    private boolean roundCorners = false;
    private boolean clipOnLegacy = false;

    /**
     * pendingPosition is the list index saved by setData when a non-empty list is replaced,
     * consumed by the next auto-scroll step. realPosition is the list index of the shown page, or
     * -1 before any selection.
     */
    private int pendingPosition = -1;
    private int realPosition = -1;
    /**
     * Set in onAttachedToWindow and handed to the adapter through setRequestCode only when setData
     * creates the adapter, so it is 0 if data arrives before attach.
     */
    private int bannerHeight;

    public StoreBannerHeaderView(Context context) {
        this(context, null);
    }

    public StoreBannerHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreBannerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Both styleable flags are optional and default to false; the TypedArray is recycled
            // once they are read.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StoreBannerHeaderView);
            roundCorners = typedArray.getBoolean(R.styleable.StoreBannerHeaderView_bannerCorners, false);
            clipOnLegacy = typedArray.getBoolean(R.styleable.StoreBannerHeaderView_bannerLegacyClip, false);
            typedArray.recycle();
        }

        // Created before initViews because the page listener and click handler built there use
        // autoScrollTask.
        autoScrollTask = new AutoScrollTask(this);
        handler = new BannerHandler(this);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The cast requires the pager's layout params to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        if (fromWhere != null && !fromWhere.equals(mainPageSource)) {
            params.leftMargin = (int) getContext().getResources().getDimension(R.dimen.other_banner_display_margin) + (int) getContext().getResources().getDimension(R.dimen.banner_margin_from_other);
            params.topMargin = (int) getContext().getResources().getDimension(R.dimen.banner_margin_top);
            viewPager.setPageMargin((int) getContext().getResources().getDimension(R.dimen.banner_margin_from_other));
            if (roundCorners) {
                // Rounded banners are inset by 32 dp in total; square ones span the full screen
                // width.
                params.width = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(getContext(), 32);
            } else {
                params.width = DisplayUtils.getScreenWidth(getContext());
            }
            // Page width is the pager width minus twice the page margin plus the side peek margin.
            // Example: width 1000 px with margins summing to 50 px gives 900, so height =
            // (int)(900*166/234) = 638.
            float pageBannerWidth = params.width - (getResources().getDimensionPixelSize(R.dimen.banner_margin_from_other) + getResources().getDimensionPixelSize(R.dimen.other_banner_display_margin)) * 2;
            params.height = (int) (pageBannerWidth * 166 / 234);

            viewPager.setPageMargin((int) getContext().getResources().getDimension(R.dimen.banner_margin_from_other));
            bannerHeight = params.height;
        } else if (fromWhere != null && fromWhere.equals(mainPageSource)) {
            params.leftMargin = (int) getContext().getResources().getDimension(R.dimen.other_banner_display_margin) + (int) getContext().getResources().getDimension(R.dimen.banner_margin_from_home);
            params.topMargin = (int) getContext().getResources().getDimension(R.dimen.banner_margin_top);
            viewPager.setPageMargin((int) getContext().getResources().getDimension(R.dimen.banner_margin_from_home));
            if (roundCorners) {
                params.width = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(getContext(), 32);
            } else {
                params.width = DisplayUtils.getScreenWidth(getContext());
            }
            float pageBannerWidth = params.width - (getResources().getDimensionPixelSize(R.dimen.banner_margin_from_home) + getResources().getDimensionPixelSize(R.dimen.other_banner_display_margin)) * 2;
            // Same page-width rule with the home margin; a 900 px page gives a height of 600.
            params.height = (int) (pageBannerWidth * 2 / 3);
            bannerHeight = params.height;
        }
        // Keeping three pages on each side alive lets the neighbouring, partly visible pages be
        // laid out and scaled by ScalePageTransformer.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new ScalePageTransformer());
    }

    public void setIsFromMainPage(boolean isFromMainPage) {
        this.isFromMainPage = isFromMainPage;
    }

    /**
     * Falls back to the pager's current item when no selection event has yet set realPosition;
     * stays -1 while the pager or adapter is missing.
     */
    public int getCurrentRealPosition() {
        if (realPosition == -1 && viewPager != null && bannerAdapter != null) {
            realPosition = bannerAdapter.getRealPosition(viewPager.getCurrentItem());
        }
        return realPosition;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.store_banner_layout, this, true);
        viewPager = (ViewPager) findViewById(R.id.store_banner_pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int lastPosition = -1;
            private boolean isJumping = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // banners is assigned later in this method, but before any page can be selected.
                if (banners.size() == 0) {
                    return;
                }
                realPosition = bannerAdapter.getRealPosition(position);
                lastPosition = position;
                // isJumping is true only during the silent recentring in onPageScrollStateChanged,
                // so those selections neither reset the timer nor report an exposure.
                if (!isJumping) {
                    scheduleAutoScroll();
                    reportExposure(realPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels the pending step so the carousel does not move under the user's
                // finger; returning to idle re-arms it.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    viewPager.removeCallbacks(autoScrollTask);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scheduleAutoScroll();
                    // near either end of the looped pages, jump without animation to the same banner around the centre
                    if (lastPosition != -1 && (lastPosition <= 2 || lastPosition >= (bannerAdapter.getCount() - 3))) {
                        // The local name hides the realPosition field. Example: with centre
                        // position C and the edge page mapping to list index 2, the target is C+2;
                        // both calls are non-animated and still fire onPageSelected, which updates
                        // the field.
                        int realPosition = bannerAdapter.getRealPosition(lastPosition) + bannerAdapter.getCenterPosition();
                        isJumping = true;

                        viewPager.setCurrentItem(realPosition - 1, false);
                        viewPager.setCurrentItem(realPosition, false);

                        isJumping = false;
                    }
                }
            }
        });

        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);

        banners = new ArrayList<>();

        // Only views whose tag is a StoreBannerItem are handled, and only once a
        // BannerClickListener is set; an unknown position is reported as 0.
        itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && (v.getTag() instanceof StoreBannerItem)) {
                    StoreBannerItem item = (StoreBannerItem) v.getTag();
                    StoreOnlineBean module = item.getBean();
                    clickListener.onBannerClick(module, fromWhere, realPosition == -1 ? 0 : realPosition);


                    // The key stays empty for types other than 1 and 3. For type 3 with no banner
                    // image, the name comes from the first child module on the store page, or from
                    // that child's first child on the main page.
                    String eventKey = "";
                    if (getBannerType(module) == 1) {
                        eventKey = "filter_banner_" + module.getName();
                    }
                    if (getBannerType(module) == 3) {
                        String name = module.getName();
                        if (TextUtils.isEmpty(module.getBanner())) {
                            ArrayList<StoreOnlineBean> childModules = module.getChildModules();
                            if (childModules != null && childModules.size() > 0) {
                                StoreOnlineBean storeOnlineBean = childModules.get(0);
                                if (isFromMainPage) {
                                    ArrayList<StoreOnlineBean> grandchildren = storeOnlineBean.getChildModules();
                                    if (grandchildren != null && grandchildren.size() > 0) {
                                        StoreOnlineBean firstGrandchild = grandchildren.get(0);
                                        if (firstGrandchild != null) {
                                            name = firstGrandchild.getName();
                                        }
                                    }
                                } else {
                                    if (storeOnlineBean != null) {
                                        name = storeOnlineBean.getName();
                                    }
                                }
                            }
                        }
                        eventKey = "sticker_banner_" + name;
                    }
                    // Main-page clicks also record the position; trackBannerClick runs for every
                    // handled click.
                    if (isFromMainPage) {
                        EventTracker.trackMainPageBannerClick(eventKey);
                        EventTracker.trackMainPageBannerPosition(String.valueOf(realPosition != -1 ? realPosition : 0));

                    } else {
                        EventTracker.trackStoreBannerClick(eventKey);
                    }

                    if (!TextUtils.isEmpty(fromWhere)) {
                    }

                    EventTracker.trackBannerClick();
                }

            }
        };
    }

    /**
     * A saved pendingPosition jumps without animation to the page after it. Example: centre C and
     * pendingPosition 2 give item C+3, then the saved value is cleared; otherwise the pager
     * animates one page forward.
     */
    private void scrollToNext() {
        if (pendingPosition != -1) {
            viewPager.setCurrentItem(bannerAdapter.getCenterPosition() + pendingPosition + 1, false);
            pendingPosition = -1;
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * The list is copied, so later changes by the caller do not alter the shown banners; a null
     * list throws from the ArrayList constructor.
     */
    public void setData(List<EntranceItem> banners) {


        // Remembers the current index before the list is replaced, so the next auto-scroll step
        // continues from it in the new data.
        if (this.banners != null && this.banners.size() > 0) {
            pendingPosition = realPosition;
        }

        this.banners = new ArrayList<>(banners);
        int margin = getResources().getDimensionPixelSize(R.dimen.store_indicator_margin);
        int size = this.banners.size();
        if (size > 1) {
            indicatorLayout.removeAllViews();
            indicatorLayout.setVisibility(View.GONE);
            if (indicatorLayout.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < size; i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    ImageView indicator = new ImageView(getContext());
                    indicator.setScaleType(ImageView.ScaleType.CENTER);

                    if (i != size - 1) {
                        params.rightMargin = margin;
                    }

                    indicatorLayout.addView(indicator, params);
                }
            }
        } else {
            indicatorLayout.setVisibility(View.GONE);
        }

        // Read on every call, so a changed ad interval takes effect from the next data load.
        adScrollDelay = com.melbera.camera.manager.AdRefreshConfig.getBannerAdInterval();

        // Cancels the pending step before the adapter's data changes.
        viewPager.removeCallbacks(autoScrollTask);
        // The first call builds the adapter and starts at its centre position if there are items;
        // later calls only swap the items and leave the current page alone.
        if (bannerAdapter == null) {
            bannerAdapter = new StoreBannerPagerAdapter(getContext(), this.banners, itemClickListener);
            if (fromWhere != null && fromWhere.equals(mainPageSource)) {
                bannerAdapter.setFromHome(true);
            } else {
                bannerAdapter.setFromHome(false);
            }
            bannerAdapter.setRequestCode(bannerHeight);
            viewPager.setAdapter(bannerAdapter);
            if (this.banners.size() > 0) {
                viewPager.setCurrentItem(bannerAdapter.getCenterPosition());
            }
        } else {
            bannerAdapter.setItems(this.banners);
        }

        scheduleAutoScroll();
    }

    /**
     * Does nothing while paused. With two or more banners it replaces any pending step, waiting
     * adScrollDelay when the current item is an AdItemBean and normalScrollDelay otherwise. A
     * single banner never scrolls and instead logs a show event on each call; an empty list does
     * nothing.
     */
    private void scheduleAutoScroll() {
        if (viewPager == null || banners == null || !autoScrollEnabled) {
            return;
        }
        if (banners.size() > 1) {
            viewPager.removeCallbacks(autoScrollTask);

            EntranceItem entranceItem = null;
            if (realPosition >= 0 && realPosition < banners.size()) {
                entranceItem = banners.get(realPosition);
            }

            if (entranceItem != null && entranceItem instanceof AdItemBean) {
                viewPager.postDelayed(autoScrollTask, adScrollDelay);
            } else {
                viewPager.postDelayed(autoScrollTask, normalScrollDelay);
            }
        } else if (banners.size() == 1) {
            if (!TextUtils.isEmpty(fromWhere)) {
                if (isFromMainPage) {
                    EventTracker.trackBannerShowPosition(String.valueOf(0));
                }
            }
            EventTracker.trackBannerShow();
        }

    }


    /**
     * Reported only while the window has focus and the index is inside the current list.
     */
    private void reportExposure(int realPosition) {
        if (hasWindowFocus() && realPosition >= 0 && realPosition < banners.size()) {
            EventTracker.trackBannerShowPosition(String.valueOf(realPosition));
        }
    }

    /**
     * The main page resolves types through StoreModuleManager and other pages through
     * ModuleResolver; click handling treats 1 as a filter and 3 as a sticker.
     */
    public int getBannerType(StoreOnlineBean itemBean) {
        int type = -1;
        if (isFromMainPage) {
            type = StoreModuleManager.getInstance().getModuleType(itemBean);
        } else {
            type = ModuleResolver.getInstance().getModuleType(itemBean);
        }
        return type;
    }

    public void setBannerClickListener(BannerClickListener listener) {
        clickListener = listener;
    }

    /**
     * Clears the pending step and any queued pause or resume message, but leaves autoScrollEnabled
     * as it is, so a later page selection or setData starts the timer again.
     */
    public void stopAutoScroll() {
        viewPager.removeCallbacks(autoScrollTask);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only VISIBLE and GONE are handled; INVISIBLE leaves the scroll state unchanged.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            resumeAutoScroll();
        } else if (visibility == View.GONE) {
            pauseAutoScroll();
        }
    }

    /**
     * The flag drops at once so no new step is posted, and the already posted step is removed one
     * second later by MSG_STOP_SCROLL.
     */
    public void pauseAutoScroll() {
        handler.removeMessages(MSG_AUTO_SCROLL);
        handler.removeMessages(MSG_STOP_SCROLL);
        handler.sendEmptyMessageDelayed(MSG_STOP_SCROLL, STOP_DELAY);
        autoScrollEnabled = false;
    }

    /**
     * Ignored while the window is not visible. Each of pause and resume cancels the other's queued
     * message, so when both come within one second the later call wins.
     */
    public void resumeAutoScroll() {
        if (getWindowVisibility() != View.VISIBLE) {
            return;
        }

        handler.removeMessages(MSG_AUTO_SCROLL);
        handler.removeMessages(MSG_STOP_SCROLL);
        handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, STOP_DELAY);
        autoScrollEnabled = true;
    }

    private static final int MSG_AUTO_SCROLL = 0;
    private static final int MSG_STOP_SCROLL = 1;
    private static final int STOP_DELAY = 1000;
    private boolean autoScrollEnabled = true;

    /**
     * Bound to the main looper and holding the view weakly, so queued messages do nothing once the
     * view has been collected.
     */
    static class BannerHandler extends Handler {
        WeakReference<StoreBannerHeaderView> viewRef;

        public BannerHandler(StoreBannerHeaderView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            StoreBannerHeaderView view = viewRef.get();
            if (view != null) {
                switch (msg.what) {
                    case MSG_AUTO_SCROLL:
                        view.scheduleAutoScroll();
                        break;
                    case MSG_STOP_SCROLL:
                        if (view.viewPager != null) {
                            view.viewPager.removeCallbacks(view.autoScrollTask);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Holds the view weakly; each step selects a new page, and onPageSelected posts the next step,
     * which keeps the carousel running.
     */
    static class AutoScrollTask implements Runnable {

        WeakReference<StoreBannerHeaderView> viewRef;

        public AutoScrollTask(StoreBannerHeaderView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            if (viewRef != null && viewRef.get() != null) {
                StoreBannerHeaderView view = viewRef.get();
                view.scrollToNext();
            }
        }
    }

    /**
     * Read in onAttachedToWindow for sizing and in setData when the adapter is created, so it must
     * be set before both.
     */
    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public interface BannerClickListener {
        public void onBannerClick(StoreOnlineBean item, String from, int position);
    }

    /**
     * clipPath exists only when roundCorners is set. Before Lollipop the canvas is optionally
     * clipped to it and, for rounded banners, given a filter that clears the anti-alias and
     * bitmap-filter flags. Other cases draw normally.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (clipEnabled && clipPath != null) {
            // Children are drawn into an offscreen layer, the path is painted over them with
            // maskPaint, and restoreToCount composites the layer back.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            canvas.drawPath(clipPath, maskPaint);
            canvas.restoreToCount(saveCount);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && clipPath != null) {
            if (clipOnLegacy) {
                canvas.clipPath(clipPath);
            }

            if (roundCorners) {
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            }
            super.dispatchDraw(canvas);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Rebuilds the clip outline at each new size with 5.5 dp corners; the eight values are the x
     * and y radii of the four corners.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (roundCorners) {

            clipPath = new Path();
            int radius = DisplayUtils.dpToPx(getContext(),5.5f);
            float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            clipPath.addRoundRect(new RectF(0f, 0f, w, h), radii, Path.Direction.CW);
        }
    }

    /**
     * Applies the same width rule as onAttachedToWindow together with the given height, and does
     * not recompute bannerHeight.
     */
    public void setBannerHeight(int height) {
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        if (roundCorners) {
            lp.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(getContext(),32);
        } else {
            lp.width = DisplayUtils.getScreenWidth();
        }
        lp.height = height;
    }
}

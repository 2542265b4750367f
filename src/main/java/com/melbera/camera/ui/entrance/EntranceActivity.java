/*
 * Runs the app's entry screen: a one-page pager holding an EntranceFragment, a left drawer driven
 * by event bus messages, and an optional splash whose gradient title is sized to the screen and
 * faded in. When the title fade ends, a first launch goes through a handler message. Later
 * launches ask ShortcutManager whether something is pending, then enter at once or wait for a
 * delayed fallback or for onResume. The mainStarted flag lets only one of those three routes hide
 * the splash, reset daily data, show the popup and notify the fragment. Touches are swallowed
 * until the fragment reports loading finished.
 */
package com.melbera.camera.ui.entrance;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ox.component.utils.DisplayUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.event.DrawerOpenEvent;
import com.melbera.camera.manager.AdLoadManager;
import com.melbera.camera.ad.AdManager;
import com.melbera.camera.manager.ShortcutManager;
import com.melbera.camera.ui.ShortcutCreator;
import com.melbera.camera.util.TextUtil;
import com.melbera.camera.util.popup.PopupHelper;
import com.melbera.camera.widget.LinearGradientTextView;
import com.melbera.camera.widget.SwipeViewPager;
import com.superpro.commercialize.ad.exit.ExitAdHelper;
import com.superpro.commercialize.task.DelayedTask;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Entrance screen hosting the entrance fragment, the splash overlay and the left drawer.
 */
public class EntranceActivity extends XActivity {

    /**
     * Fallback queued for two seconds when ShortcutManager reports something pending. The weak
     * reference means a run after destruction does nothing. It finishes entry only if no other
     * route has, and not when the activity paused during the wait, because onResume then finishes
     * it instead.
     */
    private static class StartRunnable implements Runnable {
        private final WeakReference<EntranceActivity> activityRef;

        private StartRunnable(EntranceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            EntranceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (!activity.mainStarted && !activity.wasPausedWhileLoading) {
                activity.mainStarted = true;
                if (activity.splashLayout != null) {
                    // The splash is hidden instantly here, unlike the 400 ms fade in hideSplash.
                    activity.splashLayout.setVisibility(View.GONE);
                }
                activity.checkDailyReset();
                activity.showPopupIfNeeded();
                activity.notifyFragment();
            }
        }
    }


    /**
     * Adapter with a single page that is always the activity's entranceFragment, so setupViews
     * must assign that field before calling setAdapter.
     */
    public class EntrancePagerAdapter extends FragmentPagerAdapter {

        public EntrancePagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return entranceFragment;
        }


        @Override
        public int getCount() {
            return 1;
        }
    }

    /**
     * Weak-reference handler for message 111, which the first-launch branch of animateTitles
     * sends. It fades out the splash, notifies the fragment, runs the daily reset and shows the
     * popup, but does not set mainStarted.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<EntranceActivity> activityRef;

        private ActivityHandler(EntranceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EntranceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (msg != null) {
                switch (msg.what) {
                    case 111:
                        activity.finishSplash();
                        activity.checkDailyReset();
                        activity.showPopupIfNeeded();
                        break;
                }
            }
        }
    }

    private ActivityHandler handler = new ActivityHandler(this);

    @Bind(R.id.view_left_drawer)
    View mLeftDrawerView;

    @Bind(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @Bind(R.id.pager)
    SwipeViewPager mPager;
    private PagerAdapter pagerAdapter;
    /**
     * Each page selection notifies the fragment again and turns edge dragging back on.
     */
    private SwipeViewPager.OnPageChangeListener pageListener = new SwipeViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            entranceFragment.onEntranceShown();
            mPager.setEdgesDragEnable(true);
        }

        @Override
        public void onPageScrollStateChanged(int position) {
            super.onPageScrollStateChanged(position);
        }
    };

    /**
     * Height taken off the screen height when fitTitleSize limits the title.
     */
    private int statusBarOffset = 0;
    /**
     * Set from EXTRA_FROM_SPLASH only on a fresh start; it decides whether the splash is animated
     * or hidden at once.
     */
    private boolean fromSplash = false;
    /**
     * Read from EXTRA_FROM_OUTSIDE; when true, checkDailyReset returns without touching the daily
     * data.
     */
    private boolean fromOutside = false;
    EntranceFragment entranceFragment;
    private com.melbera.camera.ui.dialog.GuideDialog dialog;
    private LinearGradientTextView titleView;
    private LinearGradientTextView subtitleView;
    private View splashLayout;
    /**
     * Kept as a field so the same instance posted through runDelayed can be removed in onDestroy.
     */
    private Runnable startRunnable = new StartRunnable(this);

    private com.melbera.camera.ad.reward.PurchaseChecker presenter;

    /**
     * whether the ad is pending to be shown
     */
    private boolean adPending;
    public static boolean shouldSkipAd() {
        return false;
    }

    /**
     * whether the next step, main activity, had started
     */
    private boolean mainStarted;

    /**
     * Whether Activity paused when load ad
     */
    private boolean wasPausedWhileLoading;

    /**
     * Limits shortcut creation in checkDailyReset to once per activity instance, even though
     * several entry routes call it.
     */
    private boolean dailyCheckDone;
    private PopupHelper popupHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entrance);

        // Views are bound before init because setupViews uses mPager and the drawer fields.
        ButterKnife.bind(this);

        // Registered so onDrawerLayoutEvent receives drawer events; onDestroy unregisters it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        init(savedInstanceState);

        // The entry flags start cleared. Their first reader is the delayed title animation, which
        // runs only after this method returns.
        adPending = false;
        mainStarted = false;
        wasPausedWhileLoading = false;
    }



    private void init(Bundle savedInstanceState) {
        readIntentExtras(savedInstanceState);

        setupViews();

        initPresenter();
    }

    /**
     * The checker is started here and destroyed in onDestroy, and getPresenter hands this same
     * instance to callers.
     */
    private void initPresenter() {
        presenter = new com.melbera.camera.ad.reward.PurchaseChecker(this);
        presenter.start();
    }

    public com.melbera.camera.ad.reward.PurchaseChecker getPresenter() {
        return presenter;
    }


    /**
     * 每天第一次打开app，刷新每日数据
     */
    private void checkDailyReset() {
        // Launches marked as coming from outside neither count toward the daily data nor create
        // shortcuts.
        if (fromOutside) {
            return;
        }
        if (shouldSkipAd()) {
            dailyCheckDone = false;
        }
        // The last open time is saved on every call that passes the early return, before the day
        // check.
        com.melbera.camera.preference.AppPreferences.setLastOpenTime(System.currentTimeMillis());//更新启动时间

        if (!DateUtils.isToday(com.melbera.camera.preference.AppPreferences.getDailyResetTime())) {
            // reset if this is the first launch of the day
            if (!dailyCheckDone && isYesterday(com.melbera.camera.preference.AppPreferences.getDailyResetTime())) {
                // The shortcut call with true and null is made only when the last reset fell on
                // the previous calendar day; a gap of two or more days skips it.
                ShortcutCreator.createShortcut(this, true, null);
            }
            // Moving the reset time to now sends later calls today to the else branch, and the
            // open count restarts at 1 for this launch.
            com.melbera.camera.preference.AppPreferences.setDailyResetTime(System.currentTimeMillis());
            com.melbera.camera.preference.AppPreferences.setDailyOpenCount(1);
            com.melbera.camera.preference.AppPreferences.setDailyShareCount(0);
            com.melbera.camera.preference.AppPreferences.setDailySaveCount(0);
            com.melbera.camera.preference.AppPreferences.setDailyAdCount(0);
            com.melbera.camera.preference.AppPreferences.setDailyRateCount(0);
        } else {
            if (!dailyCheckDone) {
                // Same-day launches make the plain shortcut call, once per instance.
                ShortcutCreator.createShortcut(this);
            }
        }
        dailyCheckDone = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the fragment is still loading, the event is reported as handled without being
        // dispatched, so the splash cannot be tapped through. After loading, touches pass
        // normally.
        return !entranceFragment.isLoadingFinished() || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pause while something from ShortcutManager is pending is recorded. That flag
        // stops StartRunnable from finishing entry and leaves the job to onResume.
        if (adPending) {
            wasPausedWhileLoading = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning after such a pause completes entry here with an instant splash hide. The
        // mainStarted check keeps this from repeating what the delayed task or the fallback
        // already did.
        if (adPending && !mainStarted) {
            mainStarted = true;
            adPending = false;
            if (splashLayout != null) {
                splashLayout.setVisibility(View.GONE);
            }
            checkDailyReset();
            showPopupIfNeeded();
            notifyFragment();
        }

        if (dialog != null && dialog.isShowing()) {
            // A guide dialog that is still showing is refreshed on each resume.
            dialog.refresh();
        }
    }

    /**
     * Adds one day to the stored time and compares year, month and day with now. Example: a reset
     * at 23:30 on day D becomes 23:30 on day D+1, so any moment of D+1 returns true and anything
     * on D+2 returns false.
     */
    private boolean isYesterday(long timestamp) {
        Time time = new Time();
        time.set(timestamp + DateUtils.DAY_IN_MILLIS);
        int year = time.year;
        int month = time.month;
        int monthDay = time.monthDay;
        time.set(System.currentTimeMillis());
        return (year == time.year) && (month == time.month) && (monthDay == time.monthDay);
    }



    private void setupViews() {
        // After recreation, the fragment manager may already hold a restored EntranceFragment;
        // reusing it keeps the pager from adding a second copy.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {

            for (Fragment f : fragmentList) {
                if (f != null && f instanceof EntranceFragment) {
                    entranceFragment = (EntranceFragment) f;
                }
            }
        }
        if (entranceFragment == null) {
            entranceFragment = new EntranceFragment();
        }

        entranceFragment.onEntranceShown();

        pagerAdapter = new EntrancePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
        mPager.addOnPageChangeListener(pageListener);
        mPager.setEdgesDragEnable(true);
        mPager.setCurrentItem(getInitialPage());

        splashLayout = findViewById(R.id.splash_layout);
        titleView = (LinearGradientTextView) findViewById(R.id.textview1);
        subtitleView = (LinearGradientTextView)findViewById(R.id.textview2);
        titleView.setGradientColors(-228024, -48996, 4671303);
        subtitleView.setGradientColors(-228024, -48996, 4671303);

        TextUtil.applyTitleStyle(titleView, subtitleView);

        // Without the splash extra, the overlay is removed at once and loading is marked finished,
        // so dispatchTouchEvent lets touches through.
        if (!fromSplash) {
            splashLayout.setVisibility(View.GONE);
            entranceFragment.markLoadingFinished();
        } else {
            // The title is sized before its first draw. The one-shot pre-draw listener then
            // removes itself and starts the animation, and returning false cancels that frame.
            fitTitleSize();
            titleView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (titleView != null) {
                                titleView.getViewTreeObserver()
                                        .removeOnPreDrawListener(this);
                                animateTitles();
                            }
                            return false;
                        }
                    });
            com.melbera.camera.analytics.EventTracker.track("splash_loading");
        }
    }

    /**
     * the initial page index for the view pager
     */
    private int getInitialPage() {
        return 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the saved state so that after recreation readIntentExtras ignores the splash extra
        // and the splash is not replayed.
        outState.putBoolean("EXTRA_FROM_RESTORE", true);
    }

    /**
     * Grows the title text until it fills the screen width or the available height.
     */
    private void fitTitleSize() {
        String titleText = titleView.getText().toString();
        int maxWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 34);
        float maxTextSize = titleView.getTextSize();
        int maxHeight = DisplayUtils.getScreenHeight(this) - statusBarOffset - DisplayUtils.dpToPx(this, 10);
        // This is the view's own paint, so each setTextSize in the loop changes it directly while
        // the text is measured.
        Paint paint = titleView.getPaint();
        // Starting from the current size, the loop grows the text one pixel per pass until its
        // width reaches maxWidth or its line height exceeds maxHeight, then steps back one pixel.
        // Above 500 the loop stops without stepping back. Example: if the text first reaches
        // maxWidth at 73 px, the result is 72 px.
        while (true) {
            if (maxTextSize > 500) {
                break;
            }
            if ((int) paint.measureText(titleText) >= maxWidth) {
                maxTextSize -= 1;
                break;
            }
            if (((int) paint.descent() - (int) paint.ascent()) > maxHeight) {
                maxTextSize -= 1;
                break;
            } else {
                maxTextSize += 1;
            }
            paint.setTextSize(maxTextSize);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        // The subtitle copies the final title size so both lines match.
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize());
    }

    private void animateTitles() {
        // Starts after 820 ms. Both titles then fade in over 800 ms, and the next step waits for
        // the end of the title's fade.
        ThreadPool.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (titleView != null) {
                    subtitleView.fadeIn(800, null);
                    titleView.fadeIn(800, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Returning users continue through ShortcutManager; a first launch is
                            // recorded and handed to the handler.
                            if (com.melbera.camera.preference.AppPreferences.hasLaunchedBefore()) {
                                // One of the three entry routes. Whichever route runs first sets
                                // mainStarted and the others then do nothing; this one fades the
                                // splash out through hideSplash.
                                DelayedTask delayedTask = new DelayedTask(1) {
                                    @Override
                                    public void run() {
                                        if (!mainStarted) {
                                            mainStarted = true;
                                            adPending = false;
                                            hideSplash();
                                            checkDailyReset();
                                            showPopupIfNeeded();
                                            notifyFragment();
                                        }
                                    }
                                };
                                // showIfReady reports whether something is now pending. If nothing
                                // is, entry runs at once; otherwise StartRunnable is queued for
                                // 2000 ms as a fallback.
                                adPending = ShortcutManager.getInstance().showIfReady(delayedTask, getString(R.string.app_name));
                                if (!adPending) {
                                    delayedTask.execute();
                                } else {
                                    runDelayed(startRunnable, 2000L);
                                }
                            } else {
                                com.melbera.camera.preference.AppPreferences.setLaunchedBefore();
                                handler.sendEmptyMessage(111);
                            }
                        }
                    });
                }
            }
        }, 800 + 20);
    }

    private void readIntentExtras(Bundle savedInstanceState) {
        Intent i = getIntent();
        if (i != null) {
            boolean fromRestore;
            // No saved state means a fresh launch, so the splash extra is honoured.
            if (null == savedInstanceState) {
                fromRestore = false;
            } else {
                fromRestore = savedInstanceState.getBoolean("EXTRA_FROM_RESTORE", false);
            }
            if (!fromRestore) {
                fromSplash = i.getBooleanExtra("EXTRA_FROM_SPLASH", false);
            }
            // Read on every start, whether restored or not.
            fromOutside = i.getBooleanExtra("EXTRA_FROM_OUTSIDE", false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back dismisses the exit ad first, then closes an open drawer, and only then leaves the
        // activity.
        if (ExitAdHelper.isShowing()) {
            ExitAdHelper.dismiss(this);
        } else if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen
                (mLeftDrawerView)) {
            mDrawerLayout.closeDrawer(mLeftDrawerView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending fallback and message 111 are removed so neither reaches a destroyed
        // activity. The ad managers are then released and the event bus registration from onCreate
        // is undone.
        removeDelayed(startRunnable);
        ButterKnife.unbind(this);
        handler.removeMessages(111);
        handler.removeCallbacks(null);
        presenter.destroy();
        AdManager.getInstance().release();
        AdLoadManager.getInstance().release();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Used on the first-launch route: it fades the splash and notifies the fragment without
     * setting mainStarted.
     */
    private void finishSplash() {
        hideSplash();
        notifyFragment();
    }

    private void hideSplash() {
        if (splashLayout != null) {
            // Fades to transparent over 400 ms, then sets GONE so the overlay stops taking touches
            // and layout space.
            splashLayout.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (splashLayout != null) {
                        splashLayout.setVisibility(View.GONE);
                    }
                }
            }).setDuration(400).start();
        }
    }

    private void notifyFragment() {
        if (entranceFragment != null) {
            entranceFragment.onEntranceShown();
        }
    }


    private void showPopupIfNeeded() {
        // The helper is created on first use and kept. show is skipped once the helper reports it
        // is shown, so several entry routes do not stack popups.
        if (popupHelper == null) {
            popupHelper = new PopupHelper(this);
        }
        if (!popupHelper.isShown()) {
            popupHelper.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrawerLayoutEvent(DrawerOpenEvent event) {
        if (mDrawerLayout != null) {

            if (event.open) {
                mDrawerLayout.openDrawer(mLeftDrawerView);

            } else {
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        }
    }
}

/*
 * Shows a short loading splash with two gradient title lines under a store banner image, then
 * closes itself. The banner is sized to the screen width and loaded from the first store item, and
 * the title size is then grown to fit the space left. On the first pre-draw it schedules a fade-in
 * and fade-out of the titles, which ends by adding a shortcut and finishing. A 2.5 second timer
 * finishes the activity regardless. Back is ignored, and every finish uses the same exit
 * animation.
 */
package com.melbera.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ox.component.utils.DisplayUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.manager.ShortcutManager;
import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.imageloader.ImageLoader;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.util.TextUtil;
import com.melbera.camera.widget.LinearGradientTextView;

public class SplashLoadingActivity extends XActivity {

    private LinearGradientTextView primaryText;
    private LinearGradientTextView secondaryText;
    private ImageView bannerImage;
    /**
     * Banner height in pixels, set by setupBanner. fitTitleTextSize reads it, so setupBanner must
     * run before it.
     */
    private int bannerHeight = 0;

    public static void launch (Activity activity) {
        activity.startActivity(new Intent(activity, SplashLoadingActivity.class));
        activity.overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_no_animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_loading);
        primaryText = (LinearGradientTextView) findViewById(R.id.textview1);
        secondaryText = (LinearGradientTextView) findViewById(R.id.textview2);
        primaryText.setGradientColors( 0xFFFC8548, 0xFFFF409C, 0x00474747 );
        secondaryText.setGradientColors( 0xFFFC8548, 0xFFFF409C, 0x00474747 );
        TextUtil.applyTypeface(primaryText, secondaryText);
        setupBanner();
        fitTitleTextSize();
        // The listener removes itself so the exit animation is scheduled only once. Returning
        // false cancels that first drawing pass.
        primaryText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (primaryText != null) {
                    primaryText.getViewTreeObserver().removeOnPreDrawListener(this);
                    startExitAnimation();
                } else {
                    finish();
                }
                return false;
            }
        });
        EventTracker.track("splash_loading");
        // Safety timeout: the animation path normally ends after about 820 + 800 + 320 = 1940 ms,
        // before this 2500 ms timer. The isFinishing check skips a second finish when that path
        // already ended the activity.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, 2500L);
    }

    private void setupBanner() {
        bannerImage = (ImageView) findViewById(R.id.banner_img);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        int screenWidth = (DisplayUtils.getScreenWidth(getApplicationContext()));
        // Keeps a 360:419 width-to-height ratio, multiplying before dividing to keep integer
        // precision. For example, a 1080 px wide screen gives 419*1080/360 = 1257 px.
        int bannerHeight = ((419 * screenWidth) / 360);
        layoutParams.width = screenWidth;
        layoutParams.height = bannerHeight;
        this.bannerHeight = bannerHeight;
        loadBannerImage();
    }

    /**
     * Shows the first '#'-separated preview of the first item in the first store category; nothing
     * is shown when either level is null or empty.
     */
    private void loadBannerImage() {
        StoreOnlineBean onlineBean = StoreModuleManager.getInstance().getOnlineBean();
        if (onlineBean != null && onlineBean.getChildModules() != null && onlineBean.getChildModules().size() > 0) {
            StoreOnlineBean module = onlineBean.getChildModules().get(0);
            if (module.getChildModules() != null && module.getChildModules().size() > 0) {
                StoreOnlineBean bean = module.getChildModules().get(0);
                String[] previews = bean.getPreview().split("#");
                ImageLoader.display(previews[0], 0, bannerImage);
            }
        }
    }

    // Grows the title text size until it no longer fits the screen width or the space below the banner
    private void fitTitleTextSize() {
        String text = secondaryText.getText().toString();
        // Leaves a 17 dp margin on each side, so the text may use the screen width minus 34 dp.
        int maxTextDeviation = 17;
        int maxTextWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 2 * maxTextDeviation);
        float textSize = secondaryText.getTextSize();
        // Height left below the banner, minus a further 10 dp.
        int maxTextHeight = DisplayUtils.getScreenHeight(this) - bannerHeight - DisplayUtils.dpToPx(this, 10);
        Paint textPaint = secondaryText.getPaint();
        // Each pass grows the measuring paint by 1 px. On the first width or height overflow the
        // size steps back 1 px and the loop stops, with 500 px as a cap. For example, starting at
        // 40 px, if 60 px first reaches the width limit, 59 px is used.
        while (true) {
            if (textSize > 500) {
                break;
            }
            if ((int) textPaint.measureText(text) >= maxTextWidth) {
                textSize = textSize - 1;
                break;
            }
            int textHeight = (int) textPaint.descent() - (int) textPaint.ascent();
            if (textHeight > maxTextHeight) {
                textSize = textSize - 1;
                break;
            }
            textSize = textSize + 1;
            textPaint.setTextSize(textSize);
        }
        // Only secondaryText's text is measured. primaryText gets the result, and secondaryText
        // then copies primaryText's applied size so both lines match.
        primaryText.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
        secondaryText.setTextSize( TypedValue.COMPLEX_UNIT_PX, primaryText.getTextSize() );
    }

    /**
     * After 820 ms both lines run an 800 ms fadeIn, then both fade to alpha 0 over 320 ms. The end
     * of primaryText's fade-out adds the shortcut and finishes, any cancel finishes at once, and a
     * null primaryText falls back to finish.
     */
    private void startExitAnimation() {
        ThreadPool.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (primaryText != null) {
                    secondaryText.fadeIn(800, null);
                    primaryText.fadeIn(800, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (primaryText != null) {
                                primaryText.animate()
                                        .alpha(0)
                                        .setDuration(320)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                // The shortcut is added only after a completed
                                                // fade-out, not on cancel or on the timeout path.
                                                ShortcutManager.getInstance().addShortcut(null, getString(R.string.app_name));
                                                finish();
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                                super.onAnimationCancel(animation);
                                                finish();
                                            }
                                        })
                                        .start();
                                secondaryText.animate()
                                        .alpha(0)
                                        .setDuration(320)
                                        .start();
                            } else {
                                finish();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            finish();
                        }
                    });
                } else {
                    finish();
                }
            }
        }, 820);
    }

    /**
     * Back does nothing, so the splash ends only through finish from the animation or the timer.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Every exit path, whether timer, animation end or cancel, goes through here and gets the same
     * close animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_close_exit);
    }
}

/*
 * Combines a Lottie animation, an icon and a red dot inside a RelativeLayout. The icon is hidden
 * while the animation runs and comes back if the animation is cancelled. When the animation ends,
 * a red dot slides in if the matching feature has not been viewed yet. The listener is added on
 * attach and removed on detach, after the animation is cancelled.
 */
package com.melbera.camera.ui.entrance;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;

public class FunButtonView extends RelativeLayout {
    private LottieAnimationView animationView;

    private ImageView iconView;

    private ImageView redDotView;

    public FunButtonView(Context context) {
        super(context);
        initViews();

    }

    public FunButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    public FunButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

    }

    /**
     * Children exist only once the layout is inflated, so the lookups made in the constructors can
     * come back empty; onFinishInflate repeats them.
     */
    private void initViews() {
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        redDotView = (ImageView) findViewById(R.id.red_dot);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();

    }

    /**
     * Feature type that showRedDot compares with 3 and 4.
     */
    private int funType;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animationView.addAnimatorListener(animationListener);
    }

    private AnimatorListenerAdapter animationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            iconView.setVisibility(GONE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            showRedDot();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            iconView.setVisibility(VISIBLE);
        }

        private void showRedDot() {
            // The dot shows for type 4 while the filter feature is unseen, for type 3 while the
            // sticker feature is unseen, or for any type while the general fun flag is unseen.
            if ((funType == 4 && !com.melbera.camera.preference.AppPreferences.isFilterFunViewed()) ||
                    (funType == 3 && !com.melbera.camera.preference.AppPreferences.isStickerFunViewed()) ||
                    (!com.melbera.camera.preference.AppPreferences.isFunViewed())) {

                redDotView.setVisibility(View.VISIBLE);
                // The dot starts 4 dp higher at 30% opacity, then slides down into place while
                // fading fully in over 200 ms.
                int offset = DisplayUtils.dpToPx(getContext(), 4);
                redDotView.setTranslationY(-offset);
                redDotView.setAlpha(0.3f);
                ViewCompat.animate(redDotView).translationYBy
                        (offset).alpha(1.0f).setDuration(200L).start();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling before removing the listener lets the cancel callback bring the icon back.
        animationView.cancelAnimation();
        animationView.removeAnimatorListener(animationListener);
    }
}

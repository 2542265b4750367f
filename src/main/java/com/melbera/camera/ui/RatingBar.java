/*
 * Five-star rating row whose stars come from the inflated layout. onFinishInflate finds the five
 * stars, hides them and makes this view their click listener. 400 ms later, on the UI thread, it
 * pops them in one after another. A click maps the touched star to a score from 1 to 5 and passes
 * it to the registered OnRatingClickListener.
 */
package com.melbera.camera.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.R;

/**
 * 给亲们使用点赞功能
 */
public class RatingBar extends LinearLayout implements View.OnClickListener {
    protected ImageView star1;
    protected ImageView star2;
    protected ImageView star3;
    protected ImageView star4;
    protected ImageView star5;
    private RatingBar.OnRatingClickListener listener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs only when the view is inflated from XML. The layout must contain all five star ids, or
     * the calls below fail on null. The stars start invisible so none shows before its own
     * animation begins.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.star1 = findViewById(R.id.start_one);
        this.star2 = findViewById(R.id.start_two);
        this.star3 = findViewById(R.id.start_three);
        this.star4 = findViewById(R.id.start_four);
        this.star5 = findViewById(R.id.start_five);
        star1.setVisibility(INVISIBLE);
        star2.setVisibility(INVISIBLE);
        star3.setVisibility(INVISIBLE);
        star4.setVisibility(INVISIBLE);
        star5.setVisibility(INVISIBLE);

        star1.setOnClickListener(RatingBar.this);
        star2.setOnClickListener(RatingBar.this);
        star3.setOnClickListener(RatingBar.this);
        star4.setOnClickListener(RatingBar.this);
        star5.setOnClickListener(RatingBar.this);

        // Starts are staggered by 80 ms, so the fifth star begins 320 ms after the first, which
        // itself begins 400 ms after inflation.
        ThreadPool.runOnUiThreadDelayed(() -> {
            animateStar(star1, 0);
            animateStar(star2, 80);
            animateStar(star3, 160);
            animateStar(star4, 240);
            animateStar(star5, 320);
        }, 400);
    }

    /**
     * Each star plays one bounce, built as a set of timed animators on both axes. It grows from
     * 0.3 to 1.2 over 0–240 ms and shrinks from 1.2 to 0.97 over 240–720 ms. It holds until 760
     * ms, grows from 0.97 to 1.01 by 1240 ms, then settles at 1.0 by 1480 ms.
     */
    private void animateStar(View view, int delay) {
        view.setVisibility(INVISIBLE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.3f,1.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.3f,1.2f);
        scaleX.setDuration(240);
        scaleY.setDuration(240);

        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(view, "scaleX", 1.2f,0.97f);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(view, "scaleY", 1.2f,0.97f);
        scaleX2.setStartDelay(240);
        scaleX2.setDuration(480);
        scaleY2.setStartDelay(240);
        scaleY2.setDuration(480);

        ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(view, "scaleX", 0.97f,1.01f);
        scaleX3.setStartDelay(240+240+280);
        scaleX3.setDuration(480);
        ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(view, "scaleY", 0.97f,1.01f);
        scaleY3.setStartDelay(240+240+280);
        scaleY3.setDuration(480);

        ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(view, "scaleX", 1.01f,1.00f);
        scaleX4.setStartDelay(240+240+280+480);
        scaleX4.setDuration(240);
        ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(view, "scaleY", 1.01f,1.00f);
        scaleY4.setStartDelay(240+240+280+480);
        scaleY4.setDuration(240);

        set.playTogether(scaleX, scaleX2,scaleX3,scaleX4, scaleY, scaleY2, scaleY3, scaleY4);

        // Visibility is switched on in the same delayed step that starts the set, so a star never
        // appears at full size before it jumps to 0.3.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(VISIBLE);
                set.start();
            }
        }, delay);
    }

    /**
     * The score stays 0 for any view that is not one of the five stars. If no listener is set, the
     * click is dropped.
     */
    @Override
    public void onClick(View v) {
        int score = 0;
        if (v == star1) {
            score = 1;
        }else if (v == star2) {
            score = 2;
        }else if (v == star3) {
            score = 3;
        }else if (v == star4) {
            score = 4;
        }else if (v == star5) {
            score = 5;
        }

        if (listener != null) {
            listener.onRatingClick(score);
        }
    }

    public void setOnRatingClickListener(RatingBar.OnRatingClickListener listener) {
        this.listener = listener;
    }

    public interface OnRatingClickListener {
        void onRatingClick(int score);
    }
}

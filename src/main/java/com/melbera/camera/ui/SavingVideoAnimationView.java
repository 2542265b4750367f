/*
 * Full-screen saving overlay that shows a Lottie animation, a percent counter and rotating hint
 * texts with inline emoji icons. playAnimation resets the counter, shows the first hint and
 * schedules both the Lottie start and the hint rotation; stopAnimation and onDetachedFromWindow
 * cancel them. Progress only moves forward through setProgress, either directly or from a
 * ValueAnimator whose updates feed setProgress. When an animation reaches 90, it hands over to a
 * 60-second crawl toward 99. Progress calls made from other threads are posted to the view.
 */
package com.melbera.camera.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.melbera.camera.R;
import com.melbera.camera.util.TextUtil;

import java.util.Random;

public class SavingVideoAnimationView extends FrameLayout {

    private LottieAnimationView animatorView;
    private TextView progressText;
    private TextView bottomText;
    private ImageView bgView;
    /**
     * The last percent shown. setProgress rejects anything below it, so it only goes down when
     * playAnimation sets it back to 0.
     */
    private int progress;

    /**
     * Built once in the constructor. Index 0 is shown first, and only the other seven take part in
     * the rotation.
     */
    private SpannableString[] hints;

    private int hintIndex = 0;
    /**
     * Runs every 10 s. On its first run after playAnimation, hintIndex is 0, so it is set to a
     * random value from 1 to 7 and then incremented. With 8 hints, a draw of 7 becomes 8 and wraps
     * to 1. The first rotated hint can therefore be any of 1 to 7, and later ones cycle through 1
     * to 7 in order, never returning to 0.
     */
    private Runnable hintRotator = new Runnable() {
        @Override
        public void run() {
            if (hintIndex == 0) {
                hintIndex = new Random(System.currentTimeMillis()).nextInt(hints.length - 1) + 1;
            }

            hintIndex++;
            if (hintIndex >= hints.length) {
                hintIndex = 1;
            }
            bottomText.setText(hints[hintIndex]);
            postDelayed(this, 10000);
        }
    };

    public SavingVideoAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hints are built before inflation because they need only resources and the hint text
        // size.
        initHints();
    }

    public SavingVideoAnimationView(Context context) {
        this(context, null);
    }

    /**
     * Runs only for XML inflation. The views the rest of the class uses are looked up here, so
     * they stay null if the view is created in code.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_saving, this);

        animatorView = findViewById(R.id.animator_view);
        TextView tx = findViewById(R.id.saving_text);
        bottomText = findViewById(R.id.bottom_text);
        progressText = findViewById(R.id.progress_text);
        bgView = findViewById(R.id.bg_view);

        tx.setTypeface(TextUtil.typeface);
        progressText.setTypeface(TextUtil.typeface);
        bottomText.setTypeface(TextUtil.typeface);
    }

    /**
     * Each hint string marks its icon slot with '#'. The first '#' is covered by an image span
     * sized to the hint text size, so the icon draws in place of that character. A string without
     * '#' stays plain text, and the sixth hint (index 5) never gets an icon.
     */
    private void initHints(){
        Drawable cryDrawable;
        CenteredImageSpan cryIcon;
        String hintText;
        SpannableString hintString;
        SpannableString[] newHints = new SpannableString[8];

        int textSize = getResources().getDimensionPixelSize(R.dimen.saving_anim_hint_text_size);
        cryDrawable = getResources().getDrawable(R.drawable.s2_facewithtearsofjoy);
        cryDrawable.setBounds(0, 0, textSize, textSize);
        cryIcon = new CenteredImageSpan(cryDrawable);
        hintText = getResources().getString(R.string.saving_hint_1);
        hintString = new SpannableString(hintText);
        if (hintText.contains("#")) {
            int start = hintText.indexOf("#");
            hintString.setSpan(cryIcon, start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        newHints[0] = hintString;

        Drawable heartDrawable = getResources().getDrawable(R.drawable.s1484_heartdecoration);
        heartDrawable.setBounds(0, 0, textSize, textSize);
        CenteredImageSpan heartIcon = new CenteredImageSpan(heartDrawable);
        String heartText = getResources().getString(R.string.saving_hint_2);
        SpannableString heartString = new SpannableString(heartText);
        if (heartText.contains("#")) {
            int start = heartText.indexOf("#");
            heartString.setSpan(heartIcon, start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        newHints[1] = heartString;

        Drawable smirkDrawable = getResources().getDrawable(R.drawable.s27_smirkingface);
        smirkDrawable.setBounds(0, 0, textSize, textSize);
        CenteredImageSpan smirkIcon = new CenteredImageSpan(smirkDrawable);
        String smirkText = getResources().getString(R.string.saving_hint_3);
        SpannableString smirkString = new SpannableString(smirkText);
        if (smirkText.contains("#")) {
            int start = smirkText.indexOf("#");
            smirkString.setSpan(smirkIcon, start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        newHints[2] = smirkString;

        // Draws the bitmap three times side by side, each copy scaled to textSize in height.
        // Example: a bitmap 72 px high with textSize 36 gives a scale of 0.5 and copies at x = 0,
        // 36 and 72, which is why the bounds are three text sizes wide.
        Drawable drawableHearts = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.s1484_heartdecoration);
                Matrix matrix = new Matrix();
                float scale = 1f * textSize / b.getHeight();
                matrix.postScale(scale, scale);
                Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas.drawBitmap(b, matrix, bitmapPaint);
                matrix.postTranslate(textSize, 0);
                canvas.drawBitmap(b, matrix, bitmapPaint);
                matrix.postTranslate(textSize, 0);
                canvas.drawBitmap(b, matrix, bitmapPaint);
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        drawableHearts.setBounds(0, 0, textSize * 3, textSize);
        CenteredImageSpan heartsIcon = new CenteredImageSpan(drawableHearts);
        String heartsText = getResources().getString(R.string.saving_hint_4);
        SpannableString heartsString = new SpannableString(heartsText);
        if (heartsText.contains("#")) {
            int start = heartsText.indexOf("#");
            heartsString.setSpan(heartsIcon, start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        newHints[3] = heartsString;

        Drawable kiss = getResources().getDrawable(R.drawable.s13_faceblowingakiss);
        kiss.setBounds(0, 0, textSize, textSize);
        CenteredImageSpan kissIcon = new CenteredImageSpan(kiss);
        String kissText = getResources().getString(R.string.saving_hint_5);
        SpannableString kissSpan = new SpannableString(kissText);
        if (kissText.contains("#")) {
            int start = kissText.indexOf("#");
            kissSpan.setSpan(kissIcon, start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        newHints[4] = kissSpan;

        String goggleText = getResources().getString(R.string.saving_hint_6);
        SpannableString goggleString = new SpannableString(goggleText);
        newHints[5] = goggleString;

        Drawable sparkle = getResources().getDrawable(R.drawable.s1958_sparkles);
        sparkle.setBounds(0, 0, textSize, textSize);
        CenteredImageSpan sparkleIcon = new CenteredImageSpan(sparkle);
        String sparkleText = getResources().getString(R.string.saving_hint_7);
        SpannableString sparkleSpan = new SpannableString(sparkleText);
        if (sparkleText.contains("#")) {
            int start = sparkleText.indexOf("#");
            sparkleSpan.setSpan(sparkleIcon, start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        newHints[6] = sparkleSpan;

        // Uses the same three-copy layout as drawableHearts, with the party popper bitmap.
        Drawable partyDrawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.s1960_partypopper);
                Matrix matrix = new Matrix();
                float scale = 1f * textSize / b.getHeight();
                matrix.postScale(scale, scale);
                Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas.drawBitmap(b, matrix, bitmapPaint);
                matrix.postTranslate(textSize, 0);
                canvas.drawBitmap(b, matrix, bitmapPaint);
                matrix.postTranslate(textSize, 0);
                canvas.drawBitmap(b, matrix, bitmapPaint);
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        partyDrawable.setBounds(0, 0, textSize * 3, textSize);
        CenteredImageSpan partyIcon = new CenteredImageSpan(partyDrawable);
        String partyText = getResources().getString(R.string.saving_hint_8);
        SpannableString partySpan = new SpannableString(partyText);
        if (partyText.contains("#")) {
            int start = partyText.indexOf("#");
            partySpan.setSpan(partyIcon, start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        newHints[7] = partySpan;

        hints = newHints;
    }

    /**
     * Values below the current progress or above 100 are dropped, so repeated or out-of-order
     * updates never move the counter back. The check reads progress on the calling thread. Off the
     * main thread, the store and the text change are posted to run on the UI thread.
     */
    public void setProgress(int target){
        if (target < progress || target > 100) return;

        if (Looper.getMainLooper() == Looper.myLooper()) {
            progress = target;
            progressText.setText(target + "%");
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    progress = target;
                    progressText.setText(target + "%");
                }
            });
        }

    }

    /**
     * Starts from the current progress, with a duration that grows with the distance: going from
     * 30 to 80 takes 50 × 20 = 1000 ms.
     */
    public void setProgressSmooth(int target){
        int delta = Math.abs(target - progress);
        long duration = delta * 20; // 20ms per 1% of progress
        startProgressAnimation(progress, target, duration);
    }

    /**
     * Starts from the current progress with a fixed duration; this is used for the slow crawl to
     * 99.
     */
    public void animateProgress(int target, long duration){
        startProgressAnimation(progress, target, duration);
    }

    private ValueAnimator progressAnimator;
    /**
     * Moves the animator setup onto the main thread, because the animator's updates change the
     * text view.
     */
    private void startProgressAnimation(final int from, final int to, final long duration) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runProgressAnimation(from, to, duration);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    runProgressAnimation(from, to, duration);
                }
            });
        }
    }

    /**
     * Cancels any running animator and removes its listeners first, so an old animation cannot
     * keep feeding setProgress after a new one starts.
     */
    private void runProgressAnimation(final int from, final int to, final long duration) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator.removeAllUpdateListeners();
        }

        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                setProgress(currentValue);

                // Each update that reports 90 raises progress to 91. After one step's worth of
                // time, it starts animateProgress(99, 60000) from the value current at that
                // moment. Example: 0 to 100 over 2000 ms gives a 20 ms delay, and Math.max keeps
                // the divisor at least 1 when from equals to. Because progress is now 91, later
                // updates of 90 are rejected, while 91 and above still pass.
                if (currentValue == 90) {
                    progress++;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateProgress(99, 60000);
                        }
                    }, Math.abs(duration / Math.max(1, Math.abs(to - from))));
                }
            }
        });

        // start is posted rather than called directly, so it runs on a later pass of the main
        // loop, after the current call returns.
        post(new Runnable() {
            @Override
            public void run() {
                progressAnimator.start();
            }
        });
    }

    /**
     * Sets progress to 0 before setProgress(1) so the forward-only check accepts 1 and the counter
     * shows 1%. Lottie starts 400 ms after the overlay becomes visible. Any pending rotation is
     * removed before a new one is scheduled, so only one rotation chain runs.
     */
    public void playAnimation(){
        progress = 0;
        setProgress(1);
        setVisibility(VISIBLE);
        hintIndex = 0;
        bottomText.setText(hints[hintIndex]);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animatorView.playAnimation();
            }
        }, 400);

        removeCallbacks(hintRotator);
        postDelayed(hintRotator, 10000);
    }

    public void stopAnimation(){
        setVisibility(GONE);
        removeCallbacks(hintRotator);
        animatorView.cancelAnimation();
    }

    public void setBackgroundBitmap(Bitmap bitmap){
        bgView.setImageBitmap(bitmap);
    }

    /**
     * Colours the background image view instead of this frame, and clears any bitmap set by
     * setBackgroundBitmap so the colour shows.
     */
    @Override
    public void setBackgroundColor(int color) {
        bgView.setImageBitmap(null);
        bgView.setBackgroundColor(color);
    }

    /**
     * Stops the Lottie animation, the progress animator and the hint rotation when the view leaves
     * the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animatorView.cancelAnimation();

        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator.removeAllUpdateListeners();
        }
        removeCallbacks(hintRotator);
    }

    /**
     * Reports every touch that reaches the overlay as handled, so those touches are not passed to
     * views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Image span centred vertically on the text line instead of resting on the baseline.
     */
    class CenteredImageSpan extends ImageSpan {
        public CenteredImageSpan(Drawable b) {
            super(b);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            Drawable b = getDrawable();
            // y is the baseline, so the middle of the line is y + (ascent + descent) / 2, and half
            // the icon height is subtracted from that. Example: y = 100, ascent = -40, descent =
            // 10 and an icon 24 px high give (-40 + 210) / 2 - 12 = 73.
            int transY = fm.descent + y + y;
            transY = (fm.ascent + transY) / 2 - b.getBounds().bottom / 2;
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }
}

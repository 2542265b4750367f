/*
 * Round download button drawn entirely on a canvas: a white shadowed ring with, by integer state,
 * a down arrow or percentage text (0), a progress arc with text (1), an arc that turns into an
 * animated check mark (2), or a filled disc with a check (3). Callers pick the state through
 * setState, showProgress or setLoading. The start...Animation methods run chains of ValueAnimators
 * whose update listeners write shared geometry fields (arrowY, tick lengths, tick end points, text
 * position, size and alpha), which onDraw reads on each invalidate. onSizeChanged derives the
 * radius and tick geometry that drawing relies on, and reset() returns everything to the arrow
 * state.
 */
package com.melbera.camera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.util.CubicBezierInterpolator;
import com.melbera.camera.util.TextUtil;

/**
 * 自定义progressView
 */

public class DownloadAnimProgressView extends View {
    private int viewWidth;
    /**
     * Width minus a stroke width on each side; midX, midY and the bounce distance of the text are
     * derived from it.
     */
    private int contentWidth;

    private Paint paint;

    //stroke width
    private final int strokeWidth = DisplayUtils.dpToPx(2F);

    /**
     * Current size of the percentage text; animators scale it between 0 and maxTextSize, and
     * drawProgressText applies it on each draw.
     */
    private int textSize;

    //加载圈半径
    private int radius;

    /**
     * Square the progress arc is drawn in, inset by the stroke width and shifted right by offsetX.
     */
    private RectF arcBounds;

    private int progress;

    //--------StatusLoading

    //a tick
    private int tickLength = DisplayUtils.dpToPx(14F);
    /**
     * Live shaft length and head-arm length of the down arrow; fadeOutAnimator scales both to 0,
     * which drawArrow treats as nothing to draw.
     */
    private int currentTickLength;
    private int currentTickWidth;
    private int tickWidthInit = DisplayUtils.dpToPx(9F);
    /**
     * Moving end of the short check-mark stroke, driven by tickHideAnimator and read by drawTick
     * while arrowMode is false.
     */
    private int startX;
    private int startY;
    /**
     * Check-mark vertex before any offsetX or shadow shift; drawTick applies the same shift to
     * startX/startY and tipX/tipY.
     */
    private int midX;
    private int midY;
    /**
     * End of the long check-mark stroke; tickShowAnimator grows it out from the vertex.
     */
    private int tipX;
    private int tipY;
    /**
     * In drawTick, true draws both strokes of the check mark and false only the short one.
     */
    private boolean arrowMode;
    /**
     * In state 2, true draws the check mark and false the percentage text.
     */
    private boolean checkMarkReady;

    /**
     * Text alpha, 0 to 255, animated together with textSize and textY.
     */
    private int alpha;
    private int maxTextSize = DisplayUtils.dpToPx(10F);
    private int tailLengthInit = DisplayUtils.dpToPx(6F);
    /**
     * Lowest y of the content, above the stroke and the vertical shadow; the completion text
     * starts here.
     */
    private int bottomY;
    private int textY;
    private int tipLength = DisplayUtils.dpToPx(15F);

    //animator
    ValueAnimator shrinkAnimator;
    ValueAnimator resetAnimator;
    ValueAnimator fadeOutAnimator;
    ValueAnimator tickHideAnimator;
    ValueAnimator tickShowAnimator;
    ValueAnimator bounceAnimator;

    private CubicBezierInterpolator interpolator;

    //drawing
    private DownloadListener listener;
    private boolean finished;
    private int arrowY;
    Path arrowPath;
    Path tailPath;

    /**
     * Offsets of the paint's shadow layer; onSizeChanged shrinks the radius by the larger one so
     * the shadow fits.
     */
    private int shadowDx;
    private int shadowDy;
    /**
     * Horizontal shift added to every circle, the arc, the arrow, the text and the tick.
     */
    private int offsetX;

    private int state; // 0 : none , 1 : progress, 2 : check icon , 3 : done icon

    public DownloadAnimProgressView(Context context) {
        this(context, null);
        // Builds the paint here as well, because for inflated views it is the inflater that calls
        // onFinishInflate.
        onFinishInflate();
    }

    public DownloadAnimProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentTickLength = tickLength;
        currentTickWidth = tickWidthInit;
        interpolator = new CubicBezierInterpolator(0.62, 0.01, 0.44, 0.99);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = w;
        int paddingLR = strokeWidth * 2;
        contentWidth = viewWidth - paddingLR;

        if (w <= h) {
            radius = (int) (w * 1.0 / 2.0);
        } else {
            radius = (int) (h * 1.0 / 2.0);
        }
        //如果偏移的话，则调整半径
        radius -= Math.max(shadowDx, shadowDy);

        // Example: a 100 x 100 view with stroke 4 and shadowDy 4 gives radius 46, offsetX 4 and
        // bounds (8, 4, 92, 88).
        arcBounds = new RectF(strokeWidth + offsetX, strokeWidth,
                radius * 2 - strokeWidth + offsetX, radius * 2 - strokeWidth);

        bottomY = h - strokeWidth;
        bottomY -= shadowDy;

        textY = radius;
        currentTickWidth = tickWidthInit;
        currentTickLength = tickLength;
        arrowY = radius + tickLength / 2;
        // With contentWidth 92, the vertex is (41, 70), and a tip length of 30 puts the tip at
        // about (62, 48).
        midX = (int) (contentWidth / 2.2);
        midY = (int) (contentWidth / 1.3);
        double[] tipPoint = computeTipPoint(tipLength, midX, midY, false);
        tipY = (int) tipPoint[0];
        tipX = (int) tipPoint[1];
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setTypeface(TextUtil.typeface);
        paint.setStrokeCap(Paint.Cap.ROUND);

        shadowDx = DisplayUtils.dpToPx(0F);
        shadowDy = DisplayUtils.dpToPx(2F);

        // The software layer lets the shadow layer apply to the circles and paths, not only to
        // text.
        paint.setShadowLayer(12, shadowDx, shadowDy, 0x4D000000);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // With no horizontal shadow, the content moves right by the vertical shadow offset.
        if (shadowDx == 0 && shadowDy != 0) {
            offsetX = shadowDy;
        }
    }

    /**
     * 设置下载进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // Does not change state; the arc is drawn only in states 1 and 2.
        this.progress = progress;
        invalidate();
    }

    /**
     * Shows the text at full size and opacity at the centre height, without requesting a redraw.
     */
    public void resetText() {
        alpha = 255;
        textSize = maxTextSize;
        textY = radius;
    }

    /**
     * Sets up the complete check mark that state 2 draws, without animating.
     */
    public void resetToTick() {
        this.arrowMode = true;
        checkMarkReady = true;
        finished = false;
        midX = (int) (contentWidth / 2.2);
        midY = (int) (contentWidth / 1.3);
        double[] tipPoint = computeTipPoint(tipLength, midX, midY, false);
        tipY = (int) tipPoint[0];
        tipX = (int) tipPoint[1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //white bg
        paint.setColor(Color.WHITE);
        // The paint is in STROKE style here, so this and the other white circles are rings with
        // the shadow, not fills.
        canvas.drawCircle(radius + offsetX, radius, radius - strokeWidth, paint);

        switch (state) {
            case 0:
                // Once the completion sequence has set finished, the percentage replaces the
                // arrow.
                if (finished) {
                    //画进度文字
                    paint.setColor(0xFFDB7093);
                    drawProgressText(canvas);
                    //画白色背景
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(radius + offsetX, radius, radius - strokeWidth, paint);
                } else {
                    //画向下箭头
                    drawArrow(canvas, radius + offsetX, arrowY);
                    //画向下箭头所在白色圆
                    canvas.drawCircle(radius + offsetX, radius, radius - strokeWidth, paint);
                }
                paint.setColor(Color.WHITE);
                break;

            case 1:
                //画白色背景
                paint.setColor(Color.WHITE);
                canvas.drawCircle(radius + offsetX, radius, radius - strokeWidth, paint);
                paint.setColor(0xFFDB7093);
                //画进度圈
                drawProgressArc(canvas);
                //画进度文字
                drawProgressText(canvas);
                break;

            // No colour is set in this branch, so the arc and check mark use the white set at the
            // top of onDraw.
            case 2:
                //画进度圈
                drawProgressArc(canvas);
                if (checkMarkReady) {
                    //画带勾
                    drawTick(canvas, midX + offsetX, midY - shadowDy);
                } else {
                    //画进度文字
                    drawProgressText(canvas);
                }
                break;

            case 3:
                drawDoneState(canvas);
                break;

            default:
                break;
        }

    }

    /**
     * 加载完成之后的状态绘制
     */
    private void drawDoneState(Canvas canvas) {
        //画填充的圆
        paint.setColor(0xFFDB7093);
        // Filled to the full radius, covering the ring; the style goes back to STROKE before the
        // tick so the tick is drawn as lines.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(radius + offsetX, radius, radius, paint);
        paint.setColor(Color.WHITE);
        //画白色勾
        paint.setStyle(Paint.Style.STROKE);
        drawTick(canvas, midX + offsetX, midY);
        paint.setColor(Color.WHITE);
    }

    /**
     * 画进度文字
     */
    private void drawProgressText(Canvas canvas) {

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Fill style with stroke width 0 while the text is drawn; both are put back to the ring
        // settings afterwards.
        paint.setStrokeWidth(0);
        paint.setAlpha(alpha);
        paint.setTextSize(textSize);
        // fm.top is negative, so with top -20 and bottom 6 the baseline is textY + 10 - 3 = textY
        // + 7, centring the glyph box on textY.
        Paint.FontMetrics fm = paint.getFontMetrics();
        //竖直居中
        int baseline = (int) (textY - fm.top / 2 - fm.bottom / 2);
        canvas.drawText(progress + "%", radius + offsetX, baseline, paint);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops every animation chain when the view leaves the window.
        cancelAnimators();
    }

    /**
     * Returns {y, x} of a point tipLength away from (fromX, fromY), up and to the left or
     * right at about 45 degrees. Length 10 from (48, 81) to the right gives roughly {73.9, 55.1}.
     */
    public double[] computeTipPoint(int tipLength, double fromX, double fromY, boolean left) {
        // roughly 45 degrees in radians
        double rad = 0.785;

        // Both are about 0.707, so the point moves about 0.707 times the length along each axis.
        double sin = Math.sin(rad);
        double cos = Math.cos(rad);

        double y1 = tipLength * sin;
        double x1 = tipLength * cos;

        double res[] = new double[2];
        // Subtracting moves the point up, since canvas y grows downward.
        res[0] = fromY - y1;
        if (left) {
            res[1] = fromX - x1;
        } else {
            res[1] = fromX + x1;
        }

        return res;
    }

    /**
     * 绘制箭头
     *
     * @param canvas
     * @param midX
     * @param midY
     */
    public void drawArrow(Canvas canvas, int midX, int midY) {
        // A zero size means the arrow has faded out.
        if (currentTickLength == 0 || currentTickWidth == 0) {
            return;
        }
        // The shaft runs up from the arrow point by currentTickLength.
        int beforeMid = midY - currentTickLength;

        // The head arms rise up-left and up-right from the point, so the arrow points down.
        double left[] = computeTipPoint(currentTickWidth, midX, midY, true);
        double right[] = computeTipPoint(currentTickWidth, midX, midY, false);

        int x1 = (int) left[1];
        int y1 = (int) left[0];

        int x2 = (int) right[1];
        int y2 = (int) right[0];

        int x0 = midX;
        int y0 = beforeMid;
        canvas.drawLine(x0, y0, midX, midY, paint);

        if (arrowPath == null) {
            arrowPath = new Path();
        }
        arrowPath.reset();
        arrowPath.moveTo(x1, y1);
        arrowPath.lineTo(midX, midY);
        arrowPath.lineTo(x2, y2);
        canvas.drawPath(arrowPath, paint);
    }

    /**
     * 画进度圈
     *
     * @param canvas
     */
    public void drawProgressArc(Canvas canvas) {
        // Progress 25 sweeps 90 degrees, starting at 90 (the bottom) and running clockwise.
        float sweepAngle = progress / 100f * 360;
        canvas.drawArc(arcBounds, 90, sweepAngle, false, paint);
    }

    /**
     * 绘制正在加载中打勾的动画
     *
     * @param canvas
     */
    public void drawTick(Canvas canvas, int midX, int midY) {
        // Far end of the short stroke at full length, measured from the vertex passed in.
        double startPoint[] = computeTipPoint(tailLengthInit, midX, midY, true);
        int startY = (int) startPoint[0];
        // These locals shadow the fields, so the animated end point below has to be read as
        // this.startX and this.startY.
        int startX = (int) startPoint[1];
        if (tailPath == null) {
            tailPath = new Path();
        }
        tailPath.reset();
        // Shift of the vertex passed in from the stored vertex, applied to the stored end points.
        int dx = midX - this.midX;
        int dy = midY - this.midY;
        tailPath.moveTo(startX, startY);
        // While the short stroke grows, it runs from the far end to the animated
        // this.startX/startY; once arrowMode is set, the full mark runs from the far end through
        // the vertex to the tip.
        if (!arrowMode) {
            tailPath.lineTo(this.startX + dx, this.startY + dy);
        } else {
            tailPath.lineTo(midX, midY);
            tailPath.lineTo(tipX + dx, tipY + dy);
        }
        canvas.drawPath(tailPath, paint);
    }

    /**
     * 加载中--向下箭头过程动画
     */
    public void startArrowAnimation() {
        // Runs three animators one after another: the percentage shrinks, fades and rises (300
        // ms), the short stroke grows (150 ms), then the long stroke grows (150 ms). Each listener
        // starts the next animator only if its field is not null, so a successor nulled by
        // cancelAnimators is not started.
        arrowMode = false;
        checkMarkReady = false;

        // The moving end starts at the far end, so the short stroke begins with zero length.
        double startPoint[] = computeTipPoint(tailLengthInit, midX, midY, true);
        startX = (int) startPoint[1];
        startY = (int) startPoint[0];
        // The tip starts on the vertex, so the long stroke also begins with zero length.
        tipX = midX;
        tipY = midY;
        resetAnimator = ValueAnimator.ofFloat(1, 0);
        resetAnimator.setDuration(300);
        resetAnimator.setInterpolator(interpolator);
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // textY goes from radius to 0, so the text moves up out of the circle as it
                // shrinks.
                textY = (int) (radius * val);
                alpha = (int) (255 * val);
                textSize = (int) (maxTextSize * val);
                invalidate();
            }
        });

        tickHideAnimator = ValueAnimator.ofFloat(1, 0);
        tickHideAnimator.setDuration(150);
        tickHideAnimator.setInterpolator(interpolator);
        tickHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // The length goes from full to 0, which brings this end from the far end to the
                // vertex and grows the drawn stroke from nothing to full.
                double[] pt = computeTipPoint((int) (tailLengthInit * val), midX, midY, true);
                startX = (int) pt[1];
                startY = (int) pt[0];
                invalidate();
            }
        });

        tickShowAnimator = ValueAnimator.ofFloat(0, 1);
        tickShowAnimator.setDuration(150);
        tickShowAnimator.setInterpolator(interpolator);
        tickShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                double[] pt = computeTipPoint((int) (tipLength * val), midX, midY, false);
                tipX = (int) pt[1];
                tipY = (int) pt[0];
                invalidate();
            }
        });

        resetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // From here, state 2 draws the check mark instead of the text.
                checkMarkReady = true;
                if (tickHideAnimator != null) {
                    tickHideAnimator.start();
                }
            }
        });
        tickHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Switches drawTick to the two-stroke mark before the tip grows.
                arrowMode = true;
                if (tickShowAnimator != null) {
                    tickShowAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                textY = radius;
                invalidate();
            }
        });
        if (resetAnimator != null) {
            resetAnimator.start();
        }
    }

    /**
     * 加载完成--
     * 动画过程：
     * 1. tick矩形
     * 2. 向上弹出进度字
     */
    public void startCompleteAnimation() {
        //三角形到矩形过渡
        finished = false;
        // Chains shrink (400 ms), fade-out (70 ms) and bounce (150 ms): the arrow rises, drops to
        // the bottom of the circle and collapses, then the percentage rises into view, and
        // listener.onComplete follows a bounce that was not cancelled. The text starts hidden at
        // bottomY.
        checkMarkReady = false;
        currentTickWidth = tickWidthInit;
        currentTickLength = tickLength;
        arrowY = radius + tickLength / 2;
        textY = bottomY;
        alpha = 0;
        textSize = 0;

        // Example with radius 46, stroke 4 and tickLength 28: baseY is 60 and startOffset 28, so
        // arrowY goes from 60 up to about 37, then down to 88, the inner bottom edge.
        final int startOffset = radius - strokeWidth - tickLength / 2;
        final int baseY = radius + tickLength / 2;
        // The animator passes through 0, -0.8 and 1, so the arrow first rises and then falls.
        shrinkAnimator = ValueAnimator.ofFloat(0, -0.8f, 1);
        shrinkAnimator.setDuration(400);
        shrinkAnimator.setInterpolator(interpolator);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                arrowY = (int) (baseY + val * startOffset);
                invalidate();
            }
        });


        fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
        fadeOutAnimator.setDuration(70);
        fadeOutAnimator.setInterpolator(interpolator);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                currentTickLength = (int) (tickLength * val);
                currentTickWidth = (int) (tickWidthInit * val);
                invalidate();
            }
        });

        bounceAnimator = ValueAnimator.ofFloat(0, 1);
        bounceAnimator.setDuration(150);
        bounceAnimator.setInterpolator(interpolator);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // contentWidth / 2 is integer division; with bottomY 92 and contentWidth 92, the
                // text ends at y 46.
                textY = (int) (bottomY - contentWidth / 2 * val);
                alpha = (int) (255 * val);
                textSize = (int) (maxTextSize * val);
                invalidate();
            }
        });

        shrinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (fadeOutAnimator != null) {
                    fadeOutAnimator.start();
                }
            }
        });

        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // State 0 now draws text, so the bounce shows the percentage.
                finished = true;
                if (bounceAnimator != null) {
                    bounceAnimator.start();
                }
            }
        });

        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() also fires onAnimationEnd; onComplete runs only on a real end.
                if (listener != null && !canceled) {
                    listener.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
                textY = radius;
                invalidate();

            }
        });
        if (shrinkAnimator != null) {
            shrinkAnimator.start();
        }
    }

    /**
     * Counts only the completion chain; the check-mark animators are not checked.
     */
    public boolean isAnimating() {
        return (shrinkAnimator != null && shrinkAnimator.isRunning()) ||
                (fadeOutAnimator != null && fadeOutAnimator.isRunning()) ||
                (bounceAnimator != null && bounceAnimator.isRunning());
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Returns to state 0 with the arrow at rest and zero progress, rebuilding the tick geometry
     * from contentWidth; no redraw is requested.
     */
    public void reset() {
        cancelAnimators();

        //show arrow mode
        state = 0;
        progress = 0;
        currentTickWidth = tickWidthInit;
        currentTickLength = tickLength;
        arrowY = radius + tickLength / 2;
        alpha = 255;
        textSize = maxTextSize;
        textY = radius;
        arrowMode = true;
        checkMarkReady = true;
        finished = false;
        midX = (int) (contentWidth / 2.2);
        midY = (int) (contentWidth / 1.3);
        double[] tipPoint = computeTipPoint(tipLength, midX, midY, false);
        tipY = (int) tipPoint[0];
        tipX = (int) tipPoint[1];
    }

    /**
     * Cancelling also runs onAnimationEnd, which may start the next animator in a chain; every
     * such successor either is cancelled later in this order or is already null, so none keeps
     * running.
     */
    private void cancelAnimators() {
        if (shrinkAnimator != null) {
            shrinkAnimator.cancel();
            shrinkAnimator = null;
        }

        if (bounceAnimator != null) {
            bounceAnimator.cancel();
            bounceAnimator = null;

        }

        if (resetAnimator != null) {
            resetAnimator.cancel();
            resetAnimator = null;

        }

        if (tickHideAnimator != null) {
            tickHideAnimator.cancel();
            tickHideAnimator = null;

        }

        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;

        }

        if (tickShowAnimator != null) {
            tickShowAnimator.cancel();
            tickShowAnimator = null;
        }
    }

    public void setDownLoadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 设置的状态
     *
     * @param state 0 : none , 1 : progress, 2 : loading icon , 3 : Done icon
     */
    public void setState(int state) {
        // On KitKat every call redraws; on other versions only a change of state does.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            this.state = state;
            invalidate();
        } else {
            if (this.state != state) {
                this.state = state;
                invalidate();
            }
        }
    }

    /**
     * 设置为加载中的动画
     *
     * @param isLoading
     */
    public void setLoading(boolean isLoading) {
        // true starts the check-mark animation from the current text; false only switches to state
        // 2, leaving state 3 alone.
        if (isLoading) {
            setState(2);
            startArrowAnimation();
        } else {
            //状态3时保持不变
            if (state != 3) {
                setState(2);
            }
        }
    }

    /**
     * 展示进度
     *
     * @param value
     */
    public void showProgress(int value) {
        if (state != 1) {
            setState(1);
        }
        setProgress(value);
    }

    /**
     * onComplete is called when the completion bounce ends without being cancelled.
     */
    public interface DownloadListener {
        void onComplete();
    }
}

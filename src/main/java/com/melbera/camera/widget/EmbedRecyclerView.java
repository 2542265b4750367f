/*
 * RecyclerView that keeps its own say over touch interception inside nested layouts: it ignores
 * children's requests to stop intercepting, and on a move it takes over only after the tracked
 * pointer passes the touch slop along an axis the layout manager can scroll. The start position
 * for that test is recorded on each DOWN and POINTER_DOWN, so distances are measured from the
 * latest pointer to go down.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class EmbedRecyclerView extends RecyclerView {
    /**
     * -1 before any DOWN; an id with no matching pointer makes findPointerIndex fail, and the move
     * is not intercepted.
     */
    private int activePointerId = -1;
    private int downX;
    private int downY;
    private int touchSlop;

    public EmbedRecyclerView(Context context) {
        this(context,null);
    }

    public EmbedRecyclerView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public EmbedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * super is not called, so no child can stop this view from intercepting a drag.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        //忽略子View的禁止拦截请求
    }

    /**
     * Keeps the local slop in step with the one RecyclerView uses; other constants leave it as it
     * was.
     */
    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int pointerIndex;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                // Adding 0.5 before the cast rounds non-negative coordinates to the nearest pixel.
                downX = (int) (e.getX() + 0.5f);
                downY = (int) (e.getY() + 0.5f);

                return super.onInterceptTouchEvent(e);
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerIndex = MotionEventCompat.getActionIndex(e);
                activePointerId = MotionEventCompat.getPointerId(e, pointerIndex);
                downX = (int) (MotionEventCompat.getX(e, pointerIndex) + 0.5f);
                downY = (int) (MotionEventCompat.getY(e, pointerIndex) + 0.5f);

                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_MOVE: {
                pointerIndex = MotionEventCompat.findPointerIndex(e, activePointerId);
                if (pointerIndex >= 0) {
                    final int x = (int) (MotionEventCompat.getX(e, pointerIndex) + 0.5f);
                    final int y = (int) (MotionEventCompat.getY(e, pointerIndex) + 0.5f);

                    // Once RecyclerView is already dragging, it decides alone.
                    if(getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING){
                        //1.当前状态
                        return super.onInterceptTouchEvent(e);
                    }
                    int dx = x - downX;
                    int dy = y - downY;
                    boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    //2.如果RV不能在水平方向滑动，则这个属性一直是false，否则看下面
                    //4.判断在水平方向上的移动距离与slop值判断
                    boolean startScroll = canScrollHorizontally &&
                            (Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically));

                    //5.判断在垂直方向上的移动判决与上一步合并
                    startScroll = startScroll || (canScrollVertically  &&
                            (Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)));
                    if (startScroll) {
                        return super.onInterceptTouchEvent(e);
                    }
                }
                break;
            }
            // UP, CANCEL, POINTER_UP and other actions go to RecyclerView unchanged.
            default:
                return super.onInterceptTouchEvent(e);
        }
        // Small moves are kept from RecyclerView's own check, so the children keep receiving them.
        return false;
    }


}

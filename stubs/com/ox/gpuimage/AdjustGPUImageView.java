// Stand-in for the maker's GL renderer (com.ox.gpuimage, not served): no GL runs here; filters keep their parameters and rendering hands back the input's pixels.
package com.ox.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** Zoomable GPU image view: shows its image unfiltered; touches report down/up to the listener. */
public class AdjustGPUImageView extends FrameLayout {
    private final GPUImage gpuImage = new GPUImage();
    private final ImageView imageView;
    private GPUImageFilter filter;
    private boolean zoomEnable = true;
    private AdjustGPUImageOnTouchListener touchListener;
    private OnMuscleFollowListener followListener;

    public interface AdjustGPUImageOnTouchListener {
        void onTouchOpDown();

        void onTouchOpUp();
    }

    public interface OnMuscleFollowListener {
        void follow(Matrix matrix);
    }

    public AdjustGPUImageView(Context context) {
        this(context, null);
    }

    public AdjustGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        imageView.setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void addFilterGroup(GPUImageFilterGroup group) {
        if (filter instanceof GPUImageFilterGroup) {
            ((GPUImageFilterGroup) filter).addFilter(group);
        }
    }

    public GPUImageFilterGroup removeLastFilterGroup() {
        return filter instanceof GPUImageFilterGroup ? ((GPUImageFilterGroup) filter).removeLastFilterGroup() : null;
    }

    public GPUImageFilterGroup removeSpecifiedFilterGroup(int index) {
        return filter instanceof GPUImageFilterGroup
                ? ((GPUImageFilterGroup) filter).removeSpecifiedFilterGroup(index) : null;
    }

    public void requestRender() {
        imageView.invalidate();
    }

    public void setZoomEnable(boolean zoomEnable) {
        this.zoomEnable = zoomEnable;
    }

    public void resetImageMatrixWithoutRender() {
        if (followListener != null) {
            followListener.follow(new Matrix());
        }
    }

    public Bitmap getCurrentBitmap() {
        return GPUImage.getBitmapForFilter(gpuImage.getImage(), filter);
    }

    public Bitmap getCurrentBitmap(Bitmap source, GPUImageFilter filter) {
        return GPUImage.getBitmapForFilter(source, filter);
    }

    public void setGPUImageOnTouchListener(AdjustGPUImageOnTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMuscleFollowListener(OnMuscleFollowListener listener) {
        followListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnable || touchListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchListener.onTouchOpDown();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touchListener.onTouchOpUp();
        }
        return true;
    }
}

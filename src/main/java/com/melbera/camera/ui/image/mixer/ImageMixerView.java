package com.melbera.camera.ui.image.mixer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The photo with a second image blended over it (fitted to the photo) in a blend mode; in eraser
 * mode a finger wipes the second image away where it passes.
 */
public class ImageMixerView extends ImageView {
    public interface OnImageDeleteListener {
        void onImageDelete();
    }

    private Bitmap baseBitmap, secondBitmap;
    /** The second image as it sits over the photo; the eraser clears its pixels. */
    private Bitmap layer;
    /** The layer as erase mode (or a second image taken in it) found it; cancel goes back to it. */
    private Bitmap layerBeforeErase;
    private int mixMode = 1;
    private boolean eraseMode;
    private float eraserRadius;
    private OnImageDeleteListener deleteListener;
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageMixerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
        eraserRadius = Math.max(4, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 12f);
        if (secondBitmap != null) {
            setSecondBitmap(secondBitmap);
        } else {
            setImageBitmap(bitmap);
        }
    }

    public void setSecondBitmap(Bitmap bitmap) {
        secondBitmap = bitmap;
        layer = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, layer.getWidth(), layer.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        setEraseMode(eraseMode);
        render();
    }

    public boolean hasSecondBitmap() {
        return secondBitmap != null;
    }

    public void setMixMode(int mode) {
        mixMode = mode;
        render();
    }

    public void setEraseMode(boolean erase) {
        eraseMode = erase;
        if (erase) {
            layerBeforeErase = layer.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /** Drops the strokes made since erase mode was entered. */
    public void cancelErase() {
        layer = layerBeforeErase.copy(Bitmap.Config.ARGB_8888, true);
        render();
    }

    public boolean isEraseMode() {
        return eraseMode;
    }

    public Bitmap getResultBitmap() {
        if (layer == null) {
            return baseBitmap;
        }
        Bitmap out = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(MixerMode.porterDuffMode(mixMode)));
        new Canvas(out).drawBitmap(layer, 0, 0, paint);
        return out;
    }

    private void render() {
        if (baseBitmap != null) {
            setImageBitmap(getResultBitmap());
        }
    }

    public void setOnImageDeleteListener(OnImageDeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!eraseMode || layer == null) {
            return false;
        }
        float[] pt = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(pt);
        new Canvas(layer).drawCircle(pt[0], pt[1], eraserRadius, eraserPaint);
        render();
        return true;
    }
}

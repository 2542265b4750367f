/*
 * Image view that rounds its corners by radius and picks one of three ways to draw. In normal mode
 * on API 19 and below, it clips the canvas to a rounded path before drawing. In normal mode above
 * 19, it draws on a hardware layer, then paints the same path with a DST_IN paint so only pixels
 * inside the path remain. In store-banner mode, it renders the drawable into an offscreen bitmap,
 * masks that with a black rounded rectangle from getBitmap, and caches the result behind a weak
 * reference that invalidate discards.
 */
package com.melbera.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.ox.component.log.Logger;

import java.lang.ref.WeakReference;

import me.xiaopan.sketch.SketchImageView;

public class RoundSketchImageView extends SketchImageView {
    private Path clipPath;
    private RectF clipRect;
    private int radius;
    private Paint paint;
    private Bitmap sourceBitmap;
    private WeakReference<Bitmap> cachedBitmapRef;
    /**
     * 是否用于商店 banner
     */
    private boolean isStoreBanner;

    private Xfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public RoundSketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundSketchImageView(Context context){
        this(context, null);
    }

    /**
     * The paint is created here, so drawing depends on the view being attached first.
     * setIsStoreBanner must be called before attach for the layer choice made here to match the
     * mode.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        paint = new Paint();
        paint.setAntiAlias(true);
        //硬件加速并且不是在banner里使用
        if( !isStoreBanner && Build.VERSION.SDK_INT > 19) {
            setLayerType(LAYER_TYPE_HARDWARE,null);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
    }

    /**
     * Banner mode skips super.onDraw entirely and shows only the masked cache.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if( isStoreBanner ) {
            // banner 中用 xfermode 遮罩绘制圆角
            drawByXferMode(canvas);
            Logger.debug("test", "RoundSketchImageView: drawByXferModeInStoreBanner()");
        } else {
            if( Build.VERSION.SDK_INT <= 19 ) {
                if (clipPath != null) {
                    canvas.clipPath(clipPath);
                }
            }
            super.onDraw(canvas);
            if( Build.VERSION.SDK_INT > 19 ){
                if (clipPath != null) {
                    canvas.drawPath(clipPath, paint);
                }
            }
        }
    }

    /**
     * The path is rebuilt only when radius is non-zero at the time the size changes, so setRadius
     * has to come before the first layout. With radius 0, clipPath stays null and onDraw draws
     * square corners.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if( radius != 0 ) {
            if(clipPath == null){
                clipPath = new Path();
                clipRect = new RectF();
            }
            clipPath.reset();
            clipRect.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        }
    }

    /**
     * Dropping the cache and the mask here makes the next banner draw rebuild both from the
     * current drawable and size.
     */
    @Override
    public void invalidate() {
        // 重绘时丢弃 banner 的缓存位图
        if( isStoreBanner ){
            cachedBitmapRef = null;
            if( sourceBitmap != null ) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        }
        super.invalidate();
    }

    //是否是商店 banner 用的ImageView
    public void setIsStoreBanner( boolean isStoreBanner ){
        this.isStoreBanner =isStoreBanner;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * The cache is reused while the weak reference still holds a bitmap that has not been
     * recycled. On a rebuild, the drawable is drawn with the padding offset and the image matrix,
     * as ImageView itself draws it. The mask is then drawn on top with DST_IN, which keeps the
     * image only where the mask is opaque.
     */
    private void drawByXferMode(Canvas canvas) {
        Bitmap cache = cachedBitmapRef == null ? null : cachedBitmapRef.get();
        // 宽高为 0 时不做遮罩运算，也不生成缓存位图
        if (getWidth() > 0 && getHeight() > 0) {
            if (cache == null || cache.isRecycled()) {
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    cache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas cacheCanvas = new Canvas(cache);

                    int saveCount = cacheCanvas.save();
                    cacheCanvas.translate(getPaddingLeft(), getPaddingTop());
                    cacheCanvas.concat(getImageMatrix());
                    drawable.draw(cacheCanvas);
                    cacheCanvas.restoreToCount(saveCount);
                    if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                        sourceBitmap = getBitmap();
                    }
                    // reset also clears the anti-aliasing set on attach. Filtering is off because
                    // the mask is drawn at exactly the view's size.
                    paint.reset();
                    paint.setFilterBitmap(false);
                    paint.setXfermode(xferMode);
                    cacheCanvas.drawBitmap(sourceBitmap, 0, 0, paint);
                    //输出的时候 将Xfermode关闭，不然会对其他图片产生影响
                    paint.setXfermode(null);
                    canvas.drawBitmap(cache, 0.0f, 0.0f, null);
                    cachedBitmapRef = new WeakReference<Bitmap>(cache);
                }
            }
            if (cache != null) {
                paint.setXfermode(null);
                canvas.drawBitmap(cache, 0.0F, 0.0F, paint);
            }
        }
    }

    /**
     * Builds a mask the size of the view: an opaque black rounded rectangle with the current
     * radius on a transparent bitmap. Width and height must be above zero, because
     * Bitmap.createBitmap rejects zero sizes; drawByXferMode checks this before calling.
     */
    public Bitmap getBitmap() {
        Bitmap sourceBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sourceBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        RectF fromRect = new RectF(0, 0, getWidth(), getHeight());
        //这里设置为与背景的圆角一样
        canvas.drawRoundRect(fromRect, radius, radius, paint);
        return sourceBitmap;
    }

}

/*
 * Draws a screen-wide strip, as tall as a downward indicator bitmap, whose horizontal position
 * marks the selected cell in a row of cells each barHeight wide. setIndex jumps by whole cells and
 * shiftBy nudges by pixels, both moving offsetX and the two side rectangles together. With a
 * background from setBg, the indicator is cut out of a flipped copy of it and the sides get the
 * mask color; otherwise only the indicator is drawn, partly transparent.
 */
package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ox.component.AppContextHolder;
import com.melbera.camera.R;
import com.melbera.camera.image.util.ImageUtils;

public class StickerIndicatorView extends View {
	/**
	 * Read from the application context when the class loads and used as the horizontal step
	 * between cells.
	 */
	public static final float barHeight = AppContextHolder.getAppContext().getResources().getDimension(R.dimen.image_eidt_emoji_bar_height);
	private RectF leftRect;
	private RectF rightRect;
	private Bitmap indicatorBitmap;
	private PorterDuffXfermode xfermode;
	private int height;
	private int indicatorWidth;
	private Bitmap flippedBitmap;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	private Rect srcRect;
	private Rect bounds;
	private int currentIndex;
	private float offsetX;
	public StickerIndicatorView(Context context) {
		this(context, null);
	}
	
	public StickerIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StickerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setStyle(Paint.Style.FILL);
		int color = getResources().getColor(R.color.white_top_mask_color);
		paint.setColor(color);
		indicatorBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.indicator_down);
		height = indicatorBitmap.getHeight();
		indicatorWidth = indicatorBitmap.getWidth();
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		bounds = new Rect(0, 0, ImageUtils.screenWidth, height);
		currentIndex = 0;
		// Centers the indicator in the first cell; the width is halved in integer math, so with
		// barHeight 48 and a 21-pixel bitmap the offset is 24 - 10 = 14.
		offsetX = barHeight/2 - indicatorWidth/2;
		leftRect = new RectF(0,0,offsetX,height);
		rightRect = new RectF(offsetX+indicatorWidth,0,ImageUtils.screenWidth,height);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(ImageUtils.screenWidth, height);
	}
	
	public void setIndex(int index){
		if(index != currentIndex){
			// Moves by whole cells relative to the current index: going from 0 to 3 with barHeight
			// 48 adds 144 pixels.
			offsetX += barHeight*(index - currentIndex);
			leftRect.set(0,0,offsetX,height);
			rightRect.set(offsetX+indicatorWidth,0,ImageUtils.screenWidth,height);
			currentIndex = index;
			invalidate();
		}
	}
	
	public void shiftBy(float offset){
		offsetX += offset;
		leftRect.set(0,0,offsetX,height);
		rightRect.set(offsetX+indicatorWidth,0,ImageUtils.screenWidth,height);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(flippedBitmap != null){
			// the indicator shape masks the flipped background, the rest is covered by the mask color
			canvas.drawBitmap(flippedBitmap, srcRect, bounds, paint);
			paint.setXfermode(xfermode);
			canvas.drawBitmap(indicatorBitmap, offsetX, 0, paint);
			paint.setXfermode(null);
			canvas.drawRect(leftRect, paint);
			canvas.drawRect(rightRect, paint);
		}else{
			int maskColor = paint.getColor();
			// 204 of 255 is about 80 percent opacity; setColor afterwards restores the original
			// alpha for the next draw.
			paint.setAlpha(204);
			canvas.drawBitmap(indicatorBitmap, offsetX, 0, paint);
			paint.setColor(maskColor);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Recycles the flipped copy and nulls it, so a later draw falls back to the plain
		// indicator until setBg is called again.
		if(flippedBitmap != null && !flippedBitmap.isRecycled()){
			flippedBitmap.recycle();
		}
		flippedBitmap = null;
	}
	
	public void setBg(Bitmap bitmap){
		if(bitmap!=null && !(bitmap.isRecycled())){
			Matrix matrix = new Matrix();
			matrix.setScale(1f, -1f);
			flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			// srcRect is fixed on the first call to the top height rows of the flipped copy, which
			// are the bottom rows of the source; later backgrounds reuse it.
			if(srcRect == null){
				srcRect = new Rect(0,0,flippedBitmap.getWidth(),height);
			}
			invalidate();
		}
	}
}

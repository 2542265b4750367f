/*
 * A text sticker: the private constructor renders the text once, in white at 24dp with the given
 * typeface or the default, into a bitmap cropped to the text's bounds, and that bitmap is shown
 * instead of a cached image. Frame, rotation and touch editing come from EmojiModel. play and
 * pause only change a playing flag and tell the listener when it changes, and the sticker reports
 * a single frame with zero frame time.
 */
package com.melbera.camera.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.melbera.camera.widget.font.FontType;
import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;

/**
 * A text sticker: the text drawn once into a bitmap, shown as a single still frame.
 */
public class StickerModel extends EmojiModel {

    public interface StickerModelListener {
        void onModelChanged();
    }

    /**
     * Rendered once in the constructor; the text is never redrawn.
     */
    private final Bitmap textBitmap;
    private StickerModelListener listener;
    private boolean playing;

    public StickerModel(float centerX, float centerY, String text) {
        this(centerX, centerY, text, null);
    }

    /** Centred in bound. */
    public StickerModel(RectF bound, String text) {
        this(bound.centerX(), bound.centerY(), text, null);
    }

    public StickerModel(String text, RectF frame, float rotation) {
        this(frame, rotation, text, null);
    }

    public StickerModel(FontType fontType, RectF frame, float rotation, String text) {
        this(frame, rotation, text, fontType.getTypeface());
    }

    private StickerModel(RectF frame, float rotation, String text, Typeface typeface) {
        this(frame.centerX(), frame.centerY(), text, typeface);
        // The given frame overwrites the text-sized one, so its shape wins even when it differs
        // from the text's.
        this.frame.set(frame);
        setRotation(rotation);
    }

    private StickerModel(float centerX, float centerY, String text, Typeface typeface) {
        super(centerX, centerY, new EmojiBean(text, null));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(Color.WHITE);
        paint.setTextSize(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 24));
        Rect bounds = new Rect();
        // text must not be null; its length is read here.
        paint.getTextBounds(text, 0, text.length(), bounds);
        // At least 1x1, because createBitmap rejects a zero size, which an empty or blank text
        // would give.
        textBitmap = Bitmap.createBitmap(Math.max(1, bounds.width()), Math.max(1, bounds.height()),
                Bitmap.Config.ARGB_8888);
        // Drawing at minus the bounds' left and top puts the text's top-left at the bitmap's
        // origin; top is negative above the baseline, so the baseline lands at y = -top.
        new Canvas(textBitmap).drawText(text, -bounds.left, -bounds.top, paint);
        frame.set(centerX - textBitmap.getWidth() / 2f, centerY - textBitmap.getHeight() / 2f,
                centerX + textBitmap.getWidth() / 2f, centerY + textBitmap.getHeight() / 2f);
    }

    public void setListener(StickerModelListener listener) {
        this.listener = listener;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public Bitmap getDisplayBitmap() {
        return textBitmap;
    }

    /** A still sticker has one frame. */
    public int getDuration() {
        return 1;
    }

    public float getFrameTime() {
        return 0;
    }

    public Bitmap getFrameBitmap(int frame) {
        return textBitmap;
    }

    public void play() {
        setPlaying(true);
    }

    public void pause() {
        setPlaying(false);
    }

    private void setPlaying(boolean playing) {
        // Only a real change notifies, so calling play twice in a row sends one notification.
        if (this.playing != playing) {
            this.playing = playing;
            if (listener != null) {
                listener.onModelChanged();
            }
        }
    }
}

/*
 * Keeps a text and a Paint holding its colour, size, typeface and shadow; each setter changes one
 * of them and calls render, which redraws the text into a bitmap just large enough for it and
 * resizes the inherited frame around its old centre.
 */
package com.melbera.camera.ui.stash.container.module;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.melbera.camera.model.EmojiBean;
import com.melbera.camera.model.EmojiModel;

/**
 * A text layer: the text drawn into a bitmap in its colour, size, shadow and typeface; its frame
 * keeps its centre when the text or style changes.
 */
public class TextItem extends EmojiModel {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private String fontName;
    private int shadowDx, shadowDy, shadowColor;
    private Bitmap bitmap;

    public TextItem(String text, float x, float y, int color) {
        super(x, y, new EmojiBean(text, null));
        this.text = text;
        paint.setColor(color);
        // The starting text size is four times the inherited handle radius.
        paint.setTextSize(4 * handleRadius);
        render();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public Bitmap getDisplayBitmap() {
        return bitmap;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        render();
    }

    public void setShadowOffset(int dx, int dy) {
        shadowDx = dx;
        shadowDy = dy;
        // The paint takes shadow offsets and colour in one call, so the stored colour is reapplied
        // to carry the new offsets.
        setTextStyle(shadowColor);
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
        render();
    }

    /** A shadow of this colour under the text; 0 draws none. */
    public void setTextStyle(int shadowColor) {
        this.shadowColor = shadowColor;
        // A non-zero colour gets a shadow of radius 1 at the stored offsets; colour 0 gives radius
        // 0, which removes the shadow layer.
        paint.setShadowLayer(shadowColor == 0 ? 0 : 1, shadowDx, shadowDy, shadowColor);
        render();
    }

    public void setTypeface(Typeface typeface, String fontName) {
        paint.setTypeface(typeface);
        this.fontName = fontName;
        render();
    }

    public String getFontName() {
        return fontName;
    }

    private void render() {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // getTextBounds measures the glyphs from the baseline origin, with top negative; drawing
        // at pad minus left and pad minus top puts them pad pixels in. With bounds left 2, top
        // -30, 100 by 38 and a shadow of 3,4, pad is 9, the bitmap 118 by 56 and the text is drawn
        // at 7,39; empty text with no shadow still yields a 4 by 4 bitmap.
        int pad = Math.abs(shadowDx) + Math.abs(shadowDy) + 2;
        bitmap = Bitmap.createBitmap(bounds.width() + 2 * pad, bounds.height() + 2 * pad, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, pad - bounds.left, pad - bounds.top, paint);
        float cx = frame.centerX(), cy = frame.centerY();
        // With centre 500,300 and that bitmap, the frame becomes 441,272 to 559,328.
        frame.set(cx - bitmap.getWidth() / 2f, cy - bitmap.getHeight() / 2f, cx + bitmap.getWidth() / 2f, cy + bitmap.getHeight() / 2f);
    }
}

/*
 * A process-wide map from file path to decoded bitmap, filled lazily, with every access
 * synchronized on the single instance.
 */
package com.melbera.camera.image.emoji;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Decoded sticker images by file path, shared by the stickers on the canvas.
 */
public class EmojiCache {
    private static final EmojiCache INSTANCE = new EmojiCache();
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public static EmojiCache getInstance() {
        return INSTANCE;
    }

    public synchronized Bitmap get(String path) {
        Bitmap bitmap = bitmaps.get(path);
        // A failed decode or a null path is not stored, so the next call tries again; entries stay
        // until clear, which empties the map without recycling the bitmaps.
        if (bitmap == null && path != null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                bitmaps.put(path, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized void clear() {
        bitmaps.clear();
    }
}

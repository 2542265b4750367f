/*
 * Holds one sticker placed on an editing canvas: an unrotated frame rectangle in screen pixels, a
 * rotation in degrees about the frame's centre and a mirror factor per axis, with the image read
 * from EmojiCache by the bean's path. Touch code moves the frame, drags single edges, or rotates
 * and scales it around its centre; scaleFrame and the four resize methods refuse changes that
 * would leave the frame under four handle radii. getBounds and getMatrix derive the rotated box
 * and the drawing turn from the same frame and rotation. adjustToFit makes the frame follow the
 * image's matrix between calls, with baseMatrix as the last matrix seen, which release clears.
 */
package com.melbera.camera.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.melbera.camera.image.emoji.EmojiCache;
import com.melbera.camera.ui.stash.container.module.ContainerItem;
import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;

/**
 * A sticker image on the canvas: a frame in screen coordinates, a rotation about the frame's
 * centre and a mirror scale per axis.
 */
public class EmojiModel implements ContainerItem {
    /** Radius of the touch handles on the frame's corners and edges, in pixels. */
    public static final float handleRadius = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 12);

    /** Colour adjustment of a layer: hue rotation, saturation, contrast scale and transparency. */
    public static class ColorAdjustment {
        public float brightness, saturation, contrast, alpha;

        public ColorAdjustment(float brightness, float saturation, float contrast, float alpha) {
            set(brightness, saturation, contrast, alpha);
        }

        /**
         * Copies the four values, so later changes to other do not reach this instance.
         */
        public ColorAdjustment(ColorAdjustment other) {
            set(other);
        }

        public void set(float brightness, float saturation, float contrast, float alpha) {
            this.brightness = brightness;
            this.saturation = saturation;
            this.contrast = contrast;
            this.alpha = alpha;
        }

        public void set(ColorAdjustment other) {
            set(other.brightness, other.saturation, other.contrast, other.alpha);
        }
    }

    private final EmojiBean bean;
    protected RectF frame;
    private float rotation;
    /**
     * Set by flip and only stored and reported; the frame itself is never mirrored here.
     */
    private float scaleX = 1f, scaleY = 1f;
    private boolean touched;
    /**
     * Reused by every getMatrix call, so a caller holding the returned matrix sees it overwritten
     * by the next call.
     */
    private final Matrix matrix = new Matrix();
    /**
     * The image matrix seen at the previous adjustToFit call; null before the first call and after
     * release, which makes the next adjustToFit take a new baseline instead of moving the frame.
     */
    private Matrix baseMatrix;

    public EmojiModel(float centerX, float centerY, EmojiBean bean) {
        this.bean = bean;
        Bitmap bitmap = getDisplayBitmap();
        // Without a bitmap the frame is a square eight handle radii across; with a 24px radius
        // that is 192px, twice the 96px minimum kept by scaleFrame and the resizes.
        float half = 4 * handleRadius;
        // Half the bitmap size on each side, so the frame is centred on the given point at the
        // image's natural pixel size.
        float halfW = bitmap != null ? bitmap.getWidth() / 2f : half;
        float halfH = bitmap != null ? bitmap.getHeight() / 2f : half;
        frame = new RectF(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
    }

    /** Centred in bound. */
    public EmojiModel(RectF bound, EmojiBean bean) {
        this(bound.centerX(), bound.centerY(), bean);
    }

    public EmojiModel(RectF frame, EmojiBean bean, float rotation) {
        this(frame.centerX(), frame.centerY(), bean);
        // Copies the values over the bitmap-sized frame, so the given frame wins and the caller's
        // RectF is not shared.
        this.frame.set(frame);
        this.rotation = rotation;
    }

    public EmojiBean getBean() {
        return bean;
    }

    /** Scales the frame about its centre by the matrix's scale (the image's present zoom). */
    public void applyMatrix(Matrix imageMatrix) {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // Only the X scale entry is read, which equals the zoom only while the matrix has no
        // rotation or skew; it scales the present frame, so two calls with a 2x matrix give 4x,
        // and scaleFrame may refuse it.
        scaleFrame(values[Matrix.MSCALE_X]);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public RectF getBounds() {
        // A rotated copy of the frame is mapped to its axis-aligned box; a 100x50 frame at 90
        // degrees gives a 50x100 box with the same centre, while the frame itself is left
        // unchanged.
        RectF bounds = new RectF(frame);
        Matrix rotate = new Matrix();
        rotate.setRotate(rotation, frame.centerX(), frame.centerY());
        rotate.mapRect(bounds);
        return bounds;
    }

    @Override
    public Bitmap getDisplayBitmap() {
        return bean == null ? null : EmojiCache.getInstance().get(bean.getPath());
    }

    @Override
    public void release() {
        baseMatrix = null;
    }

    @Override
    public RectF getFrame() {
        return frame;
    }

    private RectF handleAt(float x, float y) {
        // A square of side twice handleRadius centred on the point, taken on the unrotated frame,
        // so the handle boxes do not include the rotation.
        return new RectF(x - handleRadius, y - handleRadius, x + handleRadius, y + handleRadius);
    }

    @Override
    public RectF getRotateHandle() {
        return handleAt(frame.right, frame.bottom);
    }

    @Override
    public RectF getSettingHandle() {
        return handleAt(frame.left, frame.bottom);
    }

    @Override
    public RectF getCloseHandle() {
        return handleAt(frame.left, frame.top);
    }

    @Override
    public RectF getLeftHandle() {
        return handleAt(frame.left, frame.centerY());
    }

    @Override
    public RectF getRightHandle() {
        return handleAt(frame.right, frame.centerY());
    }

    @Override
    public RectF getTopHandle() {
        return handleAt(frame.centerX(), frame.top);
    }

    @Override
    public RectF getBottomHandle() {
        return handleAt(frame.centerX(), frame.bottom);
    }

    @Override
    public Matrix getMatrix() {
        // Rebuilt from the present frame and rotation on each call; it turns by minus the
        // rotation, the opposite direction to the turn getBounds applies.
        matrix.setRotate(-rotation, frame.centerX(), frame.centerY());
        return matrix;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void rotateBy(float theta) {
        // Angles add up without wrapping, so 350 plus 20 gives 370.
        rotation += theta;
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    @Override
    public void flip(boolean horizontal, float scale) {
        // Sets the factor outright rather than toggling it; the other axis keeps its value.
        if (horizontal) {
            scaleX = scale;
        } else {
            scaleY = scale;
        }
    }

    @Override
    public boolean isTouched() {
        return touched;
    }

    @Override
    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    @Override
    public void moveFrame(float dx, float dy) {
        frame.offset(dx, dy);
    }

    /** Rejected when the frame would get narrower than two handles. */
    @Override
    public void scaleFrame(float s) {
        RectF scaled = new RectF();
        Matrix scale = new Matrix();
        scale.setScale(s, s, frame.centerX(), frame.centerY());
        // Scales a copy about the centre, e.g. s = 0.5 turns a 200x100 frame into 100x50 with the
        // same centre.
        scale.mapRect(scaled, frame);
        // Only the width is checked: with a 24px radius the 200x100 frame at s = 0.4 (80 wide) is
        // refused, while at 0.5 it is accepted although its height drops to 50. An accepted scale
        // replaces the frame object, so a RectF obtained earlier from getFrame goes stale.
        if (scaled.width() >= 4 * handleRadius) {
            frame = scaled;
        }
    }

    @Override
    public void scaleToRect(RectF rect, float scale) {
        Matrix m = new Matrix();
        m.setScale(scale, scale, frame.centerX(), frame.centerY());
        // Scales rect about the old frame's centre, not rect's: with the centre at (50,50), rect
        // (0,0,10,10) and scale 2 the frame becomes (-50,-50,-30,-30). No minimum size is kept
        // here.
        m.mapRect(frame, rect);
    }

    @Override
    public void translateFrame(RectF rect, float offsetX, float offsetY) {
        frame.set(rect);
        // Takes rect shifted back by the offset, e.g. rect left 120 with offsetX 20 gives left
        // 100.
        frame.offset(-offsetX, -offsetY);
    }

    /** Moves and scales the frame with the image's matrix changes since the previous call. */
    @Override
    public void adjustToFit(RectF preRect, RectF rect, Matrix imageMatrix, Matrix outMatrix, RectF offset) {
        if (baseMatrix != null) {
            Matrix delta = new Matrix();
            // delta maps a point back through the previous image matrix and then through the
            // present one, so it holds only the change since the last call; e.g. going from scale
            // 1 to scale 2 with a zero offset turns (10,10,20,20) into (20,20,40,40).
            baseMatrix.invert(delta);
            delta.postConcat(imageMatrix);
            RectF local = new RectF(frame);
            // The frame is moved into the space whose origin is offset's top-left before mapping
            // and moved back afterwards, so the change applies relative to that origin.
            local.offset(-offset.left, -offset.top);
            delta.mapRect(local);
            local.offset(offset.left, offset.top);
            frame = local;
            outMatrix.set(delta);
        } else {
            baseMatrix = new Matrix();
            outMatrix.reset();
        }
        // The baseline is updated on every call, so the next call moves the frame only by the
        // change after this one.
        baseMatrix.set(imageMatrix);
    }

    @Override
    public void rotateAndScale(float x1, float y1, float x2, float y2) {
        float cx = frame.centerX();
        float cy = frame.centerY();
        double d1 = Math.hypot(x1 - cx, y1 - cy);
        // A touch on the exact centre gives no distance to divide by, so the gesture is ignored.
        if (d1 == 0) {
            return;
        }
        // The ratio of the new to the old distance from the centre gives the scale and the
        // difference of their angles gives the turn; with the centre at (0,0), moving from (10,0)
        // to (0,20) scales by 2 and rotates by +90 degrees. Since scaleFrame keeps the centre,
        // both parts use the same centre, and the turn still applies when scaleFrame refuses the
        // scale.
        scaleFrame((float) (Math.hypot(x2 - cx, y2 - cy) / d1));
        rotateBy((float) Math.toDegrees(Math.atan2(y2 - cy, x2 - cx) - Math.atan2(y1 - cy, x1 - cx)));
    }

    @Override
    public void resizeLeft(float delta) {
        // The opposite edge stays put, so the centre shifts; with a 24px radius a 120px-wide frame
        // refuses resizeLeft(30), which would leave 90px.
        if (frame.right - (frame.left + delta) >= 4 * handleRadius) {
            frame.left += delta;
        }
    }

    @Override
    public void resizeRight(float delta) {
        if (frame.right + delta - frame.left >= 4 * handleRadius) {
            frame.right += delta;
        }
    }

    @Override
    public void resizeTop(float delta) {
        if (frame.bottom - (frame.top + delta) >= 4 * handleRadius) {
            frame.top += delta;
        }
    }

    @Override
    public void resizeBottom(float delta) {
        if (frame.bottom + delta - frame.top >= 4 * handleRadius) {
            frame.bottom += delta;
        }
    }
}

/*
 * Keeps a movable four-corner quad for one eye decoration image inside a frame, draws its outline,
 * corner dots, close button and edge bars, and answers hit tests for its body, corner handles and
 * edge bands. Each edit except transform builds candidate corners, keeps them only if isInBounds
 * passes, then calls updateHandles so the edge bars, close-icon bounds and centroid follow the
 * corners. Corner drags, rotation, transform and restore also refresh the unit side and top
 * directions that the stretch methods move along. Matrices passed to transform are accumulated
 * separately, and EditState snapshots store corners with that product undone, so undo and redo
 * land correctly after later view changes.
 */
package com.melbera.camera.ui.makeup.eyedecoration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.image.collage.geometry.GeometryUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Stack;

/**
 * Editable quad for an eye decoration image: corner and edge handles, hit testing,
 * and undo / redo of its placement.
 */
public class EyeDecorationEditor {

    /**
     * Converted from dp once, when the class is initialised; a new decoration starts this many
     * pixels wide, and its height follows the bitmap's aspect ratio.
     */
    public static final int baseImageWidth = DisplayUtils.dpToPx(100.0F);
    /**
     * Half the side of the square touch target that each corner handle getter returns.
     */
    public static final float handleTouchRadius = DisplayUtils.dpToPx(15.0F);
    public static final float handleDotRadius = DisplayUtils.dpToPx(6.0F);
    public static final float frameMargin = DisplayUtils.dpToPx(12.0F);
    public static final float borderWidth = DisplayUtils.dpToPx(2.0F);
    public static final float crossStrokeWidth = DisplayUtils.dpToPx(3.0F);
    /**
     * Half the thickness of the band around each edge bar that counts as an edge hit.
     */
    public static final float hitAreaWidth = DisplayUtils.dpToPx(10.0F);
    public static final float thinStrokeWidth = DisplayUtils.dpToPx(1.0F);
    public static final float midStrokeWidth = DisplayUtils.dpToPx(1.5F);
    /**
     * isInBounds requires the quad's bounding box to overlap the frame rectangle inset by this
     * margin on every side.
     */
    public static final float outOfBoundsMargin = DisplayUtils.dpToPx(40.0F);

    /**
     * Only its width and height are read, so placement and bounds checks treat the frame as
     * spanning 0 to width and 0 to height.
     */
    public RectF frameBounds;

    private Context context;
    private ImageSource imageSource;
    private int index;
    private Bitmap bitmap;
    /**
     * Eight floats as x, y pairs: index 0-1 is the top-left corner, 2-3 top-right, 4-5
     * bottom-right and 6-7 bottom-left, giving a clockwise loop on screen in the starting layout.
     */
    private float[] cornerPoints;
    /**
     * Polygon centroid of the corners, recomputed by updateHandles; scale and rotate pivot on it.
     */
    private float[] centerPoint;
    private float rotation;
    private Paint strokePaint;
    private Paint fillPaint;
    private Drawable closeIcon;
    private int buttonSize;
    /**
     * Reused by every edit and by EditState; each user resets or overwrites it first, so no value
     * carries over between calls.
     */
    private Matrix scratchMatrix;
    /**
     * Product of every matrix passed to transform; no other edit changes it, and EditState inverts
     * it when saving and applies it when reading back.
     */
    private Matrix transformMatrix;
    /**
     * One rect shared by all four handle getters, so each call overwrites the rect that the
     * previous call returned.
     */
    private RectF handleRect;
    /**
     * Each edge array holds x1, y1, x2, y2 for the middle half of that side, as set by
     * setEdgePoints.
     */
    private float[] leftEdge;
    private float[] rightEdge;
    private float[] topEdge;
    private float[] bottomEdge;
    /**
     * Unit vectors from one pair of opposite edge midpoints to the other; sideDirection always has
     * x >= 0 and topDirection always has y >= 0.
     */
    private double[] sideDirection;
    private double[] topDirection;
    /**
     * Starts at 0.8; in this class only setScale changes it and only getScale reads it.
     */
    private float scale;
    /**
     * Both stacks stay null until the first push; every reader checks for null first.
     */
    private Stack<EyeDecorationEditor.EditState> undoStack;
    private Stack<EyeDecorationEditor.EditState> redoStack;
    private Path hitPath;
    private List<EyeDecorationEditor> siblings;
    private int layerIndex;
    private String tag;

    /**
     * The bitmap is decoded here only to read its size, so the image source has to yield a
     * decodable image.
     */
    public EyeDecorationEditor(Context context, ImageSource imageSource, RectF frameBounds, int styleId, int index) {
        this.sideDirection = new double[2];
        this.topDirection = new double[2];
        this.scale = 0.8F;
        this.hitPath = new Path();
        this.context = context;
        this.index = index;
        this.imageSource = imageSource;
        this.frameBounds = frameBounds;
        this.bitmap = this.imageSource.decodeBitmap();
        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();
        float baseWidth = baseImageWidth;
        // Example: a 200 x 100 bitmap with baseWidth 300 px gives baseHeight 100 * 300 / 200 =
        // 150.
        float baseHeight = height * (1.0F * baseWidth) / width;
        // centered in the frame, shifted left by half a width per index
        float left = (frameBounds.width() - baseWidth) * 0.5F - this.index * baseWidth * 0.5F;
        float top = (frameBounds.height() - baseHeight) * 0.5F;
        // With a 1080 x 1920 frame, index 0 puts the left edge at (1080 - 300) / 2 = 390; index 1
        // shifts it a further 150 to 240.
        this.cornerPoints = new float[]{left, top, baseWidth + left, top, baseWidth + left, baseHeight + top, left, baseHeight + top};
        this.scratchMatrix = new Matrix();
        this.transformMatrix = new Matrix();
        this.handleRect = new RectF();
        this.leftEdge = new float[4];
        this.rightEdge = new float[4];
        this.topEdge = new float[4];
        this.bottomEdge = new float[4];
        this.centerPoint = new float[2];
        this.rotation = 0.0F;
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setStrokeWidth(thinStrokeWidth);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(AppContextHolder.getAppContext().getResources().getColor(R.color.accent_color));
        this.buttonSize = this.context.getResources().getDimensionPixelSize(R.dimen.image_edit_operation_button_size);
        this.closeIcon = this.context.getResources().getDrawable(R.drawable.close_emoji);
        // Square of side 2 * buttonSize centred on the top-right corner; updateHandles repeats
        // this after every change to the corners.
        this.closeIcon.setBounds((int) this.cornerPoints[2] - this.buttonSize, (int) this.cornerPoints[3] - this.buttonSize, (int) this.cornerPoints[2] + this.buttonSize, (int) this.cornerPoints[3] + this.buttonSize);
        // updateHandles must run first, because the directions are built from the edge arrays it
        // fills.
        this.updateHandles();
        this.updateEdgeDirections(true, true);
    }

    public EyeDecorationEditor(Context context, int resId, RectF frameBounds, int styleId, int index) {
        this(context, new EyeDecorationEditor.ImageSource(resId), frameBounds, styleId, index);
    }

    public EyeDecorationEditor(Context context, String filePath, RectF frameBounds, int styleId, int index) {
        this(context, new EyeDecorationEditor.ImageSource(filePath), frameBounds, styleId, index);
    }

    /**
     * previewOnly draws the outline and four filled dots; otherwise the top-right dot gives way to
     * the close icon, every corner also gets a stroked ring, and the four edge bars are drawn.
     */
    public void draw(Canvas canvas, boolean previewOnly) {
        // Style and width are reset because the previous call may have left the shared paint in
        // FILL mode at the bar width.
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(thinStrokeWidth);
        canvas.drawPath(this.buildPath(this.cornerPoints), this.strokePaint);
        canvas.drawCircle(this.cornerPoints[0], this.cornerPoints[1], handleDotRadius, this.fillPaint);
        canvas.drawCircle(this.cornerPoints[4], this.cornerPoints[5], handleDotRadius, this.fillPaint);
        canvas.drawCircle(this.cornerPoints[6], this.cornerPoints[7], handleDotRadius, this.fillPaint);
        if (!previewOnly) {
            this.closeIcon.draw(canvas);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setStrokeWidth(midStrokeWidth);
            canvas.drawCircle(this.cornerPoints[0], this.cornerPoints[1], handleDotRadius, this.strokePaint);
            canvas.drawCircle(this.cornerPoints[2], this.cornerPoints[3], handleDotRadius, this.strokePaint);
            canvas.drawCircle(this.cornerPoints[4], this.cornerPoints[5], handleDotRadius, this.strokePaint);
            canvas.drawCircle(this.cornerPoints[6], this.cornerPoints[7], handleDotRadius, this.strokePaint);
            this.strokePaint.setStyle(Paint.Style.FILL);
            // The round cap set here stays on the paint for later outline and ring strokes.
            this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
            this.strokePaint.setStrokeWidth(crossStrokeWidth);
            canvas.drawLine(this.leftEdge[0], this.leftEdge[1], this.leftEdge[2], this.leftEdge[3], this.strokePaint);
            canvas.drawLine(this.rightEdge[0], this.rightEdge[1], this.rightEdge[2], this.rightEdge[3], this.strokePaint);
            canvas.drawLine(this.topEdge[0], this.topEdge[1], this.topEdge[2], this.topEdge[3], this.strokePaint);
            canvas.drawLine(this.bottomEdge[0], this.bottomEdge[1], this.bottomEdge[2], this.bottomEdge[3], this.strokePaint);
        } else {
            // In preview the fourth corner gets a filled dot, as no close icon covers it.
            canvas.drawCircle(this.cornerPoints[2], this.cornerPoints[3], handleDotRadius, this.fillPaint);
        }

    }

    /**
     * Maps the corners in place (the array reference stays the same) and skips the bounds check,
     * so the result may lie outside the frame.
     */
    public void transform(Matrix matrix) {
        matrix.mapPoints(this.cornerPoints);
        // postConcat accumulates every matrix applied so far, matching what the corners hold.
        // EditState inverts exactly this matrix when saving and reapplies it when restoring.
        this.transformMatrix.postConcat(matrix);
        this.updateHandles();
        this.updateEdgeDirections(true, true);
    }

    /**
     * Edge directions are not refreshed, because a translation does not turn the edges.
     */
    public void translate(float dx, float dy) {
        float[] points = new float[8];
        this.scratchMatrix.reset();
        this.scratchMatrix.setTranslate(dx, dy);
        // The candidate goes into a new array; on acceptance the field points to it, so arrays
        // fetched earlier from getCornerPoints keep the old corners.
        this.scratchMatrix.mapPoints(points, this.cornerPoints);
        if (this.isInBounds(points)) {
            this.cornerPoints = points;
            this.updateHandles();
        }

    }

    /**
     * Uniform scale about the centroid. Example: factor 2 about (100, 100) moves a corner at (80,
     * 90) to (60, 80), and the centroid stays put.
     */
    public void scale(float factor) {
        this.scratchMatrix.reset();
        this.scratchMatrix.setScale(factor, factor, this.centerPoint[0], this.centerPoint[1]);
        float[] points = new float[8];
        this.scratchMatrix.mapPoints(points, this.cornerPoints);
        if (this.isInBounds(points)) {
            this.cornerPoints = points;
            this.updateHandles();
        }
    }

    /**
     * Scales by how much further from the centroid the touch ended than it began, and rotates by
     * the change in its angle about the centroid.
     */
    public void alignToPoints(float fromX, float fromY, float toX, float toY) {
        float centerX = this.centerPoint[0];
        float centerY = this.centerPoint[1];
        float fromDx = fromX - centerX;
        float fromDy = fromY - centerY;
        float toDx = toX - centerX;
        float toDy = toY - centerY;
        // Example: a touch 50 px from the centre that moves to 100 px gives ratio 2; a start
        // exactly on the centre makes the denominator zero.
        float ratio = (float) (Math.sqrt(toDx * toDx + toDy * toDy) / Math.sqrt(fromDx * fromDx + fromDy * fromDy));
        double fromAngle = GeometryUtils.angleBetween(centerX, centerY, fromX, fromY, centerX + 1.0F, centerY);
        double toAngle = GeometryUtils.angleBetween(centerX, centerY, toX, toY, centerX + 1.0F, centerY);
        int fromQuadrant = GeometryUtils.quadrant(fromDx, fromDy);
        int toQuadrant = GeometryUtils.quadrant(toDx, toDy);
        // angles in quadrants 1 and 2 are taken as negative
        double delta = (toQuadrant != 1 && toQuadrant != 2 ? toAngle : -toAngle)
                - (fromQuadrant != 1 && fromQuadrant != 2 ? fromAngle : -fromAngle);
        // The two steps are bounds-checked separately, so a rejected scale still lets the rotation
        // go ahead; rotate reads the angle as degrees.
        this.scale(ratio);
        this.rotate((float) delta);
    }

    public void moveTopLeft(float x, float y) {
        float[] points = new float[8];
        this.scratchMatrix.reset();
        // Mapping through the reset identity matrix simply copies the corners into the candidate
        // array.
        this.scratchMatrix.mapPoints(points, this.cornerPoints);
        points[0] = x;
        points[1] = y;
        if (this.isInBounds(points)) {
            this.centerPoint = computeCentroid(points);
            this.scratchMatrix.reset();
            // The accepted candidate is copied back into the existing array, so unlike translate,
            // scale and rotate, a corner drag keeps the array reference that getCornerPoints
            // returned.
            this.scratchMatrix.mapPoints(this.cornerPoints, points);
            this.updateHandles();
            // Dragging one corner can turn its two adjacent edges, so both directions are
            // refreshed.
            this.updateEdgeDirections(true, true);
        }
    }

    public void moveBottomLeft(float x, float y) {
        float[] points = new float[8];
        this.scratchMatrix.reset();
        this.scratchMatrix.mapPoints(points, this.cornerPoints);
        points[6] = x;
        points[7] = y;
        if (this.isInBounds(points)) {
            this.centerPoint = computeCentroid(points);
            this.scratchMatrix.reset();
            this.scratchMatrix.mapPoints(this.cornerPoints, points);
            this.updateHandles();
            this.updateEdgeDirections(true, true);
        }
    }

    public void moveTopRight(float x, float y) {
        float[] points = new float[8];
        this.scratchMatrix.reset();
        this.scratchMatrix.mapPoints(points, this.cornerPoints);
        points[2] = x;
        points[3] = y;
        if (this.isInBounds(points)) {
            this.centerPoint = computeCentroid(points);
            this.scratchMatrix.reset();
            this.scratchMatrix.mapPoints(this.cornerPoints, points);
            this.updateHandles();
            this.updateEdgeDirections(true, true);
        }
    }

    public void moveBottomRight(float x, float y) {
        float[] points = new float[8];
        this.scratchMatrix.reset();
        this.scratchMatrix.mapPoints(points, this.cornerPoints);
        points[4] = x;
        points[5] = y;
        if (this.isInBounds(points)) {
            this.centerPoint = computeCentroid(points);
            this.scratchMatrix.reset();
            this.scratchMatrix.mapPoints(this.cornerPoints, points);
            this.updateHandles();
            this.updateEdgeDirections(true, true);
        }
    }

    /**
     * Moves the top-left and bottom-left corners together along sideDirection; since that vector
     * points toward larger x, a positive distance pushes the left edge rightward.
     */
    public void stretchLeft(float distance) {
        float[] points = new float[8];
        this.scratchMatrix.reset();
        this.scratchMatrix.mapPoints(points, this.cornerPoints);
        points[0] = (float) (points[0] + distance * sideDirection[0]);
        points[6] = (float) (points[6] + distance * sideDirection[0]);
        points[1] = (float) (points[1] + distance * sideDirection[1]);
        points[7] = (float) (points[7] + distance * sideDirection[1]);
        // The directions are not refreshed here, so repeated stretches during one drag keep moving
        // along the axis fixed by the last corner drag, rotation, transform or restore.
        if (this.isInBounds(points)) {
            this.centerPoint = computeCentroid(points);
            this.scratchMatrix.reset();
            this.scratchMatrix.mapPoints(this.cornerPoints, points);
            this.updateHandles();
        }
    }

    /**
     * Same as stretchLeft for the top-right and bottom-right corners; a positive distance again
     * means toward larger x.
     */
    public void stretchRight(float distance) {
        float[] points = new float[8];
        this.scratchMatrix.reset();
        this.scratchMatrix.mapPoints(points, this.cornerPoints);
        points[2] = (float) (points[2] + distance * sideDirection[0]);
        points[4] = (float) (points[4] + distance * sideDirection[0]);
        points[3] = (float) (points[3] + distance * sideDirection[1]);
        points[5] = (float) (points[5] + distance * sideDirection[1]);
        if (this.isInBounds(points)) {
            this.centerPoint = computeCentroid(points);
            this.scratchMatrix.reset();
            this.scratchMatrix.mapPoints(this.cornerPoints, points);
            this.updateHandles();
        }
    }

    /**
     * Moves the top-left and top-right corners along topDirection, which points toward larger y,
     * so a positive distance pushes the top edge down the screen.
     */
    public void stretchTop(float distance) {
        float[] points = new float[8];
        this.scratchMatrix.reset();
        this.scratchMatrix.mapPoints(points, this.cornerPoints);
        points[0] = (float) (points[0] + distance * topDirection[0]);
        points[2] = (float) (points[2] + distance * topDirection[0]);
        points[1] = (float) (points[1] + distance * topDirection[1]);
        points[3] = (float) (points[3] + distance * topDirection[1]);
        if (this.isInBounds(points)) {
            this.centerPoint = computeCentroid(points);
            this.scratchMatrix.reset();
            this.scratchMatrix.mapPoints(this.cornerPoints, points);
            this.updateHandles();
        }
    }

    /**
     * Uses the same topDirection as stretchTop, so a positive distance also moves the bottom edge
     * down the screen, which makes the quad taller.
     */
    public void stretchBottom(float distance) {
        float[] points = new float[8];
        this.scratchMatrix.reset();
        this.scratchMatrix.mapPoints(points, this.cornerPoints);
        points[4] = (float) (points[4] + distance * topDirection[0]);
        points[6] = (float) (points[6] + distance * topDirection[0]);
        points[5] = (float) (points[5] + distance * topDirection[1]);
        points[7] = (float) (points[7] + distance * topDirection[1]);
        if (this.isInBounds(points)) {
            this.centerPoint = computeCentroid(points);
            this.scratchMatrix.reset();
            this.scratchMatrix.mapPoints(this.cornerPoints, points);
            this.updateHandles();
        }
    }

    /**
     * Rotates about the centroid and, on acceptance, replaces the corner array and refreshes both
     * directions.
     */
    public void rotate(float degrees) {
        float[] points = new float[8];
        this.scratchMatrix.reset();
        this.scratchMatrix.setRotate(degrees, this.centerPoint[0], this.centerPoint[1]);
        this.scratchMatrix.mapPoints(points, this.cornerPoints);
        if (this.isInBounds(points)) {
            this.cornerPoints = points;
            this.updateHandles();
            this.updateEdgeDirections(true, true);
        }
    }

    // keeps at least outOfBoundsMargin of the quad inside the frame
    private boolean isInBounds(float[] points) {
        // Only the axis-aligned bounding box is tested, so a rotated quad is judged by its outer
        // box, not its outline.
        float minX = Math.min(Math.min(Math.min(points[0], points[2]), points[4]), points[6]);
        float maxX = Math.max(Math.max(Math.max(points[0], points[2]), points[4]), points[6]);
        float minY = Math.min(Math.min(Math.min(points[1], points[3]), points[5]), points[7]);
        float maxY = Math.max(Math.max(Math.max(points[1], points[3]), points[5]), points[7]);
        // Example: with a margin of 120 px and a 1080 px wide frame, a move that leaves minX at
        // 1000 is rejected, while minX at 900 passes.
        return !(maxX <= outOfBoundsMargin)
                && !(maxY <= outOfBoundsMargin)
                && !(minX >= this.frameBounds.width() - outOfBoundsMargin)
                && !(minY >= this.frameBounds.height() - outOfBoundsMargin);
    }

    /**
     * Must run after every change to cornerPoints; edge bars, close-icon bounds and the centroid
     * are all derived from the corners here.
     */
    private void updateHandles() {
        this.setEdgePoints(this.leftEdge, this.cornerPoints[0], this.cornerPoints[1], this.cornerPoints[6], this.cornerPoints[7]);
        this.setEdgePoints(this.rightEdge, this.cornerPoints[2], this.cornerPoints[3], this.cornerPoints[4], this.cornerPoints[5]);
        this.setEdgePoints(this.topEdge, this.cornerPoints[0], this.cornerPoints[1], this.cornerPoints[2], this.cornerPoints[3]);
        this.setEdgePoints(this.bottomEdge, this.cornerPoints[6], this.cornerPoints[7], this.cornerPoints[4], this.cornerPoints[5]);
        this.closeIcon.setBounds((int) this.cornerPoints[2] - this.buttonSize, (int) this.cornerPoints[3] - this.buttonSize, (int) this.cornerPoints[2] + this.buttonSize, (int) this.cornerPoints[3] + this.buttonSize);
        this.centerPoint = computeCentroid(this.cornerPoints);
    }

    // middle half of the segment from (startX, startY) to (endX, endY)
    public void setEdgePoints(float[] edge, float startX, float startY, float endX, float endY) {
        edge[0] = startX * 3.0F / 4.0F + endX * 1.0F / 4.0F;
        edge[1] = startY * 3.0F / 4.0F + endY * 1.0F / 4.0F;
        edge[2] = endX * 3.0F / 4.0F + startX * 1.0F / 4.0F;
        edge[3] = endY * 3.0F / 4.0F + startY * 1.0F / 4.0F;
    }

    /**
     * Each edge array covers the middle half of its side, so its midpoint is also the midpoint of
     * the full side.
     */
    private void updateEdgeDirections(boolean updateSide, boolean updateTop) {
        if (updateSide) {
            float[] leftMid = new float[]{(this.leftEdge[0] + this.leftEdge[2]) * 0.5F, (this.leftEdge[1] + this.leftEdge[3]) * 0.5F};
            float[] rightMid = new float[]{(this.rightEdge[0] + this.rightEdge[2]) * 0.5F, (this.rightEdge[1] + this.rightEdge[3]) * 0.5F};
            // The start point is chosen by comparing x (or y below) so the vector keeps pointing
            // the same way on screen even if the quad has been turned past 90 degrees or flipped
            // by dragging.
            if (leftMid[0] <= rightMid[0]) {
                this.sideDirection = this.unitDirection(leftMid[0], leftMid[1], rightMid[0], rightMid[1]);
            } else {
                this.sideDirection = this.unitDirection(rightMid[0], rightMid[1], leftMid[0], leftMid[1]);
            }
        }

        if (updateTop) {
            float[] topMid = new float[]{(this.topEdge[0] + this.topEdge[2]) * 0.5F, (this.topEdge[1] + this.topEdge[3]) * 0.5F};
            float[] bottomMid = new float[]{(this.bottomEdge[0] + this.bottomEdge[2]) * 0.5F, (this.bottomEdge[1] + this.bottomEdge[3]) * 0.5F};
            if (topMid[1] <= bottomMid[1]) {
                this.topDirection = this.unitDirection(topMid[0], topMid[1], bottomMid[0], bottomMid[1]);
            } else {
                this.topDirection = this.unitDirection(bottomMid[0], bottomMid[1], topMid[0], topMid[1]);
            }
        }

    }

    /**
     * Builds the quad's outline as a region clipped to its own integer bounding box; the touch
     * point is truncated to whole pixels before the test.
     */
    public boolean isInside(float x, float y) {
        Region region = new Region();
        RectF bounds = new RectF();
        Path path = this.buildPath(this.cornerPoints);
        path.computeBounds(bounds, true);
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains((int) x, (int) y);
    }

    private Path buildPath(float[] points) {
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        path.close();
        return path;
    }

    /**
     * Each handle getter returns the shared handleRect, so a caller that needs two handles at once
     * has to copy the first one.
     */
    public RectF getTopLeftHandle() {
        float x = this.cornerPoints[0];
        float y = this.cornerPoints[1];
        this.handleRect.set(x - handleTouchRadius, y - handleTouchRadius, x + handleTouchRadius, y + handleTouchRadius);
        return this.handleRect;
    }

    public RectF getBottomLeftHandle() {
        float x = this.cornerPoints[6];
        float y = this.cornerPoints[7];
        this.handleRect.set(x - handleTouchRadius, y - handleTouchRadius, x + handleTouchRadius, y + handleTouchRadius);
        return this.handleRect;
    }

    public RectF getTopRightHandle() {
        float x = this.cornerPoints[2];
        float y = this.cornerPoints[3];
        this.handleRect.set(x - handleTouchRadius, y - handleTouchRadius, x + handleTouchRadius, y + handleTouchRadius);
        return this.handleRect;
    }

    public RectF getBottomRightHandle() {
        float x = this.cornerPoints[4];
        float y = this.cornerPoints[5];
        this.handleRect.set(x - handleTouchRadius, y - handleTouchRadius, x + handleTouchRadius, y + handleTouchRadius);
        return this.handleRect;
    }

    /**
     * Tests a band 2 * hitAreaWidth thick around the left edge bar, with corners at each bar end
     * offset along the perpendicular.
     */
    public boolean hitLeftEdge(float x, float y) {
        double[] direction = this.unitDirection(this.leftEdge[0], this.leftEdge[1], this.leftEdge[2], this.leftEdge[3]);
        // The offset is the edge direction turned 90 degrees; for a horizontal bar, direction (1,
        // 0), offsetX is 0 and offsetY is hitAreaWidth, giving a band of y plus or minus
        // hitAreaWidth.
        float offsetX = (float) (hitAreaWidth * direction[1]);
        float offsetY = (float) (hitAreaWidth * direction[0]);
        // The shared hitPath is reset each time, so its contents are only valid until the next
        // edge test.
        this.hitPath.reset();
        this.hitPath.moveTo(this.leftEdge[0] - offsetX, this.leftEdge[1] + offsetY);
        this.hitPath.lineTo(this.leftEdge[0] + offsetX, this.leftEdge[1] - offsetY);
        this.hitPath.lineTo(this.leftEdge[2] + offsetX, this.leftEdge[3] - offsetY);
        this.hitPath.lineTo(this.leftEdge[2] - offsetX, this.leftEdge[3] + offsetY);
        this.hitPath.close();
        Region region = new Region();
        RectF bounds = new RectF();
        this.hitPath.computeBounds(bounds, true);
        region.setPath(this.hitPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains((int) x, (int) y);
    }

    /**
     * Same band test as hitLeftEdge, applied to the right edge bar.
     */
    public boolean hitRightEdge(float x, float y) {
        double[] direction = this.unitDirection(this.rightEdge[0], this.rightEdge[1], this.rightEdge[2], this.rightEdge[3]);
        float offsetX = (float) (hitAreaWidth * direction[1]);
        float offsetY = (float) (hitAreaWidth * direction[0]);
        this.hitPath.reset();
        this.hitPath.moveTo(this.rightEdge[0] - offsetX, this.rightEdge[1] + offsetY);
        this.hitPath.lineTo(this.rightEdge[0] + offsetX, this.rightEdge[1] - offsetY);
        this.hitPath.lineTo(this.rightEdge[2] + offsetX, this.rightEdge[3] - offsetY);
        this.hitPath.lineTo(this.rightEdge[2] - offsetX, this.rightEdge[3] + offsetY);
        this.hitPath.close();
        Region region = new Region();
        RectF bounds = new RectF();
        this.hitPath.computeBounds(bounds, true);
        region.setPath(this.hitPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains((int) x, (int) y);
    }

    /**
     * Same band test as hitLeftEdge, applied to the top edge bar.
     */
    public boolean hitTopEdge(float x, float y) {
        double[] direction = this.unitDirection(this.topEdge[0], this.topEdge[1], this.topEdge[2], this.topEdge[3]);
        float offsetX = (float) (hitAreaWidth * direction[1]);
        float offsetY = (float) (hitAreaWidth * direction[0]);
        this.hitPath.reset();
        this.hitPath.moveTo(this.topEdge[0] - offsetX, this.topEdge[1] + offsetY);
        this.hitPath.lineTo(this.topEdge[0] + offsetX, this.topEdge[1] - offsetY);
        this.hitPath.lineTo(this.topEdge[2] + offsetX, this.topEdge[3] - offsetY);
        this.hitPath.lineTo(this.topEdge[2] - offsetX, this.topEdge[3] + offsetY);
        this.hitPath.close();
        Region region = new Region();
        RectF bounds = new RectF();
        this.hitPath.computeBounds(bounds, true);
        region.setPath(this.hitPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains((int) x, (int) y);
    }

    /**
     * Same band test as hitLeftEdge, applied to the bottom edge bar.
     */
    public boolean hitBottomEdge(float x, float y) {
        double[] direction = this.unitDirection(this.bottomEdge[0], this.bottomEdge[1], this.bottomEdge[2], this.bottomEdge[3]);
        float offsetX = (float) (hitAreaWidth * direction[1]);
        float offsetY = (float) (hitAreaWidth * direction[0]);
        this.hitPath.reset();
        this.hitPath.moveTo(this.bottomEdge[0] - offsetX, this.bottomEdge[1] + offsetY);
        this.hitPath.lineTo(this.bottomEdge[0] + offsetX, this.bottomEdge[1] - offsetY);
        this.hitPath.lineTo(this.bottomEdge[2] + offsetX, this.bottomEdge[3] - offsetY);
        this.hitPath.lineTo(this.bottomEdge[2] - offsetX, this.bottomEdge[3] + offsetY);
        this.hitPath.close();
        Region region = new Region();
        RectF bounds = new RectF();
        this.hitPath.computeBounds(bounds, true);
        region.setPath(this.hitPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains((int) x, (int) y);
    }

    // polygon centroid from the shoelace formula; points are x, y pairs
    public static float[] computeCentroid(float[] points) {
        int length = points.length;
        float sumY = 0.0F;
        float sumX = 0.0F;
        float area = 0.0F;

        for (int i = 0; i < length; i += 2) {
            float x = points[i];
            float y = points[i + 1];
            float nextX = points[(i + 2) % length];
            float nextY = points[(i + 3) % length];
            // Example: for the square (0,0), (2,0), (2,2), (0,2) the parts are 0, 2, 2, 0, giving
            // area 4; sumX = 8/3 + 4/3 = 4, so the centroid x is 1, and y works out the same way.
            float partArea = (x * nextY - y * nextX) / 2.0F;
            area += partArea;
            sumX += (x + nextX) * partArea / 3.0F;
            sumY += (y + nextY) * partArea / 3.0F;
        }

        // A clockwise loop makes the area and both sums negative, so the signs cancel; a quad with
        // zero area gives a non-finite centroid.
        return new float[]{sumX / area, sumY / area};
    }

    /**
     * If start and end coincide the length is zero and both components come out NaN.
     */
    public double[] unitDirection(float startX, float startY, float endX, float endY) {
        double length = Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
        return new double[]{(endX - startX) / length, (endY - startY) / length};
    }

    /**
     * The current placement goes onto the redo stack before restoreState overwrites it; with no
     * undo history, nothing happens.
     */
    public void undo() {
        if (this.undoStack != null && !this.undoStack.isEmpty()) {
            EyeDecorationEditor.EditState state = this.undoStack.pop();
            this.saveRedoState();
            this.restoreState(state);
        }

    }

    /**
     * Pops without applying or touching the redo stack, leaving the caller to decide what to do
     * with the state; returns null when there is no history.
     */
    public EyeDecorationEditor.EditState takeUndoState() {
        return this.undoStack != null && !this.undoStack.isEmpty() ? this.undoStack.pop() : null;
    }

    public EyeDecorationEditor.EditState takeRedoState() {
        return this.redoStack != null && !this.redoStack.isEmpty() ? this.redoStack.pop() : null;
    }

    /**
     * Mirror of undo: the current placement goes onto the undo stack via saveState, so undo and
     * redo can alternate indefinitely.
     */
    public void redo() {
        if (this.redoStack != null && !this.redoStack.isEmpty()) {
            EyeDecorationEditor.EditState state = this.redoStack.pop();
            this.saveState();
            this.restoreState(state);
        }

    }

    /**
     * Pushes a type-104 state with no image source and all eight coordinates zero; restoring it
     * clears the bitmap and collapses all four corners onto one point.
     */
    public void pushBlankState() {
        if (this.undoStack == null) {
            this.undoStack = new Stack<>();
        }

        this.undoStack.push(new EyeDecorationEditor.EditState(null, new float[8], 0.0F, 104));
    }

    public void pushState(EyeDecorationEditor.EditState state) {
        if (this.undoStack == null) {
            this.undoStack = new Stack<>();
        }

        this.undoStack.push(state);
    }

    /**
     * Snapshot of type 100 with no flag set; the source is copied and the corners are stored with
     * the accumulated transform undone.
     */
    public void saveState() {
        if (this.undoStack == null) {
            this.undoStack = new Stack<>();
        }

        this.undoStack.push(new EyeDecorationEditor.EditState(this.imageSource, this.cornerPoints, this.rotation));
    }

    /**
     * Same as saveState but of type 102, so isFlagged reports true.
     */
    public void saveFlaggedState() {
        if (this.undoStack == null) {
            this.undoStack = new Stack<>();
        }

        this.undoStack.push(new EyeDecorationEditor.EditState(this.imageSource, this.cornerPoints, this.rotation, 102));
    }

    public void saveRedoState() {
        if (this.redoStack == null) {
            this.redoStack = new Stack<>();
        }

        this.redoStack.push(new EyeDecorationEditor.EditState(this.imageSource, this.cornerPoints, this.rotation));
    }

    /**
     * Pushes a type-103 snapshot onto the redo stack, tagged with the given id so a caller can
     * match it later.
     */
    public void saveRedoWithType(int stateId) {
        if (this.redoStack == null) {
            this.redoStack = new Stack<>();
        }

        EyeDecorationEditor.EditState state = new EyeDecorationEditor.EditState(this.imageSource, this.cornerPoints, this.rotation, 103);
        state.setStateId(stateId);
        this.redoStack.push(state);
    }

    /**
     * Redo-stack counterpart of a type-101 snapshot, for which isMarked reports true.
     */
    public void saveRedoWithMark() {
        if (this.redoStack == null) {
            this.redoStack = new Stack<>();
        }

        this.redoStack.push(new EyeDecorationEditor.EditState(this.imageSource, this.cornerPoints, this.rotation, 101));
    }

    public void clearRedoStack() {
        if (this.redoStack != null && !this.redoStack.isEmpty()) {
            this.redoStack.clear();
        }

    }

    /**
     * Builds a type-100 snapshot without pushing it anywhere.
     */
    public EyeDecorationEditor.EditState captureState() {
        return new EyeDecorationEditor.EditState(this.imageSource, this.cornerPoints, this.rotation);
    }

    /**
     * Replaces the image, corners and rotation and then rebuilds handles and directions; the state
     * itself is left unchanged, so it can be restored again.
     */
    public void restoreState(EyeDecorationEditor.EditState state) {
        this.imageSource = state.getImageSource();
        if (this.imageSource != null) {
            // Decodes the image again on every restore; a state without a source leaves the editor
            // with a null bitmap.
            this.bitmap = this.imageSource.decodeBitmap();
        } else {
            this.bitmap = null;
        }

        // getStoredPoints returns a new array each time, so earlier references from
        // getCornerPoints go stale after a restore.
        this.cornerPoints = state.getStoredPoints();
        this.rotation = state.getStoredRotation();
        this.updateHandles();
        this.updateEdgeDirections(true, true);
    }

    public int getLayerIndex() {
        return this.layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Drops the references to the source and the bitmap without drawing or recycling anything.
     */
    public void release() {
        this.imageSource = null;
        this.bitmap = null;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Returns the live array, not a copy, so writes by a caller move the quad without refreshing
     * handles or directions.
     */
    public float[] getCornerPoints() {
        return this.cornerPoints;
    }

    /**
     * True only when the sibling list exists and holds exactly two editors.
     */
    public boolean isPaired() {
        return this.siblings != null && this.siblings.size() == 2;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    public List<EyeDecorationEditor> getSiblings() {
        return this.siblings;
    }

    /**
     * Identifies an image either by a raw resource id or by a file path; resId -1 marks that no
     * resource is set.
     */
    public static class ImageSource {
        private int resId;
        private String filePath;

        public ImageSource(int resId) {
            this.resId = resId;
            this.filePath = null;
        }

        public ImageSource(String filePath) {
            this.filePath = filePath;
            this.resId = -1;
        }

        public ImageSource(int resId, String filePath) {
            this.resId = resId;
            this.filePath = filePath;
        }

        /**
         * A resource id takes precedence over a path; with neither usable it returns null, and
         * BitmapFactory also returns null for data it cannot decode.
         */
        public Bitmap decodeBitmap() {
            return this.resId != -1 ? decodeResource(this.resId)
                    : !TextUtils.isEmpty(this.filePath) ? BitmapFactory.decodeFile(this.filePath) : null;
        }

        /**
         * Snapshots take a copy so each saved state keeps its own descriptor, separate from the
         * editor's.
         */
        public EyeDecorationEditor.ImageSource copy() {
            return new EyeDecorationEditor.ImageSource(this.resId, this.filePath);
        }

        /**
         * Opens the raw resource through the application context and closes the stream in finally
         * even when decoding throws, ignoring errors from close.
         */
        private static Bitmap decodeResource(int resId) {
            InputStream in = AppContextHolder.getAppContext().getResources().openRawResource(resId);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Snapshot of the quad, stored in untransformed coordinates.
     * Types: 101 marked, 102 flagged, 103 indexed, 104 blank.
     */
    public class EditState {
        /**
         * stateType stays 100 for the three-argument constructor, and stateId stays -1 unless
         * setStateId is called.
         */
        private int stateId = -1;
        private int stateType = 100;
        private EyeDecorationEditor.ImageSource imageSource;
        private float[] storedPoints;
        private float storedRotation;
        private boolean isMarked;
        private boolean isFlagged;
        private boolean isIndexed;
        private boolean blankFlag;

        /**
         * Inner class: it reads the owning editor's matrices, so a state belongs to the editor
         * that created it and must be read back through that same editor.
         */
        public EditState(EyeDecorationEditor.ImageSource source, float[] points, float rotation) {
            if (source != null) {
                this.imageSource = source.copy();
            } else {
                this.imageSource = null;
            }

            this.storedPoints = new float[8];
            EyeDecorationEditor.this.scratchMatrix.reset();
            // Puts the inverse of the accumulated transform into the scratch matrix so the stored
            // points are independent of later view transforms.
            EyeDecorationEditor.this.transformMatrix.invert(EyeDecorationEditor.this.scratchMatrix);
            EyeDecorationEditor.this.scratchMatrix.mapPoints(this.storedPoints, points);
            this.storedRotation = rotation;
        }

        public EditState(EyeDecorationEditor.ImageSource source, float[] points, float rotation, int type) {
            if (source != null) {
                this.imageSource = source.copy();
            } else {
                this.imageSource = null;
            }

            this.storedPoints = new float[8];
            EyeDecorationEditor.this.scratchMatrix.reset();
            EyeDecorationEditor.this.transformMatrix.invert(EyeDecorationEditor.this.scratchMatrix);
            EyeDecorationEditor.this.scratchMatrix.mapPoints(this.storedPoints, points);
            this.storedRotation = rotation;
            this.stateType = type;
            // Types 101 to 104 each set exactly one boolean; any other type leaves all four false.
            switch (type) {
                case 101:
                    this.isMarked = true;
                    break;
                case 102:
                    this.isFlagged = true;
                    break;
                case 103:
                    this.isIndexed = true;
                    break;
                case 104:
                    this.blankFlag = true;
                    break;
                default:
                    break;
            }

        }

        public EyeDecorationEditor.ImageSource getImageSource() {
            return this.imageSource;
        }

        public boolean isBlank() {
            return this.blankFlag;
        }

        /**
         * Re-applies the editor's current accumulated transform, so a state saved before a later
         * transform comes back in today's coordinates, in a new array each call.
         */
        public float[] getStoredPoints() {
            float[] points = new float[8];
            EyeDecorationEditor.this.transformMatrix.mapPoints(points, this.storedPoints);
            return points;
        }

        public float getStoredRotation() {
            return this.storedRotation;
        }

        public boolean isMarked() {
            return this.isMarked;
        }

        public boolean isFlagged() {
            return this.isFlagged;
        }

        public boolean isIndexed() {
            return this.isIndexed;
        }

        public void setStateId(int stateId) {
            this.stateId = stateId;
        }

        public int getStateId() {
            return this.stateId;
        }
    }
}

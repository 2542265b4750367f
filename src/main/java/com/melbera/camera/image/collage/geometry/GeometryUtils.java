package com.melbera.camera.image.collage.geometry;

import android.graphics.RectF;

import com.melbera.camera.image.collage.templet.Line;

/**
 * Angles and quadrants in screen coordinates (y grows downwards).
 */
public class GeometryUtils {

    /** The unsigned angle at (cx,cy) between the rays to (x1,y1) and (x2,y2), in degrees. */
    public static double angleBetween(float cx, float cy, float x1, float y1, float x2, float y2) {
        double a1 = Math.atan2(y1 - cy, x1 - cx);
        double a2 = Math.atan2(y2 - cy, x2 - cx);
        double angle = Math.abs(Math.toDegrees(a1 - a2)) % 360;
        return angle > 180 ? 360 - angle : angle;
    }

    /** 1 up-right, 2 up-left, 3 down-left, 4 down-right of the origin ("up" is dy < 0). */
    public static int quadrant(float dx, float dy) {
        if (dy < 0) {
            return dx >= 0 ? 1 : 2;
        }
        return dx < 0 ? 3 : 4;
    }

    /** The direction of line in degrees (0..360), its slope placed in the given quadrant. */
    public static double lineAngle(Line line, int quadrant) {
        double base = Math.toDegrees(Math.atan(Math.abs((line.y2 - line.y1) / (line.x2 - line.x1))));
        switch (quadrant) {
            case 1:
                return base;
            case 2:
                return 180 - base;
            case 3:
                return 180 + base;
            default:
                return 360 - base;
        }
    }

    /** The smallest rectangle holding the points. */
    public static RectF boundsOf(float[]... points) {
        RectF rect = new RectF(points[0][0], points[0][1], points[0][0], points[0][1]);
        for (float[] p : points) {
            rect.union(p[0], p[1]);
        }
        return rect;
    }
}

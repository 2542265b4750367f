/*
 * Holds four endpoint coordinates, fixed at construction.
 */
package com.melbera.camera.image.collage.templet;

/**
 * A line segment from (x1,y1) to (x2,y2).
 */
public class Line {
    public final float x1, y1, x2, y2;

    public Line(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Exact float equality, so the smallest difference makes this false; a single point counts as
     * both horizontal and vertical.
     */
    public boolean isHorizontal() {
        return y1 == y2;
    }

    public boolean isVertical() {
        return x1 == x2;
    }
}

/*
 * Holds a path and a paint and draws that path with that paint. points, the overlying mode and
 * value are stored beside them, but draw uses only the path and the paint.
 */
package com.melbera.camera.ui.image.hair;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.melbera.camera.ui.image.lip.OverlyingMode;

public class HairOverlay {
    private float[] points;
    private OverlyingMode overlyingMode;

    private Path path;
    private Paint paint;
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setPoints(float[] points){
        this.points = points;
    }

    public void setOverlyingMode(OverlyingMode overlyingMode) {
        this.overlyingMode = overlyingMode;
    }

    public HairOverlay(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public void draw(Canvas canvas){
        // Drawing is skipped if either is null; the constructor accepts nulls.
        if(path == null || paint == null) return;
        canvas.drawPath(path, paint);
    }
}

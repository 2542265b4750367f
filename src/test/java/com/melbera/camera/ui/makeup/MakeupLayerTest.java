package com.melbera.camera.ui.makeup;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.melbera.camera.R;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.ui.makeup.view.MakeupContainerView;
import com.melbera.camera.ui.stash.container.module.BrushEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Eye-shadow pattern layers on the makeup screen, reached from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class MakeupLayerTest {
    private MakeupActivity editor;
    private MakeupContainerView container;

    private void openEditor() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 150, 120));
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "face.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Application app = RuntimeEnvironment.getApplication();
        GalleryActivity.openForMakeup(app, "makeup");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((ListView) ((ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).performItemClick(null, 0, 0);
        editor = Robolectric.buildActivity(MakeupActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        ImageView content = editor.findViewById(R.id.iv_content);
        long end = System.currentTimeMillis() + 5000;
        while (!(content.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            idle();
        }
        container = editor.findViewById(R.id.container_view);
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            SystemClock.sleep(10);
        }
    }

    private void draw() {
        View root = editor.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger put down at (x, y), moved by (dx, dy) in steps and lifted. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        }
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
    }

    /** Eye shadow, pattern tab, then the first pattern of the strip; returns the new layer. */
    private BrushEditor addPattern() {
        editor.findViewById(R.id.tab_makeup_eye_shadow).performClick();
        idle();
        editor.findViewById(R.id.rl_shadow_pattern).performClick();
        idle();
        draw();
        RecyclerView strip = editor.findViewById(R.id.eye_shadow_pattern_strip).findViewById(R.id.rv_eye_liner);
        View item = strip.getChildAt(0);
        touch(strip, MotionEvent.ACTION_DOWN, item.getX() + 5, item.getY() + 5);
        touch(strip, MotionEvent.ACTION_UP, item.getX() + 5, item.getY() + 5);
        idle();
        draw();
        idle();
        return (BrushEditor) container.getBeans().getLast();
    }

    @Test
    public void patternTapAddsLayerAtPhotoCentre() throws Exception {
        openEditor();
        BrushEditor layer = addPattern();
        assertEquals(1, container.getBeans().size());
        int[] at = new int[2];
        container.getLocationInWindow(at);
        RectF photo = new RectF(container.getDisplayRect());
        photo.offset(at[0], at[1]);
        assertEquals(photo.centerX(), layer.getFrame().centerX(), 1);
        assertEquals(photo.centerY(), layer.getFrame().centerY(), 1);
        assertTrue(container.isShown());
    }
}

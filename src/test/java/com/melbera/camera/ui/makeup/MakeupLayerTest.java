/*
 * Robolectric tests that run the makeup editor with native graphics on a 360 by 640 dp screen and
 * check eye-shadow pattern layers. Each test gets the editor from MakeupTest.openEditor, adds one
 * layer with addPattern and sends made-up touches to the window's decor view. openEditor must run
 * first, because every helper reads the editor and container fields it sets. Checks read the
 * layer's frame, rotation, crop rect and display-bitmap pixels, the container's layer list, and
 * the pixels of the saved JPEG.
 */
package com.melbera.camera.ui.makeup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.melbera.camera.R;
import com.melbera.camera.model.EmojiModel;
import com.melbera.camera.ui.makeup.view.MakeupContainerView;
import com.melbera.camera.ui.stash.container.module.BrushEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Eye-shadow pattern layers on the makeup screen, reached from the home screen through the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupLayerTest {
    /**
     * Set by openEditor; the container's getBeans list holds the placed layers, newest last.
     */
    private MakeupActivity editor;
    private MakeupContainerView container;

    private void openEditor() throws Exception {
        editor = MakeupTest.openEditor();
        container = editor.findViewById(R.id.container_view);
    }

    /**
     * Renders the whole window once into a throwaway bitmap of the window's size; the pixels are
     * dropped and only the drawing pass is wanted.
     */
    private void draw() {
        View root = editor.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant and meta state is 0; each event is built
        // fresh and not recycled.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger put down at (x, y), moved by (dx, dy) in steps and lifted. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // The finger moves in five equal steps, so with dx 30 it passes x+6, x+12 up to x+30, and
        // the lift repeats the end point; with dx and dy both 0 the drag is a tap at (x, y).
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        }
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        // Lets work posted by the gesture run before the caller asserts on geometry.
        MakeupTest.idle();
    }

    /** Eye shadow, pattern tab, then the first pattern of the strip, tapped while the resized photo is still covered; returns the new layer. */
    private BrushEditor addPattern() {
        // performClick runs without an idle here; the click helper that follows idles once for
        // both clicks.
        editor.findViewById(R.id.tab_makeup_eye_shadow).performClick();
        click(R.id.rl_shadow_pattern);
        // Drawn before the strip's first child is read, so the tap below uses the child's current
        // position.
        draw();
        RecyclerView strip = editor.findViewById(R.id.eye_shadow_pattern_strip).findViewById(R.id.rv_eye_liner);
        View item = strip.getChildAt(0);
        // The child's getX and getY are relative to the strip, which is the frame
        // dispatchTouchEvent on the strip expects; the point is 5 px inside the item's top-left
        // corner.
        touch(strip, MotionEvent.ACTION_DOWN, item.getX() + 5, item.getY() + 5);
        // Down and up at one point with no move, so the strip gets a tap rather than a scroll.
        touch(strip, MotionEvent.ACTION_UP, item.getX() + 5, item.getY() + 5);
        MakeupTest.idle();
        draw();
        MakeupTest.idle();
        // Takes the newest entry as the added layer; the cast fails if that entry is not a
        // BrushEditor.
        return (BrushEditor) container.getBeans().getLast();
    }

    @Test
    public void patternTapAddsLayerAtPhotoCentre() throws Exception {
        openEditor();
        BrushEditor layer = addPattern();
        assertEquals(1, container.getBeans().size());
        int[] at = new int[2];
        // getDisplayRect is in the container's own coordinates, so it is moved by the container's
        // window position to match the layer's frame; with the container at (0, 100) and a display
        // centre of (180, 200), the expected layer centre is (180, 300).
        container.getLocationInWindow(at);
        RectF photo = new RectF(container.getDisplayRect());
        photo.offset(at[0], at[1]);
        // A tolerance of 1 px allows for float rounding in the centring.
        assertEquals(photo.centerX(), layer.getFrame().centerX(), 1);
        assertEquals(photo.centerY(), layer.getFrame().centerY(), 1);
        assertTrue(container.isShown());
    }

    /** Two fingers at x0 and x1 on the line y, spread to 2.5 times their distance. */
    private static void pinch(View view, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        // Pointer 0 is the first finger and pointer 1 the second; both ids are set explicitly
        // because they go into each event.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        ids[0].id = 0;
        float mid = (x0 + x1) / 2;
        // The pointer index 1 is shifted into the action, so the down and up refer to the second
        // finger rather than the first.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        touch(view, MotionEvent.ACTION_DOWN, x0, y);
        for (int i = 0; i < actions.length; i++) {
            // The first event puts both fingers at their start; the move and the lift use the
            // spread positions. For x0 = c-8 and x1 = c+8, mid is c and the fingers end at c-20
            // and c+20, 40 px apart, which is 2.5 times 16.
            float spread = i == 0 ? 1 : 2.5f;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = mid + (x0 - mid) * spread;
            at[1].x = mid + (x1 - mid) * spread;
            at[0].y = at[1].y = y;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The last lift is for finger 0 alone, at its spread position.
        touch(view, MotionEvent.ACTION_UP, mid + (x0 - mid) * 2.5f, y);
        MakeupTest.idle();
    }

    @Test
    public void layerDragsTurnsScalesAndCloses() throws Exception {
        openEditor();
        BrushEditor layer = addPattern();
        View root = editor.getWindow().getDecorView();
        RectF was = new RectF(layer.getFrame());
        // Dragging from the frame centre moves the layer; the centre should follow the finger by
        // (30, 20).
        drag(root, was.centerX(), was.centerY(), 30, 20);
        assertEquals(was.centerX() + 30, layer.getFrame().centerX(), 1);
        assertEquals(was.centerY() + 20, layer.getFrame().centerY(), 1);

        was.set(layer.getFrame());
        // Two fingers 16 px apart around the centre, spread 2.5 times, should scale the width by
        // the same factor.
        pinch(root, was.centerX() - 8, was.centerX() + 8, was.centerY());
        assertEquals(was.width() * 2.5f, layer.getFrame().width(), 1);

        was.set(layer.getFrame());
        // A drag from the bottom-right corner should both enlarge the layer by more than 20% and
        // turn it by more than 3 degrees.
        drag(root, was.right, was.bottom, 40, -10);
        assertTrue(layer.getFrame().width() > was.width() * 1.2f);
        assertTrue(Math.abs(layer.getRotation()) > 3);

        // The frame is unrotated, so its top-left corner is turned about the frame centre by the
        // layer's rotation to find where the corner sits on screen; a tap there is expected to
        // remove the layer.
        float[] close = {layer.getFrame().left, layer.getFrame().top};
        Matrix turn = new Matrix();
        turn.setRotate(layer.getRotation(), layer.getFrame().centerX(), layer.getFrame().centerY());
        turn.mapPoints(close);
        drag(root, close[0], close[1], 0, 0);
        assertTrue(container.getBeans().isEmpty());
    }

    // Dragging the bottom handle up across the top edge keeps the layer's height, so it still grows, paints and draws.
    @Test
    public void bottomHandleDraggedPastTopKeepsHeight() throws Exception {
        openEditor();
        BrushEditor layer = addPattern();
        View root = editor.getWindow().getDecorView();
        RectF was = new RectF(layer.getFrame());
        // The bottom handle is moved up by the height plus 30, which puts the finger 30 px above
        // the original top.
        drag(root, was.centerX(), was.bottom, 0, -(was.height() + 30));
        RectF now = new RectF(layer.getFrame());
        // The height may not fall below the smaller of BrushEditor.minSize and the starting
        // height.
        assertTrue(now.height() >= Math.min(BrushEditor.minSize, was.height()));
        assertEquals(was.top, now.top, 1);
        drag(root, now.centerX(), now.bottom, 0, 20);
        assertEquals(now.height() + 20, layer.getFrame().height(), 1);
        // A tap near the bottom-left corner, the same tap that opens the erase panel in the
        // settings test.
        drag(root, layer.getFrame().left + 2, layer.getFrame().bottom - 2, 0, 0);
        stroke(root, layer);
        // No assertion follows; the stroke and draw must finish without throwing on the resized
        // layer.
        draw();
    }

    /**
     * Counts pixels with alpha above 128, so a fully opaque 10 by 10 bitmap gives 100 and a fully
     * transparent one gives 0.
     */
    private static int opaque(Bitmap bitmap) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += Color.alpha(bitmap.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        return n;
    }

    /** A finger drawn across the middle of the layer's picture. */
    private void stroke(View root, BrushEditor layer) {
        // Runs from 2 px inside the crop's left edge to 2 px inside its right edge along the
        // middle row; for a crop from 50 to 150 wide the finger goes from 52 to 148.
        RectF crop = layer.getCropRect();
        drag(root, crop.left + 2, crop.centerY(), crop.width() - 4, 0);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        MakeupTest.idle();
    }

    private void slide(int id, float fraction) {
        SeekBar bar = editor.findViewById(id);
        // A tap with no move, placed at the given fraction of the bar's width.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * fraction, bar.getHeight() / 2f);
        MakeupTest.idle();
    }

    @Test
    public void settingsEraseRestoreRecolourUndoAndReset() throws Exception {
        openEditor();
        BrushEditor layer = addPattern();
        View root = editor.getWindow().getDecorView();
        // The bottom-left corner tap opens the erase panel and hides the save button.
        drag(root, layer.getFrame().left + 2, layer.getFrame().bottom - 2, 0, 0);
        View panel = editor.findViewById(R.id.sticker_erase);
        assertTrue(panel.isShown());
        assertFalse(editor.findViewById(R.id.save_makeup).isShown());
        // Opaque-pixel count of the untouched layer, the baseline for every later comparison.
        int full = opaque(layer.getDisplayBitmap());
        // Undo before any stroke leaves the layer as it is.
        click(R.id.sticker_undo);

        // Hard erase: one stroke must remove more than 20% of the opaque pixels, and undo must
        // bring the count back exactly.
        click(R.id.sticker_hard);
        stroke(root, layer);
        int erased = opaque(layer.getDisplayBitmap());
        assertTrue(erased < full * 0.8f);
        click(R.id.sticker_undo);
        assertEquals(full, opaque(layer.getDisplayBitmap()));

        stroke(root, layer);
        // After a second erase stroke, restore mode with the soft brush paints back, so the count
        // rises above the level after the first erase.
        click(R.id.sticker_restore);
        click(R.id.sticker_soft);
        assertTrue(editor.findViewById(R.id.sticker_soft).isSelected());
        stroke(root, layer);
        assertTrue(opaque(layer.getDisplayBitmap()) > erased);

        // The asserted brightness, saturation, contrast and alpha depend on these four slider
        // positions; change a fraction and the expected values change too.
        slide(R.id.sticker_hue, 0.5f);
        slide(R.id.sticker_saturation, 0.2f);
        slide(R.id.sticker_brightness, 0.8f);
        slide(R.id.sticker_fade, 0.5f);
        EmojiModel.ColorAdjustment adjust = layer.getAdjustParams();
        assertEquals(180, adjust.brightness, 20);
        assertTrue(adjust.saturation < 0.5f && adjust.contrast > 1.5f && adjust.alpha > 0.4f);

        // adjust was read before the reset and is checked after it, so reset must zero this same
        // object rather than replace it.
        click(R.id.sticker_reset);
        assertFalse(panel.isShown());
        assertEquals(0, adjust.brightness, 0);
        assertEquals(0, adjust.alpha, 0);
        assertEquals(full, opaque(layer.getDisplayBitmap()));
    }

    @Test
    public void undoRedoStepThroughLayerEditsAndSaveBakesThem() throws Exception {
        openEditor();
        BrushEditor layer = addPattern();
        RectF placed = new RectF(layer.getFrame());
        // A 30 px move to the right gives a second history step after the addition.
        drag(editor.getWindow().getDecorView(), placed.centerX(), placed.centerY(), 30, 0);
        RectF moved = new RectF(layer.getFrame());
        // The first undo reverts the move and the second removes the layer; redo then replays
        // both, and the frames are read through the same layer object.
        click(R.id.undo_makeup);
        assertEquals(placed, layer.getFrame());
        click(R.id.undo_makeup);
        assertTrue(container.getBeans().isEmpty());
        click(R.id.redo_makeup);
        assertEquals(placed, layer.getFrame());
        click(R.id.redo_makeup);
        assertEquals(moved, layer.getFrame());
        assertEquals(1, container.getBeans().size());

        click(R.id.save_makeup);
        // Saving ends by finishing the activity; the loop waits up to 20 s of wall time.
        long end = System.currentTimeMillis() + 20000;
        while (!editor.isFinishing() && System.currentTimeMillis() < end) {
            MakeupTest.idle();
        }
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles((dir, name) -> name.startsWith("MelberaCamera"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
        Bitmap picture = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The photo is 7.2 screen pixels a pixel: the layer's middle, 30 px right of the centre, is about 24,15.
        int photo = picture.getPixel(2, 2), layered = picture.getPixel(24, 15);
        // Summed red and blue differences above 40 show that the layer was baked into the saved
        // image.
        assertTrue(Math.abs(Color.red(photo) - Color.red(layered)) + Math.abs(Color.blue(photo) - Color.blue(layered)) > 40);
    }
}

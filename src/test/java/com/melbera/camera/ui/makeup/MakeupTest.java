/*
 * Robolectric tests of the makeup editor's tools, plus the openEditor and idle helpers that
 * MakeupLayerTest reuses. openEditor writes a 40 by 30 JPEG to Pictures, taps the home screen's
 * makeup button, builds the gallery from the intent it started, picks the only entry and builds
 * the editor from the next started intent, then idles until the photo is shown. Tests click tool
 * tabs, send made-up single and two-finger touches, and read private fields by reflection to check
 * strokes, brush sizes and decorations. Undo and redo, erase modes, decoration handles, the exit
 * dialog and saving to a JPEG that opens the preview are all covered.
 */
package com.melbera.camera.ui.makeup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.melbera.camera.R;
import com.melbera.camera.ui.entrance.EntranceActivity;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.ui.image.PicturePreviewActivity;
import com.melbera.camera.ui.image.brush.BrushView;
import com.melbera.camera.ui.image.hair.Color_view;
import com.melbera.camera.ui.image.hair.HairOverlay;
import com.melbera.camera.ui.image.lip.LipView;
import com.melbera.camera.ui.makeup.eyedecoration.EyeDecorationEditor;
import com.melbera.camera.ui.makeup.eyedecoration.EyeDecorationView;
import com.melbera.camera.widget.HorizontalListView;
import com.ox.gpuimage.GPUImageFilterGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The makeup editor, reached from the gallery with a photo put in Pictures. */
@RunWith(RobolectricTestRunner.class)
public class MakeupTest {
    /**
     * Set at the start of each test; click, draw, swipe, strokeCount and pickDecoration all read
     * it.
     */
    private MakeupActivity editor;

    /** The home screen's makeup button opens the gallery; the photo picked there opens the editor. */
    static MakeupActivity openEditor() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A solid rgb(200, 150, 120) photo saved as face.jpg at JPEG quality 90; later width
        // checks and the saved-image pixel checks rely on its 40 by 30 size.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 150, 120));
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "face.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        EntranceActivity home = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        home.findViewById(R.id.btn_makeup).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The list is found by position: the second child of the content frame's first child. A
        // change to the gallery layout breaks this lookup.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Only one entry is expected, the photo written above.
        assertEquals(1, list.getCount());
        // An item click with no view, at position 0 and id 0.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        MakeupActivity editor = Robolectric.buildActivity(MakeupActivity.class, intent).setup().get();
        ImageView content = editor.findViewById(R.id.iv_content);
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s of wall time until the photo is loaded into iv_content as a
        // BitmapDrawable, idling between checks.
        while (!(content.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            idle();
        }
        // Width 40 confirms that the decoded bitmap is the written photo at full size.
        assertEquals(40, ((BitmapDrawable) content.getDrawable()).getBitmap().getWidth());
        return editor;
    }

    /** Lets background work finish and runs what it posted. */
    static void idle() {
        // Ten rounds, each moving the main looper 50 ms ahead and sleeping 10 ms of real time so
        // background threads can post; one call covers 500 ms of looper time and at least 100 ms
        // of wall time.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so callers need not declare it.
                throw new RuntimeException(e);
            }
        }
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** Draws the screen once, as the touch mapping of the paint views reads the drawn matrix. */
    private void draw() {
        View root = editor.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger drawn across the middle of view. */
    private void swipe(View view) {
        // Idles and then draws before the first touch, so the view maps the touch with its drawn
        // matrix.
        idle();
        draw();
        float w = view.getWidth(), h = view.getHeight();
        // Starts at 30% of the width and 40% of the height, then takes ten steps of 3% and 2%; on
        // a 300 by 400 view the finger runs from (90, 160) to (180, 240).
        touch(view, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.4f);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, w * (0.3f + i * 0.03f), h * (0.4f + i * 0.02f));
        }
        touch(view, MotionEvent.ACTION_UP, w * 0.6f, h * 0.6f);
        idle();
    }

    /** A second finger 100 px below-right of (x, y) lands or lifts while the first stays there. */
    private static void secondFinger(View view, int action, float x, float y) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // ids[0] keeps the default id 0, so the first finger is pointer 0 and the second is
        // pointer 1.
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x;
        at[0].y = y;
        at[1].x = x + 100;
        at[1].y = y + 100;
        long t = SystemClock.uptimeMillis();
        // The pointer index 1 is shifted into the action, so the down or up belongs to the second
        // finger; precision is 1 and the other fields are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not on its
        // superclasses, and throws NoSuchFieldException otherwise.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private int strokeCount() throws Exception {
        // The size of the lip view's private strokes list, used as the count of paint and erase
        // strokes.
        return this.<List<?>>field(editor.findViewById(R.id.lip_view), "strokes").size();
    }

    /** Taps the second item of the decoration bar that is showing. */
    private void pickDecoration() {
        draw();
        // findViewById would return the first view with this id whether or not it is shown, so the
        // search keeps to the visible bar.
        RecyclerView bar = findShown(editor.getWindow().getDecorView(), R.id.rv_eye_decoration);
        View item = bar.getChildAt(1);
        // Taps the centre of the bar's second child; the child's position is relative to the bar,
        // the frame the tap is sent in.
        tap(bar, item.getX() + item.getWidth() / 2f, item.getY() + item.getHeight() / 2f);
    }

    /**
     * Depth-first, parent before children; returns the first shown match or null. The cast fails
     * if the matching view is not a RecyclerView.
     */
    private static RecyclerView findShown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findShown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void photoOpensAndTabStripSwitchesTools() throws Exception {
        editor = openEditor();
        // Pairs of a tab and the view that must be visible once that tab is selected.
        int[][] tabs = {{R.id.tab_makeup_foundation, R.id.lip_view}, {R.id.tab_makeup_blush, R.id.lip_view},
                {R.id.tab_makeup_lip_color, R.id.lip_view}, {R.id.tab_makeup_eye_liner, R.id.eye_decoration_container},
                {R.id.tab_makeup_eye_shadow, R.id.eye_decoration_container}, {R.id.tab_makeup_eye_lashes, R.id.eye_decoration_container},
                {R.id.tab_makeup_whiten, R.id.whiten_teeth_view}, {R.id.tab_makeup_hair, R.id.hair_color_view}};
        for (int[] tab : tabs) {
            click(tab[0]);
            assertTrue(editor.findViewById(tab[0]).isSelected());
            assertEquals(View.VISIBLE, editor.findViewById(tab[1]).getVisibility());
        }
        // After the last tab is picked, the first tab is no longer selected, so only one tab stays
        // selected at a time.
        assertFalse(editor.findViewById(R.id.tab_makeup_foundation).isSelected());
    }

    @Test
    public void foundationBlushAndLipstickPaintAndErase() throws Exception {
        editor = openEditor();
        LipView lip = editor.findViewById(R.id.lip_view);
        for (int tab : new int[]{R.id.tab_makeup_foundation, R.id.tab_makeup_blush, R.id.tab_makeup_lip_color}) {
            click(tab);
            HorizontalListView shades = editor.findViewById(R.id.lip_color_list);
            // Picks the shade at position 1 before painting.
            shades.performItemClick(shades.getChildAt(1), 1, 1);
            idle();
            swipe(lip);
            // Each pass expects 1 after its first swipe, so the stroke list starts again from zero
            // when the tab changes; the erase swipe adds a second stroke.
            assertEquals(1, strokeCount());
            click(R.id.lip_switch_earse);
            swipe(lip);
            assertEquals(2, strokeCount());
            assertTrue(editor.findViewById(R.id.undo_makeup).isClickable());
        }
        // The eye-shadow colour bar is taller: the photo is fitted again to the smaller view.
        click(R.id.tab_makeup_eye_shadow);
        click(R.id.rl_shadow_color);
        // The drawable's bounds mapped through the image matrix give the photo's on-screen rect;
        // its bottom must stay inside the view, within 1 px.
        RectF shown = new RectF(lip.getDrawable().getBounds());
        lip.getImageMatrix().mapRect(shown);
        assertTrue(shown.bottom <= lip.getHeight() + 1);
    }

    @Test
    public void eyeShadowBrushAndDecorationsArePlacedMovedAndKept() throws Exception {
        editor = openEditor();
        click(R.id.tab_makeup_eye_shadow);
        click(R.id.rl_shadow_color);
        // In shadow-colour mode a brush stroke lands in the lip view's stroke list.
        swipe(editor.findViewById(R.id.lip_view));
        assertEquals(1, strokeCount());

        EyeDecorationView decorations = editor.findViewById(R.id.eye_decoration_container);
        for (int tab : new int[]{R.id.tab_makeup_eye_shadow, R.id.tab_makeup_eye_liner, R.id.tab_makeup_eye_lashes}) {
            click(tab);
            // The eye-shadow tab needs its pattern sub-tab before the decoration bar appears.
            if (tab == R.id.tab_makeup_eye_shadow) {
                click(R.id.rl_shadow_pattern);
            }
            pickDecoration();
            assertTrue(decorations.hasEditableDecorations());
        }
        // The newest decoration: drag its bottom-right corner outwards.
        List<EyeDecorationEditor> placed = field(decorations, "decorations");
        EyeDecorationEditor last = placed.get(placed.size() - 1);
        // Handle rects are in the decoration's own coordinates; adding viewRect's left and top
        // turns them into the view's touch coordinates.
        RectF viewRect = field(decorations, "viewRect");
        // A copy made before the drag, so the later comparisons have the old position.
        RectF corner = new RectF(last.getBottomRightHandle());
        float x = corner.centerX() + viewRect.left, y = corner.centerY() + viewRect.top;
        touch(decorations, MotionEvent.ACTION_DOWN, x, y);
        touch(decorations, MotionEvent.ACTION_MOVE, x + 20, y + 20);
        touch(decorations, MotionEvent.ACTION_UP, x + 20, y + 20);
        idle();
        assertNotEquals(corner, last.getBottomRightHandle());
        // On the letterboxed view the dragged corner follows the finger: it moves by (+20, +20).
        RectF moved = last.getBottomRightHandle();
        // The centre must end within 1 px of the old centre moved by (+20, +20).
        assertEquals("corner distance from the finger", 0, Math.hypot(moved.centerX() - corner.centerX() - 20, moved.centerY() - corner.centerY() - 20), 1);

        SeekBar strength = editor.findViewById(R.id.seekbar);
        // The strength bar starts at 80; a tap at 30% of its width must change it, and the
        // decoration view must take the new value.
        assertEquals(80, strength.getProgress());
        tap(strength, strength.getWidth() * 0.3f, strength.getHeight() / 2f);
        assertEquals(strength.getProgress(), decorations.getProgress());
        assertNotEquals(80, decorations.getProgress());

        // Confirm commits the decorations, after which none of them is still editable.
        click(R.id.confirm);
        assertFalse(decorations.hasEditableDecorations());
        // The kept decorations are an edit: leaving now asks first.
        editor.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletedDecorationStaysInHistoryThroughUndoRedo() throws Exception {
        // A deletion redone after its undo can be undone again, and the next undo removes the addition.
        editor = openEditor();
        click(R.id.tab_makeup_eye_liner);
        pickDecoration();
        EyeDecorationView decorations = editor.findViewById(R.id.eye_decoration_container);
        List<EyeDecorationEditor> placed = field(decorations, "decorations");
        RectF viewRect = field(decorations, "viewRect");
        // The top-right handle removes the decoration when tapped.
        RectF close = new RectF(placed.get(0).getTopRightHandle());
        tap(decorations, close.centerX() + viewRect.left, close.centerY() + viewRect.top);
        assertEquals(0, placed.size());
        int[] buttons = {R.id.undo_makeup, R.id.redo_makeup, R.id.undo_makeup, R.id.undo_makeup};
        // The expected count after each button: undo restores the deleted decoration, redo deletes
        // it again, undo restores it, and the last undo removes the addition itself.
        int[] layers = {1, 0, 1, 0};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals("decorations after step " + i, layers[i], placed.size());
            // The filter group's filter count must match the decoration count after every step.
            assertEquals("filters after step " + i, layers[i], this.<GPUImageFilterGroup>field(decorations, "filterGroup").getFilterCount());
        }
    }

    @Test
    public void teethAndHairPaintEraseAndBrushSize() throws Exception {
        editor = openEditor();
        click(R.id.tab_makeup_whiten);
        BrushView teeth = editor.findViewById(R.id.whiten_teeth_view);
        swipe(teeth);
        assertTrue(teeth.hasUndo());
        click(R.id.whiten_teeth_switch_earse);
        swipe(teeth);
        View size = editor.findViewById(R.id.whiten_teeth_stroken_seekbar);
        // The brush size is read before the tap so the change can be compared with it.
        float cursor = field(teeth, "cursorSize");
        // A tap at the right end of the size bar enlarges the teeth cursor; the tap at the hair
        // bar's left end further down shrinks the hair brush.
        tap(size, size.getWidth() - 1, size.getHeight() / 2f);
        assertTrue((float) field(teeth, "cursorSize") > cursor);

        click(R.id.tab_makeup_hair);
        Color_view hair = editor.findViewById(R.id.hair_color_view);
        swipe(hair);
        assertTrue(hair.hasUndoHistory());
        click(R.id.btn_shadow_erase);
        swipe(hair);
        size = editor.findViewById(R.id.hair_color_stroken_seekbar);
        float diameter = field(hair, "brushDiameter");
        tap(size, 1, size.getHeight() / 2f);
        assertTrue((float) field(hair, "brushDiameter") < diameter);
    }

    @Test
    public void undoRedoStepThroughEditsAndHoldComparesWithOriginal() throws Exception {
        editor = openEditor();
        click(R.id.tab_makeup_lip_color);
        LipView lip = editor.findViewById(R.id.lip_view);
        swipe(lip);
        swipe(lip);
        assertEquals(2, strokeCount());
        click(R.id.undo_makeup);
        assertEquals(1, strokeCount());
        click(R.id.undo_makeup);
        assertEquals(0, strokeCount());
        // Once every stroke has been undone, the undo button is no longer clickable.
        assertFalse(editor.findViewById(R.id.undo_makeup).isClickable());
        click(R.id.redo_makeup);
        assertEquals(1, strokeCount());

        View compare = editor.findViewById(R.id.btn_makeup_switch);
        // Holding the compare button hides the painted preview, and lifting the finger shows it
        // again.
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue((boolean) field(lip, "previewHidden"));
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertFalse((boolean) field(lip, "previewHidden"));
    }

    @Test
    public void strokeCutShortBySecondFingerIsAnUndoableEditOfTheTool() throws Exception {
        // A stroke kept when a second finger lands carries the tool's type and can be undone.
        editor = openEditor();
        click(R.id.tab_makeup_lip_color);
        LipView lip = editor.findViewById(R.id.lip_view);
        idle();
        draw();
        float x = lip.getWidth() * 0.3f, y = lip.getHeight() * 0.4f;
        touch(lip, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            // Five moves of (30, 15) bring the first finger to (x+150, y+75), where the second
            // finger then lands 100 px below and to the right.
            touch(lip, MotionEvent.ACTION_MOVE, x + i * 30, y + i * 15);
        }
        secondFinger(lip, MotionEvent.ACTION_POINTER_DOWN, x + 150, y + 75);
        secondFinger(lip, MotionEvent.ACTION_POINTER_UP, x + 150, y + 75);
        touch(lip, MotionEvent.ACTION_UP, x + 150, y + 75);
        idle();
        assertEquals(1, strokeCount());
        // The kept stroke carries the lip view's current type as its value.
        assertEquals(lip.getType(), this.<List<HairOverlay>>field(lip, "strokes").get(0).getValue());
        assertTrue(editor.findViewById(R.id.undo_makeup).isClickable());
        click(R.id.undo_makeup);
        assertEquals(0, strokeCount());
    }

    @Test
    public void saveWritesJpegAndOpensPreviewAndBackAsksBeforeLeavingEdits() throws Exception {
        editor = openEditor();
        click(R.id.tab_makeup_lip_color);
        swipe(editor.findViewById(R.id.lip_view));
        click(R.id.exit_makeup);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button dismisses the leave prompt and keeps the editor open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(editor.isFinishing());

        click(R.id.save_makeup);
        // Saving finishes the editor; the loop waits up to 20 s of wall time.
        long end = System.currentTimeMillis() + 20000;
        while (!editor.isFinishing() && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(editor.isFinishing());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles((dir, name) -> name.startsWith("MelberaCamera"));
        // Exactly one file in Pictures has the prefix, which tells it apart from the face.jpg
        // written by openEditor.
        assertEquals(1, saved.length);
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(saved[0])) {
            assertEquals(2, in.read(head));
        }
        // A JPEG starts with the SOI marker FF D8.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);

        // The editor reports RESULT_OK and starts the preview with the saved file's path as its
        // data, and the preview activity can be built from that intent.
        assertEquals(MakeupActivity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(saved[0].getPath(), preview.getData().getPath());
        assertNotNull(Robolectric.buildActivity(PicturePreviewActivity.class, preview).setup().get());
    }
}

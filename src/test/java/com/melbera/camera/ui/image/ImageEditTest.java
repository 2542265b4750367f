/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, that open the photo editor
 * as a user would. open writes a 60×40 gradient PNG to the public Pictures folder, starts the
 * gallery through one of its starters, clicks the first list row and builds ImageEditActivity from
 * the intent the gallery sends. The tests then drive tools with click, touch and slider, and
 * confirmChanges wraps one open-act-confirm round. Decoding and filters run off the main thread,
 * so waitFor sleeps and advances the looper until a condition holds.
 */
package com.melbera.camera.ui.image;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.melbera.camera.R;
import com.melbera.camera.ui.beauty.BigEyesView;
import com.melbera.camera.ui.beauty.TailImageView;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.ui.image.edit.BeautyBarView;
import com.melbera.camera.ui.image.mixer.ImageMixerView;
import com.melbera.camera.widget.RotationImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo-edit screen started, as the gallery starts it, on a small photo written here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest {
    /**
     * Set by open and read by every helper, so each test must call open first.
     */
    private ImageEditActivity edit;

    /** The edit/beauty button's starter (or a deep link's) opens the gallery; the photo picked opens the screen. */
    private void open(String mode) throws Exception {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                // Each pixel's colour depends on where it is (red x*4 up to 236, green y*6 up to
                // 234, blue kept under 256 by the modulo), so turns and flips move pixels that can
                // be told apart.
                photo.setPixel(x, y, Color.rgb(x * 4, y * 6, (x * y) % 256));
            }
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Application app = RuntimeEnvironment.getApplication();
        // "edit" and "beauty" use their own starters; any other string is passed as an action, as
        // for "action_bobjob".
        if ("edit".equals(mode)) {
            GalleryActivity.openForEdit(app, "edit");
        } else if ("beauty".equals(mode)) {
            GalleryActivity.openForBeauty(app, "beauty");
        } else {
            GalleryActivity.startWithAction(app, mode);
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The list is taken as the second child of the gallery's root layout, and its row 0 must
        // be the photo written above.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        edit = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // The source bitmap decodes asynchronously and is null until then.
        waitFor(() -> edit.getSrcBitmap() != null);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // A 20 s wall-clock limit; each round sleeps 10 ms but advances the looper 50 ms, so
        // delayed UI work runs faster than real time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    private void click(int id) throws Exception {
        edit.findViewById(id).performClick();
        // Idling 100 ms lets the work and short animations a click posts run before the next step.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Draws v as a frame would, then touches it along (x0, y0, x1, y1, ...) in fractions of its size. */
    private static void touch(View v, float... xy) {
        // The throwaway draw runs the view's drawing code before any touch arrives.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Points are fractions of the view's size, e.g. (0.5, 0.5) on a 200×100 view is (100,
            // 50); the first pair is DOWN and each later pair a MOVE at times t, t+2, t+4 and so
            // on.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i] * v.getWidth(), xy[i + 1] * v.getHeight(), 0));
        }
        int n = xy.length;
        // UP lands on the last point after every move; a single pair is a tap with DOWN and UP at
        // one spot, and an empty xy throws here.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + n, MotionEvent.ACTION_UP, xy[n - 2] * v.getWidth(), xy[n - 1] * v.getHeight(), 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Opens the tool, acts on view, confirms: the bar's photo must differ from before. */
    private Bitmap confirmChanges(BeautyBarView bar, int tab, int view, boolean slider, float... stroke) throws Exception {
        Bitmap before = bar.getSrcBitmap();
        click(tab);
        // Acting while the loading overlay is still up could miss the tool, so wait for it to
        // hide.
        waitFor(() -> edit.findViewById(R.id.edit_loading).getVisibility() != View.VISIBLE);
        // view 0 means the tool is driven by its slider alone.
        if (view != 0) {
            touch(edit.findViewById(view), stroke);
        }
        if (slider) {
            // Drags the slider from its middle to nine tenths of its width.
            touch(slider(), 0.5f, 0.5f, 0.9f, 0.5f);
        }
        click(R.id.edit_confirm);
        // sameAs compares pixels, so a tool that commits an identical-looking copy fails here.
        assertFalse(bar.getSrcBitmap().sameAs(before));
        return bar.getSrcBitmap();
    }

    /** The seek bar of the beauty tool's panel on show. */
    private SeekBar slider() {
        ViewGroup panels = edit.findViewById(R.id.operation_pannel);
        // Returns the seek bar of the first visible panel, or null when none shows, which would
        // fail later at the first use.
        for (int i = 0; i < panels.getChildCount(); i++) {
            if (panels.getChildAt(i).getVisibility() == View.VISIBLE) {
                return panels.getChildAt(i).findViewById(R.id.seekbar);
            }
        }
        return null;
    }

    @Test
    public void beautyToolsChangeThePhoto() throws Exception {
        open("action_bobjob");
        // This action opens with the breast tool already showing; cancel closes it so the test
        // starts from the bar.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_breast).getVisibility());
        click(R.id.edit_cancel);
        BeautyBarView bar = edit.findViewById(R.id.beauty_bar);
        Bitmap start = edit.getSrcBitmap();
        // Eyes: a tap enlarges, undo takes it back, compare shows the photo while held.
        click(R.id.eyes_beauty_button);
        BigEyesView eyes = edit.findViewById(R.id.edit_big_eyes);
        touch(eyes, 0.5f, 0.5f);
        assertFalse(eyes.getCurBitmap().sameAs(start));
        click(R.id.color_hair_undo);
        // assertSame requires undo to hand back the very bitmap object held before the tap.
        assertSame(start, eyes.getCurBitmap());
        touch(eyes, 0.5f, 0.5f);
        View compare = edit.findViewById(R.id.color_hair_switch);
        // Raw events keep the compare button held while the drawable is checked; the UP below
        // releases it.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertSame(start, ((android.graphics.drawable.BitmapDrawable) eyes.getDrawable()).getBitmap());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 1, 1, 0));
        click(R.id.edit_confirm);
        Bitmap kept = bar.getSrcBitmap();
        assertFalse(kept.sameAs(start));
        // Heal then cancel: the photo stays as it was.
        click(R.id.repair_button);
        touch(edit.findViewById(R.id.edit_repair), 0.5f, 0.5f);
        click(R.id.edit_cancel);
        // After cancel the bar still holds the same bitmap object that was there before.
        assertSame(kept, bar.getSrcBitmap());
        confirmChanges(bar, R.id.repair_button, R.id.edit_repair, false, 0.3f, 0.5f);
        for (int tool : new int[] {R.id.complexion_beauty_button, R.id.tail_beauty_button}) {
            click(tool); // the slider opens at the neutral middle, where the photo is
            assertEquals(50, slider().getProgress());
            click(R.id.edit_cancel);
        }
        confirmChanges(bar, R.id.tail_beauty_button, 0, true);
        confirmChanges(bar, R.id.boobjob_beauty_button, R.id.edit_breast, true, 0.5f, 0.5f);
        confirmChanges(bar, R.id.buttocks_beauty_button, R.id.edit_buttocks, false, 0.5f, 0.5f); // a tap at the slider's 50
        // Whitening and mopi take a three-point stroke across the middle.
        confirmChanges(bar, R.id.whitening_beauty_button, R.id.edit_whiten, false, 0.2f, 0.5f, 0.5f, 0.5f, 0.8f, 0.5f);
        confirmChanges(bar, R.id.mopi_beauty_button, R.id.edit_mopi, false, 0.2f, 0.5f, 0.5f, 0.5f, 0.8f, 0.5f);
        click(R.id.onekey_beauty_button);
        // One-key beauty takes no input; confirm becomes enabled once its work ends, so poll on
        // that.
        waitFor(() -> edit.findViewById(R.id.edit_confirm).isEnabled());
        Bitmap before = bar.getSrcBitmap();
        click(R.id.edit_confirm);
        assertFalse(bar.getSrcBitmap().sameAs(before));
    }

    /** The colours come from the GPU stand-in, which hands back its input: the strokes and the commit are checked. */
    @Test
    public void hairLipAndTeethPaintOnThePhoto() throws Exception {
        open("beauty");
        BeautyBarView bar = edit.findViewById(R.id.beauty_bar);
        int[][] tools = {{R.id.hair_beauty_button, R.id.edit_hair_color}, {R.id.lip_beauty_button, R.id.edit_lip},
                {R.id.whiten_teeth_button, R.id.edit_whiten_teeth}};
        for (int[] tool : tools) {
            click(tool[0]);
            Bitmap before = bar.getSrcBitmap();
            // A brush takes strokes once its filter result is back (off the main thread).
            waitFor(() -> {
                // The stroke is repeated on every round, and the undo button appearing shows one
                // was taken.
                touch(edit.findViewById(tool[1]), 0.2f, 0.5f, 0.5f, 0.5f, 0.8f, 0.5f);
                return edit.findViewById(R.id.color_hair_undo).getVisibility() == View.VISIBLE;
            });
            click(R.id.edit_confirm);
            // assertNotSame rather than sameAs, because the pixels may come back unchanged; a new
            // bitmap object shows the commit happened.
            assertNotSame(before, bar.getSrcBitmap());
        }
        // After the commits the save button must be enabled.
        assertTrue(edit.findViewById(R.id.edit_save).isEnabled());
        click(R.id.hair_beauty_button); // the swatches show the hair colours
        View swatch = ((ViewGroup) edit.findViewById(R.id.hair_color_list)).getChildAt(0).findViewById(R.id.color_view);
        Bitmap shown = Bitmap.createBitmap(swatch.getWidth(), swatch.getHeight(), Bitmap.Config.ARGB_8888);
        swatch.draw(new Canvas(shown));
        // The first swatch's centre pixel must equal this colour exactly.
        assertEquals(Color.parseColor("#FF0998"), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** Drags v's brush along xs (fractions of its width, at mid-height) without lifting: {where its live path ends, the last two touches' midpoint}, in the brush's space. */
    private static float[] liveStroke(ImageView v, String pathField, float... xs) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // All points lie at mid-height and no UP is sent, so the path read below is still the
            // stroke in progress.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xs[i] * v.getWidth(), v.getHeight() / 2f, 0));
        }
        // Reads the brush's path by field name through reflection, so renaming that field breaks
        // the test.
        PathMeasure stroke = new PathMeasure(ReflectionHelpers.<Path>getField(v, pathField), false);
        float[] end = new float[2];
        // getPosTan at the full length gives the path's end point.
        stroke.getPosTan(stroke.getLength(), end, null);
        float[] image = {0, 0, v.getWidth(), 0};
        // Maps the image's top-left and top-right corners through its image matrix to get the
        // drawn image's x-span on screen.
        v.getImageMatrix().mapPoints(image);
        // The midpoint of the last two touches is turned into brush space: its offset from the
        // image's left edge over the image's width, times the view's width. E.g. view width 100,
        // image from 10 to 90, last xs 0.6 and 0.8: mid 70, result 100 × 60 / 80 = 75. Only x is
        // compared.
        float mid = (xs[xs.length - 2] + xs[xs.length - 1]) / 2 * v.getWidth();
        return new float[] {end[0], v.getWidth() * (mid - image[0]) / (image[2] - image[0])};
    }

    /** A hair or teeth stroke in progress reaches halfway between the finger's last two points. */
    @Test
    public void brushStrokesKeepUpWithTheFinger() throws Exception {
        open("beauty");
        int[][] tools = {{R.id.hair_beauty_button, R.id.edit_hair_color}, {R.id.whiten_teeth_button, R.id.edit_whiten_teeth}};
        for (int[] tool : tools) {
            click(tool[0]);
            // Same readiness poll as in the paint test, so the brush is taking strokes before the
            // live stroke is measured.
            waitFor(() -> {
                touch(edit.findViewById(tool[1]), 0.2f, 0.5f, 0.5f, 0.5f, 0.8f, 0.5f);
                return edit.findViewById(R.id.color_hair_undo).getVisibility() == View.VISIBLE;
            });
            // Each brush keeps its live path in a differently named field.
            String path = tool[1] == R.id.edit_hair_color ? "strokePath" : "currentPath";
            // Four touches from 0.2 to 0.8, so the stroke's end should sit halfway between 0.6 and
            // 0.8.
            float[] stroke = liveStroke(edit.findViewById(tool[1]), path, 0.2f, 0.4f, 0.6f, 0.8f);
            // The path name is the message, so a failure names the brush; the tolerance is 0.1 in
            // brush space.
            assertEquals(path, stroke[1], stroke[0], 0.1f);
            click(R.id.edit_cancel);
        }
    }

    /** Taller, stretched: touching the drawn bottom band line without moving leaves the photo's height as it was. */
    @Test
    public void tallerBandLineStaysUnderTheFinger() throws Exception {
        open("beauty");
        click(R.id.tail_beauty_button);
        waitFor(() -> edit.findViewById(R.id.edit_loading).getVisibility() != View.VISIBLE);
        // The slider goes to nine tenths so the band is stretched before the line is found.
        touch(slider(), 0.5f, 0.5f, 0.9f, 0.5f);
        TailImageView tail = edit.findViewById(R.id.edit_tail);
        int height = tail.getCurBitmap().getHeight();
        Bitmap shown = Bitmap.createBitmap(tail.getWidth(), tail.getHeight(), Bitmap.Config.ARGB_8888);
        tail.draw(new Canvas(shown));
        int line = 0; // the lowest pixel row of the bottom line, 4 px thick
        for (int y = 0; y < shown.getHeight(); y++) {
            // Scans column 1 top to bottom and keeps the last row of that exact colour, so line
            // ends at the lowest match, or stays 0 if none matches.
            line = shown.getPixel(1, y) == 0xFFFF409C ? y : line;
        }
        // Divided by the view height because touch scales fractions by it.
        float at = (line - 1f) / tail.getHeight(); // the line's middle
        // DOWN and MOVE at the same point, then UP there: a touch that does not move.
        touch(tail, 0.5f, at, 0.5f, at);
        assertEquals(height, tail.getCurBitmap().getHeight());
    }

    @Test
    public void rotateTurnsMirrorsAndTilts() throws Exception {
        open("edit");
        Bitmap start = edit.getSrcBitmap();
        click(R.id.rotate);
        RotationImageView view = edit.findViewById(R.id.edit_rotation);
        click(R.id.rotate_bottom);
        // rotate_bottom mirrors left-right, so the source's top-right pixel (59, 0) becomes the
        // result's top-left.
        assertEquals(start.getPixel(59, 0), view.getResultBitmap().getPixel(0, 0));
        click(R.id.rotate_left);
        // A left turn of the 60×40 photo gives a result 40 wide.
        assertEquals(40, view.getResultBitmap().getWidth());
        click(R.id.rotate_bottom); // flips left-right on screen: mirror + left turn + mirror = right turn
        // After a right turn the source's bottom-left pixel (0, 39) lands at the top-left.
        assertEquals(start.getPixel(0, 39), view.getResultBitmap().getPixel(0, 0));
        touch(edit.findViewById(R.id.seekbar), 0.5f, 0.5f, 0.7f, 0.5f);
        // Moving the tilt slider right of its middle tilts the picture, and the result grows wider
        // than 40 to hold its turned corners.
        assertTrue(view.getResultBitmap().getWidth() > 40);
        Bitmap tilted = view.getResultBitmap();
        SeekBar tilt = edit.findViewById(R.id.seekbar);
        int angle = tilt.getProgress();
        click(R.id.rotate_bottom); // a tilted picture flips left-right too: its empty corners swap sides, the slider turns back
        Bitmap flipped = view.getResultBitmap();
        int w = flipped.getWidth(), h = flipped.getHeight();
        // w - 1 - w/4 is the mirror of w/4, so the alpha a quarter from the right before the flip
        // must match a quarter from the left after it, three quarters of the way down.
        assertEquals(Color.alpha(tilted.getPixel(w - 1 - w / 4, h * 3 / 4)), Color.alpha(flipped.getPixel(w / 4, h * 3 / 4)));
        // The slider is mirrored about its range: progress p becomes max - p.
        assertEquals(tilt.getMax() - angle, tilt.getProgress());
        click(R.id.edit_confirm);
        // The committed photo was turned to 40×60 and then tilted, so its height must exceed 60.
        assertTrue(edit.getSrcBitmap().getHeight() > 60);
        assertTrue(edit.hasUnsavedChanges());
    }

    @Test
    public void mixerReplacesBlendsAndErases() throws Exception {
        open("edit");
        Bitmap start = edit.getSrcBitmap();
        click(R.id.op_mixer);
        // The mixer asks for a second picture through ACTION_GET_CONTENT for result.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap second = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A uniform 10×10 picture, so any of its pixels has this colour.
        second.eraseColor(Color.rgb(90, 160, 200));
        File file = new File(edit.getCacheDir(), "second.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            second.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file's URI as the picker's result.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ImageMixerView mixer = edit.findViewById(R.id.edit_mixer);
        // The second bitmap loads asynchronously.
        waitFor(mixer::hasSecondBitmap);
        Bitmap normal = mixer.getResultBitmap();
        click(R.id.btn_mixer_mix);
        RecyclerView modes = edit.findViewById(R.id.mixer_mode_listview);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Takes the mode list's second row and touches it 5 px inside its left edge at mid-height,
        // turned into fractions for touch.
        View multiply = modes.getChildAt(1);
        touch(modes, (multiply.getLeft() + 5f) / modes.getWidth(), 0.5f);
        Bitmap blended = mixer.getResultBitmap();
        assertFalse(blended.sameAs(normal));
        // This confirm closes the mode panel and keeps the blend.
        click(R.id.edit_confirm);
        click(R.id.btn_mixer_erase);
        touch(mixer, 0.5f, 0.5f);
        assertFalse(mixer.getResultBitmap().sameAs(blended));
        click(R.id.edit_cancel); // drops the strokes; erasing again and OK keeps them
        // Cancel must bring back pixels equal to the blend.
        assertTrue(mixer.getResultBitmap().sameAs(blended));
        click(R.id.btn_mixer_erase);
        touch(mixer, 0.5f, 0.5f);
        // The first confirm keeps the erase strokes; the second commits the mixer result to the
        // photo.
        click(R.id.edit_confirm);
        click(R.id.edit_confirm);
        assertFalse(edit.getSrcBitmap().sameAs(start));
        click(R.id.op_mixer); // opens again in Normal, as the mode list shows
        // Reopened, the second picture's colour shows unchanged at the top-left corner.
        assertEquals(Color.rgb(90, 160, 200), mixer.getResultBitmap().getPixel(0, 0));
    }

    @Test
    public void saveWritesThePhotoAndShowsIt() throws Exception {
        open("edit");
        click(R.id.rotate);
        // A left turn makes the 60×40 photo 40×60, the size checked on the saved file.
        click(R.id.rotate_left);
        click(R.id.edit_confirm);
        click(R.id.edit_save);
        // Saving runs asynchronously and finishes the screen when done.
        waitFor(edit::isFinishing);
        Intent preview = shadowOf(edit).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent's data is the saved file's path; decoding it must give 40×60, so the
        // turn was written.
        Bitmap saved = BitmapFactory.decodeStream(new java.io.FileInputStream(preview.getData().getPath()));
        assertEquals(40, saved.getWidth());
        assertEquals(60, saved.getHeight());
    }
}

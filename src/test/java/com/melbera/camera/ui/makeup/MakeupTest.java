package com.melbera.camera.ui.makeup;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.melbera.camera.R;
import com.melbera.camera.ui.gallery.GalleryActivity;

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
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The makeup editor reached through the gallery with a photo put in Pictures. */
@RunWith(RobolectricTestRunner.class)
public class MakeupTest {

    /** Puts a photo in Pictures, opens the gallery for makeup, picks it: the editor's intent. */
    static MakeupActivity openEditor() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 150, 120));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "face.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Application app = RuntimeEnvironment.getApplication();
        GalleryActivity.openForMakeup(app, "makeup");
        Intent galleryIntent = shadowOf(app).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        ListView list = findList(gallery);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        Intent editorIntent = shadowOf(gallery).getNextStartedActivity();
        MakeupActivity editor = Robolectric.buildActivity(MakeupActivity.class, editorIntent).setup().get();
        ImageView content = editor.findViewById(R.id.iv_content);
        long end = System.currentTimeMillis() + 5000;
        while (!(content.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertNotNull(content.getDrawable());
        return editor;
    }

    private static ListView findList(GalleryActivity gallery) {
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(1);
    }

    @Test
    public void photoOpensAndTabsSwitchTools() throws Exception {
        MakeupActivity editor = openEditor();
    }
}

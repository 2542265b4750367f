/*
 * Starts from one of the static open methods, which put the mode, package, name, image count and
 * entrance into the intent. onCreate scans the two public photo folders on the main thread, shows
 * the file names in a list and keeps the files in photos in the same order, so a tapped position
 * picks its file. The picked file's URI goes to onPhotoPicked, which chooses the editor by mode.
 */
package com.melbera.camera.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.ui.image.ImageEditActivity;
import com.melbera.camera.ui.makeup.MakeupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Photo picker opened for an editing mode or a store package: lists the photos in the DCIM and
 * Pictures folders, newest first, and hands the picked one to the screen its mode names: the
 * makeup editor, or the photo-edit screen for edit, beauty and the beauty actions. The other modes
 * (collage, freestyle, store packages) have no editor in the app, so a pick there opens nothing.
 */
public class GalleryActivity extends Activity {
    static final String EXTRA_MODE = "EXTRA_MODE";
    static final String EXTRA_PACKAGE = "EXTRA_PACKAGE";
    static final String EXTRA_NAME = "EXTRA_NAME";
    /**
     * The image count is 1 for the single-photo modes and -1 for collage and freestyle; only the
     * template entry passes a caller's own count.
     */
    static final String EXTRA_IMAGE_COUNT = "EXTRA_IMG_NUM";

    private static void open(Context context, String mode, String pkgName, String name, int imageCount, int entrance, String mainBtnEntrance) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_PACKAGE, pkgName);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_IMAGE_COUNT, imageCount);
        intent.putExtra("extra_store_entrance", entrance);
        intent.putExtra("EXTRA_MAIN_BTN_ENTRANCE", mainBtnEntrance);
        // The platform requires NEW_TASK when an activity is started from a context that is not an
        // activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openForCollage(Context context, String from) {
        open(context, "collage", null, from, -1, -1, null);
    }

    public static void openForBeauty(Context context, String from) {
        open(context, "beauty", null, from, 1, -1, null);
    }

    public static void openForEdit(Context context, String from) {
        open(context, "edit", null, from, 1, -1, null);
    }

    public static void openForFreestyle(Context context, String from) {
        open(context, "freestyle", null, from, -1, -1, null);
    }

    public static void openForMakeup(Context context, String from) {
        open(context, "makeup", null, from, 1, -1, null);
    }

    public static void startForSticker(Activity activity, String pkgName, String from) {
        open(activity, "sticker", pkgName, from, 1, -1, null);
    }

    /** Opens the gallery to pick imageCount photos for the template package. */
    public static void startForTemplate(Activity activity, String pkgName, int imageCount, int entrance, String mainBtnEntrance) {
        open(activity, "template", pkgName, null, imageCount, entrance, mainBtnEntrance);
    }

    public static void startForFilter(Activity activity, String filterId, String pkgName) {
        open(activity, "filter", pkgName, filterId, 1, -1, null);
    }

    public static void startForBackground(Activity activity, String name, String pkgName) {
        open(activity, "background", pkgName, name, 1, -1, null);
    }

    /** action is the hot-feature action of the store data, used as the mode. */
    public static void startWithAction(Context context, String action) {
        // Deep-link modes such as "action_bobjob" and "action_buttock" reach the photo editor
        // through this entry.
        open(context, action, null, null, 1, -1, null);
    }

    /**
     * Request code of the editor start, matched in onActivityResult.
     */
    private static final int REQUEST_EDIT = 109;
    /**
     * Same order as the adapter's name list, so a list position indexes the file directly.
     */
    private final List<File> photos = new ArrayList<>();

    /** Image files under dir and its folders, at any depth. */
    private static void collectPhotos(File dir, List<File> out) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir does not exist or cannot be read, so such a folder adds
        // nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-casing with a fixed locale makes the extension test case-blind, so
            // "IMG_01.JPG" matches whatever the device language.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                collectPhotos(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                out.add(file);
            }
        }
    }

    private List<String> loadPhotos() {
        // Cleared first so a second call does not list every photo twice.
        photos.clear();
        // DCIM is scanned before Pictures, but the sort below decides the final order.
        collectPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), photos);
        collectPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photos);
        // Newest first: b is compared before a, so a larger lastModified sorts earlier.
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File photo : photos) {
            names.add(photo.getName());
        }
        return names;
    }

    private void onPhotoPicked(Uri uri) {
        String mode = getIntent().getStringExtra(EXTRA_MODE);
        // The edit modes are started with REQUEST_EDIT so their save comes back to
        // onActivityResult; a mode matching neither branch does nothing.
        if ("makeup".equals(mode)) {
            MakeupActivity.start(this, uri, 0, getIntent().getStringExtra(EXTRA_NAME));
        } else if ("edit".equals(mode) || "beauty".equals(mode) || "action_bobjob".equals(mode) || "action_buttock".equals(mode)) {
            ImageEditActivity.start(this, uri, mode, REQUEST_EDIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor saved: the picture is done, back to where the gallery was opened from.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        String pkgName = intent.getStringExtra(EXTRA_PACKAGE);
        // The title is the raw mode string, followed by the package name when one was given.
        title.setText(intent.getStringExtra(EXTRA_MODE) + (pkgName == null ? "" : " " + pkgName));
        root.addView(title);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, loadPhotos()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uri.fromFile gives a file URI of the picked photo.
                onPhotoPicked(Uri.fromFile(photos.get(position)));
            }
        });
        TextView empty = new TextView(this);
        empty.setText(R.string.gallery_empty);
        empty.setGravity(Gravity.CENTER);
        // Both views get weight 1; setEmptyView then shows the list or the empty text depending on
        // whether the adapter has items, so only one of them takes the space.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        list.setEmptyView(empty);
        setContentView(root);
    }
}

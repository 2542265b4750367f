package com.melbera.camera.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melbera.camera.R;

/**
 * Photo picker opened for an editing mode or a store package. For now it shows what it was
 * opened for above an empty photo list.
 */
public class GalleryActivity extends Activity {
    static final String EXTRA_MODE = "EXTRA_MODE";
    static final String EXTRA_PACKAGE = "EXTRA_PACKAGE";
    static final String EXTRA_NAME = "EXTRA_NAME";
    static final String EXTRA_IMAGE_COUNT = "EXTRA_IMG_NUM";

    private static void open(Context context, String mode, String pkgName, String name, int imageCount, int entrance, String mainBtnEntrance) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_PACKAGE, pkgName);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_IMAGE_COUNT, imageCount);
        intent.putExtra("extra_store_entrance", entrance);
        intent.putExtra("EXTRA_MAIN_BTN_ENTRANCE", mainBtnEntrance);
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
        open(context, action, null, null, 1, -1, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        String pkgName = intent.getStringExtra(EXTRA_PACKAGE);
        title.setText(intent.getStringExtra(EXTRA_MODE) + (pkgName == null ? "" : " " + pkgName));
        root.addView(title);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1));
        TextView empty = new TextView(this);
        empty.setText(R.string.gallery_empty);
        empty.setGravity(Gravity.CENTER);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(empty, new LinearLayout.LayoutParams(-1, 0, 1));
        list.setEmptyView(empty);
        setContentView(root);
    }
}

/*
 * Robolectric tests that drive the store screens against store data written into a JUnit temporary
 * folder and reached through file: URLs. load writes a modules.json, points StoreModuleManager at
 * the folder and polls until the wanted node is found. openTemplate instead builds a
 * StoreOnlineBean straight from JSON. Each screen is started by a plain host activity calling the
 * real starter, and the activity is then built from the intent that call recorded, so the extras
 * checked are the ones the starters set. Downloads and loads finish off the main thread, so
 * waitFor, waitForStart and tapAction sleep and pump the main looper between checks.
 */
package com.melbera.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbera.camera.controller.ResourcePathController;
import com.melbera.camera.store.activity.StoreMoreActivity;
import com.melbera.camera.store.activity.TemplateDetailActivity;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.StoreMorePage;
import com.melbera.camera.widget.CircleFillProgressView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store screens on store data and packages served from file: URLs in a temp folder. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * A fresh folder is made for each test method, so every test's store folder, PNGs and pipe
     * start empty; load's newFolder("store") would throw if called twice in one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void moreListsCategoryInPagesAndItemDownloadsOrApplies() throws Exception {
        // Twelve leaf items of type 3, each with its own package name from more.p0 to more.p11 and
        // a download URL on the same PNG; twelve is more than the ten the page first exposes,
        // which the paging check needs.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            items.append(i > 0 ? "," : "").append(item("m" + i, 3, "\"pkgName\":\"more.p" + i + "\",\"downUrl\":\"" + file("p.png") + "\""));
        }
        // The tree is root, then "stk" (type 3), then "cute" (type 2) holding the twelve items;
        // load waits for "cute" itself, so the category the screen asks for is already loaded when
        // it opens.
        load("{\"id\":\"root\",\"children\":[" + item("stk", 3, "\"children\":[" + item("cute", 2, "\"children\":[" + items + "]") + "]") + "]}", "cute");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        StoreMoreActivity.startFromParent(home, "stk", "cute");
        // getNextStartedActivity takes the intent the host recorded, so the screen is built from
        // exactly what startFromParent put in it.
        StoreMoreActivity more = Robolectric.buildActivity(StoreMoreActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("cute", ((TextView) more.findViewById(R.id.filter_store_top_name)).getText().toString());
        StoreMorePage page = find(more.getWindow().getDecorView(), StoreMorePage.class);
        // All twelve items reach the page's data, but the adapter reports only ten rows.
        assertEquals(12, page.getDatas().size());
        assertEquals(10, page.getAdapter().getItemCount());

        // Nothing for more.p0 is on disk, so its action downloads from the file: URL before the
        // gallery starts in sticker mode; waitForStart polls because that finishes off the main
        // thread.
        tapAction(page, 0);
        Intent gallery = waitForStart(more);
        assertEquals("sticker", gallery.getStringExtra("EXTRA_MODE"));
        assertEquals("more.p0", gallery.getStringExtra("EXTRA_PACKAGE"));
        assertTrue(PackageStateHelper.isDownloaded("more.p0"));

        // A resource folder holding a file makes more.p1 already present, and its started intent
        // is read right after tapAction without polling, so this start must happen on the main
        // looper alone.
        File pack = ResourcePathController.getInstance().getResourceDir("more.p1");
        pack.mkdirs();
        new File(pack, "a.png").createNewFile();
        tapAction(page, 1);
        assertEquals("more.p1", shadowOf(more).getNextStartedActivity().getStringExtra("EXTRA_PACKAGE"));
    }

    @Test
    public void moreOnUnknownCategoryShowsRetryPanel() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // This test loads no store data, so the screen cannot find category "gone" and must show
        // its failure panel.
        StoreMoreActivity.startFromParent(home, "gone", "gone.row");
        StoreMoreActivity more = Robolectric.buildActivity(StoreMoreActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, more.findViewById(R.id.filter_store_loading_failure).getVisibility());
    }

    @Test
    public void templateDetailShowsStoryDownloadsWithRingThenApplies() throws Exception {
        File pipe = new File(tmp.getRoot(), "pipe");
        // mkfifo makes a named pipe; reading it blocks until the test writes, which holds the
        // template's download open so the ring can be seen mid-download. The test fails here if
        // the host has no mkfifo.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        // A type 5 item whose "param" of "2" later reaches the gallery as EXTRA_IMG_NUM; the
        // preview is the PNG and the download URL is the pipe.
        ActivityController<TemplateDetailActivity> controller = openTemplate(item("t1", 5,
                "\"pkgName\":\"tpl.a\",\"param\":\"2\",\"author\":\"Ann\",\"story\":\"Once\",\"preview\":\"" + file("p.png") + "\",\"downUrl\":\"" + pipe.toURI() + "\""));
        TemplateDetailActivity detail = controller.get();
        assertEquals("t1", ((TextView) detail.findViewById(R.id.sticker_name)).getText().toString());
        assertEquals("Ann", ((TextView) detail.findViewById(R.id.author)).getText().toString());
        assertEquals("Once", ((TextView) detail.findViewById(R.id.story)).getText().toString());
        final ImageView preview = detail.findViewById(R.id.sticker_details_pager);
        // The preview loads asynchronously, so poll until the ImageView has a drawable.
        waitFor(() -> preview.getDrawable() != null);

        // Opened again while the free template's pre-download runs: the ring shows it.
        detail = controller.recreate().get();
        CircleFillProgressView ring = detail.findViewById(R.id.progress_view);
        assertEquals(View.VISIBLE, ring.getVisibility());
        // Before any byte is written the ring must read exactly 1.
        assertEquals(1, ring.getProgress());
        // Writing three bytes and closing the pipe ends the download; the ring then hides and the
        // download button shows.
        try (FileOutputStream out = new FileOutputStream(pipe)) {
            out.write(new byte[]{1, 2, 3});
        }
        waitFor(() -> ring.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_category_download).getVisibility());

        // For a template already downloaded, the download button opens the gallery in template
        // mode with the image count taken from "param".
        detail.findViewById(R.id.iv_category_download).performClick();
        Intent gallery = waitForStart(detail);
        assertEquals("template", gallery.getStringExtra("EXTRA_MODE"));
        assertEquals("tpl.a", gallery.getStringExtra("EXTRA_PACKAGE"));
        assertEquals(2, gallery.getIntExtra("EXTRA_IMG_NUM", 0));
    }

    @Test
    public void rewardLockedTemplateStaysLocked() throws Exception {
        // With "reward" true the watch button shows and the download button is hidden.
        TemplateDetailActivity detail = openTemplate(item("t2", 5,
                "\"pkgName\":\"tpl.r\",\"param\":\"1\",\"reward\":true,\"downUrl\":\"" + file("p.png") + "\"")).get();
        View watch = detail.findViewById(R.id.btn_watch_ad);
        assertEquals(View.VISIBLE, watch.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_category_download).getVisibility());

        // The toast is shown through the main looper, so it is idled before the latest toast is
        // read; nothing is downloaded and the watch button stays.
        watch.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(detail.getString(R.string.store_reward_video_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(PackageStateHelper.isDownloaded("tpl.r"));
        assertEquals(View.VISIBLE, watch.getVisibility());
    }

    /**
     * Builds one JSON object whose name repeats its id, with more spliced in raw after the type;
     * more must be valid fields without a leading comma, e.g. item("t1", 5, "\"a\":1") gives
     * {"id":"t1","name":"t1","type":5,"a":1}.
     */
    private static String item(String id, int type, String more) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"type\":" + type + "," + more + "}";
    }

    /** A small PNG in the temp folder, as a file: URL. */
    private String file(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // The existence check lets several items share one PNG without rewriting it.
        if (!file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file.toURI().toString();
    }

    /** Serves json as the store's modules.json and loads it. */
    private void load(String json, final String id) throws Exception {
        File store = tmp.newFolder("store");
        try (FileOutputStream out = new FileOutputStream(new File(store, "modules.json"))) {
            out.write(json.getBytes("UTF-8"));
        }
        // The manager gets the temp root as its URL, while modules.json sits in the store
        // subfolder beneath it.
        StoreModuleManager.setServerUrl(tmp.getRoot().toURI().toString());
        // The app's own start-up load may still run: a call made meanwhile is dropped, so ask again.
        waitFor(() -> {
            // findById stays null until a load has parsed the file, so the condition repeats the
            // load on every round.
            StoreModuleManager.getInstance().loadData();
            return StoreModuleManager.getInstance().findById(id) != null;
        });
    }

    /** Opens the template detail as the home screen does. */
    private ActivityController<TemplateDetailActivity> openTemplate(String json) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // fromJson parses the same item JSON the store list uses; setup runs create through
        // resume, and the controller is returned so a test can recreate the activity.
        TemplateDetailActivity.start(home, StoreOnlineBean.fromJson(new JSONObject(json)), 22, "template");
        return Robolectric.buildActivity(TemplateDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static void tapAction(StoreMorePage page, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so only positions
        // on the first screen can be tapped.
        page.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.store_item_action).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Intent waitForStart(final Activity activity) throws Exception {
        // peek leaves the intent queued, so the following getNextStartedActivity still returns it
        // and removes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Up to 300 rounds of a 10 ms sleep plus a main-looper idle, about three seconds; the
     * condition runs up to 302 times, so one with side effects, like load's, repeats them, and the
     * final assert fails the test if it never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    /**
     * Depth-first search in child order that returns the first match, the root included, or null;
     * a view that is not a ViewGroup ends the loop at once.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

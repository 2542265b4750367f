/*
 * Runs the home screen against a local Python store server. The class starts
 * stubs/store-server/server.py once on a free port, and each test points StoreModuleManager at it,
 * builds EntranceActivity and waits for its list. Tests find views with a predicate over the view
 * tree, click them and read the next started intent, so each click is paired with one started()
 * call. Background loads run on real threads and post their results to the main looper, which
 * waitFor drives in 16 ms steps until a condition holds. The expected titles, ids and counts come
 * from the server's data files.
 */
package com.melbera.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbera.camera.controller.ResourcePathController;
import com.melbera.camera.store.activity.CategoryDetailActivity;
import com.melbera.camera.store.activity.GifMoreActivity;
import com.melbera.camera.store.activity.StoreMoreActivity;
import com.melbera.camera.store.adapter.StoreBannerPagerAdapter;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.view.StoreGifItem;
import com.melbera.camera.store.view.item.StoreBannerItem;
import com.melbera.camera.ui.entrance.EntranceActivity;
import com.melbera.camera.ui.entrance.view.GoodsItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs against the store server stand-in (stubs/store-server), started here on a
 * free port. A tall, wide screen lays out every row of the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h5000dp")
public class StoreHomeTest {
    /**
     * Shared by every test in the class; the offline test starts its own second process.
     */
    private static Process server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        server = startServer(port);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void useServer() {
        // Set before each test because the offline test points the manager at a different port.
        StoreModuleManager.setServerUrl("http://127.0.0.1:" + port);
    }

    @Test
    public void bannerPagesThroughStoreBannersAndTapOpensTheirScreens() throws Exception {
        EntranceActivity home = home();
        ViewPager pager = home.findViewById(R.id.store_banner_pager);
        StoreBannerPagerAdapter adapter = (StoreBannerPagerAdapter) pager.getAdapter();
        Set<Integer> shown = new HashSet<>();
        // The pager advances on its own. Over 25 one-second steps every banner must appear, mapped
        // from pager position to banner index by getRealPosition.
        for (int i = 0; i < 25; i++) {
            shown.add(adapter.getRealPosition(pager.getCurrentItem()));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(Set.of(0, 1, 2, 3), shown);

        Map<String, String> opened = new TreeMap<>();
        // A banner can sit on more than one page, so each id is clicked only once. The TreeMap
        // sorts the ids so the resulting string is the same on every run.
        for (View page : find(pager, v -> v.getTag() instanceof StoreBannerItem)) {
            String id = ((StoreBannerItem) page.getTag()).getBean().getId();
            if (!opened.containsKey(id)) {
                page.performClick();
                opened.put(id, simpleName(started(home).getComponent().getClassName()));
            }
        }
        assertEquals("{b1=StoreMoreActivity, b2=TemplateDetailActivity, b3=CategoryDetailActivity,"
                + " r1=BackgroundDetailActivity}", opened.toString());
    }

    @Test
    public void storeRowsListServerModulesAndMoreOpensTheirCategory() throws Exception {
        EntranceActivity home = home();
        Map<String, String> rows = new LinkedHashMap<>();
        Intent stickers = null;
        Intent filters = null;
        for (View more : find(home.findViewById(R.id.list_view), v -> v.getId() == R.id.title_more)) {
            // The row is the button's grandparent, so this depends on how the row layout is
            // nested.
            ViewGroup row = (ViewGroup) more.getParent().getParent();
            String title = ((TextView) row.findViewById(R.id.title_name)).getText().toString();
            more.performClick();
            Intent intent = started(home);
            // Keeps the intents of two rows so their screens can be built below.
            stickers = title.equals("Cute Stickers") ? intent : stickers;
            filters = title.equals("Film Filters") ? intent : filters;
            // The key joins the title with the number of children in the row's own list; the tall,
            // wide screen lets that list lay out in full.
            rows.put(title + " " + ((ViewGroup) row.findViewById(R.id.list_view)).getChildCount(),
                    simpleName(intent.getComponent().getClassName()));
        }
        assertEquals("{Film Filters 3=CategoryDetailActivity, Cute Stickers 3=StoreMoreActivity,"
                + " Party Stickers 2=StoreMoreActivity, Two Photos 2=StoreMoreActivity,"
                + " Pastel Backgrounds 2=BackgroundDetailActivity}", rows.toString());
        StoreMoreActivity more = Robolectric.buildActivity(StoreMoreActivity.class, stickers).setup().get();
        assertEquals("Cute Stickers", ((TextView) more.findViewById(R.id.filter_store_top_name)).getText().toString());

        // The row's detail downloads and applies its first filter, the package it opens with.
        CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class, filters).setup().get();
        TextView action = detail.findViewById(R.id.store_detail_action);
        action.performClick();
        // The download runs in the background, and the label turns to Apply when it is done.
        waitFor(() -> action.getText().toString().equals("Apply"));
        // The intent started after the download carries the filter's package.
        assertEquals("com.melbera.camera.imagefilter.plugins.film", started(detail).getStringExtra("EXTRA_PACKAGE"));
    }

    @Test
    public void goodsIconOpensDetailAndFreeDownloadShowsProgressUntilDone() throws Exception {
        EntranceActivity home = home();
        // get(0) throws when no item named Kitty is in the tree.
        GoodsItem kitty = (GoodsItem) find(home.getWindow().getDecorView(),
                v -> v instanceof GoodsItem && ((GoodsItem) v).getData().getName().equals("Kitty")).get(0);
        kitty.findViewById(R.id.store_icon_selector).performClick();
        assertEquals("StickerDetailActivity", simpleName(started(home).getComponent().getClassName()));

        final TextView label = kitty.findViewById(R.id.iv_goods_icon_free);
        final List<String> labels = new ArrayList<>();
        // Records every text the label takes, because the percentages pass between waitFor's
        // checks and would otherwise be missed.
        label.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        assertEquals("Free", label.getText().toString());
        kitty.findViewById(R.id.rl_download_progress_parent).performClick();
        waitFor(() -> label.getText().toString().equals("Apply"));
        // At least one label must be a percentage such as 37%; the list of labels serves as the
        // failure message.
        assertTrue(labels.toString(), labels.stream().anyMatch(l -> l.matches("\\d+%")));
        File pkg = ResourcePathController.getInstance().getResourceDir("com.melbera.sticker.kitty");
        // The package is unpacked into the resource folder named after it.
        assertTrue(new File(pkg, "icon.png").isFile());
        // Runs posted tasks so that the intent started after the download is queued before it is
        // read.
        ShadowLooper.idleMainLooper();
        Intent gallery = started(home);
        assertEquals("sticker", gallery.getStringExtra("EXTRA_MODE"));
        assertEquals("com.melbera.sticker.kitty", gallery.getStringExtra("EXTRA_PACKAGE"));
    }

    @Test
    public void everyEntranceButtonOpensItsScreen() throws Exception {
        EntranceActivity home = home();
        List<String> opened = new ArrayList<>();
        // The buttons are clicked in this order and each started intent is taken at once, so the
        // list below follows the same order.
        for (int id : new int[]{R.id.btn_beauty, R.id.btn_edit, R.id.btn_collage, R.id.btn_freestyle,
                R.id.btn_template, R.id.btn_effect, R.id.btn_self}) {
            home.findViewById(id).performClick();
            Intent intent = started(home);
            opened.add(simpleName(intent.getComponent().getClassName()) + " " + intent.getStringExtra("EXTRA_MODE"));
            // Each started screen is built with its intent, so a screen that fails during setup
            // fails this test.
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        }
        assertEquals("[GalleryActivity beauty, GalleryActivity edit, GalleryActivity collage, GalleryActivity freestyle,"
                + " TemplateStoreActivity null, StoreActivity null, MainActivity null]", opened.toString());
    }

    @Test
    public void gifRowsShowTheServersSearchResults() throws Exception {
        EntranceActivity home = home();
        Map<String, Integer> rows = new LinkedHashMap<>();
        List<ImageView> gifs = new ArrayList<>();
        for (View row : find(home.getWindow().getDecorView(), v -> v instanceof StoreGifItem)) {
            // A row's child 0 is its title and child 1 wraps the strip of gif views, so this
            // depends on that nesting.
            ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
            rows.put(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString(), strip.getChildCount());
            for (int i = 0; i < strip.getChildCount(); i++) {
                gifs.add((ImageView) strip.getChildAt(i));
            }
        }
        // "hot" is the server's trending list, the others its search answers (stubs/store-server/data/gifs.json).
        assertEquals("{hot=8, cat=3, dance=2}", rows.toString());
        // Images arrive from the server in the background, and every view must end up with a
        // bitmap drawable.
        waitFor(() -> gifs.stream().allMatch(g -> g.getDrawable() instanceof BitmapDrawable));
        gifs.get(0).performClick();
        Intent more = started(home);
        // The first gif is in the hot row; tapping it opens the more screen with the row name and
        // the gif's id.
        assertEquals("hot g4", more.getStringExtra("EXTRA_NAME") + " " + more.getStringExtra("EXTRA_ITEM_ID"));
        GifMoreActivity grid = Robolectric.buildActivity(GifMoreActivity.class, more).setup().get();
        // The more screen loads its grid in the background, and the grid must reach 8 entries.
        waitFor(() -> ((GridView) find(grid.getWindow().getDecorView(), v -> v instanceof GridView).get(0)).getCount() == 8);
    }

    @Test
    public void permissionRowsShowWhileMissingAndAllowRequestsThem() throws Exception {
        EntranceActivity home = home();
        assertTrue(((TextView) home.findViewById(R.id.tv_content)).getText().toString().contains("storage"));
        home.findViewById(R.id.tv_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric does not answer a permission request by itself, so the test grants the
        // permission and calls the result callback with the request's code.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The storage row goes away once the grant is seen.
        waitFor(() -> home.findViewById(R.id.tv_allow) == null);

        EntranceActivity next = home();
        // A new home screen, with storage now granted, shows the overlay row instead; its allow
        // button opens the system overlay settings.
        assertTrue(((TextView) next.findViewById(R.id.tv_content)).getText().toString().contains("over other apps"));
        next.findViewById(R.id.tv_allow).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started(next).getAction());
    }

    @Test
    public void offlineShowsErrorLayoutAndRetryLoadsRowsOnceServerIsUp() throws Exception {
        // Nothing listens on this port yet, so loads fail until the server is started on it below.
        int downPort = freePort();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the same network can be restored before the retry.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the app sees itself as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        StoreModuleManager.setServerUrl("http://127.0.0.1:" + downPort);
        // Built directly, because home() would wait for a list footer that never shows while
        // offline.
        EntranceActivity home = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        View error = home.findViewById(R.id.error_layout);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertNull(home.findViewById(R.id.title_name));

        // Starts a server on the port the app was already pointed at, so the retry reaches it.
        Process restarted = startServer(downPort);
        try {
            shadowOf(network).setActiveNetworkInfo(online);
            home.findViewById(R.id.retry_btn).performClick();
            waitFor(() -> home.findViewById(R.id.title_name) != null);
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            // Stopped in finally so it does not outlive a failed assertion; the class server keeps
            // running.
            restarted.destroy();
        }
    }

    /** Starts the home screen and waits until its list is built (the list footer shows). */
    private static EntranceActivity home() throws Exception {
        EntranceActivity home = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.text) != null);
        return home;
    }

    /**
     * Takes one intent off the activity's queue of started intents, or returns null when the queue
     * is empty.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String simpleName(String className) {
        // With no dot, lastIndexOf gives -1 and the whole name is returned.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * Searches depth-first, testing a view before its children, so get(0) is the first match in
     * tree order; the root itself is tested too.
     */
    private static List<View> find(View view, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (match.test(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), match));
        }
        return found;
    }

    /** Runs the main looper 16 ms at a time (background loads post their answers there) until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The limit is 20 s of wall-clock time, because the server answers in real time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // The short real sleep gives the background threads time to answer between looper
            // steps.
            Thread.sleep(5);
        }
    }

    private static int freePort() throws Exception {
        // Port 0 makes the system choose a free port; the socket is closed on return.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static Process startServer(int port) throws Exception {
        // Needs python3 on the path and the script at this path relative to the working directory;
        // the script's output is discarded.
        Process process = new ProcessBuilder("python3", new File("stubs/store-server/server.py").getAbsolutePath(),
                String.valueOf(port)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // A connection succeeds once the script is listening, and the probe socket is closed
            // at once.
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return process;
            } catch (Exception e) {
                // Fails as soon as the process has exited, or once 10 s have passed without a
                // connection.
                assertTrue("store server did not start", process.isAlive() && System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        }
    }
}

/*
 * Each test builds SplashActivity or EntranceActivity with Robolectric, then checks the intents it
 * started, through its shadow, and what it wrote to preferences. The first two tests follow the
 * privacy prompt: confirming records acceptance and starts both the detail screen and home, while
 * back starts only the detail screen. The third starts with acceptance already stored and checks
 * that the prompt is skipped and that each launch is counted. The fourth drives the home screen's
 * drawer with the settings button and back presses, drawing frames through settle() so the drawer
 * can move.
 */
package com.melbera.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.melbera.camera.preference.AppPreferences;
import com.melbera.camera.service.ViewDetailActivity;
import com.melbera.camera.ui.SplashActivity;
import com.melbera.camera.ui.entrance.EntranceActivity;
import com.melbera.camera.widget.PrivacyCheckView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start chain: splash, privacy prompt, launch count and the home screen with its drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void firstLaunchShowsPromptAndConfirmOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // Nothing starts while the prompt waits for an answer.
        assertNull(shadow.getNextStartedActivity());

        splash.findViewById(R.id.privacy_confirm).performClick();

        assertTrue(AppPreferences.isPrivacyAccepted());
        // Robolectric hands the started activities back newest first.
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(ViewDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra tells the detail screen how it was reached: 1 after confirming, 2 after back.
        // A missing extra reads as 0 and fails the check.
        assertEquals(1, detail.getIntExtra("splash", 0));
        Intent home = shadow.getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("EXTRA_FROM_SPLASH", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnPromptOpensViewDetailWithCode2() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        Intent detail = shadowOf(splash).getNextStartedActivity();
        assertEquals(ViewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("splash", 0));
        assertFalse(AppPreferences.isPrivacyAccepted());
    }

    @Test
    public void laterLaunchSkipsPromptAndCountsLaunches() {
        AppPreferences.acceptPrivacy();
        // The count is compared with its value before the launches, so the test holds whatever it
        // started at; two splash builds add 2.
        int before = AppPreferences.getLaunchCount();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The prompt's button is absent from the view tree once acceptance is stored.
        assertNull(splash.findViewById(R.id.privacy_confirm));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(before + 2, AppPreferences.getLaunchCount());
    }

    @Test
    public void homeShowsTitleBarAndButtonsAndSettingsOpensDrawer() {
        ActivityController<EntranceActivity> controller = Robolectric.buildActivity(EntranceActivity.class).setup();
        EntranceActivity home = controller.get();
        // Lets tasks posted during setup run for two seconds of looper time before the views are
        // checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, home.findViewById(R.id.titlebar).getVisibility());
        assertNotNull(home.findViewById(R.id.btn_beauty));
        assertNotNull(home.findViewById(R.id.btn_edit));
        // The first resume runs to its end although the button row has not scrolled yet.
        assertEquals(1, home.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getInt("main_page_show_count", 0));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View left = home.findViewById(R.id.view_left_drawer);
        home.findViewById(R.id.riv_setting).performClick();
        settle(home);
        assertTrue(drawer.isDrawerOpen(left));

        home.onBackPressed();
        settle(home);
        assertFalse(drawer.isDrawerOpen(left));
        // The first back press only closes the drawer; the second finishes the activity.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** The drawer slides in frame by frame from draw(): draws the screen until it has settled. */
    private static void settle(EntranceActivity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 100 steps of 16 ms give about 1.6 s of looper time, and each step is followed by a full
        // draw into the off-screen canvas.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }
}

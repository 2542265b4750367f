/*
 * Checks that SplashLoadingActivity.launch starts the splash, that back does not close it, and
 * that the main looper's clock drives it. After 700 ms it is still open with the shortcut flag
 * set; after 2000 ms more it has finished, its title has faded to zero and the flag is cleared.
 */
package com.melbera.camera.ui;

import android.app.Activity;
import android.content.Intent;

import com.melbera.camera.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashLoadingActivityTest {

    /** launch opens the splash; back is ignored; after the pause and the title fades it adds the shortcut and ends. */
    @Test
    public void launchShowsSplashThatFadesAndMovesOn() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SplashLoadingActivity.launch(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SplashLoadingActivity.class.getName(), intent.getComponent().getClassName());

        SplashLoadingActivity splash = Robolectric.buildActivity(SplashLoadingActivity.class, intent).setup().get();
        splash.onBackPressed();
        // Idling for a duration moves the looper clock forward and runs every delayed message due
        // by then.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        assertTrue(AppPreferences.shouldCreateShortcut());

        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        // The alpha must be exactly zero, so the fade has run to its end.
        assertEquals(0f, splash.findViewById(com.melbera.camera.R.id.textview1).getAlpha(), 0f);
        assertFalse(AppPreferences.shouldCreateShortcut());
    }
}

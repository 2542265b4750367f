/*
 * Checks that ConfirmUploadActivity.start puts the image URL and topic id in its intent under
 * "imageUrl" and "topicId", and that the screen built from that intent stays open and shows the
 * confirm-upload title.
 */
package com.melbera.camera.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.ui.community.ConfirmUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmUploadActivityTest {

    @Test
    public void startOpensTheScreenWithImageAndTopic() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmUploadActivity.start(from, "file:///photo.jpg", 7);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals("file:///photo.jpg", intent.getStringExtra("imageUrl"));
        assertEquals(7, intent.getIntExtra("topicId", 0));

        ConfirmUploadActivity screen = Robolectric.buildActivity(ConfirmUploadActivity.class, intent).setup().get();
        assertFalse(screen.isFinishing());
        // The title is read as the first child of the content view's root layout, so reordering
        // that layout breaks the cast or the match.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.confirm_upload_title), ((TextView) layout.getChildAt(0)).getText().toString());
    }
}

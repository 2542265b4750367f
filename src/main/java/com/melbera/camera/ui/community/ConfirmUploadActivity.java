/*
 * Shows the upload confirmation layout, and start opens this screen with an image URL and a topic
 * id passed as intent extras.
 */
package com.melbera.camera.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;

public class ConfirmUploadActivity extends XActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_upload);
    }

    /**
     * The extras are keyed "imageUrl" and "topicId", but onCreate here only sets the layout and
     * does not read them.
     */
    public static void start(Activity activity, String imageUrl, int topicId) {
        Intent intent = new Intent(activity, ConfirmUploadActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("topicId", topicId);
        activity.startActivity(intent);
    }
}

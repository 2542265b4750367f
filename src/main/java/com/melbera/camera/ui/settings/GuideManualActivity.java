/*
 * Opens a screen that shows, as plain text, one entry of the beauty guide tips array, chosen by
 * the type number passed through the intent.
 */
package com.melbera.camera.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melbera.camera.R;

/** The manual page of one beauty tool (its GuideHelper type). */
public class GuideManualActivity extends Activity {
    private static final String EXTRA_TYPE = "type";

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, GuideManualActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        // NEW_TASK lets start be called with a context that is not an Activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] tips = getResources().getStringArray(R.array.beauty_guide_tips);
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        TextView text = new TextView(this);
        // 32 raw pixels, not scaled by density.
        text.setPadding(32, 32, 32, 32);
        // A missing extra reads as 0; a type outside the array shows empty text instead of
        // failing.
        text.setText(type >= 0 && type < tips.length ? tips[type] : "");
        setContentView(text);
    }
}

package com.melbera.camera.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.melbera.camera.R;

/** The selfie camera screen; for now a plain screen with its title. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.main_selfie_title);
        setContentView(title);
    }
}

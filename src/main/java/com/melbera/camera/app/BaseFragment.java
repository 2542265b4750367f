package com.melbera.camera.app;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base fragment of the app (support library).
 */
public class BaseFragment extends Fragment {

    /** Runs task on the main thread; dropped when the fragment is no longer in an activity. */
    public void runOnUiThread(Runnable task) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }
}

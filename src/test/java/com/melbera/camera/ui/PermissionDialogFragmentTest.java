/*
 * Robolectric test of PermissionDialogFragment on a FragmentActivity that starts with no
 * permissions granted. Each row tap starts a permission request, which answer checks, grants and
 * completes the way the system screen would. The listener gets one true only after every
 * permission has been granted, and the dialog then takes itself off the fragment manager.
 */
package com.melbera.camera.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melbera.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogFragmentTest {

    /** Rows for the three missing permissions; one row asks for its permission, "all" for the rest; all granted reports true. */
    @Test
    public void rowsRequestOneOrAllAndReportTheResult() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionDialogFragment dialog = new PermissionDialogFragment();
        List<Boolean> results = new ArrayList<>();
        dialog.setResultListener(results::add);
        dialog.show(activity.getSupportFragmentManager(), "permission");
        ShadowLooper.idleMainLooper();
        // Robolectric grants no runtime permissions by default, so the static check must report
        // some missing.
        assertTrue(PermissionDialogFragment.isAnyPermissionMissing());
        View root = dialog.getView();
        for (int id : new int[]{R.id.rl_camera, R.id.rl_audio, R.id.rl_storage, R.id.rl_all}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }

        // The camera row requests CAMERA alone; after the grant only its icon is selected, and no
        // result is sent while two are still missing.
        root.findViewById(R.id.rl_camera).performClick();
        answer(activity, Manifest.permission.CAMERA);
        assertTrue(root.findViewById(R.id.iv_req_camera).isSelected());
        assertFalse(root.findViewById(R.id.iv_req_audio).isSelected());
        assertTrue(results.isEmpty());

        // "All" requests only the two still missing, in this order, and granting them completes
        // the set.
        root.findViewById(R.id.rl_all).performClick();
        answer(activity, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true), results);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("permission"));
    }

    /** Checks the request the dialog made, grants it and answers as the system permission screen does. */
    private static void answer(FragmentActivity activity, String... expected) {
        // The dialog's last request must match expected exactly, order included.
        assertArrayEquals(expected, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Granting in the shadow application first means later permission checks see them as
        // granted.
        shadowOf(activity.getApplication()).grantPermissions(expected);
        int[] granted = new int[expected.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The result uses the extra names the system permission screen returns, with one granted
        // code per permission.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", expected)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted);
        // Answers the very intent the activity started for result, so the result is routed back to
        // the request that made it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }
}
